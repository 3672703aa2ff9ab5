package com.huawei.decision.engine.framework.data;

import com.huawei.decision.engine.core.event.RuleFireActionListener;
import com.huawei.decision.engine.framework.data.base.BaseFact;
import com.huawei.decision.engine.framework.data.base.Callback;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

/**
 * 事件封装，可携带回调和规则触发监听
 *
 */
@DecisionflowImportable
public class Event extends BaseFact {
    private static final String TAG = "CallbackNotify";
    private static final long serialVersionUID = 1;
    private Fact data;
    /**
     * Callback and listener are transient; readObject swaps in no-op versions, so after
     * deserialization they are never null.
     */
    private transient Callback callback;
    private transient RuleFireActionListener ruleFireActionListener;

    /**
     * 构造函数
     *
     * @param category 类目
     */
    @DecisionflowImportable
    public Event(String category) {
        this(category, null);
    }

    /**
     * 构造函数
     *
     * @param category 类目
     * @param id ID
     */
    public Event(String category, String id) {
        this(category, id, null);
    }

    /**
     * 构造函数
     *
     * @param category 类目
     * @param id ID
     * @param values 值
     */
    @DecisionflowImportable
    public Event(String category, String id, Map<String, Object> values) {
        super(category, id, values);
        this.data = null;
        this.callback = null;
        this.ruleFireActionListener = null;
    }

    /**
     * 构造函数
     *
     * @param baseFact baseFact
     */
    public Event(BaseFact baseFact) {
        super(baseFact.getCategory(), baseFact.getId(), baseFact.getValues());
        this.data = null;
        this.callback = null;
        this.ruleFireActionListener = null;
    }

    /**
     * Restores non-null defaults for the transient fields; without this, getCallback would return
     * null on a deserialized event.
     */
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        ois.defaultReadObject();
        this.callback = new Callback.DoNothingCallback();
        this.ruleFireActionListener = new RuleFireActionListener.DoNothingRuleFireActionListener();
    }

    private void writeObject(ObjectOutputStream oos) throws IOException {
        oos.defaultWriteObject();
    }

    public Callback getCallback() {
        return this.callback;
    }

    public Fact getData() {
        return this.data;
    }

    public RuleFireActionListener getRuleFireActionListener() {
        return this.ruleFireActionListener;
    }

    public void setCallback(Callback callback) {
        // Kept only in the transient field, out of the values map that toJson and serialization
        // write.
        this.callback = callback;
    }

    public Event setData(Fact fact) {
        this.data = fact;
        return this;
    }

    public Event setKey(String str) {
        // Updates both the field and the "key" entry in values so getKey and get("key") stay in
        // agreement.
        this.key = str;
        set("key", this.key);
        return this;
    }


    /**
     * 设置规则触发时需要执行的动作
     *
     * @param ruleFireActionListener ruleFireActionListener
     */
    public void setRuleFireActionListener(RuleFireActionListener ruleFireActionListener) {
        // Like the callback, the listener is kept only in the field and never enters the values
        // map.
        this.ruleFireActionListener = ruleFireActionListener;
    }
}
