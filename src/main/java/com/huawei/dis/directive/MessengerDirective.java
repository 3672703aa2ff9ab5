/*
 * Runs a messenger command whose type names either an Application or a SystemService target. On
 * the receiving device it hands the command to ApplicationExecutor or SystemServiceExecutor.
 * execute builds a reply TransferData, preset to failure and addressed back to the source. The
 * executors fill in the outcome and call feedback on this directive once they are done. On the
 * sending side, checkData enforces the payload shape. CmdData is the command bean shared with
 * ApplicationExecutor.
 */
package com.huawei.dis.directive;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.dis.communication.DistanceType;
import com.huawei.dis.data.DisBusiDirectiveData;
import com.huawei.dis.data.TransferData;

import java.util.Optional;

public class MessengerDirective extends ActionDirectiveHandler {
    private static final String TAG = "MessengerDirective";
    private static final String KEY_LIGHT = "light";

    /**
     * Both executors keep this directive, so their feedback returns through this handler's
     * routing.
     */
    private ApplicationExecutor applicationExecutor = new ApplicationExecutor(this);

    private SystemServiceExecutor systemServiceExecutor = new SystemServiceExecutor(this);

    public MessengerDirective(@NonNull Directive directive) {
        super(directive);
    }

    @Override
    public void execute(@NonNull DistanceType distanceType, @NonNull TransferData transferData) {
        Logger.debug(TAG, "executeDirective:messenger");
        // The result starts at -1, so the parse-failure branch reports failure. The executors
        // overwrite it when the command completes.
        TransferData transferData1 = new TransferData(getDirectiveValue(), (byte) 0,
                (byte) -1, transferData.getRequestId());
        transferData1.setTargetDevice(transferData.getSourceDevice());
        transferData1.setDeviceIdType(transferData.getDeviceIdType());
        transferData1.setServiceId(transferData.getServiceId());
        transferData1.setExtend(transferData.getExtend());

        Optional<CmdData> cmdDataOpt = JsonUtils.jsonToBean(transferData.getCmdData(), CmdData.class);
        // Cmd data that does not parse gets immediate failure feedback, and no executor is called.
        if (!cmdDataOpt.isPresent()) {
            Logger.debug(TAG, "[time delay] Receiver executes directive failed in MessengerDirective");
            feedback(distanceType, transferData1);
            return;
        }

        String cmdType = cmdDataOpt.map(CmdData::getType).orElse("");
        // The match is exact and case-sensitive, and a null type becomes "". A type such as
        // "application" matches neither case.
        switch (cmdType) {
            case "Application":
                applicationExecutor.executeApplication(cmdDataOpt.get(), distanceType, transferData1);
                break;
            case "SystemService":
                systemServiceExecutor.execute(cmdDataOpt.get(), distanceType, transferData1);
                break;
            default:
                Logger.warn(TAG, "error messenger type for " + cmdType);
                break;
        }

        Logger.debug(TAG, "[time delay] Receiver executes directive finished in MessengerDirective");
    }

    @Override
    public boolean checkData(@NonNull DisBusiDirectiveData disBusiDirectiveData) {
        Optional<CmdData> cmdDataOpt = JsonUtils.jsonToBean(disBusiDirectiveData.getCmdData(), CmdData.class);
        if (!cmdDataOpt.isPresent()) {
            Logger.warn(TAG, "cmdDataJson is illegal");
            return false;
        } else {
            JsonObject callParams = cmdDataOpt.map(CmdData::getCallParams).orElse(null);
            if (callParams == null) {
                Logger.warn(TAG, "callParams data is null");
                return false;
            }

            String cmdType = cmdDataOpt.map(CmdData::getType).orElse("");
            if (cmdType.equals("Application")) {
                String action = cmdDataOpt.map(CmdData::getAction).orElse("");
                if (TextUtils.isEmpty(action)) {
                    Logger.warn(TAG, "action is null");
                    return false;
                }
                String pkgName = cmdDataOpt.map(CmdData::getPackageName).orElse("");
                if (TextUtils.isEmpty(pkgName)) {
                    Logger.warn(TAG, "packageName is null");
                    return false;
                }
            } else if (!cmdType.equals("SystemService")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Public so that ApplicationExecutor can read it. jsonToBean fills it on both the sending and
     * the receiving side.
     */
    public static class CmdData {
        private String type;
        private String action;
        private String appName;
        private String packageName;
        private JsonObject callParams;
        private JsonObject extend;
        private JsonObject session;

        CmdData(String type, String action, String appName, String packageName, JsonObject callParams) {
            this.type = type;
            this.action = action;
            this.appName = appName;
            this.packageName = packageName;
            this.callParams = callParams;
        }

        public String getAction() {
            return action;
        }

        public String getAppName() {
            return appName;
        }

        public JsonObject getCallParams() {
            return callParams;
        }

        public JsonObject getExtend() {
            return extend;
        }

        public String getPackageName() {
            return packageName;
        }

        public JsonObject getSession() {
            return session;
        }

        public String getType() {
            return type;
        }

        /**
         * Same rule as the deep link: light unless extend holds a light value other than 0 or 2.
         */
        public boolean isNeedLight() {
            if (extend == null || !extend.has(KEY_LIGHT)) {
                Logger.info(TAG, "cmd not has light key");
                return true;
            }

            int light = JsonUtils.getIntegerElement(extend, KEY_LIGHT);
            return light == 0 || light == 2;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public void setCallParams(JsonObject callParams) {
            this.callParams = callParams;
        }

        public void setExtend(JsonObject extend) {
            this.extend = extend;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public void setSession(JsonObject session) {
            this.session = session;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * Fields are joined without separators, so the text reads like "type: Applicationaction:
         * ...".
         */
        @Override
        public String toString() {
            return "type: " + type + "action: " + action + "appName: " + appName + "packageName: "
                    + packageName + "callParams: " + callParams + "extend: " + extend;
        }
    }
}
