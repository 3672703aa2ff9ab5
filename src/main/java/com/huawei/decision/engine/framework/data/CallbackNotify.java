package com.huawei.decision.engine.framework.data;

import com.huawei.decision.engine.framework.data.base.Callback;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

/**
 * 消息的callback封装
 *
 */
@DecisionflowImportable
public class CallbackNotify extends Notify {
    private static final long serialVersionUID = 1L;

    /**
     * Transient because a callback cannot be serialized; results are serialized with the object,
     * so the map's contents must be serializable.
     */
    private transient Callback callback;
    private Map results;

    /**
     * 构造函数
     *
     * @param callback 外部回调
     * @param results 结果数据
     */
    public CallbackNotify(Callback callback, Map results) {
        // Tags the notification with its class name as its category, which the key and the
        // values map take from it.
        super(CallbackNotify.class.getSimpleName());
        this.callback = callback;
        this.results = results;
    }

    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        ois.defaultReadObject();
        // Replaced with a no-op after deserialization so execute never calls back into a caller
        // from another process or session.
        this.callback = new Callback.DoNothingCallback();
    }

    private void writeObject(ObjectOutputStream oos) throws IOException {
        oos.defaultWriteObject();
    }

    @Override // com.huawei.decision.engine.framework.data.Notify
    public void execute() {
        if (this.callback != null) {
            this.callback.onResult(this.results);
        }
    }
}
