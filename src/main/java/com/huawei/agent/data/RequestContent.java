/*
 * Holds the topK of a recommendation request and validates it, throwing instead of returning a
 * flag.
 */
package com.huawei.agent.data;

import lombok.Getter;
import lombok.Setter;

/**
 * Content of a FA recommendation request: how many abilities the caller wants back.
 */
@Getter
@Setter
public class RequestContent {
    /**
     * Boxed, so an unset value is null and fails verification instead of reading as 0.
     */
    private Integer topK;

    /**
     * Checks the fields of a request.
     *
     * @param content request content
     * @throws IllegalArgumentException when a field is missing or out of range
     */
    public static void verifyRequestContent(RequestContent content) {
        if (content == null) {
            throw new IllegalArgumentException("request content is null");
        }
        // The null test comes first so unboxing in topK <= 0 cannot throw; 1 is the smallest value
        // accepted.
        if (content.topK == null || content.topK <= 0) {
            throw new IllegalArgumentException("topK should be a positive number");
        }
    }
}
