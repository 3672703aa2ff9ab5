/*
 * Single-method contract that takes a useCache flag and returns a Task yielding a String.
 */
package com.huawei.agconnect.core.service;

import com.huawei.hmf.tasks.Task;

public interface EndpointService {
    Task<String> a(boolean useCache);
}
