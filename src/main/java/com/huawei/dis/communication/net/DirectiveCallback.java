/*
 * Turns the cloud's reply to a sent directive into a Dis.Result and reports it through the Dis
 * singleton, under the request id that Dis maps to the caller's IDisCallback. A transport failure,
 * a non-200 code, a non-zero rtnCode or a NoExtAPIException reports DIS_REMOTE_SEND_FAILED.
 * Otherwise the cmdRes result code and data are forwarded. A null callback suppresses all
 * reporting, and a null response reports nothing.
 */
package com.huawei.dis.communication.net;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.android.util.NoExtAPIException;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.dis.Dis;
import com.huawei.dis.communication.CommunicationUtil;
import com.huawei.dis.directive.Directive;
import com.huawei.dis.service.IDisCallback;

import java.io.IOException;
import java.util.Optional;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * decision hub 指令下发的回调
 */

class DirectiveCallback implements Callback {

    private static final String TAG = "DirectiveCallback";
    /**
     * The directive is passed through to every handleResult call, so Dis knows which directive the
     * result belongs to.
     */
    private Directive directive;
    //IDisCallback回调监听
    private IDisCallback callback;

    DirectiveCallback(@NonNull Directive directive, IDisCallback callback) {
        this.directive = directive;
        this.callback = callback;
    }

    /**
     * The integer code from the response is converted with Dis.Result.valueOf before being handed
     * to Dis together with the result data.
     */
    private void notifyResultWithData(int resultCode, String resultData) {
        if (callback == null) {
            return;
        }
        //获取该回调对应的请求ID
        String requestId = Dis.getInstance().getRequestId(callback);
        Dis.getInstance().handleResult(directive, Dis.Result.valueOf(resultCode), resultData, requestId);
    }

    private void notifyResult(Dis.Result result) {
        if (callback == null) {
            return;
        }
        String requestId = Dis.getInstance().getRequestId(callback);
        Dis.getInstance().handleResult(directive, result, requestId);
    }

    private void handleResponseBody(int responseCode, String responseBody) {
        if (TextUtils.isEmpty(responseBody)) {
            notifyResult(Dis.Result.DIS_REMOTE_SEND_FAILED);
            Logger.warn(TAG, "Decision hub response body is empty.");
        }
        // maskString is applied to the body before it is logged.
        Logger.info(TAG, "Decision hub response code: %d, message: %s.", responseCode,
                CommunicationUtil.maskString(responseBody));
        Optional<DirectiveCallBackBody> responseOpt =
                JsonUtils.jsonToBean(responseBody, DirectiveCallBackBody.class);
        // When the body fails to parse into DirectiveCallBackBody, the Optional is empty and
        // returnCode becomes -1, which takes the failure branch.
        int returnCode = responseOpt.map(DirectiveCallback::getRtnCode).orElse(-1);
        if (responseCode != 200 || returnCode != 0) {
            notifyResult(Dis.Result.DIS_REMOTE_SEND_FAILED);
            return;
        }
        // When cmdRes is absent, resultData is "" and resultCode is DIS_EXEC_FAILED's code. So an
        // HTTP 200 reply with rtnCode 0 but no cmdRes is reported as an execution failure.
        String resultData = responseOpt.map(DirectiveCallBackBody::getCmdRes)
                .map(DirectiveCallBackBody.CmdRes::getResultData).orElse("");
        int resultCode = responseOpt.map(DirectiveCallBackBody::getCmdRes)
                .map(DirectiveCallBackBody.CmdRes::getResultCode).orElse(Dis.Result.DIS_EXEC_FAILED.getResultCode());
        notifyResultWithData(resultCode, resultData);
    }

    private static Integer getRtnCode(DirectiveCallBackBody it) {
        return it.rtnCode;
    }

    @Override
    public void onFailure(Call call, IOException exception) {
        Logger.error(TAG, "Request decision hub cloud failed.");
        notifyResult(Dis.Result.DIS_REMOTE_SEND_FAILED);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Returns without notifying Dis, so the caller gets no result in this case.
        if (response == null || response.body() == null) {
            Logger.warn(TAG, "Response of decision hub is null.");
            return;
        }
        try {
            int code = response.code();
            String responseBody = response.body().string();
            handleResponseBody(code, responseBody);
            Logger.debug(TAG, "Request decision hub cloud is success.");
        } catch (NoExtAPIException e) {
            notifyResult(Dis.Result.DIS_REMOTE_SEND_FAILED);
            Logger.error(TAG, "Response of decision hub get NoExtAPIException.");
        }
    }

    /**
     * Mirrors the JSON reply
     * {"cmdRes":{"resultCode":..,"resultData":..},"rtnCode":..,"rtnDesc":..} and is filled by
     * JsonUtils.jsonToBean. rtnCode is read through getRtnCode, and rtnDesc is not read here.
     */
    private static class DirectiveCallBackBody {
        private CmdRes cmdRes;
        private int rtnCode;
        private String rtnDesc;

        public CmdRes getCmdRes() {
            return cmdRes;
        }

        public void setCmdRes(
                CmdRes cmdRes) {
            this.cmdRes = cmdRes;
        }

        /**
         * Holds the directive's own execution outcome, which is separate from the transport-level
         * rtnCode.
         */
        private static class CmdRes {
            int resultCode;
            String resultData;

            public int getResultCode() {
                return resultCode;
            }

            public String getResultData() {
                return resultData;
            }

            public void setResultCode(int resultCode) {
                this.resultCode = resultCode;
            }

            public void setResultData(String resultData) {
                this.resultData = resultData;
            }
        }
    }
}
