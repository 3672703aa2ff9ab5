/*
 * Logs the decision hub's reply to an execute-result report. Transport failures are logged as
 * errors; otherwise the status code and the masked body text are logged, and the result is not
 * handled further.
 */
package com.huawei.dis.communication.net;

import android.text.TextUtils;

import com.huawei.common.util.Logger;
import com.huawei.dis.communication.CommunicationUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/** Report result callback, only for report execute result to cloud. */
public class ReportResultCallback implements Callback {
    private static final String TAG = "ReportResultCallback";

    @Override
    public void onFailure(Call call, IOException e) {
        Logger.error(TAG, TAG + ": Request report execute result to decision hub cloud failed.");
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response != null && response.body() != null) {
            int responseCode = response.code();
            String msg = response.body().string();
            // An empty body only adds a warning: the code and the empty message are still logged
            // below, and string() has already consumed the body stream.
            if (TextUtils.isEmpty(msg)) {
                Logger.warn(TAG, TAG + ": Decision hub response body is empty.");
            }

            Logger.info(
                    TAG,
                    TAG + ": Decision hub response code: %d, message: %s.",
                    responseCode,
                    CommunicationUtil.maskString(msg));
        } else {
            Logger.warn(TAG, "Response of decision hub is null.");
        }
    }
}
