/*
 * Applies a policy security label to a file in the app's private files directory, but only after
 * checking that a context was given and that the file exists.
 */
package com.huawei.atom.decisionflow.util;

import android.content.Context;

import com.huawei.common.util.Logger;
import com.huawei.sfppolicy.DataSfpPolicyManager;

import java.io.File;

/**
 * 给文件添加策略安全标签
 *
 */
public class AddPolicySecurityLabelUtils {
    private static final String TAG = "AddPolicySecurityLabelUtils";

    private AddPolicySecurityLabelUtils() {

    }

    /**
     * 给文件添加策略安全标签
     *
     * @param context  上下文
     * @param fileName 文件名
     */
    public static void addPolicySecurityLabel(Context context, String fileName) {
        if (context == null) {
            Logger.warn(TAG, "PolicySecurityLabel: context is null");
            return;
        }

        // fileName is resolved relative to the context's files directory, so it may name a
        // subpath; a missing file is only logged and gets no label.
        File file = new File(context.getFilesDir(), fileName);
        if (!file.exists()) {
            Logger.warn(TAG, "PolicySecurityLabel: the file: %s is not exist", fileName);
            return;
        }

        DataSfpPolicyManager dataSfpPolicyManager = new DataSfpPolicyManager();
        dataSfpPolicyManager.addPolicyLabel(context, file.getPath());
    }
}
