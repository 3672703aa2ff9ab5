/*
 * Represents one global setting made of a key, an int value and a string value. The Gson names map
 * the fields to "key", "intValue" and "stringValue", the same names toContentValues uses, so the
 * JSON form and the ContentValues form share field names. Identity rests on the key alone, because
 * equals and hashCode ignore both values. Instances come from the builder or, within the package,
 * from the constructor.
 */
package com.huawei.agent.data;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import jakarta.validation.constraints.NotNull;

import java.util.Locale;

/**
 * 全局设置
 *
 */
public class Settings {
    @SerializedName(value = "key")
    @NotNull
    private String settingsKey;

    @SerializedName(value = "intValue")
    @NotNull
    private int intValue;

    @SerializedName(value = "stringValue")
    @NotNull
    private String stringValue;

    Settings(String settingsKey, int intValue, String stringValue) {
        this.settingsKey = settingsKey;
        this.intValue = intValue;
        this.stringValue = stringValue;
    }

    public static SettingsBuilder builder() {
        return new SettingsBuilder();
    }

    /**
     * Two settings with the same key are equal even when their int or string values differ. A
     * setting whose key is null is never equal to any object.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Settings)) {
            return false;
        }
        return (settingsKey != null) && settingsKey.equals(((Settings)obj).getSettingsKey());
    }

    public int getIntValue() {
        return intValue;
    }

    public String getSettingsKey() {
        return settingsKey;
    }

    public String getStringValue() {
        return stringValue;
    }

    @Override
    public int hashCode() {
        // String.valueOf turns a null key into the text "null", so hashing never throws. Settings
        // whose keys are equal get equal hashes, which keeps hashCode in step with the key-only
        // equals.
        return String.valueOf(getSettingsKey()).hashCode();
    }

    public void setIntValue(int intValue) {
        this.intValue = intValue;
    }

    public void setSettingsKey(String settingsKey) {
        this.settingsKey = settingsKey;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    /**
     * The keys match the serialized names above, and intValue is boxed to Integer by the put
     * overload.
     */
    public ContentValues toContentValues() {
        ContentValues contentValue = new ContentValues();
        contentValue.put("key", settingsKey);
        contentValue.put("intValue", intValue);
        contentValue.put("stringValue", stringValue);
        return contentValue;
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "settingsKey: %s, intValue: %s, stringValue: %s",
                settingsKey, intValue, stringValue);
    }

    /**
     * The builder starts with a null key and string and an intValue of 0. A build with no setters
     * called therefore gives a setting with a null key, which makes it equal to nothing.
     */
    public static class SettingsBuilder {
        private String settingsKey;
        private int intValue;
        private String stringValue;

        SettingsBuilder() {}

        public Settings build() {
            return new Settings(settingsKey, intValue, stringValue);
        }

        public SettingsBuilder intValue(int intValue) {
            this.intValue = intValue;
            return this;
        }

        public SettingsBuilder settingsKey(String settingsKey) {
            this.settingsKey = settingsKey;
            return this;
        }

        public SettingsBuilder stringValue(String stringValue) {
            this.stringValue = stringValue;
            return this;
        }

        @Override
        public String toString() {
            return "Settings.SettingsBuilder(settingsKey=" + settingsKey + ", intValue=" + intValue
                    + ", stringValue=" + stringValue + ")";
        }
    }
}
