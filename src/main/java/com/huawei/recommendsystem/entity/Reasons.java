package com.huawei.recommendsystem.entity;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Recommendation reasons, holding recall and rank information
 */
@Getter
@Setter
public class Reasons {
    /**
     * Recall Information List
     */
    private List<Recall> recalls = new ArrayList<>();

    /**
     * Rank Information List
     */
    private List<Rank> ranks = new ArrayList<>();

    /**
     * Recall Policy
     */
    @Getter
    @Setter
    public static class Recall {
        /**
         * Name
         */
        private String name;

        /**
         * Recall parameter
         */
        private RecallParam param;

        /**
         * Recall parameter
         */
        @Getter
        @Setter
        public static class RecallParam {
            /**
             * Value
             */
            private String value;
        }
    }

    /**
     * Rank Strategy
     */
    @Getter
    @Setter
    public static class Rank {
        /**
         * Name
         */
        private String name;

        /**
         * Rank body
         */
        private JsonObject body;
    }
}
