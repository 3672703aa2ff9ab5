/*
 * Builds request headers and JSON bodies for a cloud service and sends six kinds of request:
 * deleting this device's collected data, uploading log events, uploading collection events,
 * reporting a device profile, sending a directive and reporting a directive's result. Each public
 * method follows the same path. It gathers credentials, builds a header map and a body with the
 * private builders, creates a matching okhttp callback, and passes all of these to
 * Network.doJsonRequestWithHeaders with a URL from GRSUrlManageUtil. Every method except
 * sendDirective first fetches a token from DecisionHubTokenProxy and stops if it is empty.
 * sendDirective identifies the user through the huid and at headers instead. Responses are handled
 * later by the callback objects, not by this class. The only instance state is a set of device
 * fields, read once and reused for every collection event.
 */
package com.huawei.dis.communication.net;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.assemble.product.ProductRatGenerator;
import com.huawei.atom.network.Network;
import com.huawei.common.awareness.SystemSettings;
import com.huawei.common.resup.ZipUtil;
import com.huawei.common.util.GRSUrlManageUtil;
import com.huawei.common.util.JsonUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SystemUtil;
import com.huawei.common.util.TimeUtil;
import com.huawei.decision.integration.operator.system.SystemService;
import com.huawei.dis.data.DisBusiDirectiveData;
import com.huawei.dis.data.DisLogEvent;
import com.huawei.dis.data.HuaMountainMsgBody;
import com.huawei.dis.data.TransferData;
import com.huawei.dis.directive.Directive;
import com.huawei.dis.service.IDisCallback;
import com.huawei.token.DecisionHubTokenProxy;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * 处理决策中心的链接
 */
public class DecisionHubHandler {
    private static final String TAG = "DecisionHubHandler";
    /**
     * The quoted T and Z are literal characters, so every formatted value is a fixed 16
     * characters: 8 for the date, 1 for T, 6 for the time and 1 for Z.
     */
    private static final String DATE_FORMAT = "yyyyMMdd'T'HHmmss'Z'";
    private static final String TRACE_ID_HEADER = "x-decision-trace-id";
    private static final String APP_ID_HEADER = "x-app-id";
    private static final String UUID_HEADER = "x-uuid";
    private static final String SERVER_ID_HEADER = "x-server-id";
    private static final String HUID_HEADER = "x-huid";
    private static final String AT_HEADER = "x-at";
    private static final String TIMESTAMP_KEY = "timestamp";
    private static final String AUTHORIZATION_HEADER = "Authorization";
    private static final String APK_VERSION_HEADER = "x-apk-version";
    private static final String DIS_VER_CODE_KEY = "disVerCode";
    private static final String UDID_KEY = "udid";
    private static final String TS_KEY = "ts";
    private static final String SERVICE_CODE_KEY = "serviceCode";
    private static final String HUA_MOUNTAIN_MSG_BODY_KEY = "huaMountainMsgBody";
    private static final String RECSYS_PACKAGE = "com.huawei.recsys";
    private static final String TRIGGER_KEY = "trigger";
    private static final String SOURCE_NAME = "decisionhub";
    //token校验失败信息
    private static final String TOKEN_FAILED_MSG = "Get authorization from token failed.";
    //获取设备类型
    private String deviceType = ProductRatGenerator.getDeviceType();
    //获取设备的型号
    private String model = SystemSettings.getStringOfRoConfig("ro.product.model", "");
    //获取设备的系统版本号
    private String osVersion = SystemService.getSysVersionFromDevice();
    //获取设备的品牌
    private String brand = SystemUtil.getStringOfRoConfig("ro.product.brand", "");
    //获取设备生产厂家
    private String manufacturer = Build.MANUFACTURER;

    /**
     * 存放头部的数据信息
     */
    private LinkedHashMap<String, String> buildBaseHeaders(String authorization) {
        // LinkedHashMap keeps insertion order, so headers are added to the request in the order
        // they are put here.
        LinkedHashMap<String, String> headers = new LinkedHashMap<>(4);
        // A new random trace id is drawn on every call, so no two requests share one.
        headers.put(TRACE_ID_HEADER, SystemUtil.getRandomUuid());
        headers.put(APP_ID_HEADER, "100");
        headers.put(UUID_HEADER, SystemUtil.getUUID());
        // Callers pass a token they have already checked is non-empty.
        headers.put(AUTHORIZATION_HEADER, authorization);
        /*recsys apk version*/
        headers.put(APK_VERSION_HEADER, String.valueOf(SystemSettings.getVersionCode(RECSYS_PACKAGE, -1L)));
        return headers;
    }

