/*
 * Holds the outcome of one intent decision: an error code and message, the ranked result
 * candidates, optional per-device and per-group decision lists, and decision-point details. A
 * ResultCode sets the code and message through the constructor or setResultCode.
 * buildResultCandidate turns NLU Candidate objects into ResultCandidate entries, which callers
 * store with setCandidates. initCandidateResultCode then copies the top-level code and message
 * onto each stored candidate, so it belongs after both the final code and the candidates are in
 * place. The nested types are plain holders: CrossDevicesDecisionResponse pairs candidates with a
 * device, ResultCandidate carries validated candidate fields, and DecisionInfo keeps either a
 * decision point and package or original IoT NLU results.
 */
package com.huawei.decision.intention.data;

import com.huawei.decision.util.JsonUtils;

import jakarta.validation.Valid;
import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Pattern;
import jakarta.validation.constraints.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 意图决策结果
 *
 */
public class ResultIntent {

    /**
     * 面向多设备中的决策
     */
    private List<CrossDevicesDecisionResponse> crossDevicesDecisionResponse;

    /**
     * 记录决策点和决策包
     */
    private DecisionInfo decisionInfo;

    /**
     * 决策返回的错误码
     */
    private String errorCode;

    /**
     * 错误原因
     */
    private String errorMsg;

    @Valid
    private List<ResultCandidate> candidates;

    /**
     * 被组内决策后的意图
     */
    private List<GroupIntentDecisionResponse> groupIntentDecisionResponse;

    /**
     * 标志是否是跨设备的意图
     */
    private boolean isCrossDevice = false;

    /**
     * A null ResultCode leaves errorCode and errorMsg null rather than failing, and isCrossDevice
     * starts as false either way.
     */
    public ResultIntent(ResultCode resultCode) {
        if (resultCode != null) {
            this.errorCode = resultCode.getErrorCode();
            this.errorMsg = resultCode.getErrorMsg();
        }
    }

    /**
     * Maps each NLU candidate to a new ResultCandidate in the same order, so three inputs give a
     * three-element ArrayList. Null or empty input returns Collections.emptyList(), which is
     * immutable, so a caller that adds to the result must copy it first. Error code, error message
     * and the cross-device flag are not copied; they stay null or false until set elsewhere, for
     * example the error fields by initCandidateResultCode.
     */
    public static List<ResultCandidate> buildResultCandidate(List<Candidate> nluIntents) {
        if (CollectionUtils.isNotEmpty(nluIntents)) {
            List<ResultCandidate> resultCandidates = new ArrayList<>(nluIntents.size());
            nluIntents.forEach(candidate -> {
                ResultCandidate resultCandidate = new ResultCandidate();
                resultCandidate.setTaskModelId(candidate.getTaskModelId());
                resultCandidate.setIntentId(candidate.getIntentId());
                resultCandidate.setIntentName(candidate.getIntentName());
                resultCandidate.setDecisionPriority(candidate.getDecisionPriority());
                resultCandidate.setGroupId(candidate.getGroupId());
                resultCandidate.setGroupPriority(candidate.getGroupPriority());
                resultCandidate.setIntentPriority(candidate.getIntentPriority());
                resultCandidate.setConfidenceLevel(candidate.getConfidenceLevel());
                resultCandidate.setIsChangedDomain(candidate.isIsChangedDomain());
                resultCandidate.setIntentTextType(candidate.getIntentTextType());

                // Each result gets its own new ConnectIntent even when the source has none, so
                // getConnectIntent on a built candidate is never null. Only groupId and intentName
                // are carried over, and a missing source leaves the new object as freshly
                // constructed.
                Candidate.ConnectIntent connectIntent = new Candidate.ConnectIntent();
                if (candidate.getConnectIntent() != null) {
                    connectIntent.setGroupId(candidate.getConnectIntent().getGroupId());
                    connectIntent.setIntentName(candidate.getConnectIntent().getIntentName());
                }
                resultCandidate.setConnectIntent(connectIntent);
                resultCandidates.add(resultCandidate);
            });
            return resultCandidates;
        }
        return Collections.emptyList();
    }

    public List<ResultCandidate> getCandidates() {
        return candidates;
    }

    /**
     * getCrossDevicesDecisionResponse
     *
     * @return List<CrossDevicesDecisionResponse>
     */
    public List<CrossDevicesDecisionResponse> getCrossDevicesDecisionResponse() {
        return crossDevicesDecisionResponse;
    }

