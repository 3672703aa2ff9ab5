/*
 * Stores an intent's domain, intent id, name, slots and sub-domain id as plain strings.
 */
package com.huawei.servicesrecommend.common;

public class RecIntent {
    private String domainId;
    private String intentId;
    private String intentName;
    private String slots;
    private String subDomainId;
}
