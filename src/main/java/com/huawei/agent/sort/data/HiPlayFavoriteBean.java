/*
 * Ties one device id and sequence number to a raw JSON object of periods. getSpecificPeriod parses
 * that object on each call into a map from period key to SpecificPeriodBean, then looks up a
 * single key.
 */
package com.huawei.agent.sort.data;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.huawei.common.util.JsonUtils;

import java.util.Map;
import java.util.Optional;

public class HiPlayFavoriteBean {
    private String deviceId;
    private JsonObject periodsJson;
    private int sequence;

    public String getDeviceId() {
        return deviceId;
    }

    public JsonObject getPeriodsJson() {
        return periodsJson;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setPeriodsJson(JsonObject periodsJson) {
        this.periodsJson = periodsJson;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getSequence() {
        return sequence;
    }

    public Optional<SpecificPeriodBean> getSpecificPeriod(String key) {
        // The periods JSON is parsed again on every call, so later changes to periodsJson are seen
        // at once; an empty result from the conversion ends the lookup with an empty Optional.
        Optional<Map<String, SpecificPeriodBean>> optional = JsonUtils.jsonObjectToBean(periodsJson,
                new TypeToken<Map<String, SpecificPeriodBean>>() { }.getType());
        if (!optional.isPresent()) {
            return Optional.empty();
        }
        // Only a key present in the parsed map yields a value; any other key gives an empty
        // result.
        if (optional.get().keySet().contains(key)) {
            return optional.get().entrySet().stream()
                    .filter((e) -> e.getKey().equals(key)).map(Map.Entry::getValue).findFirst();
        }
        return Optional.empty();
    }
}
