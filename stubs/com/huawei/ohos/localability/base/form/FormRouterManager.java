/*
 * Stand-in for the platform's form router rules. None are installed here: no router target is
 * started directly.
 */
package com.huawei.ohos.localability.base.form;

import android.content.Intent;

/**
 * Decides whether a router event of a form may start its target without going through the ability
 * manager. No router rules are installed here, so no target is started that way.
 */
public class FormRouterManager {
    private FormRouterManager() {
    }

    public static FormRouterManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Whether the target of the intent may be started directly.
     *
     * @param intent router target
     * @return false
     */
    public boolean canStartDirectly(Intent intent) {
        return false;
    }

    private static final class InstanceHolder {
        private static final FormRouterManager INSTANCE = new FormRouterManager();
    }
}
