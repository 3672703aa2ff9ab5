package com.huawei.intelligence.utils.requestcontext;

/**
 * get request context aware for application module
 */
public interface RequestContextAware {
    /**
     * Inject request context to the aware object
     *
     * @param requestContext the request context
     */
    void setRequestContext(RequestContext requestContext);
}
