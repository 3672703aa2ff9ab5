/*
 * Lombok-backed bean for a voice tips rule: a data version, and content made of a switch state,
 * supported brand/manufacturer pairs and allowed package/activity pairs. It only carries data;
 * nothing here validates it.
 */
package com.huawei.agent.data;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Voice tips rule: its data version and content (switch, supported products, allowed activities).
 */
@Getter
@Setter
public class VoiceTipsRule {
    private int dataVersion;

    private Content content;

    /**
     * Rule content.
     */
    @Getter
    @Setter
    public static class Content {
        /**
         * Boxed, so it may be null; readers must check before unboxing.
         */
        private Integer switchState;

        private List<Product> productList;

        private List<ActivityInfo> appList;
    }

    /**
     * A supported product.
     */
    @Getter
    @Setter
    public static class Product {
        private String brand;

        private String manufacturer;
    }

    /**
     * An allowed activity.
     */
    @Getter
    @Setter
    public static class ActivityInfo {
        private String packageName;

        private String activityName;
    }
}
