/*
 * Parses byte frames received from earphones over the wearable channel and turns them into stored
 * per-device flags, fence registration and replies. onDataReceived accepts only frames whose byte
 * 0 is 43. dispatchCommand then checks the sender and routes on byte 1 (42, 43, 44 or 6) to one
 * handler each. Handlers read byte 2 as a type, byte 3 as a length and bytes 4 and 5 as values,
 * the layout TransferCommand builds. Switch, support and silent flags live in EarphoneDenoisingSp,
 * and isAllSwitchOff reads them to decide when to unregister the fence. Replies go out through
 * Iconnect's retrying senders.
 */
package com.huawei.agent.iconnect;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.huawei.agent.EarphoneDenoising;
import com.huawei.agent.EarphoneDenoisingSp;
import com.huawei.atom.awareness.TransportationAwareness;
import com.huawei.atom.awareness.ca.ContextAwareness;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.Logger;
import com.huawei.iconnect.wearable.IDeviceChannelListener;
import com.huawei.schedule.data.DelayedExTask;

import java.util.Map;

/**
 * 耳机设备连接/断开监听
 *
 */
public class DeviceChannelListener implements IDeviceChannelListener {
    private static final String TAG = "DeviceChannelListener";

    /**
     * 上报ANC环境声结果
     *
     */
    private void reportAncAmbientResult() {
        JsonObject sceneJsonData = new JsonObject();
        // The scene JSON is {"ANC_ambient_sound_result":2}. It is reported only from
        // handleAncSwitchState, when a type-3 frame carries value 2.
        sceneJsonData.addProperty("ANC_ambient_sound_result", Integer.valueOf(2));

        ContextAwareness.getInstance().reportAwarenessData(100000001, 0,
            sceneJsonData.toString(), EarphoneDenoising.getInstance().getNameValue());
    }

    /**
     * 处理查询anc开关状态上报的commandType
     *
     * @param receiveData 收到的command
     * @param address     当前连接的地址
     * @param engineName  引擎名字
     */
    private void handleQueryAncSwitchState(String address, byte[] receiveData, String engineName) {
        // 收到的commandType
        if (receiveData.length < 5) {
            Logger.warn(TAG, "the length of data is invalid in actionOfQueryAncSwitchState");
            return;
        }
        // Index 2 is the data type, index 3 the length and index 4 the first value. The length
        // check above guarantees indexes 0 to 4 exist.
        byte dataType = receiveData[2];
        byte data = receiveData[4];
        if (dataType == 1) {
            // Type 1 carries a second value at index 5, so a 5-byte frame is dropped here instead
            // of reading past the end.
            if (receiveData.length < 6) {
                Logger.warn(TAG, "the size is less than DATA_TLVV_LENGTH");
                return;
            }
            byte ancSwitchType = receiveData[5];
            // Byte 4 goes into handleSwitchChange's dataType parameter and byte 5 into
            // ancSwitchType. For example, frame [43, 42, 1, 2, 3, 1] turns the switch on, and any
            // other pair at indexes 4 and 5 turns it off.
            handleSwitchChange(address, data, ancSwitchType, engineName);
        }
    }

    /**
     * 处理设置anc模式返回结果上报的commandtype
     *
     * @param receiveData 收到的command
     */
    private void handleAncModeResult(byte[] receiveData) {
        if (receiveData.length < 5) {
            Logger.warn(TAG, "the length of data is invalid in actionOfAncMode");
            return;
        }

        byte dataType = receiveData[2];
        byte data = receiveData[4];
        // Only type-2 results are inspected and only logged. Other types are ignored, and nothing
        // here changes stored state.
        if (dataType == 2) {
            // 00表示设置成功
            if (data == 0) {
                Logger.debug(TAG, "set anc mode result is successful");
            } else {
                // 结果非法
                Logger.debug(TAG, "set anc mode result fail, the value is %s", data);
            }
        }
    }

    /**
     * 所有设备开关是否都关闭
     *
     * @return true-都关闭,false-有一个没关闭
     */
    private boolean isAllSwitchOff() {
        // Starts true, so an empty state map, or one whose entries all have blank keys or empty
        // states, counts as all off.
        boolean isAllSwitchOff = true;
        // 遍历所有设备，判断开关状态
        Map<String, Map<String, Boolean>> deviceStatus = EarphoneDenoisingSp.getAllDeviceStates();
        for (Map.Entry<String, Map<String, Boolean>> entry : deviceStatus.entrySet()) {
            final String address = entry.getKey();
            final Map<String, Boolean> deviceState = entry.getValue();
            if (TextUtils.isEmpty(address) || deviceState == null || deviceState.size() == 0) {
                continue;
            }
            Boolean isSwitchOn = deviceState.get("isSwitchOn");
            // A missing isSwitchOn entry counts as off. The first device found on ends the scan.
            if (isSwitchOn != null && isSwitchOn) {
                // 只有一个设备开关是打开的，那么大开关就是打开的。
                isAllSwitchOff = false;
                break;
            }
        }
        return isAllSwitchOff;
    }

