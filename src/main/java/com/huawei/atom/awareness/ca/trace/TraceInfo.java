/*
 * Groups per-scene registration results under one trace id and offers package-private views of
 * that list. These views are: scenes still at NOT_REGISTERED; scenes whose code differs from
 * DEFAULT_RES_CODE, with any "#" POI suffix stripped from their ids; and the set of scene ids.
 * setResultCode stamps one TraceReportCode onto every scene. toJsonObject writes the trace id and
 * an array built from each TraceSceneInfo's private toJsonObject. The list views return empty
 * collections for a null or empty list, but setResultCode and toJsonObject iterate sceneList
 * directly and need it non-null.
 */
package com.huawei.atom.awareness.ca.trace;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.huawei.atom.utils.PoiTriggerInfoUtil;
import com.huawei.common.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.Data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TraceInfo 记录所有 traceId 及其下属的 sceneInfo 列表。
 */
@Data
@Builder
public class TraceInfo {
    private static final String TRACE_ID_KEY = "traceId";

    private static final String SCENE_LIST_KEY = "sceneList";

    private static final String SCENE_ID_KEY = "sceneId";

    private static final String RESULT_CODE_KEY = "resultCode";

    private static final String SCENE_REGISTER_RLE_VERSION_KEY = "sceneRuleVersion";

    private static final String ERROR_LEVEL_KEY = "errorLevel";

    @SerializedName(TRACE_ID_KEY)
    private String traceId;

    /**
     * The views below return new collections, but those collections hold the same TraceSceneInfo
     * objects, so changing an element also changes this list.
     */
    @SerializedName(SCENE_LIST_KEY)
    private List<TraceSceneInfo> sceneList;

    /**
     * TraceInfo constructor.
     *
     * @param traceId traceId
     * @param sceneList sceneList
     */
    TraceInfo(String traceId, List<TraceSceneInfo> sceneList) {
        this.traceId = traceId;
        this.sceneList = sceneList;
    }

    /**
     * TraceInfo builder.
     *
     * @return TraceInfoBuilder
     */
    public static TraceInfoBuilder builder() {
        return new TraceInfoBuilder();
    }

    /**
     * Selects by exact code match. For example, codes [NOT_REGISTERED, DEFAULT_RES_CODE,
     * NOT_REGISTERED] return the first and third scenes.
     */
    List<TraceSceneInfo> getNotRegisterList() {
        if (null == this.sceneList || this.sceneList.isEmpty()) {
            return new ArrayList<>(0);
        }
        return this.sceneList
                .stream()
                .filter(info -> TraceReportCode.NOT_REGISTERED.getCode() == info.getResultCode())
                .collect(Collectors.toList());
    }

    /**
     * Drops scenes whose code equals DEFAULT_RES_CODE and passes the rest through checkPoiSceneId.
     * For codes [NOT_REGISTERED, DEFAULT_RES_CODE, 0] the first and third survive, each with any
     * "#" suffix removed.
     */
    List<TraceSceneInfo> getReportSceneInfoList() {
        if (null == this.sceneList || this.sceneList.isEmpty()) {
            return new ArrayList<>(0);
        }
        return this.sceneList
                .stream()
                .filter(info -> TraceReportCode.DEFAULT_RES_CODE.getCode() != info.getResultCode())
                .map(TraceInfo::checkPoiSceneId)
                .collect(Collectors.toList());
    }

    /**
     * 若 sceneId 含有 POI 类型后缀（含 "#"），返回去除该后缀的副本，否则原样返回。
     *
     * @param info TraceSceneInfo
     * @return TraceSceneInfo
     */
    private static TraceSceneInfo checkPoiSceneId(TraceSceneInfo info) {
        // A copy is built rather than editing info in place, so sceneList keeps the suffixed id
        // that getSceneIds still returns.
        if (!TextUtils.isEmpty(info.sceneId) && info.sceneId.contains("#")) {
            return TraceSceneInfo.builder()
                    .sceneId(PoiTriggerInfoUtil.removePoiTypeForTraceSceneId(info.sceneId))
                    .version(info.version)
                    .resultCode(info.resultCode)
                    .errorLevel(info.errorLevel)
                    .build();
        }
        return info;
    }

    /**
     * Collecting into a set merges scenes that share an id. The ids are returned as stored,
     * including any "#" POI suffix.
     */
    Set<String> getSceneIds() {
        if (null == this.sceneList || this.sceneList.isEmpty()) {
            return new HashSet<>(0);
        }
        return this.sceneList
                .stream()
                .map(TraceInfo.TraceSceneInfo::getSceneId)
                .collect(Collectors.toSet());
    }

