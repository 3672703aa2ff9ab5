/*
 * Receives the okhttp outcome of a delete request and records it against the trigger string, held
 * as dataId. A transport failure marks the deletion unfinished. A response counts as success only
 * with HTTP 200 and rtnCode 0, and then the deletion is marked finished. Every other response,
 * including an empty or null body, is only logged and changes no deletion state.
 */
package com.huawei.dis.communication.net;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.android.util.NoExtAPIException;
import com.huawei.common.util.JsonUtil;
import com.huawei.common.util.Logger;

import java.io.IOException;
import java.util.Optional;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 删除数据回调监听
 *
 */
class DeleteFromCloudCallback implements Callback {
    private static final String TAG = "DeleteFromCloudCallback";
    //触发删除请求的来源
    private String dataId;


    /**
     * dataId is the trigger from deleteDecisionHubData and is the key passed to
     * DecisionHubDeleteDataHelper in both outcome paths.
     */
    protected DeleteFromCloudCallback(String dataId) {
        this.dataId = dataId;
    }

    private void handleResponse(int responseCode, String responseBody) {
        if (TextUtils.isEmpty(responseBody)) {
            Logger.error(TAG, "response body is empty, deleteData from cloud fail.");
            return;
        }
        Logger.debug(TAG, "deleteData from cloud response code: %d, msg: %s.", responseCode,
                responseBody);
        JsonObject jsonRes = JsonUtil.parseJson(responseBody);
        // -1 stays when the body does not parse, rtnCode is missing, or reading it throws. For
        // example, 200 with {"rtnCode":0} succeeds, while 200 with {"rtnCode":1} logs a failure.
        int returnCode = -1;
        try {
            returnCode = Optional.ofNullable(jsonRes).map(DeleteFromCloudCallback::getRtnCode)
                    .map(JsonElement::getAsInt).orElse(-1);
        } catch (UnsupportedOperationException | ClassCastException | IllegalStateException e) {
            Logger.error(TAG, "Parse response get exception and failed.");
        }

        if (responseCode != 200 || returnCode != 0) {
            Logger.error(TAG, "deleteData from cloud fail.");
            return;
        }
        //记录删除已完成
        DecisionHubDeleteDataHelper.declareDeletionFinished(dataId);
        Logger.debug(TAG, "deleteData from cloud success.");
    }

    private static JsonElement getRtnCode(JsonObject it) {
        return it.get("rtnCode");
    }

    @Override
    public void onFailure(Call call, IOException exception) {
        Logger.error(TAG, "deleteData from decision hub http failed.");
        DecisionHubDeleteDataHelper.declareDeletionUnfinished(dataId);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response == null || response.body() == null) {
            Logger.warn(TAG, "deleteData from decision hub response is null.");
            return;
        }
        try {
            int code = response.code();
            // The response body can be read only once, so it is read here and passed down as text.
            String msg = response.body().string();
            this.handleResponse(code, msg);
        } catch (NoExtAPIException e) {
            Logger.error(TAG, "deleteData from decision hub get NoExtAPIException.");
        }
    }

}
