/*
 * Stand-in for the soft bus connection SDK (com.huawei.softnet). The soft bus is not rebuilt; see
 * HwConnection for what the stand-in does.
 */
package com.huawei.softnet.connect;

/**
 * How devices find each other.
 */
public enum Strategy {
    COAP
}
