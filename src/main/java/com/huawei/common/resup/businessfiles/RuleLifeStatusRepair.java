/*
 * Creates rule life-cycle records for Lmt templates that already have stored facts but no life
 * record, and can then fire one RuleLifeCycleCheckEvent. doRepair takes the unique templates from
 * the installed Lmt config when the product matches. It keeps those with no LmtRuleLifeRecord and
 * at least one DataStore fact, initializes each of them and sets the shared volatile flag if any
 * were found. executeRuleCheckEvent consumes that flag, so it has an effect only after cloneRepair
 * or hotaRepair has found templates.
 */
package com.huawei.common.resup.businessfiles;

import com.huawei.assemble.product.Product;
import com.huawei.assemble.product.ProductComponentDiscriminator;
import com.huawei.assemble.product.ProductRatGenerator;
import com.huawei.atom.decisionflow.manager.DecisionflowResourceConfig;
import com.huawei.atom.decisionflow.util.PathUtil;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.LmtRuleLifeRecord;
import com.huawei.common.util.Logger;
import com.huawei.decision.engine.framework.data.Event;
import com.huawei.decision.engine.framework.data.Fact;
import com.huawei.decision.integration.operator.Executor;
import com.huawei.decision.integration.operator.datacenter.DataStore;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class RuleLifeStatusRepair {
    private static final String TAG = "RuleLifeStatusRepair";
    /**
     * Set by doRepair and cleared by executeRuleCheckEvent; volatile so that a value written on
     * one thread is visible to the other.
     */
    private static volatile boolean isNeedExecuteEvent = false;

    private RuleLifeStatusRepair() {
    }

    /**
     * Unlike hotaRepair, this runs the repair even when life records already exist.
     */
    public static void cloneRepair() {
        doRepair();
    }

    private static void doRepair() {
        Logger.info(TAG, "start to repair tips rule life status");
        // 需要进行状态初始化的模板
        Set<String> tempIds = getTipsInitializedTemplates();
        // 初始化模板状态
        tempIds.stream().forEach(LmtRuleLifeRecord::initialized);

        // An empty result leaves the flag as it was rather than clearing it.
        if (!tempIds.isEmpty()) {
            isNeedExecuteEvent = true;
        }
    }

    public static void executeRuleCheckEvent() {
        if (isNeedExecuteEvent) {
            // 更新状态后, 触发一次规则有效状态检查事件
            Executor.executeEvent(new Event("RuleLifeCycleCheckEvent"));
            isNeedExecuteEvent = false;
        }
    }

    /**
     * 获取需要进行状态初始化的模板 ID 集合
     */
    private static Set<String> getTipsInitializedTemplates() {
        return getTipsTemplates().stream().filter(tempId -> {
            // 没有生命周期记录，但存在事实记录
            return !hasRuleLifeRecord(tempId) && hasFactRecord(tempId);
        }).collect(Collectors.toSet());
    }

    /**
     * Returns an empty set when the config cannot be parsed or the product is not listed, so
     * doRepair then initializes nothing.
     */
    private static Set<String> getTipsTemplates() {
        Optional<DecisionflowResourceConfig> configOpt = DecisionflowResourceConfig.getDecisionflowConfigFromContent(
            CommonUtil.getFileContentByPath(
                PathUtil.getFullRootDirPath() + "Lmt"
                    + File.separator + "config" + File.separator + "Lmt.config"
            )
        );
        if (!configOpt.isPresent()) {
            Logger.warn(TAG, "parse tips config file failed.");
            return Collections.emptySet();
        }
        DecisionflowResourceConfig config = configOpt.get();
        Product product = ProductRatGenerator.getProductRat();
        if (!ProductComponentDiscriminator.isInProducts(config.getProducts(), product)) {
            Logger.warn(TAG, "resource %s is not support by device %s, region %s.",
                config.getResourceId(), product.getDevice(), product.getRegion());
            return Collections.emptySet();
        }
        return config.getEntries().getUniqueTemplates();
    }

    private static boolean hasFactRecord(String tempId) {
        // Queries with a null second argument; both a null and an empty list count as having no
        // facts.
        List<Fact> factList = DataStore.query(tempId, null);
        return factList != null && !factList.isEmpty();
    }

    private static boolean hasRuleLifeRecord(String templateId) {
        return LmtRuleLifeRecord.hasLifeRecordByTemplateId(templateId);
    }

    /**
     * Runs the repair only when no life record exists at all; a single existing record skips it.
     */
    public static void hotaRepair() {
        if (LmtRuleLifeRecord.hasLifeRecord()) {
            return;
        }
        doRepair();
    }
}
