/*
 * Holds the trace record for one scene registration (trace id, scene id, a list of per-fence
 * records, a scene-level error code and an error level) and turns it into a JSONObject for
 * reporting. Each FenceInfo can carry a CompletableFuture for its registration result.
 * dealFutureResult blocks on that future and copies the outcome into resultCode and errorLevel, so
 * it has to run before toJsonObject if the JSON should show the real outcome. The outer
 * toJsonObject calls each fence's private toJsonObject and collects the results into one array
 * under the fenceInfo key.
 */
package com.huawei.atom.awareness.ca.trace;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

import org.apache.commons.collections4.CollectionUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录场景注册的追踪信息。
 */
@DecisionflowImportable
@Builder
@Getter
@Setter
public class RegisterTraceInfo {
    /**
     * Log tag used only by the error log in dealFutureResult.
     */
    private static final String TAG = "RegisterTraceInfo";

    private static final String TRACE_ID_KEY = "traceId";

    private static final String SCENE_ID_KEY = "sceneId";

    /**
     * This key names FenceInfo.version in both outputs, so the JSON field is "sceneRuleVersion"
     * and not "version".
     */
    private static final String SCENE_REGISTER_RLE_VERSION_KEY = "sceneRuleVersion";

    private static final String FENCE_INFO_KEY = "fenceInfo";

    private static final String SCENE_ERROR_CODE_KEY = "sceneErrorCode";

    private static final String FENCE_TYPE_KEY = "fenceType";

    private static final String FENCE_IDENTIFIER_KEY = "fenceIdentifier";

    private static final String SUB_TYPE_KEY = "subType";

    private static final String RESULT_CODE_KEY = "resultCode";

    /**
     * The outer record and every FenceInfo share this key, so each level of the JSON has its own
     * errorLevel.
     */
    private static final String ERROR_LEVEL_KEY = "errorLevel";

    @SerializedName(TRACE_ID_KEY)
    @DecisionflowImportable
    private String traceId;

    @SerializedName(SCENE_ID_KEY)
    @DecisionflowImportable
    private String sceneId;

    /**
     * May be null or empty; toJsonObject then writes an empty array, so the fenceInfo key is still
     * present.
     */
    @SerializedName(FENCE_INFO_KEY)
    @DecisionflowImportable
    private List<FenceInfo> fenceInfo;

    /**
     * A primitive int, so a builder that never sets it yields 0.
     */
    @SerializedName(SCENE_ERROR_CODE_KEY)
    @DecisionflowImportable
    private int sceneErrorCode;

    @SerializedName(ERROR_LEVEL_KEY)
    @DecisionflowImportable
    private String errorLevel;

    /**
     * 创建RegisterTraceInfo。
     *
     * @param traceId 追踪信息标识
     * @param sceneId 注册的场景id
     * @param fenceInfo 围栏注册信息
     * @param errorLevel 失败错误等级
     * @param sceneErrorCode sceneErrorCode 失败错误码
     */
    RegisterTraceInfo(String traceId, String sceneId, List<FenceInfo> fenceInfo, int sceneErrorCode,
            String errorLevel) {
        // Package-private, so callers build instances through builder(); the list is stored as
        // given, without a copy.
        this.traceId = traceId;
        this.sceneId = sceneId;
        this.fenceInfo = fenceInfo;
        this.sceneErrorCode = sceneErrorCode;
        this.errorLevel = errorLevel;
    }

    /**
     * RegisterTraceInfo builder.
     *
     * @return RegisterTraceInfoBuilder
     */
    public static RegisterTraceInfoBuilder builder() {
        return new RegisterTraceInfoBuilder();
    }

    /**
     * 围栏注册信息。
     */
    @DecisionflowImportable
    @Builder
    @Getter
    @Setter
    public static class FenceInfo {
        @SerializedName(FENCE_TYPE_KEY)
        @DecisionflowImportable
        private String fenceType;
        @SerializedName(FENCE_IDENTIFIER_KEY)
        @DecisionflowImportable
        private String fenceIdentifier;
        @SerializedName(SUB_TYPE_KEY)
        @DecisionflowImportable
        private List<String> subType;
        @SerializedName(SCENE_REGISTER_RLE_VERSION_KEY)
        @DecisionflowImportable
        private String version;
        @SerializedName(RESULT_CODE_KEY)
        @DecisionflowImportable
        private int resultCode;
        @SerializedName(ERROR_LEVEL_KEY)
        @DecisionflowImportable
        private String errorLevel;
        private CompletableFuture<Integer> futureResult;

        /**
         * Create FenceInfo object.
         *
         * @param fenceType fenceType
         * @param fenceIdentifier fenceIdentifier
         * @param subType subType
         * @param version sceneRuleVersion
         * @param resultCode 错误码
         * @param errorLevel 失败错误等级
         * @param futureResult 异步结果
         */
        FenceInfo(String fenceType, String fenceIdentifier, List<String> subType, String version, int resultCode,
                String errorLevel, CompletableFuture<Integer> futureResult) {
            this.fenceType = fenceType;
            this.fenceIdentifier = fenceIdentifier;
            this.subType = subType;
            this.version = version;
            this.resultCode = resultCode;
            this.errorLevel = errorLevel;
            this.futureResult = futureResult;
        }

        /**
         * FenceInfo builder.
         *
         * @return FenceInfoBuilder
         */
        public static FenceInfoBuilder builder() {
            return new FenceInfoBuilder();
        }

