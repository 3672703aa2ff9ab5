/*
 * Fixed set of dimension keys, each carrying the text form used in a schema.
 */
package com.huawei.hiai.pdk.dataservice.standard.userprofile.entity;

/**
 * The fixed dimension keys of a user profile's dimension schema.
 */
public enum UserProfileDimensionKey {
    DATA_TYPE_DIMENSION("dataType"),
    LEARNING_KEY_DIMENSION("learningKey"),
    SOURCE_DIMENSION("source"),
    SPATIAL_DIMENSION("spatial"),
    TIME_DIMENSION("time");

    /**
     * The text differs from the constant name: name() gives "TIME_DIMENSION" where this gives
     * "time".
     */
    private final String dimensionKey;

    UserProfileDimensionKey(String dimensionKey) {
        this.dimensionKey = dimensionKey;
    }

    public String getDimensionKey() {
        return dimensionKey;
    }
}
