/*
 * Builds the byte frames sent to earphones over the wearable channel. Each frame starts with
 * service id 43, a command id and a data type. buildCommand4 puts one value straight after these,
 * while the two TLV builders insert a length byte, 1 or 2, before one or two values. Settings
 * frames pack confidence, vocal enhancement and denoising level into one byte, and the mode frames
 * add a packed version byte. Every builder logs the frame it returns.
 */
package com.huawei.agent.iconnect;

import androidx.annotation.NonNull;

import com.huawei.common.util.Logger;

import java.util.Arrays;

/**
 * build the command which is need to send to wearable.
 *
 */
public class TransferCommand {
    // default value of command
    private static final byte DEFAULT_TYPE = (byte) 2;
    /**
     * DEFAULT_TYPE above is the data type of the general-scene frame. DEFAULT_VALUE is the
     * settings byte sent when any input is out of range.
     */
    private static final byte DEFAULT_VALUE = (byte) 0;
    private static final String TAG = "TransferCommand";

    private TransferCommand() {
    }

    /**
     * Four bytes with no length field. For example, buildSyncCommand gives [43, 44, 3, 1].
     */
    private static byte[] buildCommand4(byte serviceId, byte commandId, byte dataType, byte data) {
        byte[] buff = new byte[]{serviceId, commandId, dataType, data};
        Logger.info(TAG, "Tl command is %s", Arrays.toString(buff));
        return buff;
    }

    /**
     * Five bytes with length byte 1, used by every settings frame.
     */
    private static byte[] buildTlvCommand1(byte serviceId, byte commandId, byte dataType, byte data) {
        byte[] buff = new byte[]{serviceId, commandId, dataType, 1, data};
        Logger.info(TAG, "build 1d Tlv command is %s", Arrays.toString(buff));
        return buff;
    }

    /**
     * Six bytes with length byte 2. For example, buildModeOnCommand gives [43, 43, 1, 2, 1, 17].
     */
    private static byte[] buildTlvCommand2(byte serviceId, byte commandId, byte dataType, byte firstData, byte secondData) {
        byte[] buff = new byte[]{serviceId, commandId, dataType, 2, firstData, secondData};
        Logger.info(TAG, "build 2d Tlv command is %s", Arrays.toString(buff));
        return buff;
    }

    /**
     * Packs denoising level into bits 7 to 4, vocal enhancement into bits 3 and 2, and confidence
     * into bits 1 and 0. For example, confidence 1, vocal 2 and denoising 5 give 0101 10 01 = 89.
     * All maxima give 255, which the cast turns into -1. An out-of-range input returns 0, the same
     * byte that all-zero inputs produce.
     */
    private static byte encodeSettingsByte(int confidence, int vocalEnhancement, int denoisingLevel) {
        // 0~3
        if (confidence < 0 || confidence > 3) {
            Logger.warn(TAG, "the value of confidence is invalid");
            return DEFAULT_VALUE;
        }
        // 0~3
        if (vocalEnhancement < 0 || vocalEnhancement > 3) {
            Logger.warn(TAG, "the value of vocalEnhancement is invalid");
            return DEFAULT_VALUE;
        }
        // 0~15 4位
        if (denoisingLevel < 0 || denoisingLevel > 15) {
            Logger.warn(TAG, "the value of denoisingLevel is invalid");
            return DEFAULT_VALUE;
        }
        // 转为二进制字符串
        String confidenceStr = toPaddedBinary(confidence, 2);
        String vocalStr = toPaddedBinary(vocalEnhancement, 2);
        String denoiseStr = toPaddedBinary(denoisingLevel, 4);
        // 组合
        String combine = denoiseStr + vocalStr + confidenceStr;
        Logger.debug(TAG, "combine = %s", combine);
        // 转换为byte
        return (byte) Integer.parseInt(combine, 2);
    }

    /**
     * Puts minor in the high four bits and major in the low four. For example, (1, 1) gives
     * 00010001 = 17.
     */
    private static byte encodeVersion(int majorVersion, int minorVersion) {
        // 转为二进制字符串
        String major = toPaddedBinary(majorVersion, 4);
        String minor = toPaddedBinary(minorVersion, 4);
        // 组合
        String combine = minor + major;
        Logger.debug(TAG, "version = %s", combine);
        // 转换为byte
        return (byte) Integer.parseInt(combine, 2);
    }

