/*
 * Delivers a messenger command of type Application to an app service on this device and turns that
 * service's reply into the directive's feedback. executeApplication packs callParams, session and
 * the request id into a Message and sends it through DisMessengerClient to the named package and
 * action. A MessageHandler holding the reply TransferData is registered with the send. The handler
 * presets the result to -1, and each reply kind may overwrite the result and result data before
 * the handler sends feedback. If the send fails, or the command says no reply is needed,
 * executeApplication sends the feedback itself. The reply TransferData is shared between executor
 * and handler, and all feedback goes through the owning MessengerDirective.
 */
package com.huawei.dis.directive;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.common.userprofile.BundleUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SystemUtil;
import com.huawei.dis.communication.DistanceType;
import com.huawei.dis.data.ReplyBean;
import com.huawei.dis.data.TransferData;
import com.huawei.dis.service.DisMessengerClient;
import com.huawei.dis.service.RemoteMsgHandler;

import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

class ApplicationExecutor {
    private static final String TAG = "ApplicationExecutor";
    private static final String KEY_REQUEST_ID = "requestId";
    private static final String KEY_NEED_RESP = "needResp";

    /**
     * The directive whose feedback delivers every result produced here.
     */
    private MessengerDirective messengerDirective;

    ApplicationExecutor(@NonNull MessengerDirective messengerDirective) {
        this.messengerDirective = messengerDirective;
    }

    public void executeApplication(@NonNull MessengerDirective.CmdData cmdData, @NonNull DistanceType distanceType,
        @NonNull TransferData transferData) {
        Bundle messageBundle = new Bundle();
        // callParams is sent as JSON text. A missing object becomes "", so the key is always
        // present in the bundle.
        messageBundle.putString("callParams", Optional.ofNullable(cmdData.getCallParams())
                .map(JsonElement::toString)
                .orElse(""));

        // Unlike callParams, session is added only when it is non-empty.
        String session = Optional.ofNullable(cmdData.getSession()).map(JsonElement::toString).orElse("");
        if (!TextUtils.isEmpty(session)) {
            messageBundle.putString("session", session);
        }
        // handlePassCmdReply compares this request id with the id echoed back in a pass-command
        // reply.
        messageBundle.putString(KEY_REQUEST_ID, transferData.getRequestId());
        final Message message = Message.obtain();
        message.setData(messageBundle);

        final String packageName = cmdData.getPackageName();
        final String action = cmdData.getAction();
        // The handler is constructed before the send and sets the result to -1. Feedback from the
        // failure branch below therefore reports failure.
        int sendRet = DisMessengerClient.getInstance().sendRemoteMessage(message, packageName, action,
                new MessageHandler(distanceType, transferData, cmdData.isNeedLight()));
        if (sendRet != 0) {
            Logger.warn(TAG, "Send message bind service get error.");
            messengerDirective.feedback(distanceType, transferData);
            return;
        }

        // check need business reply result or not
        if (!needResponse(cmdData.getExtend())) {
            Logger.info(TAG, "No need to wait business reply.");
            // if no need to wait business reply, feed back directly
            transferData.setResult((byte) 0);
            transferData.setResultData("");
            messengerDirective.feedback(distanceType, transferData);
        }
    }

    /**
     * Waiting is the default when extend is missing or has no needResp key. Only the integer 1
     * means wait, so 0 or 2 give immediate feedback.
     */
    private boolean needResponse(JsonObject extend) {
        if (extend == null || !extend.has(KEY_NEED_RESP)) {
            Logger.info(TAG, "Not has need response key response in default.");
            return true;
        }
        int needResp = JsonUtils.getIntegerElement(extend, KEY_NEED_RESP);
        return needResp == 1;
    }

    /**
     * Each sent message gets its own handler, bound to that message's distance type, reply
     * TransferData and light flag.
     */
    private class MessageHandler implements RemoteMsgHandler {
        private static final int MSG_DEFAULT = 0;
        private static final int MSG_VIDEO_INFO_REPLY = 0x110;
        /**
         * MSG_GENERAL_REPLY and MSG_PLAY_VIDEO_REPLY share one handler. Every other id except the
         * two below is only logged.
         */
        private static final int MSG_GENERAL_REPLY = 0x111;
        private static final int MSG_PLAY_VIDEO_REPLY = 10000;
        private static final int MSG_PASS_CMD_REPLY = 10001;

        private DistanceType distanceType;
        private TransferData transferData;
        private boolean needLight;

        private MessageHandler(@NonNull DistanceType distanceType, @NonNull TransferData transferData,
            boolean needLight) {
            this.distanceType = distanceType;
            this.transferData = transferData;
            // Preset to -1 so that any path leaving the result untouched reports failure, such as
            // a null message, an unknown id or an empty reply.
            this.transferData.setResult((byte) -1);
            this.needLight = needLight;
        }

