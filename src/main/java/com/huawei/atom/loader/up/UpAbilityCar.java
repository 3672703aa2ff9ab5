/*
 * Fetches profile label content for one key from the context-awareness service. The key is wrapped
 * as a one-element labels array on a ProfileLabel of type 300000000 and the query is sent. The
 * reply Bundle must carry a "Code" of 10000 and non-null "Content" bytes, which are decoded as
 * UTF-8; any other reply or a caught exception gives an empty string.
 */
package com.huawei.atom.loader.up;

import android.os.Bundle;

import com.huawei.atom.awareness.ca.ContextAwarenessImpl;
import com.huawei.common.util.Logger;
import com.huawei.hiai.awareness.client.ProfileLabel;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

/**
 * to query different json data from car
 *
 */
public class UpAbilityCar implements UpAbility {
    private static final String TAG = "UpAbilityCar";
    private static final String ERROR_CODE = "Code";
    private static final int PROFILE_TYPE = 300000000;
    private static final String LABELS_KEY = "labels";
    private static final String CONTENT_KEY = "Content";
    private static final int SUCCESS_CODE = 10000;

    /**
     * to query different json data from car
     *
     * @param key load tag, used when query up
     * @return json format string of up content associate with type
     */
    @Override
    public String getUpJson(String key) {
        final ProfileLabel profileLabel =
            ProfileLabel.create(PROFILE_TYPE).putArg(LABELS_KEY, new String[]{key});
        CompletableFuture<Bundle> future =
            ContextAwarenessImpl.getInstance().queryUpByCa(profileLabel);
        try {
            // get has no timeout, so the calling thread blocks until the service completes the
            // future.
            final Bundle bundle = future.get();
            if (bundle == null) {
                return "";
            }
            // A missing Code reads as 0 and fails the check.
            int code = bundle.getInt(ERROR_CODE);
            if (code != SUCCESS_CODE) {
                return "";
            }
            byte[] bytes = bundle.getByteArray(CONTENT_KEY);
            if (bytes == null) {
                return "";
            }
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (ExecutionException | InterruptedException | ArrayIndexOutOfBoundsException ignore) {
            Logger.error(TAG, "failed to get result");
        }
        return "";
    }
}
