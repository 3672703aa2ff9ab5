/*
 * Reports a data bean to a content provider at a fixed authority, but only after checking that the
 * package behind that provider is signed with the same certificate as the awareness package.
 * reportData validates its input, fills in a missing source with the caller's package name and
 * enforces entry-count limits. It then copies the JSON content into the header Bundle and sends
 * that Bundle through ContentResolver.call. Every failure path returns false instead of throwing,
 * and sendMessage follows the same path.
 */
package com.huawei.hiai.awareness.dataaccess;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiai.awareness.dataaccess.message.Message;

/**
 * Default access awareness process data
 */
public class AwarenessClient {
    /**
     * The authority of this URI is what isAwarenessProvider resolves, and the same URI is the
     * target of resolver.call, so the checked provider is the one that receives the data.
     */
    private static final Uri CONTENT_URI = Uri.parse("content://com.huawei.hiai.awareness.externalData");
    private static final String AWARENESS_PKG_NAME = "com.huawei.hiai";
    private static final String DATA_ACCESS_METHOD = "reportData";
    private static final String DATA_CONTENT = "Content";
    private static final String DATA_SOURCE = "source";
    private static final String ACCESS_RESULT = "result";
    private static final String TAG = "AwarenessClient";

    /**
     * This limits the number of entries, not bytes: the content is measured by its JSON key count
     * and the header by its Bundle key count, and each must be at most MAX_SIZ (100 keys passes,
     * 101 is rejected).
     */
    private static final int MAX_SIZ = 100;
    private Context context;

    /**
     * A null context is accepted here, but reportData then returns false at once.
     */
    public AwarenessClient(Context context) {
        this.context = context;
    }

    /**
     * Returns false when no provider resolves for the authority or it has no application info;
     * otherwise the answer depends on the signature comparison.
     */
    private boolean isAwarenessProvider() {
        PackageManager pm = context.getPackageManager();
        String authority = CONTENT_URI.getAuthority();
        ProviderInfo info = pm.resolveContentProvider(authority, 0);
        boolean isAwareness = false;
        if (info != null && info.applicationInfo != null) {
            String pkgName = info.applicationInfo.packageName;
            LogUtil.info(TAG, "pkgName " + pkgName);
            // Any result other than SIGNATURE_MATCH, including an unknown package, counts as not
            // the awareness provider.
            isAwareness = pm.checkSignatures(AWARENESS_PKG_NAME, pkgName) == PackageManager.SIGNATURE_MATCH;
        }
        LogUtil.info(TAG, "isAwarenessProvider " + isAwareness);
        return isAwareness;
    }

    /**
     * reportData to Awareness
     *
     * @param dataBean data to report
     * @return whether the awareness service accepted the data
     */
    public boolean reportData(DataBean dataBean) {
        if (dataBean == null || context == null) {
            LogUtil.error(TAG, "dataBean is null");
            return false;
        }
        // This check runs before the bean is changed, so a rejected provider leaves the caller's
        // bean untouched.
        if (!isAwarenessProvider()) {
            return false;
        }
        // source is empty, need add source
        if (TextUtils.isEmpty(dataBean.getStringContent(DATA_SOURCE))) {
            // The source is added before the size check, so it counts toward the limit: a bean
            // with 100 content keys and no source becomes 101 and is rejected.
            dataBean.setContent(DATA_SOURCE, context.getPackageName());
        }
        // check size
        if (dataBean.getContentSize() > MAX_SIZ || dataBean.getHeaderSize() > MAX_SIZ) {
            LogUtil.error(TAG, "Bundle is too big");
            return false;
        }
        try {
            ContentResolver resolver = context.getApplicationContext().getContentResolver();
            if (resolver == null) {
                return false;
            }
            // add content json String to Bundle
            dataBean.getBundle().putString(DATA_CONTENT, dataBean.getContent());
            // The provider method is "reportData" with a null string argument, and the whole
            // header Bundle, now carrying the JSON content, is the extras.
            Bundle result = resolver.call(CONTENT_URI, DATA_ACCESS_METHOD, null, dataBean.getBundle());
            if (result == null) {
                return false;
            }
            // A reply without a "result" entry counts as rejected.
            return result.getBoolean(ACCESS_RESULT, false);
        } catch (Exception e) {
            LogUtil.error(TAG, "Call exception");
            return false;
        }
    }

    /**
     * Sends a message to Awareness; a message is reported as the data bean it is.
     *
     * @param message message to send
     * @return whether the awareness service accepted it
     */
    public boolean sendMessage(Message message) {
        // A Message is passed through as the DataBean it is, so it gets the same checks and the
        // same in-place additions of source and Content.
        return reportData(message);
    }
}
