/*
 * Decides which voice intent to act on for events whose category is one fixed string, and posts
 * the answer back on the same event. shouldHandle and execute both test that category, then
 * execute reads the "session" and "intents" string extras. The intents JSON goes through
 * getValidIntent. That method maps it to a RequestIntent, checks its fields and candidates, and
 * checks the raw JSON for a per-candidate "isDelegating" key. Only a request that passes every
 * check reaches IntentDecision.decide, together with the config map from ConfigReader. Either way,
 * the reply map carries the session and the result serialized to JSON.
 */
package com.huawei.agent;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.component.Component;
import com.huawei.component.ComponentName;
import com.huawei.component.ComponentPriority;
import com.huawei.component.ComponentType;
import com.huawei.decision.intention.IntentDecision;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.RequestIntent;
import com.huawei.decision.intention.data.ResultCode;
import com.huawei.decision.intention.data.ResultIntent;
import com.huawei.schedule.data.RequestEvent;
import com.huawei.schedule.executor.Execute;

import jakarta.validation.ValidationException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class HiVoiceIntentDecision extends Component implements Execute {

    /**
     * private constructor.
     */
    private HiVoiceIntentDecision() {
        super(ComponentName.INTENT_DECISION, ComponentType.BUSINESS_CPT,
            ComponentPriority.DEMAND_START_DEMAND_STOP);
    }

    private static class SingletonHolder {
        /**
         * Holder-class singleton: the JVM creates the instance once, when getInstance first
         * touches SingletonHolder, so no locking is needed.
         */
        private static final HiVoiceIntentDecision instance = new HiVoiceIntentDecision();

        private SingletonHolder() {
        }
    }

    private static final String TAG = "HiVoiceIntentDecision";

    /**
     * get instance for Component.
     *
     * @return instance for intent decision.
     */
    public static Component getInstance() {
        return HiVoiceIntentDecision.SingletonHolder.instance;
    }

    /**
     * load dependence component of this component.
     */
    @Override
    public void setDependencies() {
        Logger.debug(TAG, "%s has no dependence", getName());
    }

    /**
     * judge whether this component can handle event or not.
     *
     * @param event event that needs process.
     * @return true: this component can handle this event.
     */
    @Override
    public boolean shouldHandle(RequestEvent event) {
        if (event == null) {
            return false;
        } else {
            String category = event.getCategory();
            // The match is exact and case-sensitive; a null category simply yields false.
            return "com.huawei.intent.hivoice.intentDecision"
                .equals(category);
        }
    }

    /**
     * Handle event that need be processed by this component.
     *
     * @param event event need process
     */
    @Override
    public void execute(RequestEvent event) {
        if (event == null) {
            return;
        }
        String categoryName = event.getCategory();
        // execute repeats the category test, so an event that reaches it without passing
        // shouldHandle is logged and dropped without a reply.
        if (!"com.huawei.intent.hivoice.intentDecision"
                .equals(categoryName)) {
            Logger.warn(TAG, "Error event category for " + categoryName);
            return;
        }

        // parse request intent String from map param
        String session = Optional.of(event)
                .map(RequestEvent::getExtras)
                .map(extras -> extras.get("session"))
                .filter(obj -> obj instanceof String)
                .map(obj -> (String) obj)
                .orElse("");
        // Both extras fall back to "" when extras are missing or the value is not a String. An
        // empty intents string then fails validation, so the caller still gets a FAILED reply.
        String requestIntentStr = Optional.of(event)
                .map(RequestEvent::getExtras)
                .map(extras -> extras.get("intents"))
                .filter(obj -> obj instanceof String)
                .map(obj -> (String) obj)
                .orElse("");

        // response
        Map<String, Object> resultMap = new HashMap<>(2);
        // The session is echoed back unchanged, so the caller can pair this reply with its
        // request.
        resultMap.put("session", session);
        // This FAILED result is what gets posted whenever validation throws before decide returns.
        ResultIntent resultIntent = new ResultIntent(ResultCode.FAILED);

        // call decision module to get result
        try {
            ConfigReader cfgReader = new ConfigReader();
            RequestIntent requestIntent = getValidIntent(requestIntentStr);
            resultIntent = new IntentDecision().decide(requestIntent, cfgReader.buildConfigMap());
        } catch (ValidationException ex) {
            String errMsg = ex.getMessage();
            Logger.warn(TAG, "Params validate failed for " + errMsg);
            resultIntent.setErrorMsg(errMsg);
        }

        // send decision result
        resultMap.put("intents",
            JsonUtils.beanToJson(resultIntent));
        // hasPosted is evaluated as a log argument, so the reply is posted even when info logging
        // is off; moving it into a conditional log would stop replies.
        Logger.info(TAG, "Return decision result = %b, requestIntent = %s",
            event.hasPosted(resultMap), resultIntent);
    }

    private RequestIntent getValidIntent(String intentStr) throws ValidationException {
        Logger.debug(TAG, "Start to validate request intent");
        // TextUtils.isEmpty covers both null and "".
        if (TextUtils.isEmpty(intentStr)) {
            throw new ValidationException("Request intent should not be null");
        }
        // An empty Optional means the text could not be mapped to RequestIntent and is reported as
        // not being a JSON string.
        Optional<RequestIntent> requestOptional = JsonUtils.jsonToBean(intentStr, RequestIntent.class);
        if (!requestOptional.isPresent()) {
            throw new ValidationException("Request intent should be json String");
        }
        RequestIntent requestIntent = requestOptional.get();
        // Bean field checks run first; the raw-JSON isDelegating check only runs on a request
        // whose fields are already valid.
        validateRequestIntent(requestIntent);
        validateDelegateFlag(intentStr);
        Logger.debug(TAG, "End to validate request intent for : %s", requestIntent);
        return requestIntent;
    }

    private void validateRequestIntent(RequestIntent requestIntent) throws ValidationException {
        String messageId = requestIntent.getMessageId();
        if (TextUtils.isEmpty(messageId)) {
            throw new ValidationException("messageId can not be blank");
        }
        // The bound is inclusive: a 256-character messageId passes, 257 characters throws.
        if (messageId.length() > 256) {
            throw new ValidationException("messageId length can not exceed 256");
        }
        String pkgName = requestIntent.getForegroundPkgName();
        // foregroundPkgName is optional, but when present it may be at most 64 characters.
        if (!TextUtils.isEmpty(pkgName) && pkgName.length() > 64) {
            throw new ValidationException("foregroundPkgName length can not exceed 64");
        }
        validateClientContext(requestIntent.getClientContext());

        List<Candidate> candidateList = requestIntent.getCandidates();
        // A null candidate list is accepted as-is; an empty list passes because the loop runs zero
        // times.
        if (candidateList == null) {
            return;
        }
        for (Candidate candidate : candidateList) {
            validateCandidate(candidate);
        }
    }

    private void validateCandidate(Candidate candidate) throws ValidationException {
        // Null entries in the list are skipped rather than rejected.
        if (candidate == null) {
            return;
        }

        Candidate.DomainInfo domainInfo = candidate.getDomainInfo();
        if (domainInfo == null) {
            throw new ValidationException("domainInfo can not be blank");
        }
        String domainId = domainInfo.getDomainId();
        if (TextUtils.isEmpty(domainId) || domainId.length() > 256) {
            throw new ValidationException("domainId can not be blank and exceed 256");
        }
        String subdomainId = domainInfo.getSubDomainId();
        if (TextUtils.isEmpty(subdomainId) || subdomainId.length() > 256) {
            throw new ValidationException("subDomainId can not be blank and exceed 256");
        }
        String taskModelId = candidate.getTaskModelId();
        if (TextUtils.isEmpty(taskModelId) || taskModelId.length() > 256) {
            throw new ValidationException("taskModelId can not be blank and exceed 256");
        }
        String intentName = candidate.getIntentName();
        if (TextUtils.isEmpty(intentName) || intentName.length() > 256) {
            throw new ValidationException("intentName can not be blank and exceed 256");
        }
        double confidence = candidate.getConfidence();
        // Both ends are allowed: 0.0 and 1.0 pass, while -0.1 or 1.01 throw.
        if (confidence < 0.0 || confidence > 1.0) {
            throw new ValidationException("confidence must be double value that between 0 and 1");
        }
        String taskType = candidate.getTaskType();
        if (TextUtils.isEmpty(taskType)) {
            throw new ValidationException("taskType can not be blank");
        }
        // The comparison is case-sensitive, so "new" or "Followup" is rejected.
        if (!"MULTITURN".equals(taskType) && !"CARRYON".equals(taskType)
                && !"FOLLOWUP".equals(taskType) && !"NEW".equals(taskType)) {
            throw new ValidationException("taskType only the following four types are"
                    + "supported::MULTITURN,CARRYON,FOLLOWUP,NEW");
        }
        String intentId = candidate.getIntentId();
        if (TextUtils.isEmpty(intentId) || intentId.length() > 256) {
            throw new ValidationException("intentId can not be blank and exceed 256");
        }
    }

    private void validateClientContext(RequestIntent.ClientContext clientContext) throws ValidationException {
        // A missing client context is valid; only apps that are present must carry a non-empty
        // packageName.
        if (clientContext == null) {
            return;
        }
        RequestIntent.ClientContext.ForegroundApp foregroundApp = clientContext.getForegroundApp();
        if (foregroundApp != null && TextUtils.isEmpty(foregroundApp.getPackageName())) {
            throw new ValidationException("foregroundApp.packageName can not be blank");
        }
        RequestIntent.ClientContext.PlayerApp playerApp = clientContext.getPlayerApp();
        if (playerApp != null && TextUtils.isEmpty(playerApp.getPackageName())) {
            throw new ValidationException("playerApp.packageName can not be blank");
        }
    }

    private void validateDelegateFlag(String intentStr) throws ValidationException {
        try {
            JsonParser parser = new JsonParser();
            // The raw text is parsed again so the check can see whether the key is present at all,
            // not only its mapped value.
            JsonObject root = parser.parse(intentStr).getAsJsonObject();
            if (!root.has("candidates")) {
                return;
            }
            JsonElement candidateElement = root.get("candidates");
            if (!candidateElement.isJsonArray()) {
                return;
            }
            JsonArray candidateArray = candidateElement.getAsJsonArray();
            for (JsonElement element : candidateArray) {
                // Only object elements are checked; a candidate that is null, a number or a string
                // in the array is ignored.
                if (element.isJsonObject() && !element.getAsJsonObject().has("isDelegating")) {
                    throw new ValidationException("isDelegating can not be blank");
                }
            }
        } catch (JsonSyntaxException | IllegalStateException ex) {
            Logger.error(TAG, "parseJson JsonSyntaxException");
        }
    }
}
