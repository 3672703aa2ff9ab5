/*
 * Resolves a "source.dataKey" string to a loader class in this package and calls one of its
 * LoaderAnnotation-tagged public methods by reflection. getData, getDataTimeOut and getCacheData
 * differ only in the flags they pass: whether cache methods are wanted, and a timeout, where -1
 * means none. getArgs splits the key and getClassName appends Loader to the source. The private
 * five-argument getMethodResult then picks the first method whose annotation matches the argument
 * kind, the cache flag, timeout presence and any dataKeys list. It invokes that method on a fresh
 * instance, and every failure ends as "".
 */
package com.huawei.atom.loader;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * The data loading class provides capability interfaces for the decision system.
 *
 */
@DecisionflowImportable
public class DataLoader {
    private static final String TAG = DataLoader.class.getSimpleName();

    private static final String DATA_KEY = "dataKey";

    private static final String DATA_SOURCE = "dataSource";

    private static final String SEMICOLON = ";";

    /**
     * hasTimeOut is timeOut >= 0, so only negative values mean no timeout and 0 still selects
     * timeout methods.
     */
    private static final long WITHOUT_TIMEOUT = -1;

    private DataLoader() {
    }

    /**
     * For example "Ca.x" gives source "Ca" and dataKey "x", while "a.b.c" and "abc" are rejected.
     * String.split drops trailing empties, so "x." yields one part and fails. ".x" yields ["",
     * "x"], giving an empty source.
     */
    private static Map<String, String> getArgs(String key) {
        if (!key.contains(".")) {
            Logger.warn(TAG, "Key is not contains .");
            return Collections.emptyMap();
        }
        String[] dataKeys = key.split("\\.");
        // key count is 2.
        if (dataKeys.length != 2) {
            Logger.warn(TAG, "key is invalid");
            return Collections.emptyMap();
        }
        // first item is source.
        String source = dataKeys[0];
        // second item is dataKey.
        String dataKey = dataKeys[1];
        Map<String, String> args = new HashMap<>(2);
        args.put(DATA_KEY, dataKey);
        args.put(DATA_SOURCE, source);
        return args;
    }

    private static String getClassName(String loaderName) {
        // A source of "Ca" gives the class CaLoader in this package.
        return "com.huawei.atom.loader." + loaderName + "Loader";
    }

    private static Class<?> getCorrespondingLoaderClass(String className) {
        Class<?> thatClass = null;
        try {
            // Class.forName never returns null; a missing class is logged here and null is
            // returned instead.
            thatClass = Optional.of(Class.forName(className)).orElse(null);
        } catch (ClassNotFoundException exception) {
            Logger.error(TAG, "ClassNotFoundException in getMethodResult");
        }
        return thatClass;
    }

    /**
     * Reference method.
     *
     * @param key :The key contains dataSource and dataKey.
     * @return value
     */
    @DecisionflowImportable
    public static String getData(String key) {
        return getData(key, "");
    }

    /**
     * Reference method.
     *
     * @param key       :The key contains dataSource and key.
     * @param timeOut   :timeOut.
     * @param mapArgs   :Map parameter.
     * @return value
     */
    @DecisionflowImportable
    public static String getDataTimeOut(String key, @Nullable Object mapArgs, long timeOut) {
        Logger.debug(
                TAG,
                "DataLoader timeOut = %s",
                timeOut);
        // Return value if there is no main key.
        if (TextUtils.isEmpty(key)) {
            Logger.warn(TAG, "key is empty in getDataTimeOut");
            return "";
        }
        // The non-cache flag plus the caller's timeout means only methods marked isWithTimeOut
        // match when timeOut is 0 or more.
        String data = getMethodResult(key, mapArgs, false, timeOut);
        Logger.info(
                TAG,
                "key = %s, args = %s, timeOut = %s, data = %s",
                key,
                mapArgs,
                timeOut,
                CommonUtil.anonymous(data));
        return data;
    }

    private static String getMethodResult(String key, Object mapArgs, boolean hasDefaultValue, long timeOut) {
        // An invalid key yields an empty map, so both source and dataKey fall back to "".
        Optional<Map<String, String>> args = Optional.of(getArgs(key));
        String source = args.map(getKey -> getKey.get(DATA_SOURCE)).orElse("");
        String dataKey = args.map(getValue -> getValue.get(DATA_KEY)).orElse("");
        return getMethodResult(getClassName(source), dataKey, mapArgs, hasDefaultValue, timeOut);
    }

