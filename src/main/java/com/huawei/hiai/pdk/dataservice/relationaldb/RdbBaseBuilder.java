/*
 * Holds the search criteria and row values that a call object later reads, and returns the
 * concrete builder type from each setter so chained calls keep subclass methods.
 */
package com.huawei.hiai.pdk.dataservice.relationaldb;

import com.huawei.hiai.pdk.dataservice.BaseBuilder;
import com.huawei.hiai.pdk.dataservice.relationaldb.bean.SearchCriteria;

import java.util.List;
import java.util.Map;

public abstract class RdbBaseBuilder<T extends RdbBaseBuilder<T>> extends BaseBuilder<T> {

    /**
     * Created up front, so subclasses can fill it through getSearchCriteria without a null check.
     */
    private SearchCriteria mSearchCriteria = new SearchCriteria();

    private List<Map<String, Object>> mValues;

    public SearchCriteria getSearchCriteria() {
        return mSearchCriteria;
    }

    public List<Map<String, Object>> getValues() {
        return mValues;
    }

    public T setSearchCriteria(SearchCriteria searchCriteria) {
        mSearchCriteria = searchCriteria;
        return self();
    }

    public T setValues(List<Map<String, Object>> values) {
        mValues = values;
        return self();
    }
}
