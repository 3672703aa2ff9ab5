/*
 * Keeps the noise-control scene of connected devices in step with transport fences (subway,
 * high-speed rail, plane) and motion fences (running, walking, staying). Current scenes are stored
 * through EarphoneDenoisingSp, and commands go to devices through Iconnect. A transport scene
 * takes priority: while one is active, motion start events only record the motion scene and send
 * nothing. When the device leaves transport, the recorded motion scene is replayed. The general
 * scene is sent after a 1000 ms delay held in pendingTask. Any entry into transport and any
 * reported motion start cancels that delayed task, so a late general-scene command cannot
 * overwrite a newer scene.
 */
package com.huawei.agent;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.agent.iconnect.Iconnect;
import com.huawei.agent.iconnect.TransferCommand;
import com.huawei.common.util.Logger;
import com.huawei.schedule.data.DelayedExTask;
import com.huawei.schedule.data.RequestEvent;

import java.util.Map;

public class ReportScene {
    private static final String TAG = "ReportScene";
    /**
     * The single delayed general-scene task, or null; volatile so every thread sees the latest
     * assignment.
     */
    private volatile DelayedExTask pendingTask;

    /**
     * Cancels and forgets the delayed task, so reportGeneralScene will not run after a newer scene
     * has been sent.
     */
    private synchronized void cancelPendingTask() {
        if (this.pendingTask != null) {
            Logger.debug(TAG, "cancelReportGeneralScene");
            this.pendingTask.cancelTask();
            this.pendingTask = null;
        }
    }

    private boolean isActionDuring(RequestEvent requestEvent) {
        String action = EarphoneDenoising.getInstance().getStringFromFence(
                requestEvent, "action", "");
        Logger.info(TAG, "the action from exit event is %s", action);
        // "during" marks an action that is still ongoing, so exit and stop handlers ignore the
        // event; a missing action reads as "" and is treated as finished.
        return "during".equals(action);
    }

    private boolean isNeedReportMotion(RequestEvent requestEvent) {
        // Side effect: the event's category is stored as the current motion scene even when the
        // result is false. reportOutTransportation later replays that stored scene.
        EarphoneDenoisingSp.setCurrentMotionScene(requestEvent.getCategory());
        String currentTransportScene = EarphoneDenoisingSp.getCurrentTransportScene();
        Logger.info(TAG, "the currentTransportScene is %s in isNeedReportMotion", currentTransportScene);
        return !currentTransportScene.equals("OnSubwayFence")
                && !currentTransportScene.equals("OnHsRailFence")
                && !currentTransportScene.equals("OnPlaneFence");
    }

    private static void reportGeneralScene() {
        // Iconnect.init runs before sending because this method can run from the delayed task
        // rather than from an event handler.
        Iconnect.init();
        Iconnect
                .sendDataToAllWithRetry(TransferCommand.buildGeneralSceneCommand(1, 3, 15));
        EarphoneDenoisingSp.setCurrentSceneKey("GeneralScene");
    }

    private void reportSilentStates() {
        Map<String, Map<String, Boolean>> map = EarphoneDenoisingSp.getAllDeviceStates();
        for (Map.Entry<String, Map<String, Boolean>> entry : map.entrySet()) {
            String deviceId = entry.getKey();
            Map<String, Boolean> states = entry.getValue();
            // Devices with an empty id or no stored states get no command.
            if (TextUtils.isEmpty(deviceId) || states == null || states.size() == 0) {
                continue;
            }
            Boolean silentState = states.get("isSilent");
            // A device with no "isSilent" entry is sent a toggle with false.
            Boolean silent = silentState == null ? false : silentState;
            Iconnect.sendDataWithRetry(deviceId,
                    TransferCommand.buildToggleCommand(silent, 1, 3, 15));
        }
    }

    /**
     * report enter high speed rail scene.
     */
    public void reportEnterHsRail() {
        // The pending general-scene report is cancelled first, so it cannot replace this transport
        // scene one second later.
        cancelPendingTask();

        EarphoneDenoisingSp.setCurrentTransportScene("OnHsRailFence");
        Iconnect.sendDataToAllWithRetry(
                TransferCommand.buildCommandType9(1, 3, 15));
        EarphoneDenoisingSp.setCurrentSceneKey("OnHsRailFence");
    }

    /**
     * report enter plane scene.
     */
    public void reportEnterPlane() {
        cancelPendingTask();

        EarphoneDenoisingSp.setCurrentTransportScene("OnPlaneFence");
        Iconnect.sendDataToAllWithRetry(
                TransferCommand.buildCommandType10(1, 3, 15));
        EarphoneDenoisingSp.setCurrentSceneKey("OnPlaneFence");
    }

    /**
     * report enter subway scene.
     */
    public void reportEnterSubway() {
        cancelPendingTask();

        EarphoneDenoisingSp.setCurrentTransportScene("OnSubwayFence");
        Iconnect.sendDataToAllWithRetry(
                TransferCommand.buildCommandType8(1, 3, 15));
        EarphoneDenoisingSp.setCurrentSceneKey("OnSubwayFence");
    }

