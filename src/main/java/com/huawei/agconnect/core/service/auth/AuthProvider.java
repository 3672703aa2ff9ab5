/*
 * Contract that supplies Token results through Tasks, exposes one String, and adds or removes
 * OnTokenListener callbacks.
 */
package com.huawei.agconnect.core.service.auth;

import com.huawei.hmf.tasks.Task;

public interface AuthProvider {
    Task<Token> a(boolean isForce);

    Task<Token> b();

    String c();

    void addTokenListener(OnTokenListener listener);

    void removeTokenListener(OnTokenListener listener);
}
