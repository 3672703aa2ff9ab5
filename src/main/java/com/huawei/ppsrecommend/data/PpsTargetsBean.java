/*
 * Carries targeting strings that Gson fills from the annotated JSON keys, and writes them back out
 * as an org.json JSONObject under the same keys. The class has no setters or constructor, so the
 * four fields come from deserialization.
 */
package com.huawei.ppsrecommend.data;

import com.google.gson.annotations.SerializedName;
import com.huawei.common.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PpsTargetsBean {
    // json key
    @SerializedName("dmp_gender")
    private String gender;

    // json key
    @SerializedName("dmp_forecast_age")
    private String forecastAge;

    // json key
    @SerializedName("dmp_price_dev")
    private String priceDev;

    @SerializedName("NT")
    private String nt;

    public String getForecastAge() {
        return forecastAge;
    }

    public String getGender() {
        return gender;
    }

    public String getPriceDev() {
        return priceDev;
    }

    public String getNt() {
        return nt;
    }

    /**
     * JsonObject 格式化输出
     *
     * @return JSONObject
     */
    public JSONObject toJsonObject() {
        // On Android's org.json, putting a null value removes the key, so unset fields are absent
        // from the result rather than present as null.
        JSONObject object = new JSONObject();
        try {
            object.put("dmp_gender", gender);
            object.put("dmp_forecast_age", forecastAge);
            object.put("dmp_price_dev", priceDev);
            object.put("NT", nt);
            return object;
        } catch (JSONException ex) {
            // On a JSONException the error is logged and a new empty object is returned instead of
            // the partly filled one.
            Logger.error("PpsTargetsBean", "toJsonObject exception:%s", ex.getMessage());
        }
        return new JSONObject();
    }
}
