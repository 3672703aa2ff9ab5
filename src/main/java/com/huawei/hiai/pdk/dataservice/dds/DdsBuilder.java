/*
 * Groups one builder per distributed-data operation: put, batch put, get, delete, batch delete,
 * prefix query, open, close, delete database and sync-range setup. Each builder inherits a store
 * id and a key-value map from DdsBaseBuilder and fills that map through its own setters. Its
 * build() then stamps a fixed method name and wraps the builder in a DdsCallImpl inside a
 * BaseOperation. The map is the whole payload, so for key-only requests the keys carry the data
 * and the values are placeholders. The setters check input before writing, so a rejected call
 * throws IllegalArgumentException and leaves the map as it was.
 */
package com.huawei.hiai.pdk.dataservice.dds;

import android.text.TextUtils;

import com.huawei.hiai.pdk.dataservice.BaseOperation;
import com.huawei.hiai.pdk.dataservice.util.CheckParamUtil;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.List;
import java.util.Map;

/**
 * DDS类（DISTRIBUTED DATA SERVICE）
 *
 */
public class DdsBuilder {
    /**
     * 添加数据builder
     *
     */
    public static class PutBuilder extends DdsBaseBuilder<PutBuilder> {
        private static final String TAG = "PutBuilder";

        /**
         * 设置要添加的数据，<key,value>
         * 不允许key为null或者空字符串，value不允许为null
         *
         * @param key   key
         * @param value value
         * @return PutBuilder
         */
        public PutBuilder setValue(String key, Object value) throws IllegalArgumentException {
            // A null or empty key and a null value are rejected; the value is only null-checked,
            // so any non-null object is accepted. The error is logged before the throw, so it
            // shows in the HiAI log even if the caller catches the exception.
            if (TextUtils.isEmpty(key) || value == null) {
                HiAILog.e(TAG, "key is empty or value is null");
                throw new IllegalArgumentException("key is empty or value is null");
            }
            // Calls accumulate until build(); a repeated key overwrites the earlier value under
            // ordinary Map.put rules.
            getValues().put(key, value);
            return this;
        }

        /**
         * 生成BaseOperation
         */
        @Override
        public BaseOperation build() {
            // The method name must be set before DdsCallImpl is constructed, because its
            // constructor reads getMethod() at that moment.
            setMethod("ids_dds_local_put");
            return new BaseOperation(new DdsCallImpl(this));
        }

        /**
         * self() lets setters inherited from DdsBaseBuilder, such as setStoreId, return
         * PutBuilder, so a chain keeps the concrete type and can still reach setValue.
         */
        @Override
        protected PutBuilder self() {
            return this;
        }
    }

    /**
     * 添加批量数据builder
     *
     */
    public static class BatchPutBuilder extends DdsBaseBuilder<BatchPutBuilder> {
        private static final String TAG = "BatchPutBuilder";

        /**
         * 设置要添加的一批数据，<key,value>
         * 不允许为null或者空map
         *
         * @param values values
         * @return BatchPutBuilder
         */
        @Override
        public BatchPutBuilder setValues(Map<String, Object> values) throws IllegalArgumentException {
            // Widens the protected base setter to public but merges instead of replacing the map.
            // The check runs first, so a rejected map adds nothing, and keys already present are
            // overwritten by the new map. Two calls with {a=1} then {a=2, b=3} leave {a=2, b=3}.
            CheckParamUtil.checkMapValues(values);
            getValues().putAll(values);
            return this;
        }

        /**
         * 生成BaseOperation
         */
        @Override
        public BaseOperation build() {
            setMethod("ids_dds_local_batchPut");
            return new BaseOperation(new DdsCallImpl(this));
        }

        @Override
        protected BatchPutBuilder self() {
            return this;
        }
    }

    /**
     * 查询数据builder
     *
     */
    public static class GetBuilder extends DdsBaseBuilder<GetBuilder> {
        private static final String TAG = "GetBuilder";

        /**
         * 设置查询的key
         * 不允许为null或空字符串
         *
         * @param key key
         * @return GetBuilder
         */
        public GetBuilder setKey(String key) throws IllegalArgumentException {
            if (TextUtils.isEmpty(key)) {
                HiAILog.e(TAG, "key is null or empty");
                throw new IllegalArgumentException("key is null or empty");
            }
            // Only the key matters for a get; the value is a fixed placeholder so the request can
            // reuse the shared map. Calling setKey with two keys queries both, and the same key
            // given twice collapses to one entry.
            getValues().put(key, "");
            return this;
        }

        /**
         * 生成BaseOperation
         */
        @Override
        public BaseOperation build() {
            setMethod("ids_dds_local_get");
            return new BaseOperation(new DdsCallImpl(this));
        }

        @Override
        protected GetBuilder self() {
            return this;
        }
    }

    /**
     * 删除数据builder
     *
     */
    public static class DeleteBuilder extends DdsBaseBuilder<DeleteBuilder> {
        private static final String TAG = "DeleteBuilder";

        /**
         * 设置要删除的key
         * 不允许为null或空字符串
         *
         * @param key key
         * @return DeleteBuilder
         */
        public DeleteBuilder setKey(String key) throws IllegalArgumentException {
            if (TextUtils.isEmpty(key)) {
                HiAILog.e(TAG, "key is null or empty");
                throw new IllegalArgumentException("key is null or empty");
            }
            // As with GetBuilder, the key alone identifies what to delete; repeated keys collapse
            // into one entry.
            getValues().put(key, "");
            return this;
        }

        /**
         * 生成BaseOperation
         */
        @Override
        public BaseOperation build() {
            setMethod("ids_dds_local_delete");
            return new BaseOperation(new DdsCallImpl(this));
        }

