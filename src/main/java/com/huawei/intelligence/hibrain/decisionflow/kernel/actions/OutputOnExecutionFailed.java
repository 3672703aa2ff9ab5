package com.huawei.intelligence.hibrain.decisionflow.kernel.actions;

import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.util.TextUtils;
import com.huawei.intelligence.utils.log.Logger;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import lombok.NonNull;

/**
 * A key-value pair that is put into the context when the action it is configured for fails.
 *
 */
public class OutputOnExecutionFailed implements Serializable {
    private static final int EXPECTED_PARTS = 2;
    private static final long serialVersionUID = 1L;
    private String key;
    private String value;

    /**
     * New OutputOnExecutionFailed.
     *
     * @param outputOnExecutionFailed key value string separated by '='
     */
    public OutputOnExecutionFailed(final String outputOnExecutionFailed) {
        // String.split drops trailing empty parts, so "k=" gives one part and "a=b=c" gives three.
        // Both are rejected by the size check.
        List<String> keyValuePair =
                Arrays.stream(outputOnExecutionFailed.split("=")).map(String::trim).collect(Collectors.toList());

        if (keyValuePair.size() != EXPECTED_PARTS) {
            throw new DecisionflowException("There should be only 2 elements, but get %d from '%s'.",
                keyValuePair.size(), outputOnExecutionFailed);
        }
        // Catches inputs such as " =v", where trimming leaves an empty key.
        if (TextUtils.isEmpty(keyValuePair.get(0)) || TextUtils.isEmpty(keyValuePair.get(1).trim())) {
            throw new DecisionflowException(
                    "The elements parsed from '%s' should not be empty.", outputOnExecutionFailed);
        }
        this.key = keyValuePair.get(0);
        this.value = keyValuePair.get(1);
    }

    /**
     * Get key.
     *
     * @return key
     */
    public String getKey() {
        return key;
    }

    /**
     * Get value.
     *
     * @return value
     */
    public String getValue() {
        return value;
    }

    /**
     * Run the runnable; if it throws a runtime exception, set the defined key-value pair in context.
     *
     * @param runnable runnable
     * @param context context
     */
    public void setOutputWhenCaughtException(@NonNull final Runnable runnable, @NonNull final Context context) {
        try {
            runnable.run();
        } catch (RuntimeException e) {
            Logger.info(this.getClass().getSimpleName(), "Set key(%s) with value(%s) for %s", key, value,
                String.valueOf(e));
            context.put(key, value);
        }
    }
}
