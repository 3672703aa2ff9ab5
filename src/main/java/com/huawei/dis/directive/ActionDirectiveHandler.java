/*
 * Sends a directive that asks another device to perform an action, and turns the reply into a
 * result for the caller. dispatchDirective validates the request, arms a timeout in Dis keyed by
 * the target device id, and routes the data over the near-field path (soft bus or Hicom) or
 * through DecisionHub. On the receiving device a subclass runs execute and calls feedback, which
 * returns the reply over the same kind of path. When that reply comes back, onExecuteResult maps
 * it to a Dis result for the original request id. Each subclass supplies checkData to validate its
 * own command payload before anything is sent.
 */
package com.huawei.dis.directive;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.dis.Dis;
import com.huawei.dis.communication.DistanceType;
import com.huawei.dis.communication.hicom.Hicom;
import com.huawei.dis.communication.hicom.HicomHelper;
import com.huawei.dis.communication.net.DecisionHub;
import com.huawei.dis.communication.softbus.SoftBusManager;
import com.huawei.dis.data.DisBusiDirectiveData;
import com.huawei.dis.data.DisConstant;
import com.huawei.dis.data.TransferData;
import com.huawei.dis.nearfield.DeviceProfileCallback;
import com.huawei.dis.service.IDisCallback;

import java.util.Optional;

/**
 * Subclasses supply execute for the receiving side and checkData for the sending side; all
 * transport and result mapping live here.
 */
public abstract class ActionDirectiveHandler extends BaseDirectiveHandler {
    private static final String TAG = "ActionDirective";

    ActionDirectiveHandler(@NonNull Directive directive) {
        super(directive);
    }

    /**
     * Checks the directive data, arms the timeout and sends the directive by its distance type.
     *
     * @param disBusiDirectiveData directive data to send
     * @param dissdkCallback callback of the caller
     * @param statelessRequest whether the soft bus must not be used
     */
    public void dispatchDirective(@NonNull DisBusiDirectiveData disBusiDirectiveData, IDisCallback dissdkCallback,
        boolean statelessRequest) {
        // Both the generic validity check and the subclass check must pass. On failure
        // DIS_PARAMS_ERROR goes straight to the caller and no timeout is armed.
        if (!disBusiDirectiveData.isValid() || !checkData(disBusiDirectiveData)) {
            Dis.getInstance().handleResult(getDirective(), Dis.Result.DIS_PARAMS_ERROR, dissdkCallback);
            return;
        }

        String targetDeviceId;

        // Near-field requests name the target by udid; every other distance type uses devId. That
        // id is the key under which the timeout handler is registered.
        String distanceType = disBusiDirectiveData.getDistanceType();
        if ("near".equals(distanceType)) {
            targetDeviceId = disBusiDirectiveData.getUdid();
        } else {
            targetDeviceId = disBusiDirectiveData.getDevId();
        }

        int timeout = disBusiDirectiveData.getTimeout();
        Logger.info(TAG, "timeout is " + timeout);
        // The requested timeout is kept only within 3000 to 60000 inclusive. For example, 3000 is
        // used as given, while 2000 or 70000 fall back to 5000.
        long finalTimeoutTime = 5000L;
        if (timeout >= 3000 && timeout <= 60000) {
            finalTimeoutTime = timeout;
        }

        // The timeout is armed before sending, so a request whose reply never arrives still ends
        // with a result from Dis.
        Dis.getInstance().setTimeoutHandler(targetDeviceId, getDirective(), dissdkCallback, finalTimeoutTime);

        DistanceType disType = DistanceType.map(distanceType);
        switch (disType) {
            case NEAR_FIELD:
                sendDirectiveData(disBusiDirectiveData, dissdkCallback, statelessRequest);
                break;
            case DECISION_HUB:
                DecisionHub.sendDirective(getDirective(), disBusiDirectiveData, dissdkCallback);
                break;
            // Nothing is sent for an unmapped distance type, so only the timeout armed above will
            // answer such a request.
            default:
                Logger.warn(TAG, "unknown distance type");
                break;
        }
    }

    /**
     * Soft bus is allowed only when the destination version is at least 101005. getInteger is
     * given 0 as its default, so an absent version disables soft bus.
     */
    private boolean isSoftBusSupported(DisBusiDirectiveData disBusiDirectiveData) {
        int destVersion = CommonUtil.getInteger(disBusiDirectiveData.getDestVersion(), 0);
        Logger.debug(TAG, "destVersion is " + destVersion);
        return destVersion >= 101005;
    }

