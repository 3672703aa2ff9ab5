/*
 * Converts objects to and from Java serialization bytes. deserialize reads one object through an
 * ObjectInputStream made by the SecureObjInStreamFactory component and checks its type.
 * deserializeSafely turns those checked failures into an empty Optional. serialize writes one
 * object with a plain ObjectOutputStream. A null object and null or empty bytes map to each other,
 * so serialize(null) reads back as Optional.empty().
 */
package com.huawei.intelligence.hibrain.decisionflow.util;

import com.huawei.intelligence.hibrain.decisionflow.util.security.SecureObjInStreamFactory;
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
 * 序列化工具类
 */
public class SerializationUtil {
    private static final String TAG = "SerializationUtil";

    private SerializationUtil() {

    }

    /**
     * 反序列化字节流，需要指定类型
     *
     * @param data 字节流
     * @param expectedExactClass 类精确类型
     * @param <T> 类型
     * @return 反序列化对象
     * @throws IOException IOException
     * @throws ClassNotFoundException ClassNotFoundException
     */
    @SuppressWarnings("unchecked")
    public static <T> Optional<T> deserialize(byte[] data, @NonNull Class<T> expectedExactClass)
        throws IOException, ClassNotFoundException {
        // Both null and a zero-length array, which is what serialize returns for null, mean no
        // value rather than a stream error.
        if (data == null || data.length == 0) {
            return Optional.empty();
        }
        try (ByteArrayInputStream byteInputStream = new ByteArrayInputStream(data);
             ObjectInputStream in = ComponentAware.getComponent(SecureObjInStreamFactory.class)
                 .create(byteInputStream)) {
            Object entry = in.readObject();
            if (entry == null) {
                return Optional.empty();
            }
            // isInstance also accepts subclasses and implementations of the requested type. Any
            // other type is reported as InvalidClassException, which is an IOException.
            if (!expectedExactClass.isInstance(entry)) {
                throw new InvalidClassException(String.format(Locale.ENGLISH,
                    "Reading object which class is %s but expected exact class is %s",
                    entry.getClass(), expectedExactClass));
            }
            return Optional.of((T)entry);
        }
    }

    /**
     * 安全式反序列化
     *
     * @param data 字节流
     * @param expectedExactClass 类精确类型
     * @param <T> 类型
     * @return 反序列化对象
     */
    public static <T> Optional<T> deserializeSafely(byte[] data, Class<T> expectedExactClass) {
        // Only IOException and ClassNotFoundException are caught, and a type mismatch is among
        // them because InvalidClassException extends IOException. Runtime exceptions still
        // propagate, including the NullPointerException that Lombok's check in deserialize raises
        // for a null class.
        try {
            return deserialize(data, expectedExactClass);
        } catch (IOException | ClassNotFoundException e) {
            Logger.verbose(TAG, SensitiveInfoProcessor.formatMessage("deserialize failed!", e));
            return Optional.empty();
        }
    }

    /**
     * 序列化对象
     *
     * @param object 对象
     * @return 字节流
     * @throws IOException IOException
     * @throws NotSerializableException NotSerializableException
     */
    public static byte[] serialize(Object object) throws IOException, NotSerializableException {
        if (object == null) {
            return new byte[0];
        }
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(byteOutputStream)) {
            // An object graph with a non-serializable member fails here with
            // NotSerializableException, a subclass of IOException.
            out.writeObject(object);
        }
        // read the bytes only after the object stream is closed and flushed
        return byteOutputStream.toByteArray();
    }
}
