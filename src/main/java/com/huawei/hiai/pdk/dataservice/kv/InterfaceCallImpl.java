/*
 * Sends one request to a HiAI content provider and returns the parsed response. A Builder collects
 * main data, controls, entity metadata, callback, method and args, and the constructor takes them
 * over. call() picks the provider URI from the data type, checks it, packs the fields into a
 * Bundle and invokes ContentResolver.call, then unwraps the returned Bundle into IdsResponseData.
 * A null context, a rejected URI, an IllegalArgumentException from the resolver, a missing Bundle
 * or a missing response object each yield an empty Optional.
 */
package com.huawei.hiai.pdk.dataservice.kv;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.huawei.hiai.pdk.dataservice.IDataServiceCallback;
import com.huawei.hiai.pdk.dataservice.IdsControls;
import com.huawei.hiai.pdk.dataservice.IdsEntitiesMetadata;
import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.dataservice.IdsRequestData;
import com.huawei.hiai.pdk.dataservice.IdsResponseData;
import com.huawei.hiai.pdk.dataservice.util.SecurityUtil;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.Optional;

/**
 * InterfaceCall的具体实现，通过InterfaceCall.Builder实现实例化
 *
 */
public class InterfaceCallImpl {
    private static final String TAG = "InterfaceCallImpl";

    private IdsMainData mIdsMainData;

    private IDataServiceCallback.Stub mCallback;
    private IdsControls mIdsControls;
    private IdsEntitiesMetadata mIdsEntitiesMetadata;
    private String mMethod;
    private String mArgs;

    public InterfaceCallImpl(Builder builder) {
        if (builder == null) {
            return;
        }

        this.mIdsEntitiesMetadata = builder.mIdsEntitiesMetadata;
        this.mIdsMainData = builder.mIdsMainData;
        this.mIdsControls = builder.mIdsControls;
        this.mCallback = builder.mCallback;
        this.mMethod = builder.mMethod;
        this.mArgs = builder.mArgs;
    }

    /**
     * Metadata, the request data (main data plus controls) and the callback are always added. The
     * calling package and the public namespaces are added only when non-null, so an absent value
     * adds no key at all.
     */
    private Bundle constructBundle() {
        Bundle result = new Bundle();

        result.putParcelable("idsentitiesmetadata", mIdsEntitiesMetadata);
        if (mIdsEntitiesMetadata.getCallingPackage() != null) {
            result.putString("idsparamcallingpackage", mIdsEntitiesMetadata.getCallingPackage());
        }

        IdsRequestData idsRequestData = new IdsRequestData();
        idsRequestData.setIdsMainData(mIdsMainData);
        idsRequestData.setIdsControls(mIdsControls);
        result.putParcelable("idsrequestdata", idsRequestData);

        if (this.mIdsMainData.getPublicDataNameSpaces() != null) {
            result.putParcelableArrayList("idspublicquerydata", this.mIdsMainData.getPublicDataNameSpaces());
        }

        // Bundle.putBinder accepts null, so a request built without a callback still goes out,
        // with this key holding null.
        result.putBinder("idsrequestcallback", mCallback);
        return result;
    }

    public Optional<IdsResponseData> call(Context context) {
        HiAILog.i(TAG, "DataServiceKvOperation call");
        if (context == null) {
            HiAILog.e(TAG, "context is null");
            return Optional.empty();
        }

        Uri uri;
        // Data of the three listed entity types goes to the first provider authority and
        // everything else to the second. For example, a data type of "t_entities_origin_datas"
        // selects the first.
        switch (mIdsMainData.getDataType()) {
            case "t_entities_res_datas":
            case "t_entities_origin_datas":
            case "t_entities_support_mobile_download":
                uri = Uri.parse("content://com.huawei.deprovider.hiai");
                break;
            default:
                uri = Uri.parse("content://com.huawei.provider.hiaiengine");
                break;
        }

        // The URI must pass SecurityUtil before any call is made; if it is not accepted, the
        // result is empty and nothing is logged here.
        if (!SecurityUtil.isUriValid(uri, context)) {
            return Optional.empty();
        }
        Bundle responseBundle;
        try {
            // An IllegalArgumentException from the resolver becomes an empty Optional; other
            // exceptions are not caught here.
            responseBundle = context.getContentResolver().call(uri, mMethod, mArgs, constructBundle());
        } catch (IllegalArgumentException e) {
            HiAILog.e(TAG, "InterfaceCallImpl call:IllegalArgumentException");
            return Optional.empty();
        }

        if (responseBundle == null) {
            HiAILog.e(TAG, "Ids Response bundle is null");
            return Optional.empty();
        }
        // The class loader must be set before getParcelable, or the Bundle cannot create
        // IdsResponseData, which is a class of this library rather than of the framework.
        responseBundle.setClassLoader(getClass().getClassLoader());
        IdsResponseData idsResponseData = responseBundle.getParcelable("idsresponsedata");
        // A Bundle without a response object under this key counts the same as no response.
        return idsResponseData == null ? Optional.empty() : Optional.of(idsResponseData);
    }

    /**
     * 获取回调
     *
     * @return IDataServiceCallback.Stub
     */
    public IDataServiceCallback.Stub getCallback() {
        return mCallback;
    }

    /**
     * 获取IdsControls
     *
     * @return IdsControls
     */
    public IdsControls getIdsControls() {
        return mIdsControls;
    }

    /**
     * 获取IdsEntitiesMetadata
     *
     * @return IdsEntitiesMetadata
     */
    public IdsEntitiesMetadata getIdsEntitiesMetadata() {
        return mIdsEntitiesMetadata;
    }

    /**
     * 获取IdsMainData
     *
     * @return IdsMainData
     */
    public IdsMainData getIdsMainData() {
        return mIdsMainData;
    }

    /**
     * InterfaceCallImpl的builder，用于生成InterfaceCallImpl实例.
     *
     */
    public static class Builder {
        private IdsEntitiesMetadata mIdsEntitiesMetadata;
        private IdsMainData mIdsMainData;
        private IdsControls mIdsControls;

        private IDataServiceCallback.Stub mCallback;
        private String mMethod;
        private String mArgs;

        public InterfaceCallImpl build() {
            return new InterfaceCallImpl(this);
        }

        /**
         * 设置args
         *
         * @param args args
         * @return Builder
         */
        public Builder setArgs(String args) {
            this.mArgs = args;
            return this;
        }

        /**
         * 设置回调
         *
         * @param callback callback
         * @return Builder
         */
        public Builder setDataServiceCallback(IDataServiceCallback.Stub callback) {
            this.mCallback = callback;
            return this;
        }

        /**
         * 设置IdsControls
         *
         * @param idsControls idsControls
         * @return Builder
         */
        public Builder setIdsControls(IdsControls idsControls) {
            this.mIdsControls = idsControls;
            return this;
        }

        /**
         * 设置IdsEntitiesMetadata
         *
         * @param idsEntitiesMetadata idsEntitiesMetadata
         * @return Builder
         */
        public Builder setIdsEntitiesMetadata(IdsEntitiesMetadata idsEntitiesMetadata) {
            this.mIdsEntitiesMetadata = idsEntitiesMetadata;
            return this;
        }

        /**
         * 设置IdsMainData
         *
         * @param idsMainData idsMainData
         * @return Builder
         */
        public Builder setIdsMainData(IdsMainData idsMainData) {
            this.mIdsMainData = idsMainData;
            return this;
        }

        /**
         * 设置调用方法名
         *
         * @param method method
         * @return Builder
         */
        public Builder setMethod(String method) {
            this.mMethod = method;
            return this;
        }
    }
}
