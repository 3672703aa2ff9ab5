/*
 * Turns a set of "first/second" strings into one JSON text: each valid entry becomes an "$and"
 * pair of a column0 and a column2 condition, and all pairs go into one "$or" array. Malformed
 * entries are logged and dropped, so they never fail the call.
 */
package com.huawei.decision.integration.operator.devicestatus.ca.variety;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.huawei.common.util.Logger;

import java.util.Set;

/**
 * Builds a JSON "$or" query of "$and" conditions from "package/class" entries.
 */
public class JsonFilter implements PackageFilter {


    /**
     * class name
     */
    public static final String TAG = "JsonFilter";

    @Override
    public String packageFilter(Set<String> set) {
        if (set == null || set.isEmpty()) {
            return null;
        }

        JsonArray orJsonArr = new JsonArray();

        for (String temp : set) {
            String[] subContent = temp.split("/");
            // Splitting drops trailing empty parts, so "a/" gives one part and is skipped; "a/b/c"
            // keeps only a and b, and "/b" gives an empty column0.
            if (subContent.length <= 1) {
                Logger.debug(TAG, "error pkg format %s.", temp);
                continue;
            }
            JsonObject child1 = new JsonObject();
            child1.addProperty("column0", subContent[0]);
            JsonObject child2 = new JsonObject();
            child2.addProperty("column2", subContent[1]);

            JsonArray jarr = new JsonArray();
            jarr.add(child1);
            jarr.add(child2);

            JsonObject jobj = new JsonObject();
            jobj.add("$and", jarr);
            if (Logger.isDebugOn()) {
                Logger.debug(TAG, jobj.toString());
            }
            orJsonArr.add(jobj);
        }

        // If every entry was malformed, this still returns an object with an empty "$or" array
        // rather than null.
        JsonObject resJObj = new JsonObject();
        resJObj.add("$or", orJsonArr);
        if (Logger.isDebugOn()) {
            Logger.debug(TAG, resJObj.toString());
        }
        return resJObj.toString();
    }
}