        /**
         * The key order matches the field order. With org.json, putting a null value removes the
         * key, so a null fenceType, identifier, version or level leaves that key out of the
         * object.
         */
        private JSONObject toJsonObject() {
            JSONObject fenceInfoObject = new JSONObject();
            try {
                fenceInfoObject.put(FENCE_TYPE_KEY, this.fenceType);
                fenceInfoObject.put(FENCE_IDENTIFIER_KEY, this.fenceIdentifier);
                // A null subType becomes a null value, so the key is omitted; otherwise the
                // strings are wrapped in a JSONArray.
                fenceInfoObject.put(SUB_TYPE_KEY, this.subType == null ? null : new JSONArray(this.subType));
                fenceInfoObject.put(SCENE_REGISTER_RLE_VERSION_KEY, this.version);
                fenceInfoObject.put(RESULT_CODE_KEY, this.resultCode);
                fenceInfoObject.put(ERROR_LEVEL_KEY, this.errorLevel);
                return fenceInfoObject;
            } catch (JSONException exception) {
                // On failure an empty object is returned rather than a partly filled one, so the
                // outer array still gets one entry per fence.
                return new JSONObject();
            }
        }

        /**
         * 获取得到注册的结果码。
         */
        public void dealFutureResult() {
            try {
                // Blocks the calling thread until the registration future completes.
                int code = futureResult.get();
                this.setResultCode(code);
                // The error level is replaced only when the code maps to a non-empty level. A code
                // with no mapped level keeps whatever errorLevel was set before, while resultCode
                // is still updated.
                if (!TextUtils.isEmpty(TraceReportCode.getErrorLevelByCode(code))) {
                    this.setErrorLevel(TraceReportCode.getErrorLevelByCode(code));
                }
            } catch (ExecutionException | InterruptedException exception) {
                // If the future completed exceptionally or the wait was interrupted, both fields
                // fall back to DEFAULT_RES_CODE's code and level.
                Logger.error(TAG, "Get CA resultCode failed for: %s", exception);
                this.setResultCode(TraceReportCode.DEFAULT_RES_CODE.getCode());
                this.setErrorLevel(TraceReportCode.DEFAULT_RES_CODE.getErrorLevel());
            }
        }

        /**
         * FenceInfoBuilder.
         */
        public static class FenceInfoBuilder {
            /**
             * Unset builder fields stay at their defaults: null for references, 0 for resultCode.
             */
            private String fenceType;

            private String fenceIdentifier;

            private List<String> subType;

            private String version;

            private int resultCode;

            private CompletableFuture<Integer> futureResult;

            private String errorLevel;

            FenceInfoBuilder() {
            }

            /**
             * Create FenceInfo object.
             *
             * @return FenceInfo
             */
            public FenceInfo build() {
                // Arguments are passed in the constructor's parameter order; subType and
                // futureResult are handed over by reference.
                return new FenceInfo(this.fenceType, this.fenceIdentifier, this.subType, this.version, this.resultCode,
                        this.errorLevel, this.futureResult);
            }

            public FenceInfoBuilder fenceType(String fenceType) {
                this.fenceType = fenceType;
                return this;
            }

            public FenceInfoBuilder fenceIdentifier(String fenceIdentifier) {
                this.fenceIdentifier = fenceIdentifier;
                return this;
            }

            public FenceInfoBuilder subType(List<String> subType) {
                this.subType = subType;
                return this;
            }

            public FenceInfoBuilder version(String version) {
                this.version = version;
                return this;
            }

            public FenceInfoBuilder resultCode(int resultCode) {
                this.resultCode = resultCode;
                return this;
            }

            public FenceInfoBuilder futureResult(CompletableFuture<Integer> futureResult) {
                this.futureResult = futureResult;
                return this;
            }

            public FenceInfoBuilder errorLevel(String errorLevel) {
                this.errorLevel = errorLevel;
                return this;
            }

            @Override
            public String toString() {
                // Prints the builder's pending values, including the future's own toString.
                return "RegisterTraceInfo.FenceInfo.FenceInfoBuilder(fenceType=" + this.fenceType + ", fenceIdentifier="
                        + this.fenceIdentifier + ", subType=" + this.subType + ", version=" + this.version
                        + ", resultCode=" + this.resultCode + ", errorLevel=" + this.errorLevel + ", futureResult="
                        + this.futureResult + ")";
            }
        }
    }

    /**
     * The trace and scene ids are written first, then the fence array, then the scene-level code
     * and level; on any JSONException the whole result is an empty object.
     */
    public JSONObject toJsonObject() {
        JSONObject traceInfoObject = new JSONObject();
        try {
            traceInfoObject.put(TRACE_ID_KEY, this.traceId);
            traceInfoObject.put(SCENE_ID_KEY, this.sceneId);
            JSONArray jsonArray = new JSONArray();
            // Guards against a null list as well as an empty one. Both cases give an empty
            // JSONArray instead of skipping the key.
            if (CollectionUtils.isNotEmpty(this.fenceInfo)) {
                this.fenceInfo.forEach(info -> jsonArray
                        .put(info.toJsonObject()));
            }
            traceInfoObject.put(FENCE_INFO_KEY, jsonArray);
            // Always written, even when it is the default 0.
            traceInfoObject.put(SCENE_ERROR_CODE_KEY, this.sceneErrorCode);
            // A null errorLevel removes the key, as with the fence fields.
            traceInfoObject.put(ERROR_LEVEL_KEY, this.errorLevel);
            return traceInfoObject;

        } catch (JSONException exception) {
            return new JSONObject();
        }
    }

    @Override
    @NonNull
    public String toString() {
        // Serialises through JsonUtils rather than toJsonObject, so the field names come from the
        // @SerializedName annotations.
        return JsonUtils.beanToJson(this);
    }
}
