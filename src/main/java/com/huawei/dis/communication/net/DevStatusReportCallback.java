/*
 * Logs the outcome of a device-profile upload and holds no state. Success requires both HTTP 200
 * and an rtnCode of 0 in the JSON body. Every other case, including a null response, a non-numeric
 * rtnCode or a transport failure, is only logged.
 */
package com.huawei.dis.communication.net;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.android.util.NoExtAPIException;
import com.huawei.common.util.JsonUtil;
import com.huawei.common.util.Logger;

import java.io.IOException;
import java.util.Locale;
import java.util.Optional;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class DevStatusReportCallback implements Callback {
    private static final String TAG = "DevStatusReportCallback";

    public DevStatusReportCallback() {
    }

    private static JsonElement getRtnCode(JsonObject it) {
        return it.get("rtnCode");
    }

    @Override
    public void onFailure(Call call, IOException exception) {
        Logger.error(TAG, "Report device status failed.");
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response == null || response.body() == null) {
            Logger.warn(TAG, "Response of report device status is empty.");
            return;
        }
        try {
            int responseCode = response.code();
            String responseBody = response.body().string();
            // The full response body is logged at debug level.
            Logger.debug(TAG, "Device status report response code:%d, message:%s.", responseCode, responseBody);
            JsonObject jsonRes = JsonUtil.parseJson(responseBody);
            // An unparseable body or a missing rtnCode gives -1. A non-primitive rtnCode makes
            // getAsInt throw UnsupportedOperationException, which is caught below.
            int returnCode = Optional.ofNullable(jsonRes).map(DevStatusReportCallback::getRtnCode)
                    .map(JsonElement::getAsInt).orElse(-1);
            // For example, HTTP 200 with rtnCode 5 logs "response 200, return 5".
            if (responseCode != 200 || returnCode != 0) {
                Logger.warn(TAG, String.format(Locale.ENGLISH,
                        "Report device status fail: response %d, return %d.", responseCode, returnCode));
                return;
            }
            Logger.info(TAG, "Report device status to decision hub success.");
        } catch (NoExtAPIException e) {
            Logger.error(TAG, "Report device status to decision hub get NoExtAPIException.");
        } catch (UnsupportedOperationException e) {
            Logger.error(TAG, "Report device status to decision hub get UnsupportedOperationException.");
        }
    }
}
