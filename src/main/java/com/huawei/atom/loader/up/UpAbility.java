package com.huawei.atom.loader.up;

/**
 * to query different json data from car and phone
 *
 */
public interface UpAbility {
    /**
     * to query different json data from car and phone
     *
     * @param type load tag, used when query up
     * @return json format string of up content associate with type
     */
    String getUpJson(String type);
}
