/*
 * Holds one key/value pair of model information as an immutable object and turns it into
 * ContentValues for a database write. Instances come from the nested builder, which collects both
 * strings and passes them to the package-private constructor when build is called. toContentValues
 * then maps the two strings to the columns modelInfoKey and modelInfoValue.
 */
package com.huawei.ppsrecommend.data;

import android.content.ContentValues;

public class ModelBean {
    // 模型相关信息的key
    private final String modelInfoKey;

    // 模型相关信息的value
    private final String modelInfoValue;

    ModelBean(String modelInfoKey, String modelInfoValue) {
        this.modelInfoKey = modelInfoKey;
        this.modelInfoValue = modelInfoValue;
    }

    public static ModelBeanBuilder builder() {
        return new ModelBeanBuilder();
    }

    public String getModelInfoKey() {
        return this.modelInfoKey;
    }

    public String getModelInfoValue() {
        return this.modelInfoValue;
    }

    /**
     * Builds a new ContentValues on each call. A field the builder never set is stored as a null
     * value under its column rather than being left out.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("modelInfoKey", modelInfoKey);
        values.put("modelInfoValue", modelInfoValue);
        return values;
    }

    public static class ModelBeanBuilder {
        private String modelInfoKey;
        private String modelInfoValue;

        ModelBeanBuilder() {
        }

        public ModelBean build() {
            return new ModelBean(modelInfoKey, modelInfoValue);
        }

        public ModelBeanBuilder modelInfoKey(String modelInfoKey) {
            this.modelInfoKey = modelInfoKey;
            return this;
        }

        public ModelBeanBuilder modelInfoValue(String modelInfoValue) {
            this.modelInfoValue = modelInfoValue;
            return this;
        }

        @Override
        public String toString() {
            return "ModelBean.ModelBeanBuilder("
                    + "modelInfoKey=" + this.modelInfoKey
                    + ", modelInfoValue=" + this.modelInfoValue + ")";
        }
    }
}
