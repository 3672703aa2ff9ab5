/*
 * Notify that turns its stored values into an Android Intent and hands it to a subclass-specific
 * send. execute builds the Intent from action and the Notify's values, restricts it to
 * packageName, then calls send. Subclasses choose delivery by broadcast, activity or service, and
 * may override getIntent to add extras. Only Integer, Long, Boolean and String values become
 * extras; other types are logged and left out.
 */
package com.huawei.decision.integration.data;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.common.util.Logger;
import com.huawei.decision.engine.framework.data.Notify;

import java.util.Map;

public abstract class IntentNotify extends Notify {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;
    
    private static final String TAG = IntentNotify.class.getSimpleName();

    protected String action;
    
    protected String packageName;

    public IntentNotify(String action, String packageName) {
        super();
        set("category", IntentNotify.class.getSimpleName());
        this.action = action;
        this.packageName = packageName;
    }
    
    @Override
    public void execute() {
        // A null action or a null or empty package ends execute with nothing sent; an empty action
        // string still passes.
        if (this.action == null || TextUtils.isEmpty(packageName)) {
            return;
        }

        Intent intent = getIntent();
        // Setting the package limits delivery to components of that one app.
        intent.setPackage(this.packageName);
        send(intent);
    }
    
    /**
     * 构建Intent的额外数据Bundle
     */
    protected Bundle getExtraBundle() {
        Map<String, Object> extraMap = getValues();
        if (extraMap == null || extraMap.isEmpty()) {
            // Bundle.EMPTY is shared and immutable; getIntent's isEmpty check skips putExtras for
            // it.
            return Bundle.EMPTY;
        }

        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : extraMap.entrySet()) {
            Object value = entry.getValue();
            // Null values are skipped silently.
            if (value != null) {
                // 基本数据类型,不考虑浮点型
                if (value instanceof Integer) {
                    bundle.putInt(entry.getKey(), (Integer) value);
                } else if (value instanceof Long) {
                    bundle.putLong(entry.getKey(), (Long) value);
                } else if (value instanceof Boolean) {
                    bundle.putBoolean(entry.getKey(), (Boolean) value);
                } else if (value instanceof String) {
                    bundle.putString(entry.getKey(), (String) value);
                } else{
                    Logger.warn(TAG, "not support this type: "+value.getClass().getSimpleName());
                }
            }
        }

        return bundle;
    }

    /**
     * 构建Intent和Extra Bundle
     */
    protected Intent getIntent() {
        Intent intent = new Intent(this.action);

        Bundle extraBundle = getExtraBundle();
        // Extras are attached only when at least one value was converted, so an Intent with no
        // supported values carries no extras bundle.
        if (!extraBundle.isEmpty()){
            intent.putExtras(extraBundle);
        }
        return intent;
    }

    /**
     * 设置目标packageName
     */
    public void setPackageName(String packageName) {
        // packageName is read when execute runs, so a change here applies to the next execute.
        this.packageName = packageName;
    }

    /**
     * 具体发送Intent方案
     */
    protected abstract void send(Intent intent);
}
