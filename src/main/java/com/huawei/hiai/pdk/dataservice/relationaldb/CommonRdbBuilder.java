package com.huawei.hiai.pdk.dataservice.relationaldb;

import com.huawei.hiai.pdk.dataservice.BaseOperation;
import com.huawei.hiai.pdk.dataservice.relationaldb.bean.RelationInfo;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Each nested builder fixes the method name sent with its request in build(), so a caller only
 * picks the builder and never sets the method itself.
 */
public class CommonRdbBuilder {

    /**
     * Insert Operation Builder
     *
     */
    public static class InsertBuilder extends RdbBaseBuilder<InsertBuilder> {

        private static final String TAG = "InsertBuilder";

        /**
         * the build method: To construct the base operation direct with context, BaseCall
         *
         * @return BaseOperation: contain callImpl, method
         */
        @Override
        public BaseOperation build() {
            // The method name is set on every build() call, so a method set earlier on this
            // builder is replaced here.
            setMethod("ids_rdb_local_insert");
            // RdbCallImpl reads the builder's fields at construction, so later changes to this
            // builder do not reach an operation already built, except through the SearchCriteria
            // object they share.
            return new BaseOperation(new RdbCallImpl(this));
        }

        @Override
        protected InsertBuilder self() {
            return this;
        }
    }

    /**
     * deleteBuilder
     *
     */
    public static class DeleteBuilder extends RdbBaseBuilder<DeleteBuilder> {
        private static final String TAG = "DeleteBuilder";

        /**
         * the build method: To construct the base operation direct with context, BaseCall
         *
         * @return BaseOperation: contain callImpl, method
         */
        @Override
        public BaseOperation build() {
            setMethod("ids_rdb_local_delete");
            return new BaseOperation(new RdbCallImpl(this));
        }

        /**
         * set search criteria
         *
         * @param whereBuilder WhereBuilder
         * @return DeleteBuilder this
         */
        public DeleteBuilder setWhere(WhereBuilder whereBuilder) {
            // A null where clause is logged and ignored, leaving any earlier criteria in place
            // rather than clearing them.
            if (whereBuilder == null) {
                HiAILog.e(TAG, "whereBuilder is null");
                return this;
            }
            // The relation list and the and-list are set together from the same WhereBuilder so
            // their indexes stay paired; setting only one would misalign the connectors.
            super.getSearchCriteria().setRelationInfoList(whereBuilder.getRelationInfoList());
            super.getSearchCriteria().setAndList(whereBuilder.getAndList());
            return this;
        }

        /**
         * this operation not support the values
         * @param values List<Map<String, Object>>
         * @return DeleteBuilder: this
         */
        @Override
        public DeleteBuilder setValues(List<Map<String, Object>> values) {
            HiAILog.w(TAG, "not support this operation");
            // Values are always forced to null for delete, whatever the caller passes, and the
            // call still returns this so chaining is unbroken.
            super.setValues(null);
            return this;
        }

        @Override
        protected DeleteBuilder self() {
            return this;
        }
    }

    /**
     * Update Operation Builder
     *
     */
    public static class UpdateBuilder extends RdbBaseBuilder<UpdateBuilder> {

        private static final String TAG = "UpdateBuilder";

        /**
         * the build method: To construct the base operation direct with context, BaseCall
         *
         * @return BaseOperation: contain callImpl,
         */
        @Override
        public BaseOperation build() {
            setMethod("ids_rdb_local_update");
            return new BaseOperation(new RdbCallImpl(this));
        }

        /**
         * set search criteria
         *
         * @param whereBuilder WhereBuilder
         * @return UpdateBuilder this
         */
        public UpdateBuilder setWhere(WhereBuilder whereBuilder) {
            // A null where clause leaves the update's existing criteria unchanged.
            if (whereBuilder == null) {
                HiAILog.e(TAG, "whereBuilder is null");
                return this;
            }
            // The builder's lists are stored by reference, so conditions added to the WhereBuilder
            // afterwards also show up in these criteria.
            super.getSearchCriteria().setRelationInfoList(whereBuilder.getRelationInfoList());
            super.getSearchCriteria().setAndList(whereBuilder.getAndList());
            return this;
        }

        @Override
        protected UpdateBuilder self() {
            return this;
        }
    }

    /**
     * Query Operation Builder
     *
     */
    public static class QueryBuilder extends RdbBaseBuilder<QueryBuilder> {

        private static final String TAG = "QueryBuilder";

        /**
         * the build method: To construct the base operation direct with context, BaseCall
         *
         * @return BaseOperation: contain callImpl, method
         */
        @Override
        public BaseOperation build() {
            setMethod("ids_rdb_local_query");
            return new BaseOperation(new RdbCallImpl(this));
        }

        /**
         * set order by
         *
         * @param orderBy String
         * @return QueryBuilder this
         */
        public QueryBuilder setOrderBy(String orderBy) {
            // These setters write into the SearchCriteria held by the base builder; if
            // setSearchCriteria is called later, values set here are lost with the old object.
            super.getSearchCriteria().setOrderBy(orderBy);
            return this;
        }

