/*
 * Joins every package in the set with "|" in the set's iteration order and wraps the text as the
 * column0 value of a one-field JSON object; for example, {a, b} gives {"column0":"a|b"}.
 */
package com.huawei.decision.integration.operator.devicestatus.ca.variety;

import com.google.gson.JsonObject;

import java.util.Set;

/**
 * Builds a JSON query whose column0 value joins the packages with "|".
 */
public class RegexFilter implements PackageFilter {

    /**
     * class name
     */
    public static final String TAG = "RegexFilter";

    @Override
    public String packageFilter(Set<String> set) {
        if (set == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        boolean bfirst = true;
        for (String s : set) {
            if (!bfirst) {
                result.append("|");
            }
            bfirst = false;
            result.append(s);
        }

        // An empty set, or a set holding only an empty string, leaves the builder empty, so null
        // is returned just as for a null set.
        if (result.toString().isEmpty()) {
            return null;
        }

        JsonObject resJObj = new JsonObject();
        resJObj.addProperty("column0", result.toString());
        return resJObj.toString();
    }
}
