/*
 * Builds cloud queries for public entity data selected by name spaces and wraps them in
 * EntitiesPublicDataOperation query operations. It extends BaseBuilder directly and assembles the
 * InterfaceCallImpl itself. getInterfaceCallImpl first runs the setMethod and setArgs hooks, then
 * packs the data type t_entities_public_data, the name spaces and the data values into a new
 * IdsMainData, and adds metadata, callback, method and controls. Setters are chained first, and
 * build() comes last because it reads the fields at that moment.
 */
package com.huawei.hiai.pdk.dataservice.kv.impl;

import android.text.TextUtils;

import com.huawei.hiai.pdk.dataservice.IDataServiceCallback;
import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.dataservice.kv.BaseBuilder;
import com.huawei.hiai.pdk.dataservice.kv.InterfaceCallImpl;

import java.util.ArrayList;

import java.util.UUID;

/**
 * KV Builder for public data
 */
public class EntitiesPublicDataBuilder {
    private abstract static class AbsCommonBuilder extends BaseBuilder {
        /**
         * name space
         */
        protected ArrayList<IdsMainData.PublicDataNameSpace> mPublicDataNameSpaces = new ArrayList<>();

        protected abstract void setMethod();

        protected abstract void setArgs();

        /**
         * The hooks run before the fields are read; otherwise mMethod and mArgs would keep their
         * earlier values. Each call makes a fresh IdsMainData, and if setNameSpaces was never
         * called the name spaces are the empty list the field starts with.
         */
        protected InterfaceCallImpl.Builder getInterfaceCallImpl() {
            setMethod();
            setArgs();
            IdsMainData idsMainData = new IdsMainData();
            idsMainData.setDataType("t_entities_public_data");
            idsMainData.setPublicDataNameSpaces(mPublicDataNameSpaces);
            idsMainData.setIdsDataValues(mIdsDataValues);

            InterfaceCallImpl.Builder builder = new InterfaceCallImpl.Builder();
            builder.setArgs(mArgs).setIdsMainData(idsMainData).setIdsEntitiesMetadata(mIdsEntitiesMetadataBuilder
                    .build()).setDataServiceCallback(mCallback).setMethod(mMethod).setIdsControls(mIdsControlsBuilder
                    .build());
            return builder;
        }
    }

    private abstract static class AbsCommonQueryBuilder extends AbsCommonBuilder {
        @Override
        protected void setArgs() {
            mArgs = "cloud";
        }

        public EntitiesPublicDataOperation.EntitiesPublicDataQueryOperation build() {
            InterfaceCallImpl.Builder builder = getInterfaceCallImpl();
            return new EntitiesPublicDataOperation.EntitiesPublicDataQueryOperation(builder.build());
        }
    }

    /**
     * Builder for querying cloud public data.
     */
    public static class CloudQueryBuilder extends AbsCommonQueryBuilder {
        @Override
        protected void setMethod() {
            mMethod = "ids_kv_cloud_query";
        }

        public CloudQueryBuilder setNameSpaces(ArrayList<IdsMainData.PublicDataNameSpace> publicDataNameSpaces) {
            // Keeps the caller's list reference without copying it, so changes made to that list
            // before build() reach the request.
            mPublicDataNameSpaces = publicDataNameSpaces;
            return this;
        }

        /**
         * TextUtils.isEmpty treats null the same as an empty string, so both get a new random
         * UUID, while a non-empty id such as req-1 is kept as it is.
         */
        public CloudQueryBuilder setRequestId(String requestId) {
            // an empty request id is replaced by a random UUID
            requestId = TextUtils.isEmpty(requestId) ? UUID.randomUUID().toString() : requestId;
            mIdsEntitiesMetadataBuilder.setRequestId(requestId);
            return this;
        }

        public CloudQueryBuilder setCallingUid(String callingUid) {
            mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }

        public CloudQueryBuilder setDataServiceCallback(IDataServiceCallback.Stub callback) {
            mCallback = callback;
            return this;
        }
    }
}
