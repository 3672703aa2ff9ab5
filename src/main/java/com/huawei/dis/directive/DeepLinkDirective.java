/*
 * Opens a deep link on the receiving device. On the sending side, checkData requires a cmd data
 * object with a non-empty uri. On the receiving side, execute parses the uri into an Intent and
 * accepts it only when its scheme and host are in the two allowed sets. It then removes any
 * explicit target, starts the intent as a new-task view, and sends feedback with 0 or -1 in a
 * fresh TransferData addressed back to the source device.
 */
package com.huawei.dis.directive;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SystemUtil;
import com.huawei.dis.communication.DistanceType;
import com.huawei.dis.data.DisBusiDirectiveData;
import com.huawei.dis.data.TransferData;
import com.huawei.recsys.HwRecSysApp;

import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

public class DeepLinkDirective extends ActionDirectiveHandler {
    private static final String TAG = "DeepLinkDirective";
    private static final String KEY_LIGHT = "light";

    /**
     * Compared with the host part of the intent's data uri, not with any package field of the
     * intent.
     */
    private static final Set<String> ALLOWED_PACKAGES = new HashSet<String>() {
        {
            add("com.huawei.himovie.tv");
        }
    };

    private static final Set<String> ALLOWED_SCHEMES = new HashSet<String>() {
        {
            add("himovietv");
        }
    };

    public DeepLinkDirective() {
        super(Directive.EXECUTE_DEEP_LINK);
    }

    @Override
    public void execute(@NonNull DistanceType distanceType, @NonNull TransferData transferData) {
        // launchDeepLink returns 0 on success and -1 for every failure.
        byte result = launchDeepLink(transferData.getCmdData());
        // The reply copies the request id, service id, device id type and extend, and targets the
        // source device. feedback needs these to choose the route, and the sender needs them to
        // match the reply.
        TransferData transferData1 = new TransferData(getDirectiveValue(), (byte) 0,
            result, transferData.getRequestId());

        transferData1.setTargetDevice(transferData.getSourceDevice());
        transferData1.setDeviceIdType(transferData.getDeviceIdType());
        transferData1.setExtend(transferData.getExtend());
        transferData1.setServiceId(transferData.getServiceId());

        feedback(distanceType, transferData1);
    }

    private byte launchDeepLink(String cmdDataStr) {
        Optional<CmdData> cmdDataOpt = JsonUtils.jsonToBean(cmdDataStr, CmdData.class);
        String uri = cmdDataOpt.map(CmdData::getUri).orElse("");
        Intent intent;
        try {
            // Flags 0 parse the uri as given. A syntax error returns -1 before any allow-list
            // check.
            intent = Intent.parseUri(uri, 0);
        } catch (URISyntaxException exp) {
            Logger.error(TAG, "[time delay] Receiver executes directive fail "
                    + "because of uri is error format in DeepLinkDirective");
            return -1;
        }

        if (intent == null || intent.getData() == null || !ALLOWED_SCHEMES.contains(intent.getScheme())
                || !ALLOWED_PACKAGES.contains(intent.getData().getHost())) {
            return -1;
        }

        // Forcing ACTION_VIEW and clearing the selector, component and package leaves the data uri
        // as the only thing that decides which activity resolves.
        intent.setAction(Intent.ACTION_VIEW);
        intent.setSelector(null);
        intent.setComponent(null);
        intent.setPackage(null);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The intent is checked before the screen is woken, so an unresolvable link never lights
        // the screen.
        if (!SystemUtil.isValidIntent(intent)) {
            Logger.warn(TAG, "[time delay] Receiver executes directive fail because "
                    + "of uri is not exist in DeepLinkDirective");
            return -1;
        }

        // The screen is lit when the cmd data or its extend is absent.
        boolean needLight = cmdDataOpt.map(CmdData::isNeedLight).orElse(Boolean.TRUE);
        if (needLight) {
            SystemUtil.resumeScreen();
        }

        HwRecSysApp.getInstance().startActivity(intent);
        Logger.info(TAG, "[time delay] Receiver executes directive success in DeepLinkDirective");
        return 0;
    }

    @Override
    public boolean checkData(@NonNull DisBusiDirectiveData disBusiDirectiveData) {
        Optional<CmdData> cmdDataOpt = JsonUtils.jsonToBean(disBusiDirectiveData.getCmdData(), CmdData.class);
        if (!cmdDataOpt.isPresent()) {
            Logger.warn(TAG, "cmd data is error format");
            return false;
        } else {
            String uri = cmdDataOpt.map(CmdData::getUri).orElse("");
            if (TextUtils.isEmpty(uri)) {
                Logger.warn(TAG, "uri is null");
                return false;
            }
        }
        return true;
    }

    /**
     * Filled by JsonUtils.jsonToBean from the command JSON. Only uri and extend are read in this
     * class.
     */
    private static class CmdData {
        private String uri;
        private String targetApp;
        private JsonObject extend;
        private JsonObject session;

        CmdData(String uri, String targetApp) {
            this.uri = uri;
            this.targetApp = targetApp;
        }

        public JsonObject getExtend() {
            return extend;
        }

        public JsonObject getSession() {
            return session;
        }

        public String getTargetApp() {
            return targetApp;
        }

        public String getUri() {
            return uri;
        }

        /**
         * A missing extend or light key means light. The values 0 and 2 also mean light; any other
         * value, such as 1, does not.
         */
        public boolean isNeedLight() {
            if (extend == null || !extend.has(KEY_LIGHT)) {
                Logger.info(TAG, "cmd not has light key");
                return true;
            }

            int light = JsonUtils.getIntegerElement(extend, KEY_LIGHT);
            return light == 0 || light == 2;
        }

        public void setExtend(JsonObject extend) {
            this.extend = extend;
        }

        public void setSession(JsonObject session) {
            this.session = session;
        }

        public void setTargetApp(String targetApp) {
            this.targetApp = targetApp;
        }

        public void setUri(String uri) {
            this.uri = uri;
        }
    }
}
