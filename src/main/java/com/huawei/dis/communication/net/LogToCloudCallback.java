/*
 * Handles OkHttp results of log uploads to the decision hub cloud by logging them and nothing
 * else. Network failures and null responses are logged as errors or warnings. Otherwise the body
 * is read once and passed to handleResponse. That method counts the upload as successful only when
 * the HTTP status is 200 and the JSON body has a rtnCode of 0; nothing is returned or retried.
 */
package com.huawei.dis.communication.net;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.android.util.NoExtAPIException;
import com.huawei.common.util.JsonUtil;
import com.huawei.common.util.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Optional;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/** Log to cloud callback for http requests to the decision hub cloud, only logs the response. */
class LogToCloudCallback implements Callback {
    private static final String TAG = "LogToCloudCallback";

    @Override
    public void onFailure(Call call, IOException e) {
        Logger.error(TAG, "Log to decision hub http failed.");
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response != null && response.body() != null) {
            try {
                // The body string can be read only once, so it is read here and passed on; a
                // NoExtAPIException thrown inside is logged instead of reaching OkHttp.
                handleResponse(response.code(), response.body().string());
            } catch (NoExtAPIException e) {
                Logger.error(TAG, "Log to decision hub get NoExtAPIException.");
            }
        } else {
            Logger.warn(TAG, "Log to decision hub response is null.");
        }
    }

    private void handleResponse(int code, String string) {
        if (TextUtils.isEmpty(string)) {
            return;
        }

        Logger.debug(TAG, "Log to cloud response code: %d, msg: %s.", code, string);

        JsonObject resultJson = JsonUtil.parseJson(string);
        int rtnCode = -1;
        try {
            // A null parse result or a missing rtnCode leaves -1; an rtnCode that is a JSON object
            // makes getAsInt throw UnsupportedOperationException, which also leaves -1.
            rtnCode = Optional.ofNullable(resultJson)
                    .map(LogToCloudCallback::getRtnCode)
                    .map(JsonElement::getAsInt)
                    .orElse(-1);
        } catch (UnsupportedOperationException e) {
            Logger.error(TAG, "Parse response get UnsupportedOperationException and failed.");
        }

        // For example, status 200 with {"rtnCode":0} logs success, while status 200 with
        // {"rtnCode":1} or with no rtnCode (giving -1) logs failure.
        if (code == HttpURLConnection.HTTP_OK && rtnCode == 0) {
            Logger.debug(TAG, "Log to cloud success.");
        } else {
            Logger.debug(TAG, "Log to cloud fail.");
        }
    }

    private static JsonElement getRtnCode(JsonObject resultJson) {
        return resultJson.get("rtnCode");
    }
}
