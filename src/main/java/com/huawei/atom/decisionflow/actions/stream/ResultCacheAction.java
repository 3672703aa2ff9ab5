/*
 * Stream step that either caches a sorted service list in the data store per business ID or reads
 * the cached list back. doExecute first resolves the business ID from the context variable named
 * by businessIdKey, and StreamAction then runs the list step. collectFunction is reached only when
 * reduceTo is set, so both modes need reduceTo. Write mode stores the list and puts null under
 * reduceTo; read mode puts the cached list there.
 */
package com.huawei.atom.decisionflow.actions.stream;

import android.text.TextUtils;

import com.huawei.decision.engine.framework.data.base.BaseFact;
import com.huawei.decision.integration.operator.datacenter.DataStore;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lombok.NonNull;

/**
 * @ClassName ResultCacheAction
 */
public class ResultCacheAction extends StreamAction {
    private static final String resultKey = "result";
    private static final String sortServiceCacheFact = "sortServiceCache";
    private static final long serialVersionUID = 1L;
    private String tag = "ResultCacheAction";

    public void setBusinessIdKey(String businessIdKey) {
        this.businessIdKey = businessIdKey;
    }

    /**
     * Names the context variable that holds the business ID; checkSanity requires it to be
     * non-empty.
     */
    private String businessIdKey = "";

    public void setWriteMode(String writeMode) {
        this.writeMode = writeMode;
    }

    /**
     * Compared to "true" ignoring case; any other value, including the empty default, selects read
     * mode.
     */
    private String writeMode = "";

    @Override
    public void checkSanity() {
        super.checkSanity();
        expectNonEmptyOf("businessIdKey", businessIdKey);
    }

    /**
     * collectFunction
     *
     * @param services services
     * @return Object
     */
    @Override
    protected Object collectFunction(@NonNull List services) {
        if ("true".equals(writeMode.toLowerCase(Locale.ROOT))) {
            // The fact is keyed by business ID, so each business keeps its own cached result and a
            // later write replaces it.
            BaseFact fact = DataStore.queryOrCreate(sortServiceCacheFact, businessId);
            fact.set(resultKey, services);
            DataStore.store(fact);
            Logger.debug(tag, "update result of sortService for %s", businessId);
            return null;
        } else {
            if (TextUtils.isEmpty(reduceTo)) {
                Logger.error(tag, "reduceTo must not be empty in readMode");
                expectNonEmptyOf("reduceTo", reduceTo);
            }
            BaseFact fact = DataStore.queryOrCreate(sortServiceCacheFact, businessId);
            Object data = fact.get(resultKey);
            // Read mode with no cached result yields an empty list rather than null.
            return data == null ? new ArrayList(0) : data;
        }
    }

    @Override
    protected void doExecute(Context context) {
        Object key = context.get(businessIdKey);
        if (!(key instanceof String)) {
            Logger.warn(tag, "variable in businessIdKey is not String");
        }
        // businessId is replaced on every run, so a value set through setBusinessId is overwritten
        // before collectFunction uses it.
        businessId = (String) key;
        super.doExecute(context);
    }

    private String businessId = "";

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    @Override
    public void setTag(String tag) {
        this.tag = tag;
    }
}