    private static boolean isContainsDataKey(String dataKeys, String dataKey) {
        // dataKeys is semicolon-separated and matched exactly, so "a;b" accepts "b" but not "c".
        List<String> dataKeyList = Arrays.asList(dataKeys.split(SEMICOLON));
        return dataKeyList.contains(dataKey);
    }

    /**
     * Reference method.
     *
     * @param key :The key contains dataSource and dataKey
     * @param defaultValue :Arguments passed to the loader
     * @return value
     */
    @DecisionflowImportable
    public static String getCacheData(String key, @Nullable String defaultValue) {
        // Return empty string if there is no main key.
        if (TextUtils.isEmpty(key)) {
            Logger.warn(TAG, "key is empty in getCacheData");
            return "";
        }
        // defaultValue is passed as the arguments. A non-empty default selects cache methods with
        // string args, while "" or null selects cache methods without args.
        return getMethodResult(key, defaultValue, true, WITHOUT_TIMEOUT);
    }

    /**
     * Reference method.
     *
     * @param key :It is consisted of dataSource and key.
     * @return value
     */
    @DecisionflowImportable
    public static String getCacheData(String key) {
        return getCacheData(key, "");
    }

    /**
     * Reference method.
     *
     * @param key:The key contains dataSource and key.
     * @param mapArgs: Map parameter.
     * @return value
     */
    @DecisionflowImportable
    public static String getData(String key, @Nullable Object mapArgs) {
        // Return value if there is no main key.
        if (TextUtils.isEmpty(key)) {
            Logger.warn(TAG, "key is empty in getData");
            return "";
        }
        return getMethodResult(key, mapArgs, false, WITHOUT_TIMEOUT);
    }

    private static String getMethodResult(String className, String dataKey, Object mapArgs, boolean isCache,
                                          long timeOut) {
        // An empty string counts as no arguments, and any Map counts as map arguments. Any other
        // object, such as an Integer, sets neither flag.
        boolean isWithArgs = mapArgs instanceof String && !TextUtils.isEmpty((String) mapArgs);
        boolean isWithMapArgs = mapArgs instanceof Map;
        boolean hasTimeOut = timeOut >= 0;
        Logger.debug(
                TAG,
                "isWithArgs is %s, isWithMapArgs is %s, timeOut is %s, className is %s",
                isWithArgs,
                isWithMapArgs,
                timeOut,
                className);
        Class<?> thatClass = getCorrespondingLoaderClass(className);
        if (thatClass == null) {
            return "";
        }
        // Class.getMethods lists public methods, inherited ones included, in no fixed order. So
        // when several methods match, which one runs first is not defined.
        Method[] methodList = Optional.of(thatClass).map(Class::getMethods).orElse(new Method[]{});
        for (Method method : methodList) {
            LoaderAnnotation loaderAnnotation = method.getAnnotation(LoaderAnnotation.class);
            if (loaderAnnotation != null
                    && loaderAnnotation.isCache() == isCache
                    && loaderAnnotation.isWithArgs() == isWithArgs
                    && hasTimeOut == loaderAnnotation.isWithTimeOut()) {
                // A method with matching flags is still skipped if its map-argument flag differs,
                // or if it lists dataKeys that do not include this dataKey.
                if (loaderAnnotation.isWithMapArgs() != isWithMapArgs || (!TextUtils.isEmpty(loaderAnnotation.dataKeys())
                        && !isContainsDataKey(loaderAnnotation.dataKeys(), dataKey))) {
                    Logger.warn(TAG, "Get result error!");
                    continue;
                }
                Logger.debug(
                        TAG,
                        "method is %s",
                        method.getName());
                try {
                    Object result;
                    // The argument count follows the flags: dataKey, then mapArgs if there are
                    // args, then timeOut if there is a timeout.
                    if (isWithArgs || isWithMapArgs) {
                        if (hasTimeOut) {
                            // newInstance needs an accessible no-argument constructor and builds a
                            // new loader for every call.
                            result = method.invoke(thatClass.newInstance(), dataKey, mapArgs, timeOut);
                        } else {
                            result = method.invoke(thatClass.newInstance(), dataKey, mapArgs);
                        }
                    } else {
                        result = method.invoke(thatClass.newInstance(), dataKey);
                    }
                    // A non-String or null result from the loader becomes "".
                    return result instanceof String ? (String) result : "";
                } catch (IllegalAccessException | InstantiationException | InvocationTargetException exception) {
                    Logger.error(
                            TAG,
                            "IllegalAccessException or InstantiationException or InvocationTargetException in getMethodResult");
                }
                // After a reflection failure the loop goes on to try later matching methods.
                Logger.warn(TAG, "Get result error!");
            }
        }
        // Reached when no method matches or every matching invocation fails.
        return "";
    }
}
