/*
 * Static entry points that forward a caller-built info string to the shared HaReportHelper
 * singleton, each tagged with the code of one HaEvent constant. The private constructor keeps the
 * class from being instantiated.
 */
package com.huawei.recengine.hareport;

import com.huawei.atom.decisionflow.datareporter.HaEvent;
import com.huawei.atom.decisionflow.datareporter.HaReportHelper;

/**
 * HA report manager.
 */
public class RecHaReportManager {
    private RecHaReportManager() {
    }

    /**
     * The info string is passed through unchanged, so the caller must build the whole payload. The
     * methods differ only in which event code they attach.
     */
    public static void reportDailyAccuracy(String info) {
        HaReportHelper.getInstance().reportHaInfo(HaEvent.REC_ENGINE_DAILY_ACCURACY.getCode(), info);
    }

    public static void reportHourInference(String info) {
        HaReportHelper.getInstance().reportHaInfo(HaEvent.REC_ENGINE_HOUR_INFERENCE.getCode(), info);
    }

    public static void reportRequestOnlineEvent(String info) {
        HaReportHelper.getInstance().reportHaInfo(HaEvent.REC_ENGINE_REQUEST_ONLINE_EVENT.getCode(), info);
    }

    public static void reportRequestOnlineStartEvent(String info) {
        HaReportHelper.getInstance().reportHaInfo(HaEvent.REC_ENGINE_REQUEST_ONLINE_START_EVENT.getCode(), info);
    }

    public static void reportSceneAdmit(String info) {
        HaReportHelper.getInstance().reportHaInfo(HaEvent.REC_SCENE_ADMIT.getCode(), info);
    }

    public static void reportSceneTraining(String info) {
        HaReportHelper.getInstance().reportHaInfo(HaEvent.REC_SCENE_TRAINING.getCode(), info);
    }
}
