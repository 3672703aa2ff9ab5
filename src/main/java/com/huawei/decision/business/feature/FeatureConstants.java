/*
 * Bit masks for flags that FeatureRecStatus.setStatus ORs into settings.
 */
package com.huawei.decision.business.feature;

public class FeatureConstants {

    /**
     * bit mask of lmt fast rollback
     */
    public static final int LMTFASTROLLBACK = 1;

    private FeatureConstants() {

    }
}
