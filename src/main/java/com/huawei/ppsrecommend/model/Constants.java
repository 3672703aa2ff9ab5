package com.huawei.ppsrecommend.model;

/**
 * Constants
 *
 */
public class Constants {
    /**
     * PREPROCESS
     */
    public static final String PREPROCESS = "preprocess";

    /**
     * FUSION_DATA
     */
    public static final String FUSION_DATA = "fusionData";

    /**
     * DS_INTENTS
     */
    public static final String DS_INTENTS = "dsIntents";

    /**
     * TYPE
     */
    public static final String TYPE = "type";

    /**
     * DIMS
     */
    public static final String DIMS = "dims";

    /**
     * POSITION
     */
    public static final String POSITION = "position";

    /**
     * TOP_K
     */
    public static final String TOP_K = "topK";

    /**
     * LOOKUP
     */
    public static final String LOOKUP = "lookup";

    /**
     * ID
     */
    public static final String ID = "id";

    /**
     * AD
     */
    public static final String AD = "ad";

    /**
     * INTERACTION_TYPE
     */
    public static final String INTERACTION_TYPE = "interactionType";

    /**
     * AD_TYPE
     */
    public static final String AD_TYPE = "adType";

    /**
     * GENERALIZED_CATEGORY
     */
    public static final String GENERALIZED_CATEGORY = "generalizedCategory";

    /**
     * CONTENT_ID2GROUP
     */
    public static final String CONTENT_ID2GROUP = "content_id2group";

    /**
     * NETWORK
     */
    public static final String NETWORK = "network";

    /**
     * BIAS
     */
    public static final String BIAS = "bias";

    /**
     * WEIGHTS
     */
    public static final String WEIGHTS = "weights";

    /**
     * SEPARATOR
     */
    public static final String SEPARATOR = ",";

    /**
     * VERSION
     */
    public static final String VERSION = "version";
}
