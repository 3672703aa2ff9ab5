/*
 * Holds one intent row (id, name, type), mapped to JSON through @SerializedName and to
 * ContentValues through DecisionIntentConstants column names. Identity in sets and maps rests on
 * intentId alone, through the overridden hashCode and equals.
 */
package com.huawei.atom.data;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import jakarta.validation.constraints.Pattern;
import jakarta.validation.constraints.Size;

import java.util.Locale;

import lombok.Getter;
import lombok.Setter;

/**
 * 意图表实体类
 */
@DecisionflowImportable
public class Intent {
    @SerializedName(value = "intent_id")
    @Getter
    @Setter
    private String intentId;

    /**
     * The 32-character limit and the type pattern below only apply when a Jakarta validator checks
     * the object; setters and build accept any string.
     */
    @SerializedName(value = "intent_name")
    @Size(max = 32, message = "intentName length can not exceed 32.")
    @Getter
    @Setter
    private String intentName;

    /**
     * Accepts exactly "normal" or "default", in lowercase.
     */
    @SerializedName(value = "intent_type")
    @Pattern(regexp = "^(normal|default)$", message = "app type is invalid")
    @Getter
    @Setter
    private String intentType;

    /**
     * 构建Intent实例
     */
    public static Intent build(String intentId, String intentName, String intentType) {
        Intent intent = new Intent();
        intent.setIntentId(intentId);
        intent.setIntentName(intentName);
        intent.setIntentType(intentType);
        return intent;
    }

    /**
     * 转换为ContentValues对象
     *
     * @return ContentValues对象
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(DecisionIntentConstants.INTENT_ID_COLUMNS, intentId);
        contentValues.put(DecisionIntentConstants.INTENT_NAME_COLUMNS, intentName);
        contentValues.put(DecisionIntentConstants.INTENT_TYPE_COLUMNS, intentType);
        return contentValues;
    }

    /**
     * 重写hashCode 方便进行Set判断,判断依据为intentId
     *
     * @return hashcode
     */
    @Override
    public int hashCode() {
        // String.valueOf turns a null id into "null", so every intent with a null id gets the same
        // hash.
        return String.valueOf(getIntentId()).hashCode();
    }

    /**
     * 重写equals 方便进行Set判断,判断依据为intentId
     *
     * @param object 待校验的对象
     * @return 是否相等
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Intent)) {
            return false;
        }

        // Name and type are ignored: two intents with the same id but different names are equal.
        if (intentId != null) {
            return intentId.equals(((Intent) object).getIntentId());
        }
        return false;
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "intentId: %s, intentName: %s, intentType: %s", intentId, intentName,
            intentType);
    }
}