    /**
     * Runs 1000 ms after registerFence, posted from registerFenceWithDelay. If the
     * registration-failure flag is set by then, the mode-off frame goes to every device that is
     * both supported and switched on.
     */
    private static void sendDenoisingCommand() {
        // 注册失败时，向所有设备下发关闭降噪指令
        if (EarphoneDenoisingSp.isRegisterFail()) {
            Iconnect.sendDataToAllWithRetry(TransferCommand.buildModeOffCommand());
        }
    }

    /**
     * 处理anc开关状态变化
     *
     * @param address 当前连接的地址
     * @param dataType dataType
     * @param ancSwitchType data
     * @param engineName  engineName
     */
    private void handleSwitchChange(String address, byte dataType, byte ancSwitchType, String engineName){
        // Only the pair (3, 1) counts as switching on. Every other combination, unknown values
        // included, is handled as switching off.
        if (dataType == 3 && ancSwitchType == 1) {
            /* 场景开启 */
            EarphoneDenoisingSp.setSwitchOn(address, true);

            boolean isEarphoneSupport = EarphoneDenoisingSp.isEarphoneSupport(address);
            // Registering the fence needs both the address's stored support flag and subway
            // support for the current engine. Otherwise only the switch flag is stored.
            if (isEarphoneSupport && TransportationAwareness.isSupportSubway(engineName)) {
                registerFenceWithDelay(engineName);
            }
        } else {
            /* 场景关闭 */
            EarphoneDenoisingSp.setSwitchOn(address, false);
            // 判断所有开关是否都关了，都关闭了才可以注销
            if (isAllSwitchOff()) {
                // Unregistering waits until no device has its switch on, so turning off one of two
                // earphones keeps the fence for the other.
                resetAndUnregisterFence(engineName);
            }
        }
    }

    /**
     * 重置状态并注销围栏
     *
     * @param engineName 引擎名
     */
    private void resetAndUnregisterFence(String engineName) {
        // Scenes and the failure flag are cleared before unregisterFence. A later
        // registerFenceWithDelay then finds both scenes empty and reports the general scene again.
        EarphoneDenoisingSp.setCurrentTransportScene("");
        EarphoneDenoisingSp.setCurrentMotionScene("");
        EarphoneDenoisingSp.setCurrentSceneKey("");
        // 置注册结果位为初始化状态
        EarphoneDenoisingSp.setRegisterFail(false);
        EarphoneDenoising.getInstance().unregisterFence(engineName);
    }

    private void registerFenceWithDelay(String engineName) {
        String currentTransportScene = EarphoneDenoisingSp.getCurrentTransportScene();

        // 两个场景都为空时延时上报通用场景
        if (TextUtils.isEmpty(currentTransportScene) && TextUtils.isEmpty(EarphoneDenoisingSp.getCurrentMotionScene())) {
            // Runs before registerFence, and only when neither a transport nor a motion scene is
            // stored.
            EarphoneDenoising.getInstance().reportGeneralSceneDelayed();
        }
        // 注册围栏
        EarphoneDenoising.getInstance().registerFence(engineName);

        // The failure check is posted 1000 ms later on the EarphoneDenoising task queue instead of
        // running right after registerFence, so the flag is read later and this caller is not
        // blocked.
        Runnable registerResultRunnable = () -> sendDenoisingCommand();
        // 实例化延时任务
        DelayedExTask delayedExTask = new DelayedExTask(registerResultRunnable);
        // 1秒延时不阻塞
        delayedExTask.delayedExTask(EarphoneDenoising.getInstance(), 1000L);
    }

    /**
     * 根据指令将数据分发给不同处理方法
     *
     * @param address     当前连接设备的地址
     * @param receiveData 收到的数据
     * @param engineName  engineName
     */
    private void dispatchCommand(String address, byte[] receiveData, String engineName) {
        // 该数据不是耳机回复来的数据
        if (!Iconnect.isEarphoneConnected(address) && !EarphoneDenoisingSp.isConnectDevice(address)) {
            // A frame is dropped only when the address fails both checks: it neither has a headset
            // or headphones Bluetooth class nor already has stored state in EarphoneDenoisingSp.
            Logger.warn(TAG, "the receiveData is not from earphone");
            return;
        }

        // 数据长度有误
        if (receiveData.length < 2) {
            Logger.warn(TAG, "the receiveData is invalid");
            return;
        }
        // 获取commandID
        byte commandID = receiveData[1];
        // 根据不同的commandID分发数据
        switch (commandID) {
            // 42 goes to the switch-state handler, 43 to the subway handler, 44 to the silent-flag
            // handler and 6 to the result log. 6 is also the command id of the settings frames
            // TransferCommand builds.
            case 42:
                handleQueryAncSwitchState(address, receiveData, engineName);
                break;
            case 43:
                handleSubwayCommand(receiveData, address, engineName);
                break;
            case 44:
                handleAncSwitchState(address, receiveData);
                break;
            case 6:
                handleAncModeResult(receiveData);
                break;
            default:
                Logger.debug(TAG, "commandID is invalid");
                break;
        }
    }

