/*
 * Looks up the stored card result whose ID matches the ID attribute of a fact in the context and
 * writes it under another context key. doExecute reads the fact named by factName, takes its "ID"
 * attribute and queries CarDataAnalysis in the "TodayReminder" category, putting whatever the
 * lookup returns under carrResultName.
 */
package com.huawei.agent.decisionflow.action.intelligent.carflightcard;

import com.huawei.common.util.Logger;
import com.huawei.decision.business.car.CarDataAnalysis;
import com.huawei.decision.business.car.CarResult;
import com.huawei.decision.engine.framework.data.Fact;
import com.huawei.decision.engine.framework.data.base.BaseFact;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;

import lombok.NonNull;

/**
 * 根据事实中的ID获取对应的CarResult
 */
public class GetCarResultById extends AbstractAction {
    private static final String logTag = "GetCurrentLfactNameAction";

    private static final long serialVersionUID = 1L;

    private String factName = "";

    private String carrResultName = "";

    @Override
    public void checkSanity() {
        expectNonEmptyOf("factName", this.factName);
        expectNonEmptyOf("carrResultName", this.carrResultName);
    }

    @Override
    public void doExecute(@NonNull final Context context) {
        Object factObj = context.get(factName);
        if (!(factObj instanceof BaseFact)) {
            Logger.warn(logTag, "currentFact is not Fact");
            // Writes null instead of leaving the key untouched, so later steps find an explicit
            // null under carrResultName when no fact is present.
            context.put(carrResultName, null);
            return;
        }
        Fact curFact = (Fact)factObj;
        // A fact without an ID is looked up with ID 0.
        int cardId = curFact.getInt("ID", 0);
        // 根据id检索carResult
        CarResult carResult = CarDataAnalysis.getInstance().getResultById(cardId, "TodayReminder");

        context.put(carrResultName, carResult);
    }

    public void setCarrResultName(final String carrResultName) {
        this.carrResultName = carrResultName;
    }

    public void setFactName(final String factName) {
        this.factName = factName;
    }
}
