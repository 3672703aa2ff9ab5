package com.huawei.intelligence.hibrain.decisionflow.kernel.actions;

import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.util.ValidationUtil;

import lombok.NonNull;

/**
 * Abstract class for common method.
 *
 */
public abstract class AbstractAction implements Action {
    private static final long serialVersionUID = 1L;

    /**
     * Output to set when execution fails. It's null if not configured.
     */
    protected OutputOnExecutionFailed outputOnExecutionFailed = null;

    private void executeDirectly(final Context context) {
        doExecute(context);
    }

    /**
     * doExecute method.
     *
     * @param context context
     */
    protected abstract void doExecute(Context context);

    /**
     * AbstractAction::cast.
     *
     * @param object object
     * @param clazz clazz
     * @param <T> T
     * @return T
     */
    protected <T> T cast(final Object object, final Class<T> clazz) {
        expectInstanceOf(object, clazz);
        return clazz.cast(object);
    }

    @Override
    public void execute(final Context context) {
        // With a failure output configured, a runtime exception from doExecute is swallowed and
        // the configured key/value is put into the context instead. Without one, the exception
        // propagates to the caller.
        if (outputOnExecutionFailed != null) {
            outputOnExecutionFailed.setOutputWhenCaughtException(() -> executeDirectly(context), context);
        } else {
            doExecute(context);
        }
    }

    /**
     * Checks that the object is an instance of the given class.
     *
     * @param object object
     * @param clazz clazz
     */
    protected void expectInstanceOf(final Object object, @NonNull final Class<?> clazz) {
        ValidationUtil.checkInstance(object, clazz);
    }

    /**
     * AbstractAction::expectNonEmptyOf.
     *
     * @param name name
     * @param value value
     */
    protected void expectNonEmptyOf(final String name, final String value) {
        ValidationUtil.checkNotEmpty(name, value);
    }

    /**
     * AbstractAction::expectNonNullOf.
     *
     * @param name name
     * @param value value
     */
    protected void expectNonNullOf(final String name, final Object value) {
        ValidationUtil.checkNotNull(name, value);
    }

    /**
     * setOutputOnExecutionFailed.
     *
     * @param configuredString config
     */
    public void setOutputOnExecutionFailed(final String configuredString) {
        // Parsing happens here, so a malformed "key=value" string fails when the action is
        // configured, not when it runs.
        outputOnExecutionFailed = new OutputOnExecutionFailed(configuredString);
    }
}