        @Override
        public void handleMessage(Message msgFromServer) {
            Logger.debug(TAG, "handle messenger from service");
            if (msgFromServer == null) {
                Logger.warn(TAG, "remote msg is null");
                messengerDirective.feedback(distanceType, transferData);
                return;
            }

            Logger.debug(TAG, "msgFromServer.what is %s", msgFromServer.what);
            switch (msgFromServer.what) {
                case MSG_VIDEO_INFO_REPLY:
                    Logger.debug(TAG, "receive video info response");
                    handleVideoInfoReply(msgFromServer.getData());
                    break;
                case MSG_GENERAL_REPLY:
                case MSG_PLAY_VIDEO_REPLY:
                    Logger.debug(TAG, "receive general or play video reply response");
                    handleGeneralReply(msgFromServer.getData());
                    break;
                case MSG_PASS_CMD_REPLY:
                    Logger.info(TAG, "Receive pass command response.");
                    handlePassCmdReply(msgFromServer.getData());
                    break;
                default:
                    Logger.warn(TAG, String.format(Locale.ENGLISH, "error message id for %d", msgFromServer.what));
                    break;
            }
            // Feedback is sent once per message, after whichever branch ran, including unknown
            // ids, whose result stays -1.
            messengerDirective.feedback(distanceType, transferData);
        }

        /**
         * A non-empty serviceReply counts as success and is returned as the result data. An empty
         * one leaves the -1 failure in place.
         */
        private void handleGeneralReply(Bundle resultBundle) {
            String result = getServiceReply(resultBundle);
            Logger.debug(TAG, "the reply result is %s", result);
            if (TextUtils.isEmpty(result)) {
                Logger.warn(TAG, "serviceReply is null in doWhenGeneral");
                return;
            }

            resumeScreenIfNeeded();
            transferData.setResult((byte) 0);
            transferData.setResultData(result);
        }

        /**
         * The reply is parsed as a ReplyBean. Only errorCode 0 succeeds; an unparsable reply or a
         * missing error code reads as -1 and keeps the failure. On success a missing VodInfo
         * yields "" as the data.
         */
        private void handleVideoInfoReply(Bundle resultBundle) {
            String result = getServiceReply(resultBundle);
            if (TextUtils.isEmpty(result)) {
                Logger.warn(TAG, "serviceReply is null in doWhenGetVideoInfo");
                return;
            }

            Optional<ReplyBean> resultBeanOpt = JsonUtils.jsonToBean(result, ReplyBean.class);
            int errCode = resultBeanOpt.map(ReplyBean::getErrorCode).orElse(-1);
            if (errCode == 0) {
                String videoInfoStr = resultBeanOpt.map(ReplyBean::getVodInfo)
                        .map(ReplyBean.VodInfo::toString)
                        .orElse("");
                resumeScreenIfNeeded();
                transferData.setResult((byte) 0);
                transferData.setResultData(videoInfoStr);
            }
        }

        /**
         * The reply must echo the same request id. A mismatch leaves the result at -1.
         */
        private void handlePassCmdReply(Bundle resultBundle) {
            if (resultBundle == null) {
                Logger.warn(TAG, "Message bundle from dis sdk is null.");
                return;
            }

            String requestId = BundleUtil.getString(resultBundle, KEY_REQUEST_ID);
            if (!Objects.equals(requestId, transferData.getRequestId())) {
                Logger.warn(TAG, "Messenger replied request id not correct.");
                return;
            }

            resumeScreenIfNeeded();
            String result = getServiceReply(resultBundle);
            // The reply's own responseCode becomes the result byte, with -1 when absent. Unlike
            // the other replies, it is applied even when serviceReply is empty.
            byte responseCode = (byte) BundleUtil.getInt(resultBundle, "responseCode", -1);
            transferData.setResult(responseCode);
            transferData.setResultData(result);
        }

        /**
         * Returns "" for a null bundle; otherwise returns whatever BundleUtil.getString yields for
         * serviceReply.
         */
        private String getServiceReply(Bundle remoteBundle) {
            if (remoteBundle == null) {
                Logger.warn(TAG, "remote bundle is null.");
                return "";
            }

            String serviceReply = BundleUtil.getString(remoteBundle, "serviceReply");
            Logger.info(TAG, "receive result %s", serviceReply);
            return serviceReply;
        }

        /**
         * Called only on the reply paths that set a result, and it wakes the screen only when the
         * command asked for light.
         */
        private void resumeScreenIfNeeded() {
            Logger.debug(TAG, "Need light or not: %b.", needLight);
            if (needLight) {
                SystemUtil.resumeScreen();
            }
        }
    }
}