    /**
     * Produces a flat object with udid, ts and an empty serviceCode, plus a nested message object
     * that carries the trigger, the package name and the current time in milliseconds.
     */
    private String buildDeleteBody(String trigger) {
        JsonObject body = new JsonObject();
        body.addProperty(UDID_KEY, SystemUtil.getUDID());
        //获取目前日期
        body.addProperty(TS_KEY, TimeUtil.getCurrentTimeWithDate());
        //他的值就不是null
        body.addProperty(SERVICE_CODE_KEY, "");
        // beanToJsonTree turns the built message into a JSON tree, so it is nested as an object
        // rather than as an escaped string.
        body.add(HUA_MOUNTAIN_MSG_BODY_KEY, JsonUtils.beanToJsonTree(HuaMountainMsgBody.builder()
                .appName(RECSYS_PACKAGE)
                .sourceField(UDID_KEY)
                .sourceId(SystemUtil.getUDID())
                .trigger(trigger)
                .requestTime(System.currentTimeMillis())
                .deviceType(ProductRatGenerator.getDeviceType())
                .source(SOURCE_NAME)
                .build()));
        return body.toString();
    }

    /**
     * 获取指令下发的Body数据
     */
    private String buildDirectiveBody(@NonNull Directive directive, DisBusiDirectiveData busiData,
            String mode) {
        // busiData must not be null, because Optional.of throws NullPointerException on null and
        // busiData.getCloudData() below dereferences it directly.
        JsonObject body = new JsonObject();
        Optional<DisBusiDirectiveData> busiDataOp = Optional.of(busiData);
        // 随机生成的reqId，唯一定义一个请求。
        body.addProperty("requestId", SystemUtil.getRandomUuid());
        body.addProperty("mode", mode);
        body.addProperty(TIMESTAMP_KEY, currentTimestamp());
        // 设备ID
        body.addProperty("devId", busiDataOp.map(DisBusiDirectiveData::getDevId).orElse(""));
        // 产品ID
        body.addProperty("prodId", busiDataOp.map(DisBusiDirectiveData::getProdId).orElse(""));
        // 服务ID
        body.addProperty("sid", busiDataOp.map(DisBusiDirectiveData::getSid).orElse(""));
        // 操作
        body.addProperty("operation", "POST");
        // disVerCode is sent as the string "101005" in this body, but as the number 101005 in the
        // two log bodies.
        body.addProperty(DIS_VER_CODE_KEY, String.valueOf(101005));
        final JsonObject data = buildCmdBody(directive, busiData);
        JsonObject cloudData = busiData.getCloudData();
        body.add("data", data);
        // If getCloudData returns null, JsonObject.add stores a JSON null, so the key is still
        // present.
        body.add("cloudData", cloudData);
        return body.toString();
    }

    private LinkedHashMap<String, String> buildDirectiveHeaders(DisBusiDirectiveData busiData) {
        // Directive requests carry no Authorization header; the huid and at values taken from
        // busiData go in their own headers instead.
        LinkedHashMap<String, String> headers = new LinkedHashMap<>(5);
        headers.put(TRACE_ID_HEADER, SystemUtil.getRandomUuid());
        headers.put(UUID_HEADER, SystemUtil.getUUID());
        headers.put(APP_ID_HEADER, "100");
        headers.put(HUID_HEADER, Optional.of(busiData).map(DisBusiDirectiveData::getHuid)
                .orElse(""));
        headers.put(AT_HEADER, Optional.of(busiData).map(DisBusiDirectiveData::getHuaweiAt)
                .orElse(""));
        return headers;
    }

    /**
     * Produces sessionID, resultCode, resultData and extends, where extends holds the extend JSON
     * serialised to text. For example, a null extend becomes the string "{}" and not a nested
     * object.
     */
    private String buildResultReportBody(TransferData transferData) {
        JsonObject body = new JsonObject();

        body.addProperty("sessionID", transferData.getRequestId());
        body.addProperty("resultCode", transferData.getResult());
        body.addProperty("resultData", transferData.getResultData());

        JsonElement resultExtends = transferData.getExtend();
        if (resultExtends == null) {
            resultExtends = new JsonObject();
        }
        body.addProperty("extends", resultExtends.toString());
        return body.toString();
    }

