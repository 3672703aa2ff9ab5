/*
 * Contract with two methods that return a Task of Token, one taking an isForce flag.
 */
package com.huawei.agconnect.core.service.auth;

import com.huawei.hmf.tasks.Task;

public interface CredentialsProvider {
    Task<Token> a(boolean isForce);

    Task<Token> b();
}
