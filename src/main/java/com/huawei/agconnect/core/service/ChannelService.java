/*
 * Contract with two parameterless methods, each returning a String.
 */
package com.huawei.agconnect.core.service;

public interface ChannelService {
    String a();

    String b();
}
