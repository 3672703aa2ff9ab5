/*
 * Object input stream variant whose class-name checks accept every class and reject none, so class
 * names place no limit on what it deserializes; instances come from DsSecureObjInStreamFactory.
 */
package com.huawei.atom.decisionflow.util;

import com.huawei.intelligence.hibrain.decisionflow.util.security.SecureObjInStream;

import java.io.IOException;
import java.io.InputStream;

import lombok.NonNull;

/**
 * 重写判断类名的方法，允许所有类反序列化对象
 *
 */
public class DsSecureObjInStream extends SecureObjInStream {
    DsSecureObjInStream(InputStream inputStream) throws IOException {
        super(inputStream);
    }

    @Override
    protected boolean isAllowedClassName(@NonNull String className) {
        return true;
    }

    @Override
    protected boolean isDeniedClassName(@NonNull String className) {
        return false;
    }
}
