/*
 * Decodes near-field payloads received over CoAP or the soft bus and parses them into
 * TransferData. Each payload is routed to the directive handler that Dis holds for the named
 * directive. Directive messages are stamped with their sender and run as near-field work. Type 0
 * messages go to the handler as execution results, and on soft-bus connections they also clear the
 * session. maskString shortens strings before they are logged.
 */
package com.huawei.dis.communication;

import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.dis.Dis;
import com.huawei.dis.communication.softbus.SoftBusManager;
import com.huawei.dis.data.TransferData;
import com.huawei.dis.directive.BaseDirectiveHandler;
import com.huawei.dis.directive.Directive;

import java.io.UnsupportedEncodingException;
import java.util.Optional;

/**
 * 通信工具类
 */
public class CommunicationUtil {
    private static final String TAG = "CommunicationUtil";

    /**
     * Characters kept at the start of a masked string; SUFFIX_LENGTH sets how many are kept at the
     * end.
     */
    private static final int PREFIX_LENGTH = 5;

    private static final int SUFFIX_LENGTH = 5;

    /**
     * 消息类型: 指令信令
     */
    public static final int MESSAGE_TYPE_DIRECTIVE = 1;

    /**
     * device id的类型为softbus id
     */
    public static final int DEVICE_ID_TYPE_SOFTBUS = 2;

    /**
     * 私有构造
     */
    private CommunicationUtil() {
    }

    /**
     * 字符串掩盖
     *
     * @param origin 原字符串
     * @return 掩盖处理后的字符串
     */
    public static String maskString(String origin) {
        // Null becomes an empty string, and strings of ten characters or fewer are returned
        // unmasked. Example: "abcdefghijkl" becomes "abcde*******hijkl".
        if (origin == null) {
            return "";
        } else if (origin.length() <= PREFIX_LENGTH + SUFFIX_LENGTH) {
            return origin;
        } else {
            return origin.substring(0, PREFIX_LENGTH) + "*******" + origin.substring(origin.length() - SUFFIX_LENGTH);
        }
    }

    private static void dispatchNearField(TransferData transferData, BaseDirectiveHandler handler) {
        handler.execute(DistanceType.NEAR_FIELD, transferData);
    }

    private static void dispatchOptionalData(Optional<TransferData> optionalData, BaseDirectiveHandler handler) {
        // Only reached after onDataReceived has checked isPresent, so get() does not throw here.
        handler.onExecuteResult(optionalData.get());
    }

    /**
     * coap或softbus接收数据回调方法
     *
     * @param data 接收到的字节流数据
     * @param deviceId 发送设备devicdId
     * @param deviceIdType 发送设备devicdId类型
     */
    public static void onDataReceived(byte[] data, String deviceId, int deviceIdType) {
        String dataString;

        try {
            dataString = new String(data, "UTF-8");
            Logger.debug(TAG, dataString);
        } catch (UnsupportedEncodingException e) {
            Logger.error(TAG, "unsupport encode for UTF-8");
            return;
        }

        Logger.info(TAG, "dataString from near %s", maskString(dataString));

        Optional<TransferData> optionalData = JsonUtils.jsonToBean(dataString, TransferData.class);

        if (optionalData.isPresent()) {
            TransferData transferData = optionalData.get();
            Directive directive;
            try {
                // The directive field must be the exact name of a Directive constant; an unknown
                // or missing name drops the message.
                directive = Directive.valueOf(transferData.getDirective());
            } catch (IllegalArgumentException | NullPointerException e) {
                Logger.warn(TAG, "unknown directive in transferred data");
                return;
            }

            byte messageType = transferData.getMessageType();
            // If no handler is registered, nothing is dispatched below, though a type 0 soft-bus
            // session is still cleared.
            Optional<BaseDirectiveHandler> handler = Dis.getInstance().getDirectiveHandler(directive);

            if (messageType == MESSAGE_TYPE_DIRECTIVE) {
                // Sender id and id type come from the transport rather than the payload, and are
                // set before dispatch.
                transferData.setSourceDevice(deviceId);
                transferData.setDeviceIdType(deviceIdType);
                handler.ifPresent(directiveHandler -> dispatchNearField(transferData, directiveHandler));
            } else if (messageType == 0) {
                if (deviceIdType == DEVICE_ID_TYPE_SOFTBUS) {
                    // optionalData的消息为非指令消息, 软总线断开通道
                    SoftBusManager.getInstance().clearSession(deviceId, true);
                }
                handler.ifPresent(directiveHandler -> dispatchOptionalData(optionalData, directiveHandler));
            } else {
                Logger.warn(TAG, "error message type for " + messageType);
            }
        } else {
            Logger.warn(TAG, "transferred data is empty");
        }
    }
}