    public static byte[] buildSyncCommand() {
        return buildCommand4((byte) 43, (byte) 44, (byte) 3, (byte) 1);
    }

    public static byte[] buildConnectedCommand() {
        // A received frame of exactly this shape, [43, 43, 1, 2], is what DeviceChannelListener
        // answers with mode-on or mode-off.
        return buildCommand4((byte) 43, (byte) 43, (byte) 1, (byte) 2);
    }

    public static byte [] buildEnableCommand() {
        return buildCommand4((byte) 43, (byte) 42, (byte) 1, (byte) 2);
    }

    /**
     * Differs from buildModeOnCommand only in the first value byte, 0 instead of 1.
     */
    public static byte[] buildModeOffCommand(){
        return buildTlvCommand2((byte) 43, (byte) 43, (byte) 1, (byte) 0,
            encodeVersion(1, 1));
    }

    public static byte[] buildModeOnCommand(){
        return buildTlvCommand2((byte) 43, (byte) 43, (byte) 1, (byte) 1,
            encodeVersion(1, 1));
    }

    public static byte[] buildCommandType12(int confidence, int vocalEnhancement, int denoisingLevel) {
        return buildSettingsCommand((byte) 12, confidence, vocalEnhancement, denoisingLevel);
    }

    public static byte[] buildCommandType9(int confidence, int vocalEnhancement, int denoisingLevel) {
        return buildSettingsCommand((byte) 9, confidence, vocalEnhancement, denoisingLevel);
    }

    public static byte[] buildCommandType10(int confidence, int vocalEnhancement, int denoisingLevel) {
        return buildSettingsCommand((byte) 10, confidence, vocalEnhancement, denoisingLevel);
    }

    public static byte[] buildCommandType6(int confidence, int vocalEnhancement, int denoisingLevel) {
        return buildSettingsCommand((byte) 6, confidence, vocalEnhancement, denoisingLevel);
    }

    /**
     * Every settings frame is [43, 6, scene, 1, packed byte]. Command id 6 is also the id whose
     * results DeviceChannelListener logs.
     */
    private static byte[] buildSettingsCommand(byte scene, int confidence, int vocalEnhancement, int denoisingLevel) {
        return buildTlvCommand1((byte) 43, (byte) 6, scene,
                encodeSettingsByte(confidence, vocalEnhancement, denoisingLevel));
    }

    public static byte[] buildToggleCommand(@NonNull Boolean toggle, int confidence, int vocalEnhancement, int denoisingLevel) {
        // True maps to data type 4 and false to 5. A null toggle would throw NullPointerException
        // when unboxed here.
        byte scene = toggle ? (byte) 4 : (byte) 5;
        return buildSettingsCommand(scene, confidence, vocalEnhancement, denoisingLevel);
    }

    public static byte[] buildGeneralSceneCommand(int confidence, int vocalEnhancement, int denoisingLevel) {
        return buildSettingsCommand(DEFAULT_TYPE, confidence, vocalEnhancement, denoisingLevel);
    }

    public static byte[] buildCommandType8(int confidence, int vocalEnhancement, int denoisingLevel) {
        return buildSettingsCommand((byte) 8, confidence, vocalEnhancement, denoisingLevel);
    }

    public static byte[] buildCommandType3(int confidence, int vocalEnhancement, int denoisingLevel) {
        return buildSettingsCommand((byte) 3, confidence, vocalEnhancement, denoisingLevel);
    }

    /**
     * Converts a decimal number to a binary string padded with leading zeros.
     *
     * @param decimal the decimal number to convert
     * @param length  the required length of the binary string
     * @return a padded binary string
     */
    private static String toPaddedBinary(int decimal, int length) {
        // 转换为二进制并填充为指定长度
        StringBuilder binaryString = new StringBuilder(Integer.toBinaryString(decimal));
        // Left-pads with zeros and never truncates, so a value wider than length keeps all its
        // digits. For example, (5, 4) gives 0101.
        while (binaryString.length() < length) {
            binaryString.insert(0, "0");
        }
        return binaryString.toString();
    }
}
