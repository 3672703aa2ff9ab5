/*
 * Callback contract whose single method receives a TokenSnapshot.
 */
package com.huawei.agconnect.core.service.auth;

public interface OnTokenListener {
    void a(TokenSnapshot tokenSnapshot);
}
