/*
 * Wraps Java native serialization. serialize writes an object to a byte array. deserialize reads
 * one object back through an input stream made by a SecureObjInStreamFactory component and checks
 * its type, and deserializeQuietly turns any IOException or ClassNotFoundException from that path
 * into an empty Optional. A null object serializes to an empty array, which deserialize maps back
 * to empty.
 */
package com.huawei.common.util;

import com.huawei.common.util.security.SecureObjInStreamFactory;
import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.intelligence.utils.log.Logger;
import com.huawei.intelligence.utils.security.SensitiveInfoProcessor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;
import java.util.Optional;

import lombok.NonNull;

/**
 * 序列化、反序列化工具类，使用这个工具类
 * 进行序列化或反序列化，可以保持内部实现的统一
 * 同时通过检查避免反序列化漏洞
 *
 */
public class SerializationUtil {

    private static final String TAG = "SerializationUtil";

    private SerializationUtil() {
    }

    /**
     * 反序列化方法
     * 当提供的字节数组无法将要读取的对象反序列化时，会抛异常，此时可根据实际需求
     * 是否抛出此异常，对应的方法见{@link #deserializeQuietly}。
     *
     * @param bytes 提供的要用于反序列化的字节数组
     * @param expectedExactClass 期望的类，不为空
     * @param <T> 期望类的范型
     * @return 如果能够反序列化并且反序列化后的对象的类和期望类一致，则返回通过
     *      Java原生序列化生成的对象，否则返回Optional.empty()。
     * @throws IOException 如果序列化时无法生成需要读取的对象，并且父类为IOException，会抛出此异常
     * @throws ClassNotFoundException 如果序列化时无法生成需要读取的对象，并且父类为ClassNotFoundException，会抛出此异常
     */
    public static <T> Optional<T> deserialize(
            byte[] bytes, @NonNull Class<T> expectedExactClass) throws IOException, ClassNotFoundException {
        if (bytes == null || bytes.length == 0) {
            Logger.debug(TAG, "input should not be empty in deserializeByJava");
            return Optional.empty();
        }
        // Try-with-resources closes both streams whether reading succeeds or throws.
        try (ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
             ObjectInputStream objectInputStream = ComponentAware.getComponent(SecureObjInStreamFactory.class).create(byteArrayInputStream)) {
            Object obj = objectInputStream.readObject();
            // A stream holding a serialized null gives an empty result rather than an exception.
            if (obj == null) {
                return Optional.empty();
            }
            // isInstance accepts the class itself and any subclass or implementation. Any other
            // type throws InvalidClassException, which is an IOException and so becomes empty in
            // deserializeQuietly.
            if (!expectedExactClass.isInstance(obj)) {
                throw new InvalidClassException(
                        String.format(Locale.ENGLISH, "Reading object which class is %s but expected exact class is %s",
                                obj.getClass(), expectedExactClass));
            }
            return Optional.of(expectedExactClass.cast(obj));
        }
    }

    /**
     * 安全反序列化方法，反序列化失败时返回Optional.empty()而不抛出异常
     *
     * @param bytes 提供的要用于反序列化的字节数组
     * @param expectedExactClass 期望的类，不为空
     * @param <T> 期望类的范型
     * @return 如果能够反序列化并且反序列化后的对象的类和期望类一致，则返回通过
     *      Java原生序列化生成的对象，否则返回Optional.empty()。
     */
    public static <T> Optional<T> deserializeQuietly(byte[] bytes, Class<T> expectedExactClass) {
        try {
            // Failures are logged at verbose level through SensitiveInfoProcessor instead of being
            // thrown.
            return deserialize(bytes, expectedExactClass);
        } catch (IOException | ClassNotFoundException e) {
            Logger.verbose(TAG, SensitiveInfoProcessor.formatMessage("deserialize failed", e));
            return Optional.empty();
        }
    }

    /**
     * 序列化安全序列化方法，通过输出流写入到字节数组中
     *
     * @param object 要被序列化的对象
     * @return 原生序列化后生成的字节数组。如果传入的object为null，则返回一个空的字节数组以避免NPE
     * @throws IOException 序列化可能会抛出IOException，直接向上抛出
     */
    public static byte[] serialize(Object object) throws IOException, NotSerializableException {
        if (object == null) {
            Logger.debug(TAG, "serialize object should not be null in serializeByJava");
            return new byte[0];
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Closing the ObjectOutputStream flushes its buffered data into outputStream, so
        // toByteArray must come after the block; reading any earlier could return incomplete
        // bytes.
        try (ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream)) {
            objectOutputStream.writeObject(object);
        }
        return outputStream.toByteArray();
    }
}