        /**
         * set desc by
         *
         * @param descBy String
         * @return QueryBuilder this
         */
        public QueryBuilder setDescBy(String descBy) {
            super.getSearchCriteria().setDescBy(descBy);
            return this;
        }

        /**
         * set search criteria
         *
         * @param limit int
         * @return QueryBuilder this
         */
        public QueryBuilder setLimit(int limit) {
            // No range check is done here; the default in SearchCriteria is 0.
            super.getSearchCriteria().setLimit(limit);
            return this;
        }

        /**
         * set search criteria
         *
         * @param searchColumn List of String
         * @return QueryBuilder this
         */
        public QueryBuilder setSelectColumn(List<String> searchColumn) {
            super.getSearchCriteria().setSelectColumn(searchColumn);
            return this;
        }

        /**
         * set search criteria
         *
         * @param startRow int
         * @return QueryBuilder this
         */
        public QueryBuilder setStartRow(int startRow) {
            super.getSearchCriteria().setStartRow(startRow);
            return this;
        }

        /**
         * set search criteria
         *
         * @param whereBuilder WhereBuilder
         * @return QueryBuilder this
         */
        public QueryBuilder setWhere(WhereBuilder whereBuilder) {
            // A null where clause is logged and skipped, so the query keeps whatever criteria it
            // already had.
            if (whereBuilder == null) {
                HiAILog.e(TAG, "whereBuilder is null");
                return this;
            }
            super.getSearchCriteria().setRelationInfoList(whereBuilder.getRelationInfoList());
            super.getSearchCriteria().setAndList(whereBuilder.getAndList());
            return this;
        }

        @Override
        protected QueryBuilder self() {
            return this;
        }
    }

    /**
     * Where clause construction
     *
     */
    public static class WhereBuilder {

        private List<RelationInfo> mRelationInfoList = new ArrayList<>();

        private List<Boolean> mAndList = new ArrayList<>();

        /**
         * Starts true, so conditions added before any and() or or() call are marked as and.
         */
        private boolean mAndState = true;

        /**
         * to use And
         *
         * @return WhereBuilder this
         */
        public WhereBuilder and() {
            // The connector is sticky: it applies to every following condition until or() is
            // called. For example equal(a).or().equal(b).equal(c) records [true, false, false].
            mAndState = true;
            return this;
        }

        /**
         * field equal to the target value
         *
         * @param key String
         * @param value Object
         * @return WhereBuilder this
         */
        public WhereBuilder equal(String key, Object value) {
            mRelationInfoList.add(new RelationInfo(key, value, "equal"));
            mAndList.add(mAndState);
            return this;
        }

        /**
         * the field is not equal to the target value
         *
         * @param key String
         * @param value Object
         * @return WhereBuilder this
         */
        public WhereBuilder notEqual(String key, Object value) {
            mRelationInfoList.add(new RelationInfo(key, value, "notEqual"));
            mAndList.add(mAndState);
            return this;
        }

        /**
         * the field is less than the target value
         *
         * @param key String
         * @param value Object
         * @return WhereBuilder this
         */
        public WhereBuilder less(String key, Object value) {
            mRelationInfoList.add(new RelationInfo(key, value, "less"));
            mAndList.add(mAndState);
            return this;
        }

        /**
         * the field is less than or equal to the target value
         *
         * @param key String
         * @param value Object
         * @return WhereBuilder this
         */
        public WhereBuilder lessOrEqual(String key, Object value) {
            mRelationInfoList.add(new RelationInfo(key, value, "lessOrEqual"));
            mAndList.add(mAndState);
            return this;
        }

        /**
         * the field is greater than the target value
         *
         * @param key String
         * @param value Object
         * @return WhereBuilder this
         */
        public WhereBuilder greater(String key, Object value) {
            mRelationInfoList.add(new RelationInfo(key, value, "greater"));
            mAndList.add(mAndState);
            return this;
        }

        /**
         * the field is greater than or equal to the target value
         *
         * @param key String
         * @param value Object
         * @return WhereBuilder this
         */
        public WhereBuilder greaterOrEqual(String key, Object value) {
            mRelationInfoList.add(new RelationInfo(key, value, "greaterOrEqual"));
            mAndList.add(mAndState);
            return this;
        }

        /**
         * to use or
         *
         * @return WhereBuilder this
         */
        public WhereBuilder or() {
            // Only changes the flag for conditions added after this call; conditions already added
            // keep the flag they were given.
            mAndState = false;
            return this;
        }

        /**
         * get params
         *
         * @return List-RelationInfo
         */
        public List<RelationInfo> getRelationInfoList() {
            // Returns the live internal list, not a copy.
            return mRelationInfoList;
        }

        /**
         * get params
         *
         * @return List-Boolean
         */
        public List<Boolean> getAndList() {
            return mAndList;
        }
    }
}
