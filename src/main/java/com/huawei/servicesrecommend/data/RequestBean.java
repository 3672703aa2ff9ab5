/*
 * Carries request data that Gson fills from the JSON keys voiceText, abParams, keyWord and
 * voiceIntents named by @SerializedName, with plain getters and setters. Nothing is validated, so
 * a key missing from the JSON leaves its field null and callers must check before use.
 */
package com.huawei.servicesrecommend.data;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.huawei.servicesrecommend.common.VoiceIntent;

import java.util.List;

/**
 * 请求数据实体类
 *
 */
public class RequestBean {
    @SerializedName("voiceText")
    private String voiceText;

    /**
     * Entries stay raw JsonObject values, so their inner structure is not checked while parsing.
     */
    @SerializedName("abParams")
    private List<JsonObject> abParams;

    @SerializedName("keyWord")
    private String keyWord;

    @SerializedName("voiceIntents")
    private List<VoiceIntent> voiceIntents;

    public String getVoiceText() {
        return voiceText;
    }

    public List<JsonObject> getAbParams() {
        return abParams;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public List<VoiceIntent> getVoiceIntents() {
        return voiceIntents;
    }

    public void setVoiceText(String voiceText) {
        this.voiceText = voiceText;
    }

    public void setAbParams(List<JsonObject> abParams) {
        this.abParams = abParams;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public void setVoiceIntents(List<VoiceIntent> voiceIntents) {
        this.voiceIntents = voiceIntents;
    }
}
