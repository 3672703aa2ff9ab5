/*
 * Asks a messaging provider, through two ContentResolver.call methods, whether sending is
 * supported and whether the authentication key has expired. It combines the two answers into one
 * recommend decision. Each query first checks the provider with
 * ContentProviderUtil.isFromLegalProvider. Every failure path falls back to the value that makes
 * isRecommend return false. No state is kept, so each call queries the provider again.
 */
package com.huawei.agent.operator;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.huawei.common.util.ContentProviderUtil;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.recsys.HwRecSysApp;

/**
 * MeetimeProviderOperator
 *
 */
@DecisionflowImportable
public class MeetimeProviderOperator {
    private static final String TAG = "MeetimeProviderOperator";

    private static final Uri CAPABILITY_URI = Uri.parse("content://" + "com.huawei.meetime" + ".provider.hismc/" +
            "sendcapability");

    private static final Uri KEYEXPIRATION_URI = Uri.parse("content://" + "com.huawei.meetime" + ".provider.hismc/" +
            "keyexpire");

    private MeetimeProviderOperator() {
    }


    private static boolean isKeyExpire() {
        Logger.debug(TAG, "check whether the authentication key is invalid.");
        // Starts as expired, so an unverified provider or a null bundle counts as an expired key.
        boolean isKeyExpire = true;

        Context context = HwRecSysApp.getInstance();
        try {
            if (!ContentProviderUtil.isFromLegalProvider(context, KEYEXPIRATION_URI)) {
                return isKeyExpire;
            }
            ContentResolver resolver = context.getContentResolver();
            Bundle listbundle = resolver.call(KEYEXPIRATION_URI, "KeyExpire", null, null);
            if (listbundle != null) {
                // A bundle without the isKeyExpire key also counts as expired.
                isKeyExpire = listbundle.getBoolean("isKeyExpire", true);
            }

            Logger.debug(TAG, "check whether the authentication key is invalid : %b.", isKeyExpire);
            return isKeyExpire;
        } catch (RuntimeException exception) {
            Logger.error(TAG, "call controlCenter provider error.");
            return true;
        }
    }

    /**
     * check whether messages can be sent and the authentication key is still valid
     *
     * @return true if sending is supported and the authentication key is not expired
     */
    @DecisionflowImportable
    public static boolean isRecommend() {
        // When sending is unsupported, the key-expiry provider is not called at all. Example: a
        // capability of true and isKeyExpire false gives true, while a failure in either query
        // gives false.
        return isSendCapability() && !isKeyExpire();
    }

    private static boolean isSendCapability() {
        Logger.info(TAG, "query the message sending capability of the BDS.");
        // Starts as unsupported, so an unverified provider, a null bundle or a missing key yields
        // false.
        boolean isSendCapability = false;

        Context context = HwRecSysApp.getInstance();
        try {
            if (!ContentProviderUtil.isFromLegalProvider(context, CAPABILITY_URI)) {
                return isSendCapability;
            }
            ContentResolver resolver = context.getContentResolver();
            Bundle listbundle = resolver.call(CAPABILITY_URI, "SendCapability", null, null);
            if (listbundle != null) {
                isSendCapability = listbundle.getBoolean("isSendCapability", false);
            }

            Logger.debug(TAG, "query the message sending capability of the BDS : %b.", isSendCapability);
            return isSendCapability;
        } catch (RuntimeException exception) {
            Logger.error(TAG, "call controlCenter provider error.");
            return false;
        }
    }
}
