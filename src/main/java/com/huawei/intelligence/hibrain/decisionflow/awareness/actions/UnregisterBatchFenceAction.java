/*
 * Unregisters one awareness fence per candidate from a list in the Context. Each candidate is
 * placed under "item". Candidates for which cond is false, or whose id expression does not
 * resolve, are skipped. For every other candidate the fence id is built as fenceType, an
 * underscore, then the evaluated id. That id is passed to FenceActionService.unregisterFence with
 * timeoutInMills. The "item" entry is removed at the end, even after an exception.
 */
package com.huawei.intelligence.hibrain.decisionflow.awareness.actions;

import com.huawei.intelligence.hibrain.decisionflow.awareness.FenceActionService;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;
import com.huawei.intelligence.hibrain.decisionflow.util.ContextUtils;
import com.huawei.intelligence.hibrain.decisionflow.util.EvaluatorUtils;
import com.huawei.intelligence.hibrain.decisionflow.util.NumberUtil;
import com.huawei.intelligence.utils.log.Logger;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import lombok.NonNull;

/**
 * 批量解注册Awareness栅栏的Action，遍历候选列表，为满足条件的候选解注册相应的栅栏。
 */
public class UnregisterBatchFenceAction extends AbstractAction {
    private static final String LOG_TAG = "UnregisterBatchFenceAction";

    /**
     * Shared Context key: any earlier value under "item" is overwritten during the loop and
     * removed afterwards.
     */
    private static final String ITEM_KEY = "item";

    /**
     * 序列化版本UID
     */
    private static final long serialVersionUID = 1L;


    /**
     * 输入candidate列表的Key
     */
    private String inputKey = "";

    /**
     * 注册接口的business参数，注册栅栏业务大类
     */
    private String business = "";

    /**
     * 注册接口的fenceType参数
     */
    private String fenceType = "";

    /**
     * 注册接口的ID参数
     */
    private String id = "";

    /**
     * Evaluated per candidate while that candidate is stored under item; a false result skips the
     * candidate.
     */
    private String cond = "";

    /**
     * Default 1000 ms, passed to each unregisterFence call separately.
     */
    private long timeoutInMills = 1000l;

    /**
     * 参数校验
     */
    @Override
    public void checkSanity() {
        // Only these three are required; business and cond may stay unset.
        expectNonEmptyOf("fenceType", fenceType);
        expectNonEmptyOf("id", id);
        expectNonEmptyOf("inputKey", inputKey);
    }

    @Override
    protected void doExecute(@NonNull Context context) {
        // 从Context中的Candidate列表，生成解注册列表
        List<?> fenceObjs = ContextUtils.getCandidateList(context, inputKey);
        // An empty candidate list returns before anything is written under item.
        if (fenceObjs.size() == 0) {
            Logger.debug(LOG_TAG, "current candidates do not have candidate.");
            return;
        }
        Logger.info(LOG_TAG, "UnregisterBatchFenceAction inputKey = %s, fenceType = %s,"
                        +" id = %s",
                inputKey,
                fenceType,
                id);
        Iterator<?> iterator = fenceObjs.iterator();
        Logger.info(LOG_TAG, "current candidate num = %d", fenceObjs.size());
        // 循环依次解注册栅栏
        try {
            while (iterator.hasNext()) {
                // 将栅栏对象准备好
                context.put(ITEM_KEY, iterator.next());
                // 条件满足，才解注册
                if (!EvaluatorUtils.evaluateCondition(cond, context)) {
                    continue;
                }

                // 解析栅栏的id
                Optional<String> optionalId = EvaluatorUtils.evaluateToString(id, context);
                if(!optionalId.isPresent()){
                    Logger.debug(LOG_TAG, "id parse error.");
                    continue;
                }

                // 生成fenceId并解注册
                String fenceId = String.format(Locale.ENGLISH, "%s_%s", fenceType, optionalId.get());
                // An exception here stops the loop, so later candidates are not unregistered; the
                // finally block still clears item.
                FenceActionService.unregisterFence(context, fenceId, timeoutInMills);
            }
        } finally {
            // Runs on both normal and exceptional exit, so the item entry never outlives the
            // action.
            context.remove(ITEM_KEY);
        }
    }

    public String getBusiness() {
        return business;
    }

    public String getCond() {
        return cond;
    }

    public String getFenceType() {
        return fenceType;
    }

    public String getId() {
        return id;
    }

    public String getInputKey() {
        return inputKey;
    }

    public long getTimeoutInMills() {
        return timeoutInMills;
    }

    /**
     * 注册接口的business参数，注册栅栏业务大类
     */
    public void setBusiness(final String business) {
        this.business = business;
    }

    public void setCond(final String cond) {
        this.cond = cond;
    }

    /**
     * 注册接口的fenceType参数
     */
    public void setFenceType(final String fenceType) {
        this.fenceType = fenceType;
    }

    /**
     * 注册接口的Id参数，为表达式
     */
    public void setId(final String id) {
        this.id = id;
    }

    /**
     * 输入候选列表的Key
     */
    public void setInputKey(final String inputKey) {
        this.inputKey = inputKey;
    }

    /**
     * 设置最大的等待时间，解析失败时保持原值
     */
    public void setTimeoutInMills(String timeoutInMillsStr) {
        // For example, "300" sets 300 ms, while an unparsable string keeps the current value, 1000
        // ms unless set before.
        this.timeoutInMills = NumberUtil.parseLongOrDefault(timeoutInMillsStr, this.timeoutInMills);
    }
}