        @Override
        protected DeleteBuilder self() {
            return this;
        }
    }

    /**
     * 删除批量数据builder
     *
     */
    public static class BatchDeleteBuilder extends DdsBaseBuilder<BatchDeleteBuilder> {
        private static final String TAG = "DeleteBuilder";

        /**
         * 设置要删除的所有的key
         * 不允许为null或者空list
         *
         * @param values values
         * @return BatchDeleteBuilder
         */
        public BatchDeleteBuilder setKey(List<String> values) throws IllegalArgumentException {
            // The whole list is checked before any key is added, so a rejected list leaves the map
            // untouched. Duplicates in the list become a single key.
            CheckParamUtil.checkListValues(values);
            values.forEach(s -> addKey(s));
            return this;
        }

        private void addKey(String s) {
            getValues().put(s, "");
        }

        /**
         * 生成BaseOperation
         */
        @Override
        public BaseOperation build() {
            setMethod("ids_dds_local_batchDelete");
            return new BaseOperation(new DdsCallImpl(this));
        }

        @Override
        protected BatchDeleteBuilder self() {
            return this;
        }
    }

    /**
     * 查询数据builder
     *
     */
    public static class GetEntriesBuilder extends DdsBaseBuilder<GetEntriesBuilder> {
        private static final String TAG = "GetEntriesBuilder";

        /**
         * 设置要查询的key前缀
         * 不允许key前缀为null或空字符串
         *
         * @param keyPrefix key前缀
         * @return GetEntriesBuilder
         */
        public GetEntriesBuilder setKeyPrefix(String keyPrefix) throws IllegalArgumentException {
            if (TextUtils.isEmpty(keyPrefix)) {
                HiAILog.e(TAG, "keyPrefix is null or empty");
                throw new IllegalArgumentException("keyPrefix is null or empty");
            }
            // The prefix is stored as a map key with a placeholder value, the same shape a get
            // request uses; only the method name set in build() tells the two requests apart.
            getValues().put(keyPrefix, "");
            return this;
        }

        /**
         * 生成BaseOperation
         */
        @Override
        public BaseOperation build() {
            setMethod("ids_dds_local_getEntries");
            return new BaseOperation(new DdsCallImpl(this));
        }

        @Override
        protected GetEntriesBuilder self() {
            return this;
        }
    }

    /**
     * 打开数据库builder
     *
     */
    public static class OpenDbBuilder extends DdsBaseBuilder<OpenDbBuilder> {
        private static final String TAG = "OpenDbBuilder";

        /**
         * 设置参数
         *
         * @param options options
         * @return OpenDbBuilder
         */
        public OpenDbBuilder setOptions(Map<String, String> options) throws IllegalArgumentException {
            // Each option name becomes a top-level key of the request map. The check runs before
            // putAll, so a rejected map adds nothing.
            CheckParamUtil.checkMapValues(options);
            getValues().putAll(options);
            return this;
        }

        /**
         * 生成BaseOperation
         */
        @Override
        public BaseOperation build() {
            setMethod("ids_dds_local_open");
            return new BaseOperation(new DdsCallImpl(this));
        }

        @Override
        protected OpenDbBuilder self() {
            return this;
        }
    }

    /**
     * 关闭数据库builder
     *
     */
    public static class CloseDbBuilder extends DdsBaseBuilder<CloseDbBuilder> {
        /**
         * 生成BaseOperation
         */
        @Override
        public BaseOperation build() {
            // Close adds no entries of its own; the store id and this method name are all that
            // distinguish the request.
            setMethod("ids_dds_local_close");
            return new BaseOperation(new DdsCallImpl(this));
        }

        @Override
        protected CloseDbBuilder self() {
            return this;
        }
    }

    /**
     * 删除数据库builder
     *
     */
    public static class DeleteDbBuilder extends DdsBaseBuilder<DeleteDbBuilder> {
        /**
         * 生成BaseOperation
         */
        @Override
        public BaseOperation build() {
            // Like close, this request carries only the store id and the method name.
            setMethod("ids_dds_local_deleteDb");
            return new BaseOperation(new DdsCallImpl(this));
        }

        @Override
        protected DeleteDbBuilder self() {
            return this;
        }
    }

    /**
     * 设置同步范围builder
     *
     */
    public static class SetSyncRangeBuilder extends DdsBaseBuilder<SetSyncRangeBuilder> {
        private static final String TAG = "SetSyncRangeBuilder";

        /**
         * Both lists are checked before either is written, so a failure on the remote list leaves
         * no local entries behind. Each range is stored as a prefixed key in the one shared map: a
         * local "a" and a remote "a" become "localRangea" and "remoteRangea" and stay distinct,
         * while a duplicate within one list collapses to a single key.
         */
        public SetSyncRangeBuilder setSyncRanges(List<String> localRanges, List<String> remoteRanges) throws IllegalArgumentException {
            CheckParamUtil.checkListValues(localRanges);
            CheckParamUtil.checkListValues(remoteRanges);
            localRanges.forEach(s -> addLocalRange(s));
            remoteRanges.forEach(s -> addRemoteRange(s));
            return this;
        }

        private void addLocalRange(String s) {
            getValues().put("localRange" + s, "");
        }

        private void addRemoteRange(String s) {
            getValues().put("remoteRange" + s, "");
        }

        /**
         * 生成BaseOperation
         */
        @Override
        public BaseOperation build() {
            setMethod("ids_dds_local_setSyncRange");
            return new BaseOperation(new DdsCallImpl(this));
        }

        @Override
        protected SetSyncRangeBuilder self() {
            return this;
        }
    }
}
