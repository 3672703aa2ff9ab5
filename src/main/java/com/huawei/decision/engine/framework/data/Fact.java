/*
 * Instantiable fact that adds JSON parsing to BaseFact. fromJson turns a string into a map with
 * FactUtil, checks it through BaseFact.fromMap and copies the result into a new Fact.
 */
package com.huawei.decision.engine.framework.data;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.huawei.common.util.Logger;
import com.huawei.decision.engine.framework.data.base.BaseFact;
import com.huawei.decision.engine.framework.utils.FactUtil;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.Map;

/**
 * 实现Fact接口（实例）
 *
 */
@DecisionflowImportable
public class Fact extends BaseFact {
    private static final long serialVersionUID = 1;
    private static final String TAG = "Fact";

    public Fact() {
    }

    /**
     * 构造函数
     *
     * @param category 类目
     * @param id ID
     * @param values 值
     */
    public Fact(String category, String id, Map<String, Object> values) {
        super(category, id, values);
    }

    /**
     * 构造函数
     *
     * @param baseFact baseFact
     */
    public Fact(BaseFact baseFact) {
        // The BaseFact constructor copies the values entry by entry into a new map, so later
        // changes to the source fact's map don't show here.
        super(baseFact.getCategory(), baseFact.getId(), baseFact.getValues());
    }

    /**
     * 从json解析Fact实例
     *
     * @param fact fact json
     * @return Fact fact实例，解析失败时为null
     */
    @Nullable
    public static Fact fromJson(String fact) {
        if (TextUtils.isEmpty(fact)) {
            return null;
        }
        Fact factData = null;
        // Empty input, a map failing the category or id check, and any exception while parsing all
        // end in null. Only the exception case is logged here.
        try {
            BaseFact baseFact = BaseFact.fromMap(FactUtil.parseMap(fact));
            if (baseFact != null) {
                factData = new Fact(baseFact);
            }
        } catch (Exception e) {
            Logger.error(TAG, "fromJson exception");
        }
        return factData;
    }
}
