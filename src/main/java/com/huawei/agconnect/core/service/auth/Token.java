/*
 * Contract exposing one String value and three long values.
 */
package com.huawei.agconnect.core.service.auth;

public interface Token {
    String a();

    long b();

    long c();

    long d();
}
