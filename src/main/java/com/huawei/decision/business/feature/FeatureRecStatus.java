/*
 * Sets feature flag bits in a secure system setting.
 */
package com.huawei.decision.business.feature;

import android.content.Context;
import android.provider.Settings;

import com.huawei.common.util.Logger;
import com.huawei.decision.AppWrapper;

public class FeatureRecStatus {
    private static final String TAG = "FeatureRecStatus";

    private FeatureRecStatus() {
    }

    /**
     * Reads the current value, 0 if unset, ORs in position and writes it back, so bits are only
     * ever added; for example stored 2 with position 1 becomes 3. Any exception is logged and
     * ignored.
     */
    public static void setStatus(int position) {
        Context context = AppWrapper.getApplication();
        int featureStatus;
        try {
            featureStatus = Settings.Secure.getInt(context.getContentResolver(),
                    "com.huawei.recsys.LMT_FeatureRecStatus", 0);
            Logger.debug(TAG, "featureStatus = " + featureStatus);
            Settings.Secure.putInt(context.getContentResolver(),
                    "com.huawei.recsys.LMT_FeatureRecStatus", position | featureStatus);
        } catch (Exception e) {
            Logger.error(TAG, "Exception in setStatus.");
        }
    }

}
