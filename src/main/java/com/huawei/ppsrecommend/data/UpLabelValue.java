/*
 * Holds a learning key, a schema and five level strings, read from JSON by Gson or built in code.
 * It writes them out either as a ContentValues row or as one comma-joined string. The JSON keys
 * and the ContentValues column names are the same snake_case strings, so a row and a JSON record
 * share field names. The nested builder collects all seven strings and passes them to the
 * package-private constructor. Afterwards only learningKey and schema can still be changed; the
 * five level strings stay as built.
 */
package com.huawei.ppsrecommend.data;

import android.content.ContentValues;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class UpLabelValue {
    @SerializedName("learning_key")
    private String learningKey;

    @SerializedName("schema")
    private String schema;

    @SerializedName("level")
    private String level;

    @SerializedName("level_1days")
    private String level1days;

    @SerializedName("level_3days")
    private String level3days;

    @SerializedName("level_7days")
    private String level7days;

    @SerializedName("level_30days")
    private String level30days;

    /**
     * The parameters levelOneDay to levelThirtyDay map one to one onto the level_1days,
     * level_3days, level_7days and level_30days fields, in that order.
     */
    UpLabelValue(String learningKey, String schema, String level, String levelOneDay,
        String levelThreeDay, String levelSevenDay, String levelThirtyDay) {
        this.learningKey = learningKey;
        this.schema = schema;
        this.level = level;
        this.level1days = levelOneDay;
        this.level3days = levelThreeDay;
        this.level7days = levelSevenDay;
        this.level30days = levelThirtyDay;
    }

    public static UpLabelValueBuilder builder() {
        return new UpLabelValueBuilder();
    }

    /**
     * TextUtils.isEmpty is true for null as well as for a zero-length string. This method
     * therefore turns null into "" and passes every other value through, so the word null never
     * appears in the joined text.
     */
    private String valueOrEmpty(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        } else {
            return value;
        }
    }

    /**
     * Always yields five slots joined by four commas, in the order level, then the 1, 3, 7 and 30
     * days values; an empty slot stays empty. For example, level 3, level_1days null, level_3days
     * 2, level_7days empty and level_30days 5 give "3,,2,,5".
     */
    public String toLevelString() {
        StringBuilder builder = new StringBuilder();
        builder.append(valueOrEmpty(level)).append(",").append(valueOrEmpty(level1days)).append(",");
        builder.append(valueOrEmpty(level3days)).append(",").append(valueOrEmpty(level7days)).append(",");
        builder.append(valueOrEmpty(level30days));
        return builder.toString();
    }

    public String getLearningKey() {
        return this.learningKey;
    }

    public String getLevel() {
        return this.level;
    }

    public String getLevel1days() {
        return this.level1days;
    }

    public String getLevel7days() {
        return this.level7days;
    }

    public String getLevel30days() {
        return this.level30days;
    }

    public String getLevel3days() {
        return this.level3days;
    }

    public String getSchema() {
        return this.schema;
    }

    public void setLearningKey(String learningKey) {
        this.learningKey = learningKey;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    /**
     * Unlike toLevelString, this method does not replace nulls: a missing level goes into the row
     * as a null value.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("learning_key", learningKey);
        values.put("schema", schema);
        values.put("level", level);
        values.put("level_1days", level1days);
        values.put("level_3days", level3days);
        values.put("level_7days", level7days);
        values.put("level_30days", level30days);
        return values;
    }

    public static class UpLabelValueBuilder {
        private String learningKey;
        private String schema;
        private String level;
        private String level1days;
        private String level3days;
        private String level7days;
        private String level30days;

        UpLabelValueBuilder() {
        }

        public UpLabelValue build() {
            return new UpLabelValue(learningKey, schema, level, level1days, level3days, level7days, level30days);
        }

        public UpLabelValueBuilder learningKey(String learningKey) {
            this.learningKey = learningKey;
            return this;
        }

        public UpLabelValueBuilder level(String level) {
            this.level = level;
            return this;
        }

        public UpLabelValueBuilder level1days(String levelOneDay) {
            this.level1days = levelOneDay;
            return this;
        }

        public UpLabelValueBuilder level7days(String levelSevenDay) {
            this.level7days = levelSevenDay;
            return this;
        }

        public UpLabelValueBuilder level30days(String levelThirtyDay) {
            this.level30days = levelThirtyDay;
            return this;
        }

        public UpLabelValueBuilder level3days(String levelThreeDay) {
            this.level3days = levelThreeDay;
            return this;
        }

        public UpLabelValueBuilder schema(String schema) {
            this.schema = schema;
            return this;
        }

        /**
         * The labels printed here (levelOneDay and so on) follow the constructor parameter names,
         * not the field names or the JSON keys.
         */
        @Override
        public String toString() {
            return "UpLabelValue.UpLabelValueBuilder("
                    + "learningKey=" + this.learningKey
                    + ", schema=" + this.schema
                    + ", level=" + this.level
                    + ", levelOneDay=" + this.level1days
                    + ", levelThreeDay=" + this.level3days
                    + ", levelSevenDay=" + this.level7days
                    + ", levelThirtyDay=" + this.level30days + ")";
        }
    }
}