    /**
     * 给内部的 SceneInfo 列表批量设置错误码。
     *
     * @param errorCode 错误码
     */
    public void setResultCode(TraceReportCode errorCode) {
        // Overwrites every scene's code and level, whatever they held before; a null sceneList
        // throws here.
        for (TraceSceneInfo info : this.sceneList) {
            info.setResultCode(errorCode.getCode());
            info.setErrorLevel(errorCode.getErrorLevel());
        }
    }

    /**
     * 将traceInfo 重组成JSONObject。
     *
     * @return JSONObject
     */
    public JSONObject toJsonObject() {
        JSONObject traceInfoObject = new JSONObject();
        try {
            traceInfoObject.put(TRACE_ID_KEY, this.traceId);
            JSONArray sceneListArray = new JSONArray();
            // Entries are added in list order; a null sceneList throws NullPointerException, which
            // the JSONException handler does not catch.
            this.sceneList.forEach(sceneInfo -> sceneListArray.put(sceneInfo.toJsonObject()));
            traceInfoObject.put(SCENE_LIST_KEY, sceneListArray);
            return traceInfoObject;
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * 构建TraceSceneInfo。
     */
    @Builder
    @Data
    public static class TraceSceneInfo {
        /**
         * A primitive resultCode defaults to 0 when the builder never sets it.
         */
        @SerializedName(SCENE_ID_KEY)
        private String sceneId;
        @SerializedName(RESULT_CODE_KEY)
        private int resultCode;
        @SerializedName(SCENE_REGISTER_RLE_VERSION_KEY)
        private String version;
        @SerializedName(ERROR_LEVEL_KEY)
        private String errorLevel;

        /**
         * TraceSceneInfo constructor.
         *
         * @param sceneId sceneId
         * @param resultCode resultCode
         * @param version version
         * @param errorLevel errorLevel
         */
        TraceSceneInfo(String sceneId, int resultCode, String version, String errorLevel) {
            this.sceneId = sceneId;
            this.resultCode = resultCode;
            this.version = version;
            this.errorLevel = errorLevel;
        }

        /**
         * TraceSceneInfo builder.
         *
         * @return TraceSceneInfoBuilder
         */
        public static TraceSceneInfoBuilder builder() {
            return new TraceSceneInfoBuilder();
        }

        /**
         * Null string fields are left out of the object, because org.json removes a key when its
         * value is null.
         */
        private JSONObject toJsonObject() {
            JSONObject sceneInfoObject = new JSONObject();
            try {
                sceneInfoObject.put(SCENE_ID_KEY, this.sceneId);
                sceneInfoObject.put(RESULT_CODE_KEY, this.resultCode);
                sceneInfoObject.put(SCENE_REGISTER_RLE_VERSION_KEY, this.version);
                sceneInfoObject.put(ERROR_LEVEL_KEY, this.errorLevel);
                return sceneInfoObject;
            } catch (JSONException e) {
                return new JSONObject();
            }
        }

        /**
         * TraceSceneInfoBuilder.
         */
        public static class TraceSceneInfoBuilder {
            /**
             * Unset builder fields stay null, and resultCode stays 0.
             */
            private String sceneId;

            private int resultCode;

            private String version;

            private String errorLevel;

            TraceSceneInfoBuilder() {
            }

            /**
             * 构建 TraceSceneInfo。
             *
             * @return TraceSceneInfo
             */
            public TraceSceneInfo build() {
                // Arguments are passed in the constructor's order: sceneId, resultCode, version,
                // errorLevel.
                return new TraceSceneInfo(this.sceneId, this.resultCode, this.version, this.errorLevel);
            }

            public TraceSceneInfoBuilder sceneId(String sceneId) {
                this.sceneId = sceneId;
                return this;
            }

            public TraceSceneInfoBuilder resultCode(int resultCode) {
                this.resultCode = resultCode;
                return this;
            }

            public TraceSceneInfoBuilder version(String version) {
                this.version = version;
                return this;
            }

            public TraceSceneInfoBuilder errorLevel(String errorLevel) {
                this.errorLevel = errorLevel;
                return this;
            }

            @Override
            public String toString() {
                return "TraceInfo.TraceSceneInfo.TraceSceneInfoBuilder(sceneId=" + this.sceneId + ", resultCode="
                        + this.resultCode + ", version=" + this.version + ", errorLevel=" + this.errorLevel + ")";
            }
        }
    }

    @Override
    @NonNull
    public String toString() {
        // Uses JsonUtils with the @SerializedName names, so the output has the traceId and
        // sceneList keys as in toJsonObject.
        return JsonUtils.beanToJson(this);
    }
}
