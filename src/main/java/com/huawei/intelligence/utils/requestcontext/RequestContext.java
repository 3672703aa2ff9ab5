package com.huawei.intelligence.utils.requestcontext;

/**
 * RequestContext holds solution instance, state and other run-time variables of a request.
 */
public interface RequestContext {
    /**
     * Get component of given class
     *
     * @param klass the class
     * @param <T> component type
     * @return component instance
     */
    <T> T getComponent(Class<T> klass);

    /**
     * Get a mandatory variable in current request context; asserts that the variable exists
     *
     * @param name the variable name
     * @param <T> type of the variable
     * @return variable value
     */
    <T> T getRequiredVar(String name);

    /**
     * set variable in current request context; a null value removes the variable
     *
     * @param name variable name
     * @param value variable value
     */
    void setVar(String name, Object value);

    /**
     * Get a variable in current request context
     *
     * @param name the variable name
     * @param <T> type of the variable
     * @return variable value
     */
    <T> T getVar(String name);

    /**
     * get component by name
     *
     * @param name name to be search
     * @param <T> component type
     * @return component instance
     */
    <T> T getNamedComponent(String name);
}
