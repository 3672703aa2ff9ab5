/*
 * Runs a decision-flow step that queries a user-profile table through the UserProfileService
 * component and writes the answer into the shared Context. doExecute first uses buildQueryArgs to
 * build a key map from a map already stored in the Context. In async mode it stores the returned
 * future. Otherwise it blocks, takes the JSON text under "routine" and stores it parsed as a map.
 * Configuration arrives through the setters, and checkSanity requires four of the string fields to
 * be non-empty.
 */
package com.huawei.intelligence.hibrain.decisionflow.userprofile;

import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;
import com.huawei.intelligence.hibrain.decisionflow.util.JsonUtils;
import com.huawei.intelligence.hibrain.decisionflow.util.TextUtils;
import com.huawei.intelligence.utils.log.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import lombok.NonNull;

public class QueryUpAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    private static final String LOG_TAG = QueryUpAction.class.getSimpleName();
    private static final String LOG_PREFIX = LOG_TAG + ":: ";

    private static final String ROUTINE_KEY = "routine";
    private static final String SYNC_MODE = "sync";

    /**
     * The Context keys and the table name all default to empty, and checkSanity rejects that for
     * every one of them except successFlag.
     */
    private String inputQueryArgsFrom = "";
    private String outputKey = "";
    private String upTable = "";
    private String specifiedKeysInQueryArgs = "";
    /**
     * Only the exact string "async" selects the asynchronous path; any other value, including
     * null, takes the sync path.
     */
    private String mode = SYNC_MODE;
    private String successFlag = "";

    /**
     * build query args with input query args from.
     *
     * @param context   include keys
     */
    private HashMap<String, Object> buildQueryArgs(Context context) {
        HashMap<String, Object> keysMap = new HashMap<>();
        // A value such as "uid;day" yields two keys; each key is copied from the input map, and a
        // key absent there is mapped to null rather than skipped.
        final String[] keys = specifiedKeysInQueryArgs.split(";");

        Object inputQueryArgsObject = context.get(inputQueryArgsFrom);
        // A null value also fails this instanceof test, so a missing Context entry raises the same
        // exception.
        if (!(inputQueryArgsObject instanceof Map<?, ?>)) {
            throw new DecisionflowException(LOG_PREFIX + "inputQueryArgsObject is not HashMap");
        }

        Map<?, ?> inputQueryArgs = (Map<?, ?>) inputQueryArgsObject;
        Arrays.stream(keys).forEach(key -> keysMap.put(key, inputQueryArgs.get(key)));
        return keysMap;
    }

    private UserProfileService userProfileService() {
        // The component is looked up from the container on each call rather than cached in a
        // field.
        return Container.getInstance().getComponentByClass(UserProfileService.class);
    }

    /**
     * handles an empty query result: fails without a success flag, otherwise flags failure and writes an empty map.
     */
    private void handleEmptyResult(Context context) throws DecisionflowException {
        // Without a configured successFlag an empty result aborts the step; with one, downstream
        // nodes see false under that flag and an empty HashMap under outputKey. The flag is
        // written only here.
        if (TextUtils.isEmpty(successFlag)) {
            throw new DecisionflowException(LOG_PREFIX + "Query UP returns empty string");
        } else {
            Logger.debug(LOG_TAG, "Query UP returns empty string");
            context.put(successFlag, false);
            context.put(outputKey, new HashMap<String, Object>());
        }
    }

    @Override
    public void checkSanity() {
        expectNonEmptyOf("inputQueryArgsFrom", inputQueryArgsFrom);
        expectNonEmptyOf("outputKey", outputKey);
        expectNonEmptyOf("specifiedKeysInQueryArgs", specifiedKeysInQueryArgs);
        // successFlag and mode are not checked, so both stay optional.
        expectNonEmptyOf("upTable", upTable);
    }

    @Override
    protected void doExecute(@NonNull Context context) {
        Map<String, Object> map = buildQueryArgs(context);

        if ("async".equals(mode)) {
            CompletableFuture<Map<String, Object>> upResults =
                    userProfileService().queryAsync(upTable, map);
            // The future is stored unresolved, so in this mode there is no "routine" extraction
            // and no JSON parsing; a consumer of outputKey must wait on it.
            context.put(outputKey, upResults);
        } else {
            Map<String, Object> upResults = userProfileService().querySync(upTable, map);
            // A sync result must carry JSON text under "routine"; a missing key or a non-String
            // value raises DecisionflowException.
            Object jsonStringObj = upResults.get(ROUTINE_KEY);
            if (!(jsonStringObj instanceof String)) {
                throw new DecisionflowException(LOG_PREFIX + "jsonStringObj is not String");
            }

            String jsonString = (String) jsonStringObj;
            if (TextUtils.isEmpty(jsonString)) {
                handleEmptyResult(context);
                return;
            }

            // jsonAsMap lets JsonSyntaxException or IllegalStateException escape for malformed
            // text or text whose root is not a JSON object.
            context.put(outputKey, JsonUtils.jsonAsMap(jsonString));
        }

        // This log line runs after the async path and after a non-empty sync result; the
        // empty-result path has already returned.
        Logger.info(LOG_TAG, "write to %s", outputKey);
    }

    public void setInputQueryArgsFrom(final String inputQueryArgsFrom) {
        this.inputQueryArgsFrom = inputQueryArgsFrom;
    }

    public void setMode(final String mode) {
        this.mode = mode;
    }

    public void setOutputKey(final String outputKey) {
        this.outputKey = outputKey;
    }

    public void setSpecifiedKeysInQueryArgs(final String specifiedKeysInQueryArgs) {
        this.specifiedKeysInQueryArgs = specifiedKeysInQueryArgs;
    }

    public void setSuccessFlag(final String successFlag) {
        this.successFlag = successFlag;
    }

    public void setUpTable(final String upTable) {
        this.upTable = upTable;
    }
}
