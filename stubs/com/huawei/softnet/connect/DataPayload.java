/*
 * Stand-in for the soft bus connection SDK (com.huawei.softnet). The soft bus is not rebuilt; see
 * HwConnection for what the stand-in does.
 */
package com.huawei.softnet.connect;

/**
 * A stream of data sent over a connection.
 */
public class DataPayload {
    private final byte[] bytes;

    public DataPayload(byte[] bytes) {
        this.bytes = bytes == null ? new byte[0] : bytes.clone();
    }

    public byte[] getBytes() {
        return bytes.clone();
    }
}
