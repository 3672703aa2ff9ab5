/*
 * Lombok-built holder of domain, sub-domain and intent id, each defaulting to an empty string.
 */
package com.huawei.recengine.data;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class SceneIntentInfo {
    @Builder.Default
    private String domain = "";

    @Builder.Default
    private String subDomain = "";

    @Builder.Default
    private String intentId = "";
}
