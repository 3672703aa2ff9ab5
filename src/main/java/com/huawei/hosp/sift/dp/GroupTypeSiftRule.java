/*
 * Matches devices by the types of trust groups they belong to. getGroupTypes parses the device's
 * trustGroupInfo label, a JSON array string, into a list of groupType values held as strings. The
 * String filter rule is passed through unchanged, and ContainAbilityCal is given to the base class
 * to test one against the other.
 */
package com.huawei.hosp.sift.dp;

import com.huawei.common.util.Logger;
import com.huawei.hosp.sift.AbilityIndex;
import com.huawei.hosp.sift.base.DevProfileSiftRule;
import com.huawei.hosp.sift.cal.ContainAbilityCal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 匹配规则  组类型
 *
 */
public class GroupTypeSiftRule extends DevProfileSiftRule<String, String, String, List<String>> {
    /**
     * tag
     */
    private static final String TAG = "GroupTypeSiftRule";
    /**
     * groupTypeName
     *
     * @param characteristicName characteristic name
     * @param filterRule         filter rule
     * @throws JSONException non-json exception
     */
    public GroupTypeSiftRule(String characteristicName, Object filterRule) throws JSONException {
        super(characteristicName, filterRule, String.class, new ContainAbilityCal());
    }

    /**
     * Parses a JSON array of objects and collects each groupType as text, skipping objects that
     * have none. For example, [{"groupType":256},{"visibility":1}] gives ["256"]. On a
     * JSONException the error is logged and the types gathered before the failure are returned, so
     * the result is never null.
     */
    private List<String> getGroupTypes(String trustGroupInfoStr) {
        Logger.debug(TAG, "trustGroupInfo start %s", trustGroupInfoStr);
        List<String> groupTypes = new ArrayList<>(10);
        try {
            JSONArray jsonArray = new JSONArray(trustGroupInfoStr);
            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                if (json.has("groupType")) {
                    groupTypes.add(String.valueOf(json.getInt("groupType")));
                }
            }
        } catch (JSONException e) {
            Logger.error(TAG, "trustGroupInfo json parse failed!");
        }
        Logger.debug(TAG, "groupTypes %s", groupTypes);
        return groupTypes;
    }

    @Override
    public AbilityIndex<String> getDataIndex(String characteristicName) {
        return AbilityIndex.generalDevLabel("trustGroupInfo", String.class, "");
    }

    @Override
    protected List<String> transitionDevInfo(String dataIndex) {
        return getGroupTypes(dataIndex);
    }

    @Override
    public String transitionFilterRule(String rule) {
        return rule;
    }

}
