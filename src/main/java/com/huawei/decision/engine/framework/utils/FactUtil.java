/*
 * Copies annotated fields of an object into a new Fact, and parses JSON text into a map.
 * buildDataFact reflects only over fields declared directly on the object's class, not inherited
 * ones. It skips fields without FactMapValue, makes each remaining field accessible, and stores
 * its value under the annotation's key or the field name. parseMap returns an empty map for null
 * or empty text, and otherwise casts what JsonUtil.json2Bean returns.
 */
package com.huawei.decision.engine.framework.utils;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.huawei.common.util.JsonUtil;
import com.huawei.common.util.Logger;
import com.huawei.decision.engine.framework.data.Fact;

import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Collections;
import java.util.Map;

public class FactUtil {

    private static final String TAG = "FactUtil";

    private FactUtil() {

    }

    /**
     * 把带有注解@FactMapValue的变量内容，写入Fact实例
     */
    @Nullable
    public static Fact buildDataFact(Object fatcObj, String category, String name) {
        // A null object, or an empty category or name, yields null instead of a Fact.
        if (fatcObj == null || TextUtils.isEmpty(category) || TextUtils.isEmpty(name)) {
            return null;
        }

        /* 提取fatcObj中所有的字段变量及值 */
        Field[] fields = fatcObj.getClass().getDeclaredFields();
        Fact dataFact = new Fact(category, name, null);
        for (Field field : fields) {
            FactMapValue valueAnnotation = field.getAnnotation(FactMapValue.class);
            if (valueAnnotation == null) {
                continue;
            }

            String fieldName = valueAnnotation.value();
            // Example: @FactMapValue int count is stored under "count", while
            // @FactMapValue("total") int count is stored under "total".
            if (fieldName == null || fieldName.isEmpty()) {
                fieldName = field.getName();
            }
            try {
                makeAccessible(field);
                dataFact.set(fieldName, field.get(fatcObj));
            }
            catch (IllegalAccessException e) {
                Logger.error(TAG, "buildDataFact IllegalAccessException");
            }
        }
        return dataFact;
    }

    public static Map<String, Object> parseMap(String mapJson) {
        if (TextUtils.isEmpty(mapJson)) {
            // Collections.emptyMap is immutable, so callers must not add entries to the
            // empty-input result.
            return Collections.emptyMap();
        }
        return (Map<String, Object>) JsonUtil.json2Bean(mapJson);
    }

    /**
     * setAccessible runs inside doPrivileged so that private annotated fields can be read by
     * field.get.
     */
    private static void makeAccessible(final Field field) {
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            @Override
            @Nullable
            public Object run() {
                field.setAccessible(true);
                return null;
            }
        });
    }
}
