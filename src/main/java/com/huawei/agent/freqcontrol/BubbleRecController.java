/*
 * Decides whether a recommendation bubble may pop for a package, and records pops so that later
 * decisions can see them. isAllowPopBubble runs its checks in a fixed order and returns false at
 * the first one that fails. recordBubblePopped sets the shared popping state and stores a time
 * record through RecRecorder, and deRecordBubblePopped removes that record and clears the state.
 * The popping state lives in one static RecommendState, so a pop blocks every further pop until it
 * is ended or expires after five seconds. The per-package time records are persisted through
 * RecRecorder.
 */
package com.huawei.agent.freqcontrol;

import android.text.TextUtils;

import com.huawei.agent.HiPlay;
import com.huawei.agent.util.HiplayProviderOperator;
import com.huawei.common.util.Logger;
import com.huawei.recsys.HwRecSysApp;
import com.huawei.schedule.data.DelayedExTask;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 推荐气泡弹出记录控制，包括气泡弹出频率控制，推荐开关、白黑名单等条件筛选
 *
 */
public class BubbleRecController {
    private static final String TAG = "BubbleRecController";

    private static final RecommendState RECOMMEND_STATE = new RecommendState();

    private BubbleRecController() {
    }

    /**
     * 清理推荐记录
     *
     */
    public static void cleanRecord() {
        Logger.info(TAG, "cleanRecord");
        RecRecorder.delete();
    }

    /**
     * 删除指定气泡的弹出记录
     *
     * @param packageName 包名类别标识
     */
    public static void deRecordBubblePopped(String packageName) {
        // The package's own record is removed first, so the purge of records older than one day
        // that follows runs only over the remaining entries. Ending the state lets
        // isAllowPopBubble accept a new pop at once instead of waiting for the five-second expiry.
        Logger.info(TAG, "deRecordBubblePopped %s", packageName);
        if (TextUtils.isEmpty(packageName)) {
            Logger.warn(TAG, "deRecordBubblePopped - packageName is invalid.");
            return;
        }
        // 清理指定的弹出记录
        RecRecorder.delete(packageName);

        // 退出弹窗状态
        RECOMMEND_STATE.endRecommend();

        // 清理无效时间记录
        RecRecorder.delete();
    }

    /**
     * 依次检测黑名单、白名单、正在弹气泡状态、弹出时间间隔和推荐开关
     *
     * @param popType 气泡弹出类别
     * @param packageName 推荐包名类别
     * @return 是否允许弹出气泡
     */
    public static boolean isAllowPopBubble(String popType, String packageName) {
        // An empty package is rejected before any check. popType is read only in the whitelist
        // step, and it must not be null there, because switching on a null String throws
        // NullPointerException.
        if (TextUtils.isEmpty(packageName)) {
            Logger.warn(TAG, "isAllowPopBubble - packageName is invalid.");
            return false;
        }

        // 在黑名单中不弹窗
        if (isAppInBlockList(packageName)) {
            Logger.warn(TAG, "rec app is in blockList! Ignore this pop.");
            return false;
        }

        // 不在白名单不弹窗
        if (!isAppInWhiteList(popType, packageName)) {
            Logger.warn(TAG, "rec app is not in allowList! Ignore this pop.");
            return false;
        }

        // 弹窗中不弹窗
        if (RECOMMEND_STATE.getState()) {
            Logger.warn(TAG, "In bubble pop recommending now! Ignore this pop.");
            return false;
        }

        // 两次弹窗时间间隔小于1天不弹窗
        if (!isTimeAllowed(packageName)) {
            Logger.warn(TAG, "%s pop time less than 1 Day.", packageName);
            return false;
        }

        // 开关未打开不弹窗
        if (!isRecSwitchOn()) {
            Logger.warn(TAG, "rec switch is off! Ignore this pop.");
            return false;
        }

        return true;
    }

    /**
     * Matches the exact package string against a one-element list, so no prefix or category
     * matching is done.
     */
    private static boolean isAppInBlockList(String packageName) {
        // 不弹窗黑名单
        return Collections.singletonList("com.huawei.android.launcher").contains(packageName);
    }

