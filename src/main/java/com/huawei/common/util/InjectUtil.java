/*
 * Adds the classes of a dex or jar file to the app's own class loader at runtime. It loads the
 * file with a new DexClassLoader, then uses reflection on BaseDexClassLoader's private pathList
 * field to read the dexElements arrays of both loaders. It joins the two arrays with the new
 * elements first and writes the result back into the app loader's pathList. Later class lookups
 * through the app loader then search the injected file before the app's own dex files.
 */
package com.huawei.common.util;

import android.support.annotation.NonNull;

import com.huawei.forecast.InstanceWrapper;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;

/**
 * Util to inject jar into the application
 */
public final class InjectUtil {
    private static final String DEX_ELEMENTS = "dexElements";

    private static final String TAG = "InjectUtil";

    private InjectUtil() {
    }

    /**
     * Builds a new array of array1's component type with array1's elements followed by array2's;
     * e.g. lengths 2 and 3 give 5 slots, and slots 2 to 4 come from array2 at index - 2.
     */
    private static Object combineArray(Object array1, Object array2) {
        Class<?> local = array1.getClass().getComponentType();
        int index1 = Array.getLength(array1);
        int index2 = Array.getLength(array2);
        int totalIndex = index1 + index2;
        Object result = Array.newInstance(local, totalIndex);
        for (int index = 0; index < totalIndex; index++) {
            if (index < index1) {
                Array.set(result, index, Array.get(array1, index));
            } else {
                Array.set(result, index, Array.get(array2, index - index1));
            }
        }
        return result;
    }

    /**
     * Reads a possibly private field by making it accessible; the field must be declared on cls
     * itself, not inherited, or NoSuchFieldException is thrown.
     */
    private static Object getField(Class<?> cls, String fieldName, Object object)
            throws NoSuchFieldException, IllegalAccessException {
        Field field = cls.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(object);
    }

    /**
     * Loads the given dex or jar file and puts its dex elements in front of the app's own
     *
     * @param optiPath path of the file to inject
     */
    public static void injectJar(@NonNull String optiPath) {
        try {
            Class<?> baseDexClassLoaderClass = Class.forName("dalvik.system.BaseDexClassLoader");

            ClassLoader pathClassLoader = InstanceWrapper.getApplication().getApplicationContext().getClassLoader();

            Object pathList = getField(baseDexClassLoaderClass, "pathList", pathClassLoader);

            Object oldDexElements = getField(pathList.getClass(), DEX_ELEMENTS, pathList);

            // Optimized dex output and native libraries go into a dex folder under the app's files
            // directory; if that folder cannot be created, the injection is skipped.
            File dexDir = new File(
                    InstanceWrapper.getApplication().getApplicationContext().getFilesDir().getAbsolutePath() + "/dex");
            boolean fileDirIsExists = true;
            if (!dexDir.exists()) {
                fileDirIsExists = dexDir.mkdir();
            }

            if (!fileDirIsExists) {
                return;
            }
            String path = dexDir.getCanonicalPath();
            // The new loader's parent is the app loader; here it is used only to build the
            // dexElements for the injected file.
            ClassLoader classLoader = new DexClassLoader(optiPath, path, path,
                    InstanceWrapper.getApplication().getApplicationContext().getClassLoader());

            Object newpathList = getField(baseDexClassLoaderClass, "pathList", classLoader);

            Object newDexElements = getField(newpathList.getClass(), DEX_ELEMENTS, newpathList);

            // New elements go first, so a class present in both the injected file and the app
            // resolves to the injected version.
            Object allDexElements = combineArray(newDexElements, oldDexElements);

            // Replaces the array in the app loader's pathList; classes loaded before this point
            // stay as they were.
            setField(pathList.getClass(), DEX_ELEMENTS, pathList, allDexElements);

        } catch (IllegalAccessException | ClassNotFoundException | NoSuchFieldException | IOException exp) {
            Logger.error(TAG, "injectJar exception");
        }
    }

    private static void setField(Class<?> cls, String fieldName, Object object, Object value)
            throws NoSuchFieldException, IllegalAccessException {
        Field field = cls.getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(object, value);
    }
}
