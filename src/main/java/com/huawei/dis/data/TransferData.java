/*
 * Holds one message exchanged with a device and turns it into UTF-8 JSON bytes through get(). Four
 * constructors fill different sets of fields for commands (cmdData), replies (result) and result
 * data. Fields a constructor skips keep their defaults, so directive and messageType read 0 and
 * strings read null until a setter runs.
 */
package com.huawei.dis.data;

import com.google.gson.JsonObject;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;

import java.io.UnsupportedEncodingException;

public class TransferData {

    /**
     * Free-form JSON carried alongside the fixed fields; it stays null unless setExtend is called.
     */
    private JsonObject extend;

    private byte messageType = 0;

    private byte result;

    private int directive = 0;

    private String cmdData;

    private String resultData;

    private String serviceId;

    /**
     * Marked transient, so serializers that honor that modifier, as Gson does by default, leave it
     * out of the JSON from get(); sourceDevice and deviceIdType are marked the same way.
     */
    private transient String targetDevice;

    private transient String sourceDevice;

    private String requestId;

    private transient int deviceIdType;

    public TransferData(int directive, byte messageType, String cmdData, String requestId) {
        this.directive = directive;
        this.messageType = messageType;
        this.cmdData = cmdData;
        this.requestId = requestId;
    }

    /**
     * Serializes the whole bean with JsonUtils.beanToJson and encodes it as UTF-8. If the encoding
     * is refused, the error is logged and an empty array is returned, so callers get zero length
     * instead of an exception.
     */
    public byte[] get() {
        try {
            return JsonUtils.beanToJson(this).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.error("TransferData", "unsupport encode for UTF-8");
        }
        return new byte[0];
    }

    public String getCmdData() {
        return this.cmdData;
    }

    public int getDeviceIdType() {
        return this.deviceIdType;
    }

    public int getDirective() {
        return this.directive;
    }

    public JsonObject getExtend() {
        return this.extend;
    }

    public byte getMessageType() {
        return this.messageType;
    }

    public String getRequestId() {
        return this.requestId;
    }

    public byte getResult() {
        return this.result;
    }

    public String getResultData() {
        return this.resultData;
    }

    public String getServiceId() {
        return this.serviceId;
    }

    public String getSourceDevice() {
        return this.sourceDevice;
    }

    public String getTargetDevice() {
        return this.targetDevice;
    }

    public void setCmdData(String cmdData) {
        this.cmdData = cmdData;
    }

    public void setDeviceIdType(int deviceIdType) {
        this.deviceIdType = deviceIdType;
    }

    public void setDirective(int directive) {
        this.directive = directive;
    }

    public void setExtend(JsonObject extend) {
        this.extend = extend;
    }

    public void setMessageType(byte messageType) {
        this.messageType = messageType;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setResult(byte result) {
        this.result = result;
    }

    public void setResultData(String resultData) {
        this.resultData = resultData;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setSourceDevice(String sourceDevice) {
        this.sourceDevice = sourceDevice;
    }

    public void setTargetDevice(String targetDevice) {
        this.targetDevice = targetDevice;
    }

    /**
     * Reply form: sets a result byte, while cmdData stays null.
     */
    public TransferData(int directive, byte messageType, byte result, String requestId) {
        this.directive = directive;
        this.messageType = messageType;
        this.result = result;
        this.requestId = requestId;
    }

    /**
     * Result form: directive and messageType keep their default of 0.
     */
    public TransferData(byte result, String resultData, String requestId) {
        this.result = result;
        this.resultData = resultData;
        this.requestId = requestId;
    }

    /**
     * Payload-only form: every other field keeps its default.
     */
    public TransferData(String cmdData) {
        this.cmdData = cmdData;
    }
}