    /**
     * 处理耳机返回的anc开关状态结果
     *
     * @param address     当前连接设备的地址
     * @param receiveData 收到的数据
     */
    private void handleAncSwitchState(String address, byte[] receiveData) {
        if (receiveData.length < 5) {
            Logger.warn(TAG, "the length of data is invalid in actionOfAncSwitchState");
            return;
        }
        byte dataType = receiveData[2];
        byte data = receiveData[4];
        // Only type-3 frames change the silent flag. Value 1 sets it, value 2 reports the ambient
        // result and clears it, and any other value clears it.
        if (dataType == 3) {
            if (data == 1) {
                EarphoneDenoisingSp.setSilent(address, true);
            } else if (data == 2) {
                reportAncAmbientResult();
                EarphoneDenoisingSp.setSilent(address, false);
            } else {
                EarphoneDenoisingSp.setSilent(address, false);
            }
        }
    }

    private void handleSubwayCommand(byte[] receiveData, String address, String engineName) {
        byte dataType;
        byte data;
        // Unlike the other handlers, this one reads only up to index 3 before branching on the
        // exact frame length.
        if (receiveData.length < 4) {
            Logger.warn(TAG, "size is invalid");
            return;
        }
        dataType = receiveData[2];
        data = receiveData[3];
        // Requires type 1 with length byte 2, the same header as TransferCommand's connected,
        // mode-on and mode-off frames.
        if (dataType != 1 || data != 2) {
            Logger.warn(TAG, "type or length is invalid");
            return;
        }
        // A bare 4-byte frame is answered with mode-on when the current engine supports subway,
        // and with mode-off otherwise.
        if (receiveData.length == 4) {
            if (TransportationAwareness.isSupportSubway(engineName)) {
                /* 开启降噪 */
                Iconnect.sendDataWithRetry(address, TransferCommand.buildModeOnCommand());
            } else {
                /* 关闭降噪 */
                Iconnect.sendDataWithRetry(address, TransferCommand.buildModeOffCommand());
            }
        }

        // 耳机支持时，先发使能，再发同步
        if (receiveData.length == 6) {
            // A 6-byte frame with value 1 at index 4 marks the earphone as supported, then sends
            // the enable frame before the sync frame. Any other value, or a 5-byte frame, sends
            // nothing.
            if (receiveData[4] == 1) {
                EarphoneDenoisingSp.setEarphoneSupport(address, true);
                // 发送开启使能
                Iconnect.sendDataWithRetry(address, TransferCommand.buildEnableCommand());
                Iconnect.sendDataWithRetry(address, TransferCommand.buildSyncCommand());
            }
        }
    }

    @Override
    public void onDeviceConnected(String address) {
        if (!TextUtils.isEmpty(address)) {
            Logger.info(TAG, "address is %s onDeviceConnected", CommonUtil.anonymous(address));
            // Each connect sends [43, 43, 1, 2]. If sendData fails, for example because the
            // address has no stored state yet, one resend is posted 1000 ms later.
            Iconnect.sendDataWithRetry(address, TransferCommand.buildConnectedCommand());
        }
    }

    @Override
    public void onDeviceDisconnected(String address) {
        if (!TextUtils.isEmpty(address)) {
            // Disconnect only logs. The stored per-device flags are left as they are, so
            // isAllSwitchOff and sendDataToAllDevices still see this address.
            Logger.info(TAG, "address is %s onDeviceDisconnect", CommonUtil.anonymous(address));
        }
    }

    @Override
    public void onDataReceived(String address, byte[] receiveData) {
        // 数据和地址为空
        if (receiveData == null || receiveData.length == 0 || TextUtils.isEmpty(address)) {
            Logger.warn(TAG, "the datas or address from iconnect is empty");
            return;
        }
        Logger.info(TAG, "address is %s", CommonUtil.anonymous(address));
        // Byte 0 is the service id, and only 43 is dispatched. The engine name is read once here
        // and passed down to every handler.
        byte serviceId = receiveData[0];
        Logger.debug(TAG, "the serviceId in receive data is %s", serviceId);
        if (serviceId != 43) {
            Logger.debug(TAG, "the serviceId is invalid");
        } else {
            String engineName = EarphoneDenoising.getInstance().getNameValue();
            dispatchCommand(address, receiveData, engineName);
        }
    }
}
