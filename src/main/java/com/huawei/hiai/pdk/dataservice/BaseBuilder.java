/*
 * Collects the common request fields and a method name for a concrete builder. The
 * self-referencing type T lets each setter return the subclass type, so a chain such as
 * setCaller(a).setTableName(b) keeps the subclass's own setters available. build turns the
 * collected state into a BaseOperation.
 */
package com.huawei.hiai.pdk.dataservice;

/**
 * base builder
 */
public abstract class BaseBuilder<T extends BaseBuilder<T>> {
    /**
     * Every getter and setter reads or writes this one instance. getIdsCommonData hands out the
     * same object, so later setter calls also change what an earlier caller received.
     */
    private IdsCommonData mIdsCommonData = new IdsCommonData();

    /**
     * Only the protected setMethod assigns this, so only subclasses choose the method name.
     */
    private String mMethod;

    /**
     * get caller
     *
     * @return caller
     */
    public String getCaller() {
        return mIdsCommonData.getCaller();
    }

    /**
     * get data
     *
     * @return IdsCommonData
     */
    public IdsCommonData getIdsCommonData() {
        return mIdsCommonData;
    }

    /**
     * get method
     *
     * @return method
     */
    public String getMethod() {
        return mMethod;
    }

    /**
     * get package name
     *
     * @return package name
     */
    public String getPackageName() {
        return mIdsCommonData.getPackageName();
    }

    /**
     * get request id
     *
     * @return id
     */
    public String getRequestId() {
        return mIdsCommonData.getRequestId();
    }

    /**
     * get table name
     *
     * @return table name
     */
    public String getTableName() {
        return mIdsCommonData.getTableName();
    }

    /**
     * set caller
     *
     * @param caller caller
     * @return builder
     */
    public T setCaller(String caller) {
        mIdsCommonData.setCaller(caller);
        // Returning self() instead of this keeps the chain typed as the concrete builder.
        return self();
    }

    /**
     * set method
     *
     * @param method method
     * @return builder
     */
    protected T setMethod(String method) {
        mMethod = method;
        return self();
    }

    /**
     * set package name
     *
     * @param packageName packageName
     * @return builder
     */
    public T setPackageName(String packageName) {
        mIdsCommonData.setPackageName(packageName);
        return self();
    }

    /**
     * set request id
     *
     * @param requestId requestId
     * @return builder
     */
    public T setRequestId(String requestId) {
        mIdsCommonData.setRequestId(requestId);
        return self();
    }

    /**
     * set table name
     *
     * @param tableName tableName
     * @return builder
     */
    public T setTableName(String tableName) {
        mIdsCommonData.setTableName(tableName);
        return self();
    }

    /**
     * Subclasses return this, typed as their own class.
     */
    protected abstract T self();

    /**
     * Subclasses implement this to turn the collected state into a runnable operation.
     */
    protected abstract BaseOperation build();
}
