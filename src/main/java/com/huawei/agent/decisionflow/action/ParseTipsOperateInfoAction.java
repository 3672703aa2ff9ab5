/*
 * Turns a list of tip-operation rows, read from the context, into frequency counters and
 * days-since-last-click or close values. The results go under configured output keys. `doExecute`
 * rejects input that is not a list by writing `Integer.MAX_VALUE` to every counter, and writes 0
 * when the list is empty. It then converts the configured day counts into start-of-day thresholds
 * and dispatches on `operation`. `consolidateGlobalOperates` sums `latestDayCnt` over all rows,
 * for today and within the global and per-package windows. `consolidateTipOperates` takes `sumCnt`
 * from the first row, sums exposure counts, and finds the latest click and close days. Each row's
 * `latestDay` is a millisecond day-start timestamp stored as a string.
 */
package com.huawei.agent.decisionflow.action;

import androidx.annotation.NonNull;

import com.huawei.common.util.Logger;
import com.huawei.common.util.TimeUtil;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParseTipsOperateInfoAction extends AbstractAction {
    private static final String TAG = "ParseTipsInfoAction";
    /**
     * 86,400,000 ms, kept in long.
     */
    private static final long MILLIS_PER_DAY = 24 * 60 * 60 * 1000L;
    /**
     * Values matched against each row's `operType` column.
     */
    private static final int OPER_TYPE_EXPOSE = 1;
    private static final int OPER_TYPE_CLICK = 2;
    private static final int OPER_TYPE_CLOSE = 3;
    /**
     * Marks "no such event". It is the starting value for the last click and close, and
     * `daysSinceTimestamp` returns it for non-positive timestamps.
     */
    private static final int NO_DAYS_VALUE = -1;
    /**
     * Returned by `extractSumCnt` when `sumCnt` is unreadable. Being negative, it makes
     * `consolidateTipOperates` exit without writing outputs.
     */
    private static final int INVALID_DAYS_VALUE = -1;
    private static final long serialVersionUID = 1L;
    /**
     * Context key of the row list. The `freq*Xdays` fields name keys whose int values are day
     * counts. The `outPut*` fields name result keys.
     */
    private String inputData = "";
    private String packageName = "";
    private String operation = "";
    private String freqGlobalXdays = "";
    private String freqAppXdays = "";
    private String freqTipsXdays = "";
    private String outPutSumTimeOneDay = "";
    private String outPutSumTimeInxDay = "";
    private String outPutSingleAppSumTimeOneDay = "";
    private String outPutSingleAppSumTimeInxDay = "";
    private String outPutSumCnt = "";
    private String outPutSingleTipSumTimeOneDay = "";
    private String outPutSingleTipSumTimeInxDay = "";
    private String outPutDaysAfterClick = "";
    private String outPutDaysAfterClose = "";


    /**
     * The default -1 maps back to -1, so "never clicked" survives the conversion. A positive
     * timestamp is formatted to a date string, and `TimeUtil` counts the days from it to today.
     */
    private long daysSinceTimestamp(long timestamp) {
        if (timestamp <= 0) {
            return NO_DAYS_VALUE;
        }
        String dateFormat = TimeUtil.parseTimeLong2String(timestamp);
        String today = TimeUtil.getCurrentDate();
        return TimeUtil.daysBetween(dateFormat, today);
    }

    /**
     * For example, days=7 gives the start of today minus 604,800,000 ms. The result is used as an
     * exclusive lower bound.
     */
    private long daysAgoStartTimestamp(int days) {
        return TimeUtil.getCurrentDayStartTimestamp() - days * MILLIS_PER_DAY;
    }

    /**
     * Reads only the first element. The caller has already ensured the list is non-empty. A
     * non-map element or a non-`Integer` `sumCnt` yields -1.
     */
    private Integer extractSumCnt(List tipsOperateList) {
        Object tipOperate = tipsOperateList.get(0);
        Object value = null;
        if (tipOperate instanceof Map) {
            value = ((Map<?, ?>) tipOperate).get("sumCnt");
        }
        if (value instanceof Integer) {
            return (Integer) value;
        }
        return INVALID_DAYS_VALUE;
    }

    /**
     * Each row contributes to up to four sums. Rows lacking a string `latestDay`, a string
     * `packageName` or an `Integer` `latestDayCnt` are skipped. A non-numeric `latestDay` makes
     * `Long.parseLong` throw.
     */
    private void consolidateGlobalOperates(Context context, List list, long globalFreq, long appFreq, String pkgName) {
        long sumTimesOneDay = 0;
        long sumTimesInxDay = 0;
        long sumTimesSingleAppOneDay = 0;
        long sumTimesSingleAppInxDay=0;

        Object tipOperate = new HashMap<>();
        Object data = null;
        String latestDay = null;
        String packageName = null;
        Integer latestDayCnt = null;
        for (Object datum : list) {
            // Values are reset per row so a skipped field cannot carry over from the previous row.
            // A non-map row leaves an empty map here, so all its fields read as null and the row
            // is skipped.
            tipOperate = new HashMap<>();
            latestDay = null;
            packageName = null;
            latestDayCnt = null;
            if (datum instanceof Map) {
                tipOperate = datum;
            }
            data = ((Map<?, ?>) tipOperate).get("latestDay");
            if (data instanceof String) {
                latestDay = (String) data;
            }
            data = ((Map<?, ?>) tipOperate).get("packageName");
            if (data instanceof String) {
                packageName = (String) data;
            }
            data = ((Map<?, ?>) tipOperate).get("latestDayCnt");
            if (data instanceof Integer) {
                latestDayCnt = (Integer) data;
            }
            if (latestDay == null || latestDayCnt == null || packageName == null) {
                Logger.warn(TAG, "latestDay or latestDayCnt or pkgName is null");
                continue;
            }
            // Today is matched by exact string equality with today's start timestamp, unlike the
            // numeric comparison in `consolidateTipOperates`.
            if (Long.toString(TimeUtil.getCurrentDayStartTimestamp()).equals(latestDay)) {
                sumTimesOneDay += latestDayCnt;
                // 判断是否单个应用统计
                if (pkgName.equals(packageName)) {
                    sumTimesSingleAppOneDay += latestDayCnt;
                }
            }
            // The window test is strict. With freqAppXdays=7, days from six days ago through today
            // count, while the day exactly seven days back does not. With 0, today's row is
            // excluded from the window sum.
            if (pkgName.equals(packageName) && appFreq < Long.parseLong(latestDay)) {
                sumTimesSingleAppInxDay += latestDayCnt;
            }
            // Counts every package, including `pkgName`.
            if (globalFreq < Long.parseLong(latestDay))  {
                sumTimesInxDay += latestDayCnt;
            }
        }

        putGlobalResults(context, (int) sumTimesOneDay, (int) sumTimesInxDay,
                (int) sumTimesSingleAppOneDay, (int) sumTimesSingleAppInxDay);
    }

    /**
     * If `extractSumCnt` returns a negative value (-1 when unreadable), the method returns before
     * anything is written, leaving all tip outputs unset.
     */
    private void consolidateTipOperates(Context context, List list, long tipFreq) {
        Integer sumCnt = extractSumCnt(list);
        if (sumCnt < 0) {
            return;
        }
        context.put(outPutSumCnt, sumCnt);

        long sumTimesOneDay = 0;
        long sumTimesInxDay = 0;

        // Starting at -1 lets any positive day timestamp replace it. If none does,
        // `daysSinceTimestamp` later reports -1.
        long tipsLastClick = NO_DAYS_VALUE;
        long tipsLastClose = NO_DAYS_VALUE;

        Object data = null;
        Object tipOperate = new HashMap<>();
        String latestDay = null;
        Integer latestDayCnt = null;
        Integer operType = null;

        // Each row is either an exposure, which feeds the sums, or a click or close, which feeds
        // the latest-day maxima. Other `operType` values are ignored.
        for (Object datum : list) {
            tipOperate = new HashMap<>();
            latestDay = null;
            latestDayCnt = null;
            operType = null;
            if (datum instanceof Map) {
                tipOperate = datum;
            }
            data = ((Map<?, ?>) tipOperate).get("latestDay");
            if (data instanceof String) {
                latestDay = (String) data;
            }
            data = ((Map<?, ?>) tipOperate).get("latestDayCnt");
            if (data instanceof Integer) {
                latestDayCnt = (Integer) data;
            }
            data = ((Map<?, ?>) tipOperate).get("operType");
            if (data instanceof Integer) {
                operType = (Integer) data;
            }
            // Same per-row validation as in the global pass, but requiring `operType` instead of
            // `packageName`.
            if (latestDay == null || latestDayCnt == null || operType == null) {
                Logger.warn(TAG, "column is invalid");
                continue;
            }
            // 判断是否统计次数, operType = 1 时累加次数
            if (operType == OPER_TYPE_EXPOSE) {
                // Numeric comparison against today's start. The window test below is strict,
                // exactly as in the global pass.
                if (TimeUtil.getCurrentDayStartTimestamp() == Long.parseLong(latestDay)) {
                    sumTimesOneDay += latestDayCnt;
                }
                if (tipFreq < Long.parseLong(latestDay)) {
                    sumTimesInxDay += latestDayCnt;
                }
                // Exposure rows stop here, so they never affect the click or close days.
                continue;
            }

            // 判断是否计算点击天数、关闭天数，operType = 2 表示点击，operType = 3 表示关闭
            if (operType == OPER_TYPE_CLICK && tipsLastClick < Long.parseLong(latestDay)) {
                tipsLastClick = Long.parseLong(latestDay);
            }
            if (operType == OPER_TYPE_CLOSE && tipsLastClose < Long.parseLong(latestDay)) {
                tipsLastClose = Long.parseLong(latestDay);
            }
        }

        // 根据频控类型填入统计数量
        putTipResults(context, (int) sumTimesOneDay, (int) sumTimesInxDay, tipsLastClick, tipsLastClose);
    }

    /**
     * The days-after outputs always get -1 regardless of `value`. The counters, including
     * `sumCnt`, get `value`.
     */
    private void fillAllOutputs(Context context, int value) {
        context.put(outPutSumTimeOneDay, value);
        context.put(outPutSumTimeInxDay, value);
        context.put(outPutSingleAppSumTimeOneDay, value);
        context.put(outPutSingleAppSumTimeInxDay, value);
        context.put(outPutSumCnt, value);
        context.put(outPutSingleTipSumTimeOneDay, value);
        context.put(outPutSingleTipSumTimeInxDay, value);
        context.put(outPutDaysAfterClick, NO_DAYS_VALUE);
        context.put(outPutDaysAfterClose, NO_DAYS_VALUE);
    }

    /**
     * Writes only the four global counters. The tip-specific keys are left as they were.
     */
    private void putGlobalResults(Context context, Integer sumTimesOneDay, Integer sumTimesInxDay,
                            Integer sumTimesSingleAppOneDay, Integer sumTimesSingleAppInxDay) {
        Logger.debug(TAG, "TipOutputResult is sumTimesOneDay:%d, sumTimesInxDay:%d, sumTimesSingleAppOneDay:%d, sumTimesSingleAppInxDay:%d",
                sumTimesOneDay, sumTimesInxDay, sumTimesSingleAppOneDay, sumTimesSingleAppInxDay);
        context.put(outPutSumTimeOneDay, sumTimesOneDay);
        context.put(outPutSumTimeInxDay, sumTimesInxDay);
        context.put(outPutSingleAppSumTimeOneDay, sumTimesSingleAppOneDay);
        context.put(outPutSingleAppSumTimeInxDay, sumTimesSingleAppInxDay);
    }

    /**
     * Converts the two raw timestamps to day counts. `daysSinceTimestamp` is evaluated twice per
     * value, once for the log and once for the context.
     */
    private void putTipResults(Context context, Integer sumTimesOneDay, Integer sumTimesInxDay,
            long daysAfterClick, long daysClose) {
        Logger.debug(TAG, "TipOutputResult is singleTipSumTimeOneDay:%d, singleTipSumTimeInxDay:%d, DayAfterClick:%d, DayAfterClose:%d",
                sumTimesOneDay, sumTimesInxDay, daysSinceTimestamp(daysAfterClick), daysSinceTimestamp(daysClose));
        context.put(outPutSingleTipSumTimeOneDay, sumTimesOneDay);
        context.put(outPutSingleTipSumTimeInxDay, sumTimesInxDay);
        context.put(outPutDaysAfterClick, daysSinceTimestamp(daysAfterClick));
        context.put(outPutDaysAfterClose, daysSinceTimestamp(daysClose));
    }


    @Override
    public void checkSanity() {
        // `inputData` is not checked. An empty key makes `context.get` look up "", and any
        // non-list result takes the `MAX_VALUE` path.
        expectNonEmptyOf("operation", operation);
    }

    @Override
    protected void doExecute(@NonNull Context context) {
        // 获取频控操作记录
        Object data = context.get(inputData);

        // Input that is missing or not a list is treated differently from an empty list. Every
        // counter becomes `Integer.MAX_VALUE`, and both day outputs become -1.
        if (!(data instanceof List)) {
            Logger.warn(TAG, "tipsOperateList is illegal");
            fillAllOutputs(context, Integer.MAX_VALUE);
            return;
        }

        List<?> tipsOperateList = (List<?>) data;

        // An empty list writes 0 to every counter and -1 to both day outputs.
        if (tipsOperateList.isEmpty()) {
            Logger.warn(TAG, "tipsOperateList is empty");
            fillAllOutputs(context, 0);
            return;
        }

        // 根据不同的频控规则计算阈值
        long globalFreq;
        long appFreq;
        long tipFreq;
        String pkgName;
        // Missing day-count keys default to 0, making the threshold the start of today. For
        // example, freqGlobalXdays=3 gives today's start minus 259,200,000 ms.
        switch (operation) {
            case "consolidateGlobalOperate":
                pkgName = context.getString(packageName, "");
                globalFreq = daysAgoStartTimestamp(context.getInt(freqGlobalXdays, 0));
                appFreq = daysAgoStartTimestamp(context.getInt(freqAppXdays, 0));
                consolidateGlobalOperates(context, tipsOperateList, globalFreq, appFreq, pkgName);
                break;
            case "consolidateTipOperate":
                tipFreq = daysAgoStartTimestamp(context.getInt(freqTipsXdays, 0));
                consolidateTipOperates(context, tipsOperateList, tipFreq);
                break;
            default:
                // An unknown operation writes nothing beyond what has already been written, which
                // at this point is nothing.
                Logger.warn(TAG, "action is invalid");
        }
    }

    /**
     * Setters record key names from the flow configuration. They must run before `doExecute`,
     * because every field defaults to "".
     */
    public void setFreqAppXdays(String freqAppXdays) {
        this.freqAppXdays = freqAppXdays;
    }

    public void setFreqGlobalXdays(String freqGlobalXdays) {
        this.freqGlobalXdays = freqGlobalXdays;
    }

    public void setFreqTipsXdays(String freqTipsXdays) {
        this.freqTipsXdays = freqTipsXdays;
    }

    public void setInputData(String inputData) {
        this.inputData = inputData;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setOutPutDaysAfterClick(String outPutDaysAfterClick) {
        this.outPutDaysAfterClick = outPutDaysAfterClick;
    }

    public void setOutPutDaysAfterClose(String outPutDaysAfterClose) {
        this.outPutDaysAfterClose = outPutDaysAfterClose;
    }

    public void setOutPutSingleAppSumTimeInxDay(String outPutSingleAppSumTimeInxDay) {
        this.outPutSingleAppSumTimeInxDay = outPutSingleAppSumTimeInxDay;
    }

    public void setOutPutSingleAppSumTimeOneDay(String outPutSingleAppSumTimeOneDay) {
        this.outPutSingleAppSumTimeOneDay = outPutSingleAppSumTimeOneDay;
    }

    public void setOutPutSingleTipSumTimeInxDay(String outPutSingleTipSumTimeInxDay) {
        this.outPutSingleTipSumTimeInxDay = outPutSingleTipSumTimeInxDay;
    }

    public void setOutPutSingleTipSumTimeOneDay(String outPutSingleTipSumTimeOneDay) {
        this.outPutSingleTipSumTimeOneDay = outPutSingleTipSumTimeOneDay;
    }

    public void setOutPutSumCnt(String outPutSumCnt) {
        this.outPutSumCnt = outPutSumCnt;
    }

    public void setOutPutSumTimeInxDay(String outPutSumTimeInxDay) {
        this.outPutSumTimeInxDay = outPutSumTimeInxDay;
    }

    public void setOutPutSumTimeOneDay(String outPutSumTimeOneDay) {
        this.outPutSumTimeOneDay = outPutSumTimeOneDay;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
