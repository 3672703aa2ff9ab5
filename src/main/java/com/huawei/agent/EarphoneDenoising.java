/*
 * Routes scheduler request events for the earphone denoising component to handlers chosen by
 * category: basic events (registration, earphone connect and disconnect), motion fence events and
 * transport fence events. A connect event records the device MAC in EarphoneDenoisingSp, starts
 * Iconnect and sends a connected command. When the last recorded device disconnects, stored state
 * is wiped, the motion and transport fences are unregistered and Iconnect is torn down. Motion and
 * transport events log their fence arguments, make sure Iconnect is initialised, then hand off to
 * one shared ReportScene. Every fence argument is read from a Bundle stored under the event's
 * "args" argument.
 */
package com.huawei.agent;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.agent.iconnect.Iconnect;
import com.huawei.agent.iconnect.TransferCommand;
import com.huawei.atom.awareness.MotionStatusAwareness;
import com.huawei.atom.awareness.SystemStatusAwareness;
import com.huawei.atom.awareness.TransportationAwareness;
import com.huawei.atom.awareness.ca.ContextAwareness;
import com.huawei.atom.awareness.ca.RegisterListener;
import com.huawei.atom.awareness.ca.UnRegisterListener;
import com.huawei.common.userprofile.BundleUtil;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.Logger;
import com.huawei.component.Component;
import com.huawei.component.ComponentName;
import com.huawei.component.ComponentPriority;
import com.huawei.component.ComponentType;
import com.huawei.recsys.HwRecSysApp;
import com.huawei.schedule.Scheduler;
import com.huawei.schedule.data.RequestEvent;
import com.huawei.schedule.executor.Execute;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class EarphoneDenoising extends Component implements Execute {
    /**
     * Component name value, used as the bundle tag for fence registration and as the substring
     * shouldHandle looks for in event ids. Reading it calls getInstance, so the singleton is built
     * while this class initialises.
     */
    private static final String BUSINESS = EarphoneDenoising.getInstance().getNameValue();
    private static final String TAG = "EarphoneDenoising";

    /**
     * Only one instance exists, so every motion and transport report goes through this same
     * ReportScene.
     */
    private ReportScene reportScene = new ReportScene();

    /**
     * Private so that the instance held by SingletonHolder is the only one; it is registered as a
     * business component with demand-start, demand-stop priority.
     */
    private EarphoneDenoising() {
        super(ComponentName.EARPHONE_DENOISING, ComponentType.BUSINESS_CPT, ComponentPriority.DEMAND_START_DEMAND_STOP);
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and JVM class
     * initialisation guarantees it is created once.
     */
    private static class SingletonHolder {
        private static final EarphoneDenoising INSTANCE = new EarphoneDenoising();
    }

    public static EarphoneDenoising getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Listener given to every fence registration in registerFence. Only the failure path is
     * overridden: it logs the context type and persists the register-failed flag that
     * EarphoneDenoisingSp.isRegisterFail reads back.
     */
    private static class EarphoneRegisterListener extends RegisterListener {
        @Override
        protected void failCallback(String contextType, String msg) {
            Logger.debug(TAG, "register ca fence %s fail", contextType);
            EarphoneDenoisingSp.setRegisterFail(true);
        }
    }

    /**
     * Every branch logs the fence arguments and initialises Iconnect before reporting. An "Out"
     * fence passes its matching "On" category, e.g. OutSubwayFence reports with "OnSubwayFence",
     * so the exit is tied to the entry it closes. The default branch is reached only if this
     * switch and isTransportEvent list different categories.
     */
    private void handleTransportEvent(@NonNull RequestEvent event) {
        String category = event.getCategory();
        switch (category) {
            case "OnSubwayFence":
                preReportTransportation(event);
                reportScene.reportEnterSubway();
                break;
            case "OutSubwayFence":
                preReportTransportation(event);
                reportScene.reportOutTransportation(event, "OnSubwayFence");
                break;
            case "OnHsRailFence":
                preReportTransportation(event);
                reportScene.reportEnterHsRail();
                break;
            case "OutHsRailFence":
                preReportTransportation(event);
                reportScene.reportOutTransportation(event, "OnHsRailFence");
                break;
            case "OnPlaneFence":
                preReportTransportation(event);
                reportScene.reportEnterPlane();
                break;
            case "OutPlaneFence":
                preReportTransportation(event);
                reportScene.reportOutTransportation(event, "OnPlaneFence");
                break;
            default:
                Logger.warn(TAG, getNameValue() + " can not handle " + category);
        }
    }

    /**
     * Stop events name the start category they end: StopWalkingFence pairs with
     * "StartWalkingFence", StopRunningFence with "StartRunningFence", NonStayingFence with
     * "StayingFence".
     */
    private void handleMotionEvent(@NonNull RequestEvent event) {
        String category = event.getCategory();
        switch (category) {
            case "StartWalkingFence":
                preReportMotion(event);
                reportScene.reportStartWalking(event);
                break;
            case "StopWalkingFence":
                preReportMotion(event);
                reportScene.reportStopMotion(event, "StartWalkingFence");
                break;
            case "StartRunningFence":
                preReportMotion(event);
                reportScene.reportStartRunning(event);
                break;
            case "StopRunningFence":
                preReportMotion(event);
                reportScene.reportStopMotion(event, "StartRunningFence");
                break;
            case "StayingFence":
                preReportMotion(event);
                reportScene.reportStayingStart(event);
                break;
            case "NonStayingFence":
                preReportMotion(event);
                reportScene.reportStopMotion(event, "StayingFence");
                break;
            default:
                Logger.warn(TAG, getNameValue() + " can not handle " + category);
        }
    }

    /**
     * Initialises Iconnect ahead of any report; action and movement_state are only logged and read
     * as "" when absent.
     */
    private void preReportMotion(RequestEvent event) {
        Iconnect.init();
        String action = getStringFromFence(event, "action", "");
        String movementState = getStringFromFence(event, "movement_state", "");
        Logger.info(TAG, "MovementStateArg: action is %s, movement_state is %s", action, movementState);
    }

    private void handleBasicEvent(@NonNull RequestEvent event) {
        String category = event.getCategory();
        switch (category) {
            case "RegisterPermanentAwareness":
                register();
                break;
            case "EarphoneConnectBluetoothFence":
                whenHeadSetConnect(event);
                break;
            case "EarphoneDisconnectBluetoothFence":
                whenHeadSetDisconnect(event);
                break;
            default:
                Logger.warn(TAG, getNameValue() + " can not handle " + category);
        }
    }

    /**
     * Registers only the earphone connect and disconnect fences; the six transport and six motion
     * fences come from registerFence. If subway awareness is unsupported for BUSINESS, nothing is
     * registered.
     */
    private void register() {
        Logger.debug(TAG, "%s starts to register context awareness", getNameValue());
        if (!TransportationAwareness.isSupportSubway(BUSINESS)) {
            Logger.warn(TAG, "it is not support earphone denoising");
            return;
        }
        SystemStatusAwareness.registerEarphoneConnectFence(BUSINESS);
        SystemStatusAwareness.registerEarphoneDisconnectFence(BUSINESS);
    }

    /**
     * The device leaves the stored set first, so the emptiness check sees the remaining devices.
     * With two earphones recorded, disconnecting one leaves the other and changes nothing else. A
     * null or empty set clears both preference files, unregisters all twelve fences, then removes
     * the Iconnect listener before destroying it.
     */
    private void whenHeadSetDisconnect(RequestEvent event) {
        String macAddress = getStringFromFence(event, "mac", "");
        Logger.info(TAG, "mac address from CA fence is %s ", CommonUtil.anonymous(macAddress));
        EarphoneDenoisingSp.removeConnectDevice(macAddress);
        Set<String> connectDevices = EarphoneDenoisingSp.getAllDeviceKeys();
        if (connectDevices == null || connectDevices.size() == 0) {
            EarphoneDenoisingSp.clearAll();
            unregisterFence(BUSINESS);
            Iconnect.unregisterListener();
            Iconnect.destroy();
        }
    }

    /**
     * The MAC is recorded before anything else so isConnectDevice sees it. Its support flag is
     * reset to false before the connected command is sent, which also replaces the empty
     * placeholder that addConnectDevice stored with a JSON object.
     */
    private void whenHeadSetConnect(RequestEvent event) {
        checkBluetoothDeviceArg(event);
        String macAddress = getStringFromFence(event, "mac", "");
        Logger.info(TAG, "mac address from CA fence is %s ", CommonUtil.anonymous(macAddress));
        EarphoneDenoisingSp.addConnectDevice(macAddress);
        Iconnect.init();
        EarphoneDenoisingSp.setEarphoneSupport(macAddress, false);
        Iconnect.sendDataWithRetry(macAddress, TransferCommand.buildConnectedCommand());
    }

    /**
     * Logging only; the MAC is anonymised before it is written to the log.
     */
    private void checkBluetoothDeviceArg(RequestEvent event) {
        String device = getStringFromFence(event, "device", "");
        String state = getStringFromFence(event, "state", "");
        String mac = getStringFromFence(event, "mac", "");
        String name = getStringFromFence(event, "name", "");
        Logger.info(TAG, "BluetoothDeviceArg : device is %s , state is %s , mac is %s, name is %s",
                device, state, CommonUtil.anonymous(mac), name);
    }

    /**
     * Same pattern as preReportMotion, for the action and transport arguments.
     */
    private void preReportTransportation(RequestEvent event) {
        Iconnect.init();
        String action = getStringFromFence(event, "action", "");
        String transportState = getStringFromFence(event, "transport", "");
        Logger.info(TAG, "TransportArg : action is %s, transport is %s", action, transportState);
    }

    @Override
    public void setDependencies() {
        // Declares the ContextAwareness component's id as a dependency of this component in the
        // scheduler.
        int[] dependencies = {ContextAwareness.getInstance().getId()};
        Scheduler.getInstance().addDependencies(getId(), dependencies);
    }

    @Override
    public void execute(RequestEvent event) {
        // The feature is switched off from HarmonyOS 4.0 on
        if (HwRecSysApp.getInstance().getHarmonyVersionNumber() >= 400) {
            Logger.warn(TAG, "Offline this feature when the version is later than 4.0");
            unregisterFence(BUSINESS);
            return;
        }
        if (event == null) {
            return;
        }
        String category = event.getCategory();
        // Category groups are tested in order basic, motion, transport; the lists do not overlap,
        // so at most one handler runs.
        if (isBasicEvent(category)) {
            handleBasicEvent(event);
        } else if (isMotionEvent(category)) {
            handleMotionEvent(event);
        } else if (isTransportEvent(category)) {
            handleTransportEvent(event);
        } else {
            Logger.warn(TAG, getNameValue() + " can not handle " + category);
        }
    }

    private boolean isBasicEvent(@NonNull String category) {
        // The list is rebuilt as an anonymous ArrayList subclass on every call; contains does an
        // exact, case-sensitive match.
        List<String> basicEventList = new ArrayList<String>(3) {
            {
                add("RegisterPermanentAwareness");
                add("EarphoneConnectBluetoothFence");
                add("EarphoneDisconnectBluetoothFence");
            }
        };
        return basicEventList.contains(category);
    }

    private boolean isMotionEvent(@NonNull String category) {
        List<String> motionEventList = new ArrayList<String>(6) {
            {
                add("StartWalkingFence");
                add("StopWalkingFence");
                add("StartRunningFence");
                add("StopRunningFence");
                add("StayingFence");
                add("NonStayingFence");
            }
        };
        return motionEventList.contains(category);
    }

    private boolean isTransportEvent(@NonNull String category) {
        List<String> transportEventList = new ArrayList<String>(6) {
            {
                add("OnSubwayFence");
                add("OutSubwayFence");
                add("OnHsRailFence");
                add("OutHsRailFence");
                add("OnPlaneFence");
                add("OutPlaneFence");
            }
        };
        return transportEventList.contains(category);
    }

    @Override
    public boolean shouldHandle(RequestEvent event) {
        if (event == null) {
            return false;
        }
        String id = event.getId();
        // True when the event id contains BUSINESS or the event is a general event; a null event
        // or null id with a non-general event gives false.
        return (id != null && id.contains(BUSINESS)) || event.isGeneralEvent();
    }

    /**
     * Registers six transport and six motion fences under the given bundle tag, each with a new
     * EarphoneRegisterListener, so any single failure sets the register-failed flag.
     */
    public void registerFence(String bundle) {
        TransportationAwareness.registerOnSubwayFence(bundle,
                new EarphoneRegisterListener());
        TransportationAwareness.registerOutSubwayFence(bundle,
                new EarphoneRegisterListener());
        TransportationAwareness.registerOnHsRailFence(bundle,
                new EarphoneRegisterListener());
        TransportationAwareness.registerOutHsRailFence(bundle,
                new EarphoneRegisterListener());
        TransportationAwareness.registerOnPlaneFence(bundle,
                new EarphoneRegisterListener());
        TransportationAwareness.registerOutPlaneFence(bundle,
                new EarphoneRegisterListener());
        MotionStatusAwareness.registerStartRunningFence(bundle,
                new EarphoneRegisterListener());
        MotionStatusAwareness.registerStartWalkingFence(bundle,
                new EarphoneRegisterListener());
        MotionStatusAwareness.registerStopRunningFence(bundle,
                new EarphoneRegisterListener());
        MotionStatusAwareness.registerStopWalkingFence(bundle,
                new EarphoneRegisterListener());
        MotionStatusAwareness.registerStayingFence(bundle,
                new EarphoneRegisterListener());
        MotionStatusAwareness.registerNonStayingFence(bundle,
                new EarphoneRegisterListener());
    }

    /**
     * Mirrors registerFence for the same twelve fences, each with its own UnRegisterListener.
     */
    public void unregisterFence(String bundle) {
        TransportationAwareness.unregisterOnSubwayFence(bundle,
                new UnRegisterListener());
        TransportationAwareness.unregisterOutSubwayFence(bundle,
                new UnRegisterListener());
        TransportationAwareness.unregisterOnHsRailFence(bundle,
                new UnRegisterListener());
        TransportationAwareness.unregisterOutHsRailFence(bundle,
                new UnRegisterListener());
        TransportationAwareness.unregisterOnPlaneFence(bundle,
                new UnRegisterListener());
        TransportationAwareness.unregisterOutPlaneFence(bundle,
                new UnRegisterListener());
        MotionStatusAwareness.unregisterStartRunningFence(bundle,
                new UnRegisterListener());
        MotionStatusAwareness.unregisterStartWalkingFence(bundle,
                new UnRegisterListener());
        MotionStatusAwareness.unregisterStopRunningFence(bundle,
                new UnRegisterListener());
        MotionStatusAwareness.unregisterStopWalkingFence(bundle,
                new UnRegisterListener());
        MotionStatusAwareness.unregisterStayingFence(bundle,
                new UnRegisterListener());
        MotionStatusAwareness.unregisterNonStayingFence(bundle,
                new UnRegisterListener());
    }

    public String getStringFromFence(RequestEvent event, String key, @NonNull String defaultValue) {
        // A null event or empty key gives defaultValue without touching the event arguments.
        if (event == null || TextUtils.isEmpty(key)) {
            Logger.warn(TAG, "getSting empty input event or key");
            return defaultValue;
        }
        // If "args" is missing or is not a Bundle, defaultValue is returned; otherwise the value
        // comes from BundleUtil.getString for the key.
        return event.getArg("args")
                .filter(value -> value instanceof Bundle)
                .map(value -> BundleUtil.getString((Bundle) value, key))
                .orElse(defaultValue);
    }

    public void reportGeneralSceneDelayed() {
        // Delegates to the shared ReportScene.
        reportScene.scheduleGeneralSceneReport();
    }
}
