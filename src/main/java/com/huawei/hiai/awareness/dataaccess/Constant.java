/*
 * String keys for the header and payload fields of intent messages: header namespace and name
 * keys, the "intent" header value, and payload keys for the intent version, identifiers, entity
 * ids and the various intent info blocks. The class holds no state, and its private constructor
 * blocks instances.
 */
package com.huawei.hiai.awareness.dataaccess;

public class Constant {
    public static final String RENEW = "renew";

    public static final String HEADER_KEY_NAMESPACE = "namespace";

    public static final String HEADER_KEY_NAME = "name";

    /**
     * A header value rather than a key, unlike the neighbouring constants.
     */
    public static final String HEADER_VALUE_INTENT = "intent";

    public static final String PAYLOAD_KEY_INTENT_VERSION = "intentVersion";

    public static final String PAYLOAD_KEY_IDENTIFIER = "identifier";

    /**
     * Distinct from the singular identifier key above; the two name different payload fields.
     */
    public static final String PAYLOAD_KEY_IDENTIFIERS = "identifiers";

    public static final String PAYLOAD_KEY_INTENT_ACTION_INFO = "intentActionInfo";
    public static final String PAYLOAD_KEY_INTENT_ENTITY_INFO = "intentEntityInfo";
    public static final String PAYLOAD_KEY_INTENT_TARGET_INFO = "intentTargetInfo";
    public static final String PAYLOAD_KEY_INTENT_SERVICE_INFO = "intentServiceInfo";
    public static final String PAYLOAD_KEY_CUSTOM_FORM_INFO = "customFormInfo";
    public static final String PAYLOAD_KEY_ENTITY_IDS = "entityIds";

    private Constant() {
    }
}
