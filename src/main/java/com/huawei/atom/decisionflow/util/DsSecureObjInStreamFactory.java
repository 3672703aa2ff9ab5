/*
 * Supplies DsSecureObjInStream instances wherever a SecureObjInStreamFactory is asked for a
 * stream; sharing that class's package lets it call its package-private constructor.
 */
package com.huawei.atom.decisionflow.util;

import com.huawei.intelligence.hibrain.decisionflow.util.security.SecureObjInStream;
import com.huawei.intelligence.hibrain.decisionflow.util.security.SecureObjInStreamFactory;

import java.io.IOException;
import java.io.InputStream;

import lombok.NonNull;

/**
 * 创建允许所有类反序列化的对象输入流
 *
 */
public class DsSecureObjInStreamFactory implements SecureObjInStreamFactory {
    @Override
    public SecureObjInStream create(@NonNull InputStream inputStream) throws IOException {
        return new DsSecureObjInStream(inputStream);
    }
}