    /**
     * schedule report general scene.
     */
    public void scheduleGeneralSceneReport() {
        // If a delayed report is queued and has not run, the existing one-second timer is kept
        // rather than restarted.
        if (this.pendingTask != null && !this.pendingTask.hasExecuted()) {
            Logger.warn(TAG, "it is no need to delay");
            return;
        }

        Runnable task = () -> reportGeneralScene();

        this.pendingTask = new DelayedExTask(task);
        // The task runs once, 1000 ms from now, via the EarphoneDenoising component.
        this.pendingTask.delayedExTask(EarphoneDenoising.getInstance(),
                1000L);
    }

    /**
     * report leaving a transportation scene and restore the current motion scene.
     *
     * @param requestEvent   request event
     * @param outTransportId transport scene that is left
     */
    public void reportOutTransportation(@NonNull RequestEvent requestEvent, String outTransportId) {
        if (isActionDuring(requestEvent)) {
            Logger.warn(TAG, "the action of outTransportation is during");
            return;
        }

        String currentTransportScene = EarphoneDenoisingSp.getCurrentTransportScene();
        String currentMotionScene = EarphoneDenoisingSp.getCurrentMotionScene();
        Logger.info(
                TAG,
                "the currentTransportScene is %s, currentMotionScene is %s in outTransportation",
                currentTransportScene,
                currentMotionScene
        );

        // Pairing check: with current transport "OnPlaneFence", an exit for "OnSubwayFence" is
        // ignored. An empty current transport lets any exit through.
        if (!TextUtils.isEmpty(currentTransportScene)
                && !currentTransportScene.equals(outTransportId)) {
            Logger.warn(TAG, "the scene is not pairing in outTransportation");
            return;
        }

        // The stored motion scene is replayed on leaving transport; any other or unset value falls
        // back to the delayed general scene.
        switch (currentMotionScene) {
            case "StartRunningFence":
                Iconnect.sendDataToAllWithRetry(
                        TransferCommand.buildCommandType6(1, 3, 15));
                EarphoneDenoisingSp.setCurrentSceneKey("StartRunningFence");
                break;
            case "StartWalkingFence":
                Iconnect.sendDataToAllWithRetry(
                        TransferCommand.buildCommandType3(1, 3, 15));
                EarphoneDenoisingSp.setCurrentSceneKey("StartWalkingFence");
                break;
            case "StayingFence":
                reportSilentStates();
                EarphoneDenoisingSp.setCurrentSceneKey("StayingFence");
                break;
            default:
                scheduleGeneralSceneReport();
                break;
        }

        // The exit event's category replaces the stored transport scene. It is none of the three
        // transport ids, so isNeedReportMotion lets motion commands through again.
        EarphoneDenoisingSp.setCurrentTransportScene(requestEvent.getCategory());
    }

    public void reportStayingStart(RequestEvent requestEvent) {
        if (!isNeedReportMotion(requestEvent)) {
            Logger.warn(TAG, "it is not need to report starStaying");
            return;
        }

        // A reported motion start supersedes a pending general scene, so that task is cancelled
        // first.
        cancelPendingTask();
        reportSilentStates();
        EarphoneDenoisingSp.setCurrentSceneKey(requestEvent.getCategory());
    }

    public void reportStartRunning(RequestEvent requestEvent) {
        if (!isNeedReportMotion(requestEvent)) {
            Logger.warn(TAG, "it is not need to report startRunning");
            return;
        }

        cancelPendingTask();
        Iconnect.sendDataToAllWithRetry(
                TransferCommand.buildCommandType6(1, 3, 15));
        EarphoneDenoisingSp.setCurrentSceneKey(requestEvent.getCategory());
    }

    public void reportStartWalking(RequestEvent requestEvent) {
        if (!isNeedReportMotion(requestEvent)) {
            Logger.warn(TAG, "it is not need to report startWalking");
            return;
        }

        cancelPendingTask();
        Iconnect.sendDataToAllWithRetry(
                TransferCommand.buildCommandType3(1, 3, 15));
        EarphoneDenoisingSp.setCurrentSceneKey(requestEvent.getCategory());
    }

    /**
     * schedule the general scene report after motion stops, unless in a transportation scene.
     *
     * @param requestEvent request event
     * @param stopEntry    motion scene that stopped
     */
    public void reportStopMotion(@NonNull RequestEvent requestEvent, String stopEntry) {
        if (isActionDuring(requestEvent)) {
            Logger.warn(TAG, "the action of stopMotion is during");
            return;
        }

        String motionScene = EarphoneDenoisingSp.getCurrentMotionScene();
        Logger.info(TAG, "the currentMotionScene is %s in stopMotion", motionScene);
        // The stop is ignored if it does not match the recorded motion scene; for example, a
        // running stop while walking is recorded.
        if (!TextUtils.isEmpty(motionScene) && !motionScene.equals(stopEntry)) {
            Logger.warn(TAG, "the scene is not pairing in stopMotion");
            return;
        }

        // By this point isNeedReportMotion has already stored the stop event's category as the
        // motion scene. While in transport, nothing is scheduled.
        if (!isNeedReportMotion(requestEvent)) {
            Logger.warn(TAG, "currentTransportScene is on");
            return;
        }

        scheduleGeneralSceneReport();
    }
}