    /**
     * 白名单筛选
     *
     * @param popType 气泡弹出类别
     * @param packageName 包名类别标识
     * @return 是否在白名单
     */
    private static boolean isAppInWhiteList(String popType, String packageName) {
        // Only these two pop types restrict packages. Any other popType passes every package,
        // which leaves the block list and the later checks as the only filters.
        switch (popType) {
            case "CATEGORY_VIDEO":
                // 常用的几款播放器
                List<String> videoPkgs = Arrays.asList("com.tencent.qqlive", "com.qiyi.video", "com.youku.phone",
                        "com.hunantv.imgo.activity", "com.ss.android.article.video", "com.cmcc.cmvideo",
                        "tv.danmaku.bili", "com.le123.ysdq", "cn.cntv", "com.sohu.sohuvideo", "com.pplive.androidphone",
                        "com.baidu.video", "com.babycloud.hanju", "com.letv.android.client", "com.tudou.android",
                        "com.qihoo.video", "com.storm.smart", "tv.pps.mobile", "com.xfplay.play",
                        "com.zhongduomei.rrmj.society");
                return videoPkgs.contains(packageName);
            case "CATEGORY_HW_VIDEO":
                List<String> hiVideoPkgs = Arrays.asList("com.huawei.himovie", "com.huawei.himovie.tv");
                return hiVideoPkgs.contains(packageName);
            default:
                return true;
        }
    }

    /**
     * 判断推荐开关是否开启
     *
     * @return 是否开启气泡推荐
     */
    private static boolean isRecSwitchOn() {
        // The switch is read through the provider helper each time this point is reached, with the
        // application instance as context, so a change applies to the next check.
        return HiplayProviderOperator.isRecommendSwitchOn(HwRecSysApp.getInstance());
    }

    /**
     * 判断当前包是否可再次弹出气泡推荐
     *
     * @param packageName 包名类别标识
     * @return 是否可再次弹出气泡
     */
    private static boolean isTimeAllowed(String packageName) {
        // 判断是否可以弹出气泡
        String timeText = RecRecorder.query(packageName);
        // RecRecorder.query turns a missing record into an empty string, which is treated here as
        // never popped.
        if (TextUtils.isEmpty(timeText)) {
            Logger.info(TAG, "No exist pop record : %s", packageName);
            // 为空情况允许弹出
            return true;
        }
        Logger.info(TAG, "record { %s - %s }, now { %s } should pop bubble ?", packageName, timeText,
                TimeUtil.getTimeText(TimeUtil.DateFormat.DATE_FORMAT_NORMAL));
        // A text that fails to parse yields INVALID_TIMESTAMP, and compareTime then returns
        // INVALID_TIMESTAMP too. A record like that, or one dated later than now, therefore keeps
        // the package refused.
        long time = TimeUtil.getTimestamp(TimeUtil.DateFormat.DATE_FORMAT_NORMAL, timeText);

        // 至少间隔1天允许再次弹窗
        long interval = TimeUtil.compareTime(time, System.currentTimeMillis(), TimeUnit.DAYS);
        // compareTime truncates to whole days. A pop 23 h 59 min ago gives 0 and is refused; one
        // 24 h ago gives 1 and is allowed.
        return interval >= 1L;
    }

    /**
     * 记录推荐气泡弹出
     *
     * @param packageName 包名类别标识
     */
    public static void recordBubblePopped(String packageName) {
        // The state is set before the record is written, so from here on isAllowPopBubble refuses
        // every package until endRecommend or the five-second expiry clears it.
        Logger.info(TAG, "recordBubblePopped %s", packageName);
        if (TextUtils.isEmpty(packageName)) {
            Logger.warn(TAG, "recordBubblePopped - packageName is invalid.");
            return;
        }
        // 进入弹窗状态
        RECOMMEND_STATE.startRecommend();

        // 加入新的推荐记录
        RecRecorder.add(packageName);
    }


    /**
     * Holds the global popping flag and a delayed task that clears it. The flag is atomic and the
     * task reference volatile, so reads and writes of both are visible across threads.
     */
    private static class RecommendState {
        private static final String TAG = "RecommendState";
        private AtomicBoolean isRecommending = new AtomicBoolean();

        /**
         * The task's runnable calls expireRecommending. This one task object is reused for every
         * start, and cancelTask runs before each new schedule.
         */
        private volatile DelayedExTask delayedExTask = new DelayedExTask(() -> expireRecommending());

        private void expireRecommending() {
            Logger.info(TAG, "execute recommend state modify task.");
            // compareAndSet logs only when the flag was still set, so an expiry that runs after
            // endRecommend changes nothing.
            if (isRecommending.compareAndSet(true, false)) {
                Logger.info(TAG, "Out of Recommending Automatically.");
            }
        }

        private void endRecommend() {
            Logger.info(TAG, "Pause Recommending Manually.");
            // 清理自动退出任务
            delayedExTask.cancelTask();
            isRecommending.set(false);
        }

        private boolean getState() {
            return isRecommending.get();
        }

        private void startRecommend() {
            Logger.info(TAG, "In Recommending.");
            // Cancelling first drops any expiry left from an earlier pop, so the new five-second
            // window is measured from this call.
            delayedExTask.cancelTask();
            isRecommending.set(true);
            // 启动后会有对应5S退出机制
            delayedExTask.delayedExTask(HiPlay.getInstance(), TimeUnit.SECONDS.toMillis(5));
        }
    }
}
