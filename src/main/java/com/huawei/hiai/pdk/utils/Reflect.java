package com.huawei.hiai.pdk.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;

/**
 * 反射工具类
 */
public class Reflect {
    /**
     * mClass is null when the one-argument string constructor finds no class loader; later calls
     * then fail with NullPointerException.
     */
    private Class mClass;
    private Object mObject;

    private static final String TAG = "Reflect";

    /**
     * 构造函数数据成员
     */
    private Constructor mConstructor;

    /**
     * 方法数据成员
     */
    private Method mMethod;

    /**
     * 构造函数
     * @param className 类名
      *@throws Exception 异常
     */
    private Reflect(String className) throws ReflectiveOperationException {
        // Uses the loader of String itself, not of the class being looked up. Android gives its
        // boot loader there; a plain JVM gives none, and then this class's own loader is used.
        final ClassLoader mLoader = className.getClass().getClassLoader() != null
                ? className.getClass().getClassLoader() : Reflect.class.getClassLoader();
        if(mLoader != null) {
            mClass = mLoader.loadClass(className);
        }
    }

    /**
     * 构造函数
     * @param className 类名
     * @throws Exception 异常
     */
    private Reflect(String className, ClassLoader loader)  throws ReflectiveOperationException{
        mClass = loader.loadClass(className);
    }

    /**
     * 构造函数
     * @param object 类对象
     */
    private Reflect(Object object) {
        mObject = object;
        mClass = object.getClass();
    }

    /**
     * 根据类名使用无参构造函数创建实例
     * @param className 类名
     * @return 创建的实例, 失败时为空
     */
    public static <T> Optional<T> getClassObject(String className) {
        // Only public no-argument constructors are found; any failure is logged and gives an empty
        // Optional.
        try {
            Class<?> clazz= Class.forName(className);
            return Optional.ofNullable((T) clazz.getConstructor().newInstance());
        } catch (ClassNotFoundException e) {
            HiAILog.e(TAG, "ClassNotFoundException class name is " + className);
        } catch (NoSuchMethodException e) {
            HiAILog.e(TAG, "NoSuchMethodException class name is " + className);
        } catch (IllegalAccessException e) {
            HiAILog.e(TAG, "IllegalAccessException newInstance");
        } catch (InstantiationException e) {
            HiAILog.e(TAG, "InstantiationException newInstance");
        } catch(InvocationTargetException e) {
            HiAILog.e(TAG, "InvocationTargetException newInstance");
        }
        return Optional.empty();
    }

    /**
     * 获取声明类的方法
     * @param name 方法名
     * @param types 参数类型
     * @return 当前可调用对象
     */
    private Method getDeclaredMethod(String name, Class<?>... types) {
        Method method = null;
        try {
            // Declared lookup sees private methods but not inherited ones; failure returns null so
            // call can try getMethod.
            method = mClass.getDeclaredMethod(name, types);
        }catch (ReflectiveOperationException e) {
            e.getLocalizedMessage();
        }

        return method;
    }

    /**
     * 获取非声明类的方法
     * @param name 方法名
     * @param types 参数类型
     * @return 当前可调用对象
     */
    private Method getMethod(String name, Class<?>... types) {
        Method m = null;
        try {
            m = mClass.getMethod(name, types);
        } catch (ReflectiveOperationException e) {
            e.getLocalizedMessage();
        }
        return m;
    }


    /**
     * 调用方法
     * @param name 方法名
     * @param types 参数类型
     * @return 当前可调用对象
     * @throws Exception 调用异常
     */
    public Reflect call(String name, Class<?>... types) throws ReflectiveOperationException {
        // The declared method is tried first and made accessible; public inherited methods come
        // from getMethod as a fallback, and mMethod stays null if both fail.
        Method tmpMethod = getDeclaredMethod(name, types);
        mMethod = tmpMethod;

        if (tmpMethod == null) {
            mMethod = getMethod(name, types);
        } else {
            tmpMethod.setAccessible(true);
        }

        return this;
    }

    /**
     * 创建类对象。若构造函数有参数，必须在本调用前调用with方法, 若构造函数无参数，本调用可在任何时候调用
     * @param args 构造参数
     * @return 当前可调用对象
     * @throws Exception 创建异常
     */
    public Reflect create(Object... args) throws ReflectiveOperationException {
        // 创建对象
        if (mObject == null) {
            // With arguments, the constructor must have been set by with beforehand, or
            // mConstructor is null here; an existing object is never replaced.
            if (args.length==0) {
                //构造函数为无参数
                mConstructor = mClass.getDeclaredConstructor();
                mConstructor.setAccessible(true);
                mObject = mConstructor.newInstance();
            } else {
                mObject = mConstructor.newInstance(args);
            }
        }

        return this;
    }

    /**
     * 获取数据成员的值
     * @param name 成员名
     * @return 成员值
     * @throws Exception 取值异常
     */
    public Object get(String name) throws ReflectiveOperationException {
        // getField finds only public fields, including inherited ones; mObject may be null for
        // static fields.
        Field member = mClass.getField(name);
        member.setAccessible(true);
        return member.get(mObject);
    }

    /**
     * 获取当前类的所有字段
     * @return 所有字段
     * @throws Exception 取值异常
     */
    public Field[] getAllFields() throws ReflectiveOperationException {
        return mClass.getDeclaredFields();
    }

    /**
     * 获取当前类的所有方法
     * @return 所有方法
     * @throws Exception 取值异常
     */

    public Method[] getAllMethods()throws ReflectiveOperationException {
        return mClass.getDeclaredMethods();
    }



    /**
     * 使用call方法获取的方法调用可变个数的实际参数，返回方法的返回值
     *
     * @param args 可变个数的实际参数
     * @return 方法的返回值
     */
    public Object invoke(Object... args) throws ReflectiveOperationException {
        // mObject null works only for static methods; mMethod must have been set by call first.
        return mMethod.invoke(mObject, args);
    }


    /**
     * 为调用类或方法的实际调用指定参数信息。将为非static类或方法查找匹配的构造函数、如果从Reflect实例调用
     * @param types 参数类型
     * @return 当前可调用对象
     */
    public Reflect with(Class<?>... types) throws ReflectiveOperationException {
        // Stores the constructor matching these parameter types for a later create with arguments.
        mConstructor = mClass.getDeclaredConstructor(types);
        mConstructor.setAccessible(true);
        return this;
    }

    /**
     * Entry points that build a Reflect from a class name, a name plus loader, or an existing
     * object.
     */
    public static class Builder {
        /**
         * 根据类名获取类Reflect类的实例
         * @param name 类名
         * @return 类Reflect的实例
         * @throws Exception 异常
         */
        public static Reflect on(String name) throws Exception {
            return new Reflect(name);
        }

        /**
         * 根据类名获取类Reflect类的实例
         * @param name 类名
         * @param loader 类加载器
         * @return 类Reflect的实例
         * @throws Exception 异常
         */
        public static Reflect on(String name, ClassLoader loader) throws ReflectiveOperationException {
            return new Reflect(name, loader);
        }

        /**
         * 根据类Object类的实例获取Reflect类的实例
         * @param object
         * @return
         */
        public static Reflect on(Object object){
            return new Reflect(object);
        }
    }
}