    private LinkedHashMap<String, String> buildResultReportHeaders(String authorization,
            TransferData transferData) {
        LinkedHashMap<String, String> headers = new LinkedHashMap<>(5);
        // The request id is reused as the trace id and also sent as sessionID in the body, which
        // ties the report to the directive's session.
        headers.put(TRACE_ID_HEADER, transferData.getRequestId());
        headers.put(APP_ID_HEADER, "100");
        headers.put(UUID_HEADER, SystemUtil.getUUID());
        headers.put(SERVER_ID_HEADER, transferData.getServiceId());
        headers.put(AUTHORIZATION_HEADER, authorization);
        try {
            // extend is cast to JsonObject, so a non-object extend throws ClassCastException. A
            // JSON-null unifiedId makes getAsString throw. Both are caught below, and in that case
            // the x-unified-id header is left out entirely. A missing unifiedId key gives ""
            // instead.
            String unifiedId = Optional.of(transferData).map(TransferData::getExtend).map(extend -> DecisionHubHandler.getUnifiedId((JsonObject) extend))
                    .map(JsonElement::getAsString).orElse("");
            headers.put("x-unified-id", unifiedId);

        } catch (ClassCastException | IllegalStateException | UnsupportedOperationException e) {
            Logger.error(TAG, "Unified id format error");
        }
        return headers;
    }

    /**
     * A null or empty list, or entries that fail to parse as DisLogEvent, produce fewer items. For
     * example, with two strings of which one is invalid, events holds one object. The whole body
     * is gzipped and stored as the single gzipBody field of an outer object.
     */
    private String buildLogBody(List<String> uuidLogs) {
        JsonObject body = new JsonObject();
        body.addProperty(DIS_VER_CODE_KEY, 101005);
        JsonArray events = new JsonArray();
        if (uuidLogs != null && !uuidLogs.isEmpty()) {
            for (String uuidLog : uuidLogs) {
                Optional<DisLogEvent> disLogEventOpt = JsonUtils.jsonToBean(uuidLog, DisLogEvent.class);
                if (!disLogEventOpt.isPresent()) {
                    continue;
                }
                JsonObject eventObj = new JsonObject();
                eventObj.addProperty("uuid", disLogEventOpt.map(DisLogEvent::getUuid).orElse(""));
                eventObj.addProperty("contents", disLogEventOpt.map(DisLogEvent::getContents).orElse(""));
                eventObj.addProperty(TIMESTAMP_KEY, disLogEventOpt.map(DisLogEvent::getTimestamp).orElse(""));
                eventObj.addProperty("sourceCode", disLogEventOpt.map(DisLogEvent::getSourceCode).orElse(""));
                events.add(eventObj);
            }
        }

        body.add("events", events);
        JsonObject logBody = new JsonObject();
        logBody.addProperty("gzipBody", ZipUtil.gzip(body.toString()));
        return logBody.toString();
    }

    /**
     * There is no null check on the list here; reportCollectionLogs rejects a null or empty list
     * before calling.
     */
    private String buildCollectionBody(List<String> collectionLogs) {
        JsonObject body = new JsonObject();
        body.addProperty(DIS_VER_CODE_KEY, 101005);
        JsonArray jsonArray = new JsonArray();
        for (String collectionLog : collectionLogs) {
            Optional<DisLogEvent> disLogEventOpt = JsonUtils.jsonToBean(collectionLog, DisLogEvent.class);
            if (!disLogEventOpt.isPresent()) {
                continue;
            }
            JsonObject objItem = new JsonObject();
            objItem.addProperty(TRIGGER_KEY, disLogEventOpt.map(DisLogEvent::getTrigger).orElse(""));
            objItem.addProperty("pkgName", disLogEventOpt.map(DisLogEvent::getPkgName).orElse(""));
            objItem.addProperty("appVersion", disLogEventOpt.map(DisLogEvent::getAppVersion).orElse(""));
            objItem.addProperty("dataType", disLogEventOpt.map(DisLogEvent::getDataType).orElse(""));
            objItem.addProperty(UDID_KEY, disLogEventOpt.map(DisLogEvent::getUdid).orElse(""));
            objItem.addProperty("uuid", disLogEventOpt.map(DisLogEvent::getUuid).orElse(""));
            objItem.addProperty("uid", disLogEventOpt.map(DisLogEvent::getUid).orElse(""));
            objItem.addProperty("sn", disLogEventOpt.map(DisLogEvent::getSn).orElse(""));
            // These device values come from the instance fields, not from the log entry itself.
            objItem.addProperty("deviceType", deviceType);
            objItem.addProperty("model", model);
            objItem.addProperty("osVersion", osVersion);
            objItem.addProperty("brand", brand);
            objItem.addProperty("manufacturer", manufacturer);
            objItem.addProperty("content", disLogEventOpt.map(DisLogEvent::getContent).orElse(""));
            objItem.addProperty("clientTime", disLogEventOpt.map(DisLogEvent::getClientTime).orElse(""));
            objItem.addProperty("eventId", disLogEventOpt.map(DisLogEvent::getEventId).orElse(""));
            jsonArray.add(objItem);
        }
        body.add("collectionEvents", jsonArray);
        JsonObject jsonCollectionLogs = new JsonObject();
        jsonCollectionLogs.addProperty("gzipBody", ZipUtil.gzip(body.toString()));
        return jsonCollectionLogs.toString();
    }

