/*
 * Stand-in for the secure SDK's com.huawei.secure.android.common.ssl.SecureX509SingleInstance: one
 * shared SecureX509TrustManager for the process.
 */
package com.huawei.secure.android.common.ssl;

import android.content.Context;

import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

/**
 * Holds the shared trust manager.
 */
public class SecureX509SingleInstance {
    private static volatile SecureX509TrustManager instance;

    private SecureX509SingleInstance() {
    }

    public static SecureX509TrustManager getInstance(Context context) throws NoSuchAlgorithmException,
        KeyStoreException {
        if (instance == null) {
            synchronized (SecureX509SingleInstance.class) {
                if (instance == null) {
                    instance = new SecureX509TrustManager(context);
                }
            }
        }
        return instance;
    }
}
