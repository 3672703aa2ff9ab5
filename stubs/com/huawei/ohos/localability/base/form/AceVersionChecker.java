/*
 * Stand-in for the platform's check of the ACE engine's version. There is no ACE engine here: no
 * class supports calls from other threads.
 */
package com.huawei.ohos.localability.base.form;

/**
 * Tells what the loaded ACE view class supports. No ACE engine here declares that its methods may
 * be called from other threads, so every call goes to the form task thread.
 */
public class AceVersionChecker {
    private AceVersionChecker() {
    }

    public static AceVersionChecker forClass(Class<?> aceClass) {
        return new AceVersionChecker();
    }

    /**
     * Whether the class may be called from threads other than the form task thread.
     *
     * @return false
     */
    public boolean supportsSubThreadCalls() {
        return false;
    }
}
