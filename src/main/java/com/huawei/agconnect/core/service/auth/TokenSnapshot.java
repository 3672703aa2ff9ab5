/*
 * Contract exposing a String and a State from the nested four-value enum.
 */
package com.huawei.agconnect.core.service.auth;

public interface TokenSnapshot {
    enum State {
        SIGNED_IN,
        TOKEN_UPDATED,
        TOKEN_INVALID,
        SIGNED_OUT
    }

    State a();

    String b();
}
