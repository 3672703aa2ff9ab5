/*
 * Base for Handler implementations that keep the BaseFact given at construction; subclasses still
 * supply process.
 */
package com.huawei.decision.filter;

import com.huawei.decision.engine.framework.data.base.BaseFact;

public abstract class BusinessFactHandler implements Handler {
    private BaseFact fact;
    
    public BusinessFactHandler(BaseFact fact) {
        this.fact = fact;
    }
    
    public BaseFact getFact() {
        return fact;
    }
    
}
