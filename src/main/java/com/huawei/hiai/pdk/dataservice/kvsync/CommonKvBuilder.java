/*
 * Builds key-value sync operations: each nested builder extends KvBaseBuilder, and its build()
 * puts a fixed method name on the inherited builder state. The two property builders also set the
 * table name. build() then wraps the builder in a KvCallImpl inside a BaseOperation. KvCallImpl
 * copies the common data, values map and method from the builder when it is constructed, so
 * everything must be set before build() creates it. KvBaseBuilder keeps the values map by
 * reference, and KvCallImpl.call rejects a null or empty map with a parameter-invalid response.
 */
package com.huawei.hiai.pdk.dataservice.kvsync;

import android.text.TextUtils;

import com.huawei.hiai.pdk.dataservice.BaseOperation;

import java.util.HashMap;
import java.util.Map;

/**
 * Kv sync builders, providing generic query, update, delete, synchronization function.
 */
public class CommonKvBuilder {
    /**
     * SyncBuilder:Construct synchronous operations
     */
    public static class SyncBuilder  extends KvBaseBuilder<SyncBuilder>{
        /**
         * Optional; build() leaves it out of the request map when it is null or empty.
         */
        private String syncIdType;
        private String syncId;

        /**
         * Build synchronous operation
         */
        @Override
        public BaseOperation build() {
            // The method must be set before KvCallImpl is created below, because its constructor
            // reads getMethod() only once.
            setMethod("ids_kvSync_cloud_sync");
            // A fresh map is built on every build(), so any map passed earlier through setValues
            // is replaced for this operation.
            Map<String, Object> values = new HashMap<>();
            // Example: syncIdType null and syncId "a" gives {syncId=a}. Both empty gives an empty
            // map, which KvCallImpl.call turns into a parameter-invalid response.
            if (!TextUtils.isEmpty(syncIdType)) {
                values.put("syncIdType", syncIdType);
            }
            if (!TextUtils.isEmpty(syncId)) {
                values.put("syncId", syncId);
            }
            setValues(values);
            return new BaseOperation(new KvCallImpl(this));
        }

        /**
         * Setting Synchronization Id
         *
         * @param syncId The synchronized ID
         *
         * @return SyncBuilder
         */
        public SyncBuilder setSyncId(String syncId) {
            // Stored as given; build() drops it from the request when it is empty.
            this.syncId = syncId;
            return this;
        }

        /**
         * Set synchronization Id type
         *
         * @param syncIdType Synchronization ID type
         * @return CommonKvBuilder.SyncBuilder
         */
        public SyncBuilder setSyncIdType(String syncIdType) {
            this.syncIdType = syncIdType;
            return this;
        }

        //inherit self-method
        @Override
        protected SyncBuilder self() {
            return this;
        }

    }

    /**
     * DeleteSyncProperties constructor:Build Delete Properties Operation
     */
    public static class DeleteSyncPropertiesBuilder  extends KvBaseBuilder<DeleteSyncPropertiesBuilder>{
        @Override
        public BaseOperation build() {
            // Uses the same property table as SetSyncPropertiesBuilder; only the method name
            // differs.
            setMethod("ids_kvSync_cloud_deleteProperties");
            setTableName("t_kv_sync_property");
            return new BaseOperation(new KvCallImpl(this));
        }

        /**
         * Setting Properties
         *
         * @param properties Attribute information
         * @return CommonKvBuilder.DeleteSyncPropertiesBuilder
         */
        public DeleteSyncPropertiesBuilder setProperties(Map<String, Object> properties) {
            // Same effect as setValues: the properties map becomes the operation's values.
            super.setValues(properties);
            return this;
        }

        /**
         * Overridden to keep the concrete builder type on the return; it stores the map exactly as
         * the inherited setter does.
         */
        @Override
        public DeleteSyncPropertiesBuilder setValues(Map<String, Object> values) {
            super.setValues(values);
            return self();
        }

        //inherit self-method
        @Override
        protected DeleteSyncPropertiesBuilder self() {
            return this;
        }
    }

    /**
     * SetSyncPropertiesBuilder constructor:Build set properties operations
     */
    public static class SetSyncPropertiesBuilder  extends KvBaseBuilder<SetSyncPropertiesBuilder>{
        @Override
        public BaseOperation build() {
            setMethod("ids_kvSync_cloud_setProperties");
            setTableName("t_kv_sync_property");
            return new BaseOperation(new KvCallImpl(this));
        }

        /**
         * Set property information
         *
         * @param properties Attribute information
         * @return SetSyncPropertiesBuilder
         */
        public SetSyncPropertiesBuilder setProperties(Map<String, Object> properties) {
            super.setValues(properties);
            return this;
        }

        //inherit self-method
        @Override
        protected SetSyncPropertiesBuilder self() {
            return this;
        }

    }

    /**
     * Kv data querying class constructor
     */
    public static class QueryBuilder  extends KvBaseBuilder<QueryBuilder>{
        @Override
        public BaseOperation build() {
            // The query, delete and update builders set no table name or values themselves, so
            // their values come from setValues called before build().
            setMethod("ids_kvSync_local_query");
            return new BaseOperation(new KvCallImpl(this));
        }

        // inherit self-method
        @Override
        protected QueryBuilder self() {
            return this;
        }
    }

    /**
     * Delete constructors, which construct deletion operations
     */
    public static class DeleteBuilder  extends KvBaseBuilder<DeleteBuilder>{
        @Override
        public BaseOperation build() {
            setMethod("ids_kvSync_local_delete");
            return new BaseOperation(new KvCallImpl(this));
        }

        // inherit self-method
        @Override
        protected DeleteBuilder self() {
            return this;
        }
    }

    /**
     * UpdateBuilder constructor: build Update operation
     */
    public static class UpdateBuilder  extends KvBaseBuilder<UpdateBuilder>{
        @Override
        public BaseOperation build() {
            setMethod("ids_kvSync_local_update");
            return new BaseOperation(new KvCallImpl(this));
        }

        //inherit self-method
        @Override
        protected UpdateBuilder self() {
            return this;
        }
    }
}