    public DecisionInfo getDecisionInfo() {
        return decisionInfo;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public List<GroupIntentDecisionResponse> getGroupIntentDecisionResponse() {
        return groupIntentDecisionResponse;
    }

    /**
     * Writes the current top-level errorMsg and errorCode into every candidate, replacing what
     * they held, and does nothing for a null or empty list. The values are copied at call time, so
     * a later setResultCode does not reach the candidates unless this runs again.
     */
    public void initCandidateResultCode() {
        if (CollectionUtils.isNotEmpty(candidates)) {
            candidates.forEach(candidate -> {
                candidate.setErrorMsg(errorMsg);
                candidate.setErrorCode(errorCode);
            });
        }
    }

    public boolean isCrossDevice() {
        return isCrossDevice;
    }

    public void setCandidates(List<ResultCandidate> candidates) {
        this.candidates = candidates;
    }

    public void setCrossDevicesDecisionResponse(List<CrossDevicesDecisionResponse> crossDevicesDecisionResponse) {
        this.crossDevicesDecisionResponse = crossDevicesDecisionResponse;
    }

    public void setDecisionInfo(DecisionInfo decisionInfo) {
        this.decisionInfo = decisionInfo;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setGroupIntentDecisionResponse(List<GroupIntentDecisionResponse> groupIntentDecisionResponse) {
        this.groupIntentDecisionResponse = groupIntentDecisionResponse;
    }

    public void setIsCrossDevice(boolean cross) {
        this.isCrossDevice = cross;
    }

    /**
     * Same copy as the constructor; passing null keeps the previous code and message instead of
     * clearing them.
     */
    public void setResultCode(ResultCode resultCode) {
        if (resultCode != null) {
            this.errorCode = resultCode.getErrorCode();
            this.errorMsg = resultCode.getErrorMsg();
        }
    }

    @Override
    public String toString() {
        // Serializes the whole object through JsonUtils, nested lists included, so output size and
        // cost grow with the number of candidates and device responses.
        return JsonUtils.beanToJson(this);
    }

    /**
     * 决策返回结果
     *
     */
    public static class CrossDevicesDecisionResponse {
        private List<ResultCandidate> candidates;

        /**
         * The device that this response's candidates, decision info and error fields belong to.
         */
        private RequestIntent.Device device;

        private DecisionInfo decisionInfo;

        private String errorCode;

        private String errorMsg;

        public List<ResultCandidate> getCandidates() {
            return candidates;
        }

        public DecisionInfo getDecisionInfo() {
            return decisionInfo;
        }

        public RequestIntent.Device getDevice() {
            return device;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        public void setCandidates(List<ResultCandidate> candidates) {
            this.candidates = candidates;
        }

        public void setDecisionInfo(DecisionInfo decisionInfo) {
            this.decisionInfo = decisionInfo;
        }

        public void setDevice(RequestIntent.Device device) {
            this.device = device;
        }

        public void setErrorCode(String errorCode) {
            this.errorCode = errorCode;
        }

        public void setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
        }
    }

    /**
     * ResultCandidate
     *
     */
    public static class ResultCandidate {
        /**
         * 标志是否是跨设备的意图，用来识别跨设备的意图
         */
        private boolean isCrossDeviceIntent = false;

        /**
         * 意图置信度
         */
        private int confidenceLevel;

        /**
         * 决策点（旁路）
         */
        private String decisionPriority;

        /**
         * 意图衔接实体
         */
        private Candidate.ConnectIntent connectIntent;

        @NotBlank(message = "taskModelId can not be blank.")
        @Size(max = 256, message = "taskModelId length can not exceed 256.")
        private String taskModelId;

        /**
         * intentId must be digits only and at most 64 characters: "1024" passes, while "12a", "-5"
         * and a blank string fail.
         */
        @NotBlank(message = "intentId can not be blank.")
        @Pattern(regexp = "^\\d+$", message = "intentId String types must number.")
        @Size(max = 64, message = "intentId length can not exceed 64.")
        private String intentId;

        /**
         * 决策返回的错误码
         */
        private String errorCode;

        /**
         * 错误原因
         */
        private String errorMsg;

        /**
         * intentName must be non-blank and at most 256 characters.
         */
        @NotBlank(message = "intentName can not be blank.")
        @Size(max = 256, message = "intentName length can not exceed 256.")
        private String intentName;

        @Max(Integer.MAX_VALUE)
        private int groupId;

        /**
         * 后处理中的组权重，用于最后组的排序
         */
        private float groupPriority;

        /**
         * 后处理中的意图权重，用于最后意图的排序
         */
        private float intentPriority;

        /**
         * 是否需要指定算域跳转到指定域（跨域候选意图无法获取域信息，需要复用查询原域权重的逻辑，
         * 使用标志位，在候选阶段修改该属性）
         */
        private boolean isChangedDomain;

        /**
         * 意图的文本类别
         */
        private String intentTextType;

        public int getConfidenceLevel() {
            return confidenceLevel;
        }

        public Candidate.ConnectIntent getConnectIntent() {
            return connectIntent;
        }

        public String getDecisionPriority() {
            return decisionPriority;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        public int getGroupId() {
            return groupId;
        }

        public float getGroupPriority() {
            return groupPriority;
        }

        public String getIntentId() {
            return intentId;
        }

        public String getIntentName() {
            return intentName;
        }

        public float getIntentPriority() {
            return intentPriority;
        }

        public String getIntentTextType() {
            return intentTextType;
        }

        public String getTaskModelId() {
            return taskModelId;
        }

        public boolean isCrossDeviceIntent() {
            return isCrossDeviceIntent;
        }

        public boolean isIsChangedDomain() {
            return isChangedDomain;
        }

        public void setConfidenceLevel(int confidenceLevel) {
            this.confidenceLevel = confidenceLevel;
        }

        public void setConnectIntent(Candidate.ConnectIntent connectIntent) {
            this.connectIntent = connectIntent;
        }

        public void setDecisionPriority(String decisionPriority) {
            this.decisionPriority = decisionPriority;
        }

        public void setErrorCode(String errorCode) {
            this.errorCode = errorCode;
        }

        public void setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
        }

        public void setGroupId(int groupId) {
            this.groupId = groupId;
        }

        public void setGroupPriority(float groupPriority) {
            this.groupPriority = groupPriority;
        }

        public void setIntentId(String intentId) {
            this.intentId = intentId;
        }

        public void setIntentName(String intentName) {
            this.intentName = intentName;
        }

        public void setIntentPriority(float intentPriority) {
            this.intentPriority = intentPriority;
        }

        public void setIntentTextType(String intentTextType) {
            this.intentTextType = intentTextType;
        }

        public void setIsChangedDomain(boolean changedDomain) {
            this.isChangedDomain = changedDomain;
        }

        public void setIsCrossDeviceIntent(boolean crossDeviceIntent) {
            this.isCrossDeviceIntent = crossDeviceIntent;
        }

        public void setTaskModelId(String taskModelId) {
            this.taskModelId = taskModelId;
        }

        @Override
        public String toString() {
            // Prints only the task model id, intent name and intent id, unlike the outer
            // toString's full JSON. Priorities, error fields and the connect intent are left out.
            return "TaskModeId = " + taskModelId + " IntentName = " + intentName + " IntentId = " + intentId;
        }
    }

    /**
     * DecisionInfo
     *
     */
    public static class DecisionInfo {
        /**
         * 动态获取决策包的字段名
         */
        private String decisionPoint;

        private String decisionPackage;

        private List<OriIotNluResult> oriIotNluResults;

        /**
         * Sets decision point and package only, leaving oriIotNluResults null. The other
         * constructor does the reverse, so which getters return null depends on the constructor
         * used.
         */
        public DecisionInfo(String decisionPoint, String decisionPackage) {
            this.decisionPoint = decisionPoint;
            this.decisionPackage = decisionPackage;
        }

        public DecisionInfo(List<OriIotNluResult> oriIotNluResults) {
            this.oriIotNluResults = oriIotNluResults;
        }

        public String getDecisionPackage() {
            return decisionPackage;
        }

        public String getDecisionPoint() {
            return decisionPoint;
        }

        public List<OriIotNluResult> getOriIotNluResults() {
            return oriIotNluResults;
        }

        public void setDecisionPackage(String decisionPackage) {
            this.decisionPackage = decisionPackage;
        }

        public void setDecisionPoint(String decisionPoint) {
            this.decisionPoint = decisionPoint;
        }

        public void setOriIotNluResults(List<OriIotNluResult> oriIotNluResults) {
            this.oriIotNluResults = oriIotNluResults;
        }

        @Override
        public String toString() {
            // Omits oriIotNluResults, so an object built from NLU results prints null for both
            // fields shown.
            return "decisionPoint=" + decisionPoint + ",decisionPackage=" + decisionPackage;
        }
    }
}
