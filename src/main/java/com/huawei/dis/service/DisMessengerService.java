/*
 * Receives directive requests from other processes through a Messenger and hands each one to the
 * handler registered for its directive type. The binder returned from onBind delivers incoming
 * Messages to DisMsgServiceHandler. That handler parses the "callParams" JSON string from the
 * message Bundle and builds a TransferData from it. It then queues the work on one shared
 * single-thread executor, so directives run one at a time in arrival order. Malformed or missing
 * parts of the JSON turn into defaults, or drop the message with a log line; they never crash the
 * service.
 */
package com.huawei.dis.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.common.userprofile.BundleUtil;
import com.huawei.common.util.JsonUtil;
import com.huawei.common.util.Logger;
import com.huawei.dis.Dis;
import com.huawei.dis.communication.DistanceType;
import com.huawei.dis.data.TransferData;
import com.huawei.dis.directive.BaseDirectiveHandler;
import com.huawei.dis.directive.Directive;

import java.util.Optional;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DisMessengerService extends Service {

    private static final String logTag = "DisMessengerService";

    /**
     * The Handler is built with no explicit Looper, so it binds to the Looper of the thread that
     * constructs the service. Incoming messages are therefore handled on that thread, and only the
     * directive execution itself moves to serialExecutor.
     */
    private Messenger messenger = new Messenger(new DisMsgServiceHandler());

    @Override
    public IBinder onBind(Intent intent) {
        Logger.info(logTag, "onBind");
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info(logTag, "onCreate");
    }

    @Override
    public void onDestroy() {
        messenger = null;
        super.onDestroy();
        Logger.info(logTag, "onDestroy");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.info(logTag, "onUnbind");
        return super.onUnbind(intent);
    }

    /**
     * Runs on the Looper thread and only does parsing and lookup there. The actual handler call
     * goes to serialExecutor so the Looper thread is not blocked by directive work.
     */
    private static class DisMsgServiceHandler extends Handler {

        private static final String logTag = "DisMsgServiceHandler";

        private static final String callParamsKey = "callParams";

        private static final String valueKey = "value";

        private static final int poolSize = 1;

        private static final int keepAliveSeconds = 30;

        private static final int queueCapacity = 100;

        /**
         * A rejected task is only logged, so the directive it carried is silently dropped. This
         * happens once 100 tasks are waiting behind the running one.
         */
        private static final RejectedExecutionHandler rejectedHandler =
                (runnable, executor) -> logRejected(runnable, executor);

        /**
         * Static, so every handler instance shares one worker thread and one queue of 100. With
         * core and max size both 1, directives never run concurrently and keep their submission
         * order.
         */
        private static final ThreadPoolExecutor serialExecutor =
                new ThreadPoolExecutor(
                        poolSize,
                        poolSize,
                        keepAliveSeconds,
                        TimeUnit.SECONDS,
                        new ArrayBlockingQueue<>(queueCapacity),
                        runnable -> newSerialThread(runnable),
                        rejectedHandler);

        private static void logRejected(
                Runnable runnable,
                ThreadPoolExecutor executor) {
            Logger.info(logTag, "Task " + runnable + " rejected from " + executor);
        }

        private static Thread newSerialThread(Runnable runnable) {
            return new Thread(runnable, "DecisionClientSerialThread");
        }

        static {
            // Lets the single core thread exit after 30 idle seconds instead of living forever. A
            // new thread is created through newSerialThread on the next submission.
            serialExecutor.allowCoreThreadTimeOut(true);
        }

        /**
         * The handler is looked up on the calling thread, before submission. The executor task
         * only dispatches to whatever was found, and an empty Optional makes the task a no-op.
         */
        private void executeDirective(
                int msgType,
                String cmdData,
                String sessionId,
                String serverId,
                JsonObject extend) {

            Logger.debug(logTag, "[time delay] Now to execute directive.");
            TransferData transferData = new TransferData(cmdData);
            transferData.setRequestId(sessionId);
            transferData.setServiceId(serverId);
            transferData.setExtend(extend);

            Optional<BaseDirectiveHandler> directiveHandler =
                    Dis.getInstance().getDirectiveHandler(Directive.valueOf(msgType));

            serialExecutor.execute(() -> notifyHandler(directiveHandler, transferData));
        }

        private void distributeDirective(Bundle bundle) {
            Logger.debug(logTag, "[time delay] Now to directive distribute.");

            if (bundle == null) {
                return;
            }

            String dataJsonStr = BundleUtil.getString(bundle, callParamsKey);
            if (TextUtils.isEmpty(dataJsonStr)) {
                return;
            }

            Logger.debug(logTag, "directiveDistribute: dataJsonStr is %s", dataJsonStr);
            JsonObject msgJsonObj = JsonUtil.parseJson(dataJsonStr);
            if (msgJsonObj == null) {
                return;
            }

            try {
                // Walks value.reqData.cmd. Optional.map turns a missing key (Gson get returns
                // null) into the empty JsonObject default. A key holding JSON null yields JsonNull
                // instead, and getAsJsonObject on that or on any non-object throws
                // IllegalStateException, which abandons the whole message.
                JsonObject cmdObj =
                        Optional.of(msgJsonObj)
                                .map(DisMsgServiceHandler::getValue)
                                .map(JsonElement::getAsJsonObject)
                                .map(DisMsgServiceHandler::getReqData)
                                .map(JsonElement::getAsJsonObject)
                                .map(DisMsgServiceHandler::getCmd)
                                .map(JsonElement::getAsJsonObject)
                                .orElse(new JsonObject());

                // A missing "directive_type" gives -1. For example, "directive_type": "abc" throws
                // NumberFormatException, while an object value throws
                // UnsupportedOperationException; both are caught below.
                int msgType =
                        Optional.of(cmdObj)
                                .map(DisMsgServiceHandler::getDirectiveType)
                                .map(JsonElement::getAsInt)
                                .orElse(-1);
                // command_data must itself be a JSON object, and it is re-serialised to a string.
                // For example, {"a":1} becomes the cmdData "{\"a\":1}", and a missing key becomes
                // "".
                String cmdData =
                        Optional.of(cmdObj)
                                .map(DisMsgServiceHandler::getCommandData)
                                .map(JsonElement::getAsJsonObject)
                                .map(JsonElement::toString)
                                .orElse("");

                // sessionID, serverID and extends are read from the top-level "value" object, as
                // siblings of reqData and not from inside cmd. For example,
                // {"value":{"sessionID":"s1","reqData":{...}}} gives sessionId "s1".
                JsonObject commandValue =
                        Optional.of(msgJsonObj)
                                .map(DisMsgServiceHandler::getCommandValue)
                                .map(JsonElement::getAsJsonObject)
                                .orElse(new JsonObject());
                String sessionId =
                        Optional.of(commandValue)
                                .map(DisMsgServiceHandler::getSessionId)
                                .map(JsonElement::getAsString)
                                .orElse("");
                String serverId =
                        Optional.of(commandValue)
                                .map(DisMsgServiceHandler::getServerId)
                                .map(JsonElement::getAsString)
                                .orElse("");

                JsonObject extend =
                        Optional.of(commandValue)
                                .map(DisMsgServiceHandler::getExtends)
                                .map(JsonElement::getAsJsonObject)
                                .orElse(new JsonObject());

                Logger.info(logTag,
                        "Message command type: %d, cmd data: %s, sessionID: %s, serverID: %s, extend: %s.",
                        msgType, cmdData, sessionId, serverId, extend);

                // Reached only when every lookup above succeeded or fell back to a default. Any
                // exception type not listed below still propagates out of handleMessage.
                executeDirective(msgType, cmdData, sessionId, serverId, extend);
            } catch (IllegalStateException ex) {
                Logger.error(logTag, "Directive data from tvCmd get IllegalStateException.");
            } catch (UnsupportedOperationException ex) {
                Logger.error(logTag, "Directive data from tvCmd get UnsupportedOperationException.");
            } catch (NumberFormatException ex) {
                Logger.error(logTag, "Directive data from tvCmd get NumberFormatException.");
            }
        }

        private static JsonElement getExtends(JsonObject object) {
            return object.get("extends");
        }

        private static void dispatchToHandler(
                TransferData transferData,
                BaseDirectiveHandler handlerHandle) {
            handlerHandle.execute(DistanceType.DECISION_HUB, transferData);
        }

        private static void notifyHandler(
                Optional<BaseDirectiveHandler> handlerHandle,
                TransferData transferData) {
            // Runs on the serial thread; an absent handler means the directive is dropped without
            // any log.
            handlerHandle.ifPresent(item -> dispatchToHandler(transferData, item));
        }

        /**
         * Reads the same "value" key as getCommandValue; the two are used for different branches
         * of the same object.
         */
        private static JsonElement getValue(JsonObject object) {
            return object.get(valueKey);
        }

        private static JsonElement getReqData(JsonObject object) {
            return object.get("reqData");
        }

        private static JsonElement getCmd(JsonObject object) {
            return object.get("cmd");
        }

        private static JsonElement getDirectiveType(JsonObject object) {
            return object.get("directive_type");
        }

        private static JsonElement getCommandData(JsonObject object) {
            return object.get("command_data");
        }

        private static JsonElement getCommandValue(JsonObject object) {
            return object.get(valueKey);
        }

        private static JsonElement getSessionId(JsonObject object) {
            return object.get("sessionID");
        }

        private static JsonElement getServerId(JsonObject object) {
            return object.get("serverID");
        }

        @Override
        public void handleMessage(Message msg) {
            Logger.info(logTag, "Now message type: %d", msg.what);

            // 528: directive distribute message
            if (msg.what == 528) {
                // Messages with any other what value are only logged and ignored.
                distributeDirective(msg.getData());
            }
        }
    }
}
