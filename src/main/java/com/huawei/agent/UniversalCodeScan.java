/*
 * Keeps a swing-triggered code scan fence in step with the global swing_scan_code switch. Nothing
 * happens unless the intelligent scan system property is true. Two paths set the fence. execute
 * handles the RegisterPermanentAwareness event by reading the switch's current state, and the
 * callback from registerSwingScanCodeSwitch posts each later change to the scheduler. Both paths
 * end in whetherToRegister, which adds or removes the fence.
 */
package com.huawei.agent;

import android.content.Intent;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.atom.awareness.SwingAwareness;
import com.huawei.atom.awareness.ca.ContextAwareness;
import com.huawei.common.switchmanage.SwitchManager;
import com.huawei.common.util.Logger;
import com.huawei.component.Component;
import com.huawei.component.ComponentName;
import com.huawei.component.ComponentPriority;
import com.huawei.component.ComponentType;
import com.huawei.polymeric.switchmanage.SwitchManage;
import com.huawei.schedule.Scheduler;
import com.huawei.schedule.data.RequestEvent;
import com.huawei.schedule.executor.Execute;

/**
 * 扫一扫通用码识别
 */
public class UniversalCodeScan extends Component implements Execute {
    private static final String TAG = "UniversalCodeScan";

    private static final String SWITCH_INTELLIGENT_SCAN_ENABLE = "hw_mc.hivision.intelligent_back_scan_code_enable";

    private UniversalCodeScan() {
        super(ComponentName.UNIVERSAL_CODE_SCAN, ComponentType.BUSINESS_CPT, ComponentPriority.DEMAND_START_DEMAND_STOP);
    }

    public static UniversalCodeScan getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Reads the system property on every call. It defaults to false when unset, so the feature
     * stays off unless the property is set.
     */
    private static boolean isUniversalCodeScanConfigured() {
        final boolean isIntelligentScan = SystemPropertiesEx.getBoolean(SWITCH_INTELLIGENT_SCAN_ENABLE, false);
        Logger.info(TAG, "is intelligent scan on: %s", isIntelligentScan);
        return isIntelligentScan;
    }

    private void register() {
        if (!isUniversalCodeScanConfigured()) {
            Logger.warn(TAG, "UniversalCodeScan feature is disabled or removed.");
            return;
        }
        // 获取监听当前状态
        boolean is = SwitchManager.getInstance().isSwitchOn("swing_scan_code", false);
        Logger.info(TAG, " Universal code scan switch is on : %s", is);
        // An unset switch reads as false here, so this call removes the fence rather than
        // registering it.
        whetherToRegister(is);
    }

    public static void registerSwingScanCodeSwitch(int closeStatus, int openStatus) {
        if (!isUniversalCodeScanConfigured()) {
            return;
        }
        SwitchManager.getInstance().register(
                SwitchManager.SettingType.GLOBAL,
                "swing_scan_code",
                closeStatus,
                openStatus,
                new SwitchManager.CallBack() {
                    @Override
                    public void onChange(boolean enabled) {
                        Logger.info(TAG, "swing_scan_code onChange to %s", enabled);
                        // The fence change does not run on the callback's thread. It is posted as
                        // a task under the SwitchManage component, so the scheduler runs it.
                        Scheduler.getInstance()
                                .postThreadTask(SwitchManage.getInstance(),
                                        () -> UniversalCodeScan.getInstance().whetherToRegister(enabled));
                    }
                });
    }

    private void registerUniversalCodeScanFence() {
        Logger.debug(TAG, "register universal code scan fence.");
        // Builds the intent the fence fires: the scanner package's swing-camera action, the
        // PendingIntentType extra, and the new-task flag.
        Intent intent = new Intent();
        intent.setAction("com.huawei.scanner.SWING_CAMERA");
        intent.setPackage("com.huawei.scanner");
        intent.putExtra("PendingIntentType", 3);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SwingAwareness.registerUniversalCodeScanFence(intent);
    }

    private void unRegisterUniversalCodeScanFence() {
        Logger.debug(TAG, "unRegister universal code scan fence.");
        SwingAwareness.unRegisterUniversalCodeScanFence();
    }

    @Override
    public synchronized void execute(RequestEvent event) {
        if (event == null) {
            return;
        }
        // Only RegisterPermanentAwareness triggers work, matching shouldHandle; all other
        // categories are ignored.
        if ("RegisterPermanentAwareness".equals(event.getCategory())) {
            register();
        }
    }

    @Override
    public void setDependencies() {
        final int[] depends = new int[]{ContextAwareness.getInstance().getId()};
        Scheduler.getInstance().addDependencies(getId(), depends);
    }

    @Override
    public boolean shouldHandle(RequestEvent requestEvent) {
        if (requestEvent == null) {
            return false;
        }
        return "RegisterPermanentAwareness".equals(requestEvent.getCategory());
    }

    /**
     * True registers the fence and false unregisters it. Nothing checks whether a fence already
     * exists, so repeated calls repeat the action.
     */
    public void whetherToRegister(boolean flag) {
        if (flag) {
            registerUniversalCodeScanFence();
        } else {
            unRegisterUniversalCodeScanFence();
        }
    }

    private static class SingletonHolder {
        private static final UniversalCodeScan instance = new UniversalCodeScan();
    }
}