    private void sendDirectiveData(@NonNull DisBusiDirectiveData disBusiDirectiveData, IDisCallback disCallback,
        boolean statelessRequest) {
        String destUdid = disBusiDirectiveData.getUdid();
        String cmdData = disBusiDirectiveData.getCmdDataStr();
        // The request id comes from Dis for this callback and travels with the data, so the reply
        // can be matched in onExecuteResult.
        String requestId = Dis.getInstance().getRequestId(disCallback);
        TransferData transferData = new TransferData(getDirectiveValue(), (byte) 1, cmdData, requestId);
        transferData.setTargetDevice(destUdid);

        String netId = DeviceProfileCallback.getNetId(destUdid);
        // All three conditions must hold to use soft bus: the request is not stateless, the
        // destination version supports it, and a net id is known for the udid. Otherwise the data
        // goes through Hicom.
        if (!statelessRequest && isSoftBusSupported(disBusiDirectiveData) && !TextUtils.isEmpty(netId)) {
            Logger.info(TAG, "start to send data by softBus");
            SoftBusManager.getInstance().sendData(netId, transferData.get());
        } else {
            Logger.info(TAG, "start to send data by hiCom");
            Hicom.connectAndSend(transferData);
        }
    }

    /**
     * Feedback result.
     *
     * @param distanceType distance type, NEAR_FIELD or DECISION_HUB
     * @param transferData direction data sent to target device.
     */
    @Override
    public void feedback(@NonNull DistanceType distanceType, @NonNull TransferData transferData) {
        // Runs on the receiving device after execute. It sends the reply back by the same distance
        // type the directive arrived with.
        Logger.info(TAG, "[time delay] directive execute finished, feedback result now");
        switch (distanceType) {
            case NEAR_FIELD:
                Logger.debug(TAG, "[time delay] directive execute finished, feedback result now");
                feedBackResult(transferData);
                break;
            case DECISION_HUB:
                DecisionHub.sendDirectiveResult(transferData);
                break;
            default:
                Logger.warn(TAG, "unknown distance type");
                break;
        }
    }

    /**
     * deviceIdType chooses the return channel: 1 uses Hicom, and 2 uses soft bus, after which the
     * session to the target is cleared. Any other value drops the reply with only an error log.
     */
    private void feedBackResult(TransferData transferData) {
        int deviceIdType = transferData.getDeviceIdType();
        if (deviceIdType == 1) {
            Logger.info(TAG, "start to feed back by hiCom");
            HicomHelper.sendDataToTarget(DisConstant.MODULE_NAME, DisConstant.MODULE_NAME, transferData,
                    "{\"authForm\":1, \"encrypt\":1}");
        } else if (deviceIdType == 2) {
            Logger.info(TAG, "start to feed back by softBus");
            SoftBusManager.getInstance().sendData(transferData.getTargetDevice(), transferData.get());
            SoftBusManager.getInstance().clearSession(transferData.getTargetDevice(), false);
        } else {
            Logger.error(TAG, "can't send data as the deviceIdType is invalid.");
        }
    }

    @Override
    public void onExecuteResult(@NonNull TransferData transferData) {
        // Only a result byte of 0 counts as success. Any other value, including the -1 that
        // handlers preset, maps to DIS_EXEC_FAILED, and null result data becomes "".
        Dis.Result result = transferData.getResult() == 0 ? Dis.Result.DIS_EXEC_SUCCESS : Dis.Result.DIS_EXEC_FAILED;
        String resultData = Optional.ofNullable(transferData.getResultData()).orElse("");
        Dis.getInstance().handleResult(getDirective(), result, resultData, transferData.getRequestId());
        Logger.debug(TAG, "[time delay] execute result callback finished");
    }

    /**
     * Override handleRequest interface.
     *
     * @param requestContent requestContent of service call
     * @param dissdkCallback callback
     */
    @Override
    public void handleRequest(String requestContent, IDisCallback dissdkCallback) {
        // Entry point on the sending side. JSON that does not parse reports DIS_PARAMS_ERROR.
        // Otherwise the directive is dispatched with statelessRequest false, so soft bus stays
        // possible.
        Optional<DisBusiDirectiveData> disDirectiveDataOpt =
            JsonUtils.jsonToBean(requestContent, DisBusiDirectiveData.class);
        if (!disDirectiveDataOpt.isPresent()) {
            Dis.getInstance().handleResult(getDirective(), Dis.Result.DIS_PARAMS_ERROR, dissdkCallback);
            return;
        }

        dispatchDirective(disDirectiveDataOpt.get(), dissdkCallback, false);
    }

    /**
     * Returns false to reject the payload; dispatchDirective then reports DIS_PARAMS_ERROR and
     * sends nothing.
     */
    public abstract boolean checkData(@NonNull DisBusiDirectiveData disBusiDirectiveData);
}
