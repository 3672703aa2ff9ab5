/*
 * Stand-in for the device platform's com.huawei.sfppolicy.DataSfpPolicyManager, the file
 * security-label service. Labels are kept in memory for the process; no file is changed.
 */
package com.huawei.sfppolicy;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Security labels for files.
 */
public class DataSfpPolicyManager {
    private static final String SECURITY_LABEL = "S2";
    private static final String POLICY_LABEL = "policy";
    private static final Map<String, String> SECURITY_LABELS = new ConcurrentHashMap<>();
    private static final Map<String, String> POLICY_LABELS = new ConcurrentHashMap<>();

    public int addSecurityLabel(Context context, String path) {
        return put(SECURITY_LABELS, path, SECURITY_LABEL);
    }

    public int addPolicyLabel(Context context, String path) {
        return put(POLICY_LABELS, path, POLICY_LABEL);
    }

    public int setPolicySecurityLabel(Context context, String path) {
        int result = put(SECURITY_LABELS, path, SECURITY_LABEL);
        return result == 0 ? put(POLICY_LABELS, path, POLICY_LABEL) : result;
    }

    private static int put(Map<String, String> labels, String path, String label) {
        if (path == null) {
            return -1;
        }
        labels.put(path, label);
        return 0;
    }
}