    private String buildDeviceProfileBody(String deviceProfile) {
        JsonObject body = new JsonObject();
        body.addProperty(TIMESTAMP_KEY, System.currentTimeMillis());
        body.add("deviceProfile", JsonUtil.parseJson(deviceProfile));
        return body.toString();
    }

    /**
     * A new SimpleDateFormat is made on each call, because instances of that class must not be
     * shared across threads. Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
     */
    private String currentTimestamp() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
        return format.format(date);
    }

    /**
     * 指令Body中的cmd数据
     */
    private JsonObject buildCmdBody(@NonNull Directive directive, DisBusiDirectiveData disBusiDirectiveData) {
        //返回携带存储数据的对象"data"
        JsonObject data = Optional.ofNullable(disBusiDirectiveData).map(DisBusiDirectiveData::getCmdData)
                .orElse(new JsonObject());
        // The result has the shape {"cmd":{"directive_type":..., "command_data":{...}},
        // "extend":{}}. A null busiData, or null cmd data, gives an empty command_data object.
        JsonObject cmd = new JsonObject();
        cmd.addProperty("directive_type", directive.getValue());
        cmd.add("command_data", data);
        JsonObject cmdObj = new JsonObject();
        cmdObj.add("cmd", cmd);
        cmdObj.add("extend", new JsonObject());
        return cmdObj;
    }

    /**
     * Returns null when the key is absent, which empties the Optional chain in
     * buildResultReportHeaders.
     */
    private static JsonElement getUnifiedId(JsonObject it) {
        return it.get("unifiedId");
    }

    /**
     * 异步链接decision hub 删除云端数据。
     *
     * @param trigger 触发删除动作
     */
    public void deleteDecisionHubData(String trigger) {
        Logger.debug(TAG, "start delete decisionhub data.");
        // The trigger is also handed to the callback, which uses it to record whether the deletion
        // finished.
        String authorization = DecisionHubTokenProxy.getToken();
        //如果获取token失败，就直接返回
        if (TextUtils.isEmpty(authorization)) {
            Logger.warn(TAG, TOKEN_FAILED_MSG);
            return;
        }
        LinkedHashMap<String, String> headers = buildBaseHeaders(authorization);
        String body = buildDeleteBody(trigger);
        //回调已发送删除数据请求
        DeleteFromCloudCallback deleteCallback = new DeleteFromCloudCallback(trigger);
        //执行http请求
        Network.getInstance().doJsonRequestWithHeaders(
                GRSUrlManageUtil.getDeleteCollectionDataUrl(), headers, body, deleteCallback);
    }

    /**
     * 上传决策中心的日志文件
     */
    public boolean reportLogs(List<String> fileLogs) {
        // Returns false only when the token is missing. True means the request was handed to
        // Network, not that the upload succeeded. A null list is allowed and sends an empty events
        // array.
        String authorization = DecisionHubTokenProxy.getToken();
        if (TextUtils.isEmpty(authorization)) {
            Logger.warn(TAG, TOKEN_FAILED_MSG);
            return false;
        }
        LinkedHashMap<String, String> headers = buildBaseHeaders(authorization);
        // Only the two log uploads add this header, matching their gzipped bodies.
        headers.put("Content-Encoding", "gzip");
        String body = buildLogBody(fileLogs);
        //回调上传日志文件有结果了,无论成功或不成功
        LogToCloudCallback callback = new LogToCloudCallback();
        Logger.debug(TAG, "[time delay] Log to cloud headers to decision hub.");
        Network.getInstance().doJsonRequestWithHeaders(GRSUrlManageUtil.getDisLogNameUrl(), headers,
                body, callback);
        return true;
    }

    /**
     * 上传决策中心的收集日志
     */
    public boolean reportCollectionLogs(List<String> collectionLogs) {
        // The token is fetched before the list check, but an empty list still returns false before
        // the token is used.
        String authorization = DecisionHubTokenProxy.getToken();
        if (collectionLogs == null || collectionLogs.isEmpty()) {
            Logger.warn(TAG, "Log to decision hub constants is empty.");
            return false;
        }
        if (TextUtils.isEmpty(authorization)) {
            Logger.warn(TAG, TOKEN_FAILED_MSG);
            return false;
        }
        LinkedHashMap<String, String> headers = buildBaseHeaders(authorization);
        headers.put("Content-Encoding", "gzip");
        String body = buildCollectionBody(collectionLogs);
        LogToCloudCallback callback = new LogToCloudCallback();
        Logger.debug(TAG, "[time delay] Log to cloud headers to decision hub.newnew");
        Network.getInstance().doJsonRequestWithHeaders(GRSUrlManageUtil.getDisLogNameUrl(), headers,
                body, callback);
        return true;
    }

    /**
     * 上报decision hub 设备状态信息。
     *
     * @param deviceProfile 设备状态信息
     */
    public void reportDeviceProfile(String deviceProfile) {
        // The profile string is sent unchanged as the request body.
        if (TextUtils.isEmpty(deviceProfile)) {
            Logger.warn(TAG, "Device profile json report is empty, would not report.");
            return;
        }
        String authorization = DecisionHubTokenProxy.getToken();
        if (TextUtils.isEmpty(authorization)) {
            Logger.warn(TAG, TOKEN_FAILED_MSG);
            return;
        }
        LinkedHashMap<String, String> headers = buildBaseHeaders(authorization);
        DevStatusReportCallback callback = new DevStatusReportCallback();
        Logger.debug(TAG, "[time delay] Report device status to decision hub.");
        Network.getInstance().doJsonRequestWithHeaders(GRSUrlManageUtil.getDisDevReportNameUrl(), headers,
                deviceProfile, callback);
    }

    /**
     * decision hub 指令下发
     *
     * @param directive   指令类型。
     * @param disBusiData 业务数据
     * @param callback    界面的回调
     */
    public void sendDirective(@NonNull Directive directive,
            @NonNull DisBusiDirectiveData disBusiData, IDisCallback callback) {
        LinkedHashMap<String, String> headers = buildDirectiveHeaders(disBusiData);
        // A null or empty mode from busiData falls back to "ACK".
        String mode = Optional.of(disBusiData).map(DisBusiDirectiveData::getMode)
                .orElse("");
        if (TextUtils.isEmpty(mode)) {
            mode = "ACK";
        }

        // The callback relays the cloud's answer for this directive back through Dis, keyed by the
        // caller's IDisCallback.
        DirectiveCallback directiveCallback = new DirectiveCallback(directive, callback);
        String body = buildDirectiveBody(directive, disBusiData, mode);
        Logger.info(TAG, "[time delay] Send directive to decision hub.");
        Network.getInstance()
                .doJsonRequestWithHeaders(GRSUrlManageUtil.getDisDirectiveNameUrl(), headers, body,
                        directiveCallback);
    }

    /**
     * 上传指令的执行结果
     *
     * @param transferData 决策中心返回的DecisionHub回调要传递的数据对象
     */
    public void reportResult(TransferData transferData) {
        // A null transferData is rejected here, because both builders below dereference it.
        if (transferData == null) {
            Logger.debug(TAG, "transferData is null");
            return;
        }

        String authorization = DecisionHubTokenProxy.getToken();
        if (TextUtils.isEmpty(authorization)) {
            Logger.warn(TAG, TOKEN_FAILED_MSG);
            return;
        }
        LinkedHashMap<String, String> headers = buildResultReportHeaders(authorization, transferData);
        String body = buildResultReportBody(transferData);
        ReportResultCallback callback = new ReportResultCallback();
        Network.getInstance().doJsonRequestWithHeaders(GRSUrlManageUtil.getDisResultReportNameUrl(),
                headers, body, callback);
    }
}
