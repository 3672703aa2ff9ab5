/*
 * Holds shared string keys that the data classes use as ContentValues column names and
 * key-value-store lookup keys, plus a few numeric and text defaults.
 */
package com.huawei.recengine.common;

public class Constants {
    public static final String DOMAIN = "domain";

    public static final int DEFAULT_CAPACITY = 16;

    public static final String DOMAIN_ID = "domainId";

    /**
     * Like SCENE_RECALL_CONFIG, this is a key-value-store key whose stored value is read back as
     * the locally held config version.
     */
    public static final String DOMAIN_ID_TO_NAME_CONFIG = "domainIdToNameConfig";

    public static final String DOMAIN_NAME = "domainName";

    public static final String ERROR_VALUE = "ERROR";

    public static final String INTENT = "intent";

    public static final String INTENTS = "intents";

    public static final int INVALID_VALUE = -1;

    public static final String LABEL_NAME = "labelName";

    public static final String LABEL_VALUE = "labelValue";

    public static final String KEY_TO_INTENT = "keyToIntent";

    public static final String PROFILE_TYPE = "profileType";

    public static final String SUB_DOMAIN = "subDomain";

    /**
     * Joins a scene mapping's intent list into one stored string, e.g. [a, b] becomes a,b.
     */
    public static final String SEPARATOR = ",";

    public static final String TYPE = "type";

    public static final String SCENE_ID = "scene_id";

    public static final String SCENE_RECALL_CONFIG = "sceneRecallConfig";

    public static final String ZERO = "0";
}
