/*
 * Matches devices by trust group membership and visibility. The filter rule, a JSON array of
 * objects, becomes a list of TrustGroupInfo holding groupType and visibility. getDeviceTrustGroups
 * parses the device's trustGroupInfo label, a JSON array string, into TrustGroupInfo entries.
 * TrustGroupInfoCal is given to the base class to compare the two lists. The rule side requires
 * both keys in every object, while the device side accepts objects carrying either key.
 */
package com.huawei.hosp.sift.dp;

import com.huawei.common.util.Logger;
import com.huawei.hosp.data.TrustGroupInfo;
import com.huawei.hosp.sift.AbilityIndex;
import com.huawei.hosp.sift.base.DevProfileSiftRule;
import com.huawei.hosp.sift.cal.TrustGroupInfoCal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 匹配规则  组信息trustGroupInfo
 *
 */
public class TrustGroupInfoSiftRule extends
        DevProfileSiftRule<JSONArray, String, List<TrustGroupInfo>, List<TrustGroupInfo>> {
    /**
     * tag
     */
    private static final String TAG = "TrustGroupInfoSiftRule";
    /**
     * visibility
     */
    private static final String VISIBILITY_KEY = "visibility";
    /**
     * groupType
     */
    private static final String GROUP_TYPE_KEY = "groupType";
    /**
     * trustGroupInfo
     *
     * @param characteristicName characteristicName
     * @param filterRule trustGroupInfo
     * @throws JSONException JSONException
     */
    public TrustGroupInfoSiftRule(String characteristicName, Object filterRule) throws JSONException {
        super(characteristicName, filterRule, JSONArray.class, new TrustGroupInfoCal());
    }

    /**
     * Each object in the device array is read into a fresh TrustGroupInfo, and an object with
     * neither groupType nor visibility is skipped. On a JSONException the error is logged and the
     * entries gathered before it are returned, so the result is never null.
     */
    private List<TrustGroupInfo> getDeviceTrustGroups(String trustGroupInfoStr) {
        Logger.debug(TAG, "trustGroupInfo start %s", trustGroupInfoStr);
        List<TrustGroupInfo> trustGroupInfos = new ArrayList<>(10);
        try {
            JSONArray jsonArray = new JSONArray(trustGroupInfoStr);
            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                TrustGroupInfo info = new TrustGroupInfo();
                JSONObject json = jsonArray.getJSONObject(i);
                if (json.has(GROUP_TYPE_KEY)) {
                    info.setGroupType(json.getInt(GROUP_TYPE_KEY));
                    trustGroupInfos.add(info);
                }
                if (json.has(VISIBILITY_KEY)) {
                    info.setVisibility(json.getInt(VISIBILITY_KEY));
                    trustGroupInfos.add(info);
                }
            }
        } catch (JSONException e) {
            Logger.error(TAG, "trustGroupInfo json parse failed!");
        }
        Logger.debug(TAG, "trustGroupInfos %s", trustGroupInfos);
        return trustGroupInfos;
    }

    @Override
    public AbilityIndex<String> getDataIndex(String characteristicName) {
        // The characteristic name is ignored, so every instance reads the trustGroupInfo label.
        return AbilityIndex.generalDevLabel("trustGroupInfo", String.class, "");
    }

    @Override
    protected List<TrustGroupInfo> transitionDevInfo(String dataIndex) {
        return getDeviceTrustGroups(dataIndex);
    }

    @Override
    public List<TrustGroupInfo> transitionFilterRule(JSONArray jsonArray) throws JSONException {
        // A null array yields an empty, immutable list.
        if (jsonArray == null) {
            Logger.warn(TAG, "jsonArray is null");
            return Collections.emptyList();
        }
        int size = jsonArray.length();
        List<TrustGroupInfo> rule = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            JSONObject json = jsonArray.getJSONObject(i);
            // Both keys are required here. getInt throws a JSONException if either is missing, and
            // that exception reaches the caller, unlike on the device side where parse errors are
            // caught.
            int groupType = json.getInt(GROUP_TYPE_KEY);
            int visibility = json.getInt(VISIBILITY_KEY);
            TrustGroupInfo trustGroupInfo = new TrustGroupInfo();
            trustGroupInfo.setGroupType(groupType);
            trustGroupInfo.setVisibility(visibility);
            rule.add(trustGroupInfo);
        }
        return rule;
    }
}
