package com.huawei.hiai.pdk.dataservice.standard;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hiai.pdk.dataservice.standard.call.IdsCallHelper;
import com.huawei.hiai.pdk.dataservice.standard.call.StandardData;
import com.huawei.hiai.pdk.dataservice.standard.fileinfo.entity.FileInfo;
import com.huawei.hiai.pdk.dataservice.standard.fileinfo.option.FileInfoOption;
import com.huawei.hiai.pdk.dataservice.standard.switchstatus.entity.SwitchStatus;
import com.huawei.hiai.pdk.dataservice.standard.switchstatus.option.SwitchStatusOption;
import com.huawei.hiai.pdk.dataservice.standard.userprofile.entity.UserProfile;
import com.huawei.hiai.pdk.dataservice.standard.userprofile.option.UserProfileOption;
import com.huawei.hiai.pdk.utils.AppUtil;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.List;

/**
 * Call ids interface model
 * It should be called to manipulate local storage
 */
public class IdsClient {
    private static final String TAG = "IdsClient";

    /**
     * Only one payload is set per request: options for query and delete, the entity list for
     * update. A CheckRequest reaches neither branch and never gets here, since its execute is
     * overridden.
     */
    private static <T extends Entity, U extends Option, R extends BaseRequest<T, R>> StandardData<T, U> assembleStandardData(
        BaseRequest<T, R> request) {
        StandardData.Builder<T, U> builder = new StandardData.Builder<T, U>().requestId(request.requestId)
                .caller(request.caller)
                .method(request.method);
        // query or delete at least call options method, update at least call dataEntity method, pick one to set
        if (request instanceof QueryRequest) {
            builder.options(((QueryRequest<T, U>) request).options);
        } else if (request instanceof DeleteRequest) {
            builder.options(((DeleteRequest<T, U>) request).options);
        } else if (request instanceof UpdateRequest) {
            builder.dataEntity(((UpdateRequest<T>) request).dataEntity);
        }

        return builder.build();
    }

    /**
     * R is the concrete request type, so base setters like caller() and requestId() return the
     * subclass and its own setters can follow in the chain.
     */
    private abstract static class BaseRequest<T extends Entity, R extends BaseRequest<T, R>> {
        protected String requestId;
        /**
         * Zero means no limit. The fileInfo(), userProfile() and switchStatus() factories set a
         * nonzero value, so a request built without them skips the size check.
         */
        protected int sizeLimit = 0;
        protected String caller;
        protected Class<T> requestClass;
        protected String method;

        protected BaseRequest() {
        }

        /**
         * caller application package name, verify api caller
         *
         * @param caller caller application package name
         * @return self object
         */
        public R caller(String caller) {
            this.caller = caller;
            return self();
        }

        /**
         * basicRequest construction, use for build the subRequest
         *
         * @param request basicRequest
         */
        protected BaseRequest(BaseRequest request) {
            // Only requestId and caller carry over to the derived request. method, requestClass
            // and sizeLimit are set again by each factory, and options or entities must be set on
            // the returned object.
            this.requestId = request.requestId;
            this.caller = request.caller;
        }

        /**
         * check params
         *
         * @param context context
         * @return true if check pass, otherwise false
         */
        protected boolean checkParams(Context context) {
            // This is checked before the subclass checks, so a missing context, caller or
            // requestId fails first with the same -2 response.
            if (context == null || TextUtils.isEmpty(self().caller) || TextUtils.isEmpty(self().requestId)) {
                HiAILog.e(TAG, "checkBaseParams failed: context or caller or requestId is empty");
                return false;
            }
            return true;
        }

        /**
         * execute call ids
         *
         * @param context context
         * @return response from ids
         */
        protected IdsResponse<T> execute(Context context) {
            if (!checkParams(context)) {
                HiAILog.e(TAG, "checkParams failed");
                // -2 is the local result code for invalid parameters, returned before any call is
                // made.
                return new IdsResponse<>(-2, "the params is invalid");
            }

            // If the call helper gives an empty Optional, this method returns null, so callers
            // must handle null as well as a non-zero retCode.
            return IdsCallHelper.callIds(assembleStandardData(self()), requestClass, context).orElse(null);
        }

        /**
         * method of ids
         *
         * @param method method of ids
         * @return self object
         */
        protected R method(String method) {
            this.method = method;
            return self();
        }

        /**
         * entity class of one request, get from subRequest
         *
         * @param requestClass entity class of one request
         * @return self object
         */
        protected R requestClass(Class<T> requestClass) {
            this.requestClass = requestClass;
            return self();
        }

        /**
         * set requestId
         *
         * @param requestId request unique identification
         * @return self object
         */
        public R requestId(String requestId) {
            this.requestId = requestId;
            return self();
        }

        /**
         * size limit of how many data can be transferred at once
         *
         * @param sizeLimit size limit
         * @return self object
         */
        protected R sizeLimit(int sizeLimit) {
            this.sizeLimit = sizeLimit;
            return self();
        }

        /**
         * self() is introduced to get subclass object
         *
         * @return subclass builder object
         */
        protected abstract R self();
    }

    /**
     * query request model
     * It should be called by querying local storage
     */
    public static class QueryRequest<T extends Entity, U extends Option> extends BaseRequest<T, QueryRequest<T, U>> {
        protected List<U> options;

        public QueryRequest() {
        }

        /**
         * set query options. set one option method and multiple properties if you want query data which meets
         * multiple properties
         *
         * @param options entities of query request
         * @return self object
         */
        public QueryRequest<T, U> options(List<U> options) {
            this.options = options;
            return this;
        }

        /**
         * execute query interface
         *
         * @param context context
         * @return requestId and query results list
         */
        @Override
        public IdsResponse<T> execute(Context context) {
            return super.execute(context);
        }

        /**
         * This returns a new typed request built from this one; options must be set on the
         * returned object, since this untyped request does not keep them.
         */
        public QueryRequest<FileInfo, FileInfoOption> fileInfo() {
            QueryRequest<FileInfo, FileInfoOption> fileInfoQueryRequest = new QueryRequest<>(this);
            // At most 16 query options per call; one more makes checkParams fail with -2.
            fileInfoQueryRequest = fileInfoQueryRequest.method("ids_fileInfo_local_search")
                    .sizeLimit(16)
                    .requestClass(FileInfo.class);
            return fileInfoQueryRequest;
        }

        public QueryRequest<UserProfile, UserProfileOption> userProfile() {
            QueryRequest<UserProfile, UserProfileOption> userProfileQueryRequest = new QueryRequest<>(this);
            userProfileQueryRequest = userProfileQueryRequest.method("ids_userprofile_local_query")
                    .sizeLimit(16)
                    .requestClass(UserProfile.class);
            return userProfileQueryRequest;
        }

        public QueryRequest<SwitchStatus, SwitchStatusOption> switchStatus() {
            QueryRequest<SwitchStatus, SwitchStatusOption> switchStatusQueryRequest = new QueryRequest<>(this);
            switchStatusQueryRequest = switchStatusQueryRequest.method("ids_switchStatus_local_query")
                    .sizeLimit(16)
                    .requestClass(SwitchStatus.class);
            return switchStatusQueryRequest;
        }

        /**
         * subRequest construction
         *
         * @param basicRequest basicRequest
         */
        protected QueryRequest(BaseRequest basicRequest) {
            super(basicRequest);
        }

        /**
         * self() is introduced to get subclass object
         *
         * @return QueryRequest<T, U> object
         */
        @Override
        protected QueryRequest<T, U> self() {
            return this;
        }

        /**
         * check params
         *
         * @param context context
         * @return true if check pass, otherwise false
         */
        @Override
        protected boolean checkParams(Context context) {
            if (!super.checkParams(context)) {
                return false;
            }

            // An empty option list is rejected instead of being sent, so an empty query never
            // reaches the service.
            if (options == null || options.isEmpty()) {
                HiAILog.e(TAG, "query options is null or empty");
                return false;
            }

            // size = 0 means no limitation
            if (sizeLimit != 0 && options.size() > sizeLimit) {
                HiAILog.e(TAG, "query options exceeds size limit:" + options.size());
                return false;
            }
            return true;
        }
    }

    /**
     * delete request model
     * It should be called by deleting local storage
     */
    public static class DeleteRequest<T extends Entity, U extends Option> extends BaseRequest<T, DeleteRequest<T, U>> {
        protected List<U> options;

        public DeleteRequest() {
        }

        /**
         * set delete options
         *
         * @param options options of delete request
         * @return self object
         */
        public DeleteRequest<T, U> options(List<U> options) {
            this.options = options;
            return this;
        }

        /**
         * execute delete interface
         *
         * @param context context
         * @return requestId and delete result
         */
        @Override
        public IdsResponse<T> execute(Context context) {
            return super.execute(context);
        }

        public DeleteRequest<FileInfo, FileInfoOption> fileInfo() {
            DeleteRequest<FileInfo, FileInfoOption> fileInfoDeleteRequest = new DeleteRequest<>(this);
            fileInfoDeleteRequest = fileInfoDeleteRequest.method("ids_fileInfo_local_delete")
                    .sizeLimit(16)
                    .requestClass(FileInfo.class);
            return fileInfoDeleteRequest;
        }

        public DeleteRequest<UserProfile, UserProfileOption> userProfile() {
            DeleteRequest<UserProfile, UserProfileOption> userProfileDeleteRequest = new DeleteRequest<>(this);
            userProfileDeleteRequest = userProfileDeleteRequest.method("ids_userprofile_local_delete")
                    .sizeLimit(16)
                    .requestClass(UserProfile.class);
            return userProfileDeleteRequest;
        }

        public DeleteRequest<SwitchStatus, SwitchStatusOption> switchStatus() {
            DeleteRequest<SwitchStatus, SwitchStatusOption> switchStatusDeleteRequest = new DeleteRequest<>(this);
            switchStatusDeleteRequest = switchStatusDeleteRequest.method("ids_switchStatus_local_delete")
                    .sizeLimit(16)
                    .requestClass(SwitchStatus.class);
            return switchStatusDeleteRequest;
        }

        /**
         * subRequest construction
         *
         * @param basicRequest basicRequest
         */
        protected DeleteRequest(BaseRequest basicRequest) {
            super(basicRequest);
        }

        /**
         * self() is introduced to get subclass object
         *
         * @return DeleteRequest<T, U> subclass object
         */
        @Override
        protected DeleteRequest<T, U> self() {
            return this;
        }

        /**
         * check params
         *
         * @param context context
         * @return true if check pass, otherwise false
         */
        @Override
        protected boolean checkParams(Context context) {
            if (!super.checkParams(context)) {
                return false;
            }

            // An empty option list is rejected, so a delete call always names at least one option.
            if (options == null || options.isEmpty()) {
                HiAILog.e(TAG, "delete options is null or empty");
                return false;
            }

            // size = 0 means no limitation
            if (sizeLimit != 0 && options.size() > sizeLimit) {
                HiAILog.e(TAG, "delete options exceeds size limit:" + options.size());
                return false;
            }
            return true;
        }
    }

    /**
     * update request model
     * It should be called by updating local storage
     */
    public static class UpdateRequest<T extends Entity> extends BaseRequest<T, UpdateRequest<T>> {
        /**
         * The list holds full entities, unlike query and delete, which hold options.
         */
        protected List<T> dataEntity;

        public UpdateRequest() {
        }

        /**
         * Set the data of the update request
         *
         * @param dataEntity dataEntity of update request
         * @return self object
         */
        public UpdateRequest<T> inputData(List<T> dataEntity) {
            this.dataEntity = dataEntity;
            return this;
        }

        /**
         * execute update interface
         *
         * @param context context
         * @return requestId and update result
         */
        @Override
        public IdsResponse<T> execute(Context context) {
            return super.execute(context);
        }

        public UpdateRequest<FileInfo> fileInfo() {
            UpdateRequest<FileInfo> fileInfoUpdateRequest = new UpdateRequest<>(this);
            fileInfoUpdateRequest = fileInfoUpdateRequest.method("ids_fileInfo_local_update")
                    .sizeLimit(256)
                    .requestClass(FileInfo.class);
            return fileInfoUpdateRequest;
        }

        public UpdateRequest<UserProfile> userProfile() {
            UpdateRequest<UserProfile> userProfileUpdateRequest = new UpdateRequest<>(this);
            userProfileUpdateRequest = userProfileUpdateRequest.method("ids_userprofile_local_update")
                    .sizeLimit(1024)
                    .requestClass(UserProfile.class);
            return userProfileUpdateRequest;
        }

        /**
         * This builds the same entity and size limit as userProfile() and differs only in the
         * method name sent to the service.
         */
        public UpdateRequest<UserProfile> userProfileOverride() {
            UpdateRequest<UserProfile> userProfileUpdateRequest = new UpdateRequest<>(this);
            userProfileUpdateRequest = userProfileUpdateRequest.method("ids_userprofile_local_override")
                    .sizeLimit(1024)
                    .requestClass(UserProfile.class);
            return userProfileUpdateRequest;
        }

        public UpdateRequest<SwitchStatus> switchStatus() {
            UpdateRequest<SwitchStatus> switchStatusUpdateRequest = new UpdateRequest<>(this);
            switchStatusUpdateRequest = switchStatusUpdateRequest.method("ids_switchStatus_local_update")
                    .sizeLimit(256)
                    .requestClass(SwitchStatus.class);
            return switchStatusUpdateRequest;
        }

        /**
         * subRequest construction
         *
         * @param basicRequest basicRequest
         */
        protected UpdateRequest(BaseRequest basicRequest) {
            super(basicRequest);
        }

        /**
         * self() is introduced to get subclass object
         *
         * @return UpdateRequest<T> object
         */
        @Override
        protected UpdateRequest<T> self() {
            return this;
        }

        /**
         * check params
         *
         * @param context context
         * @return true if check pass, otherwise false
         */
        @Override
        protected boolean checkParams(Context context) {
            if (!super.checkParams(context)) {
                return false;
            }

            if (dataEntity == null || dataEntity.isEmpty()) {
                HiAILog.e(TAG, "dataEntity is null or empty");
                return false;
            }

            // A single null or invalid entity rejects the whole batch, so nothing in the list is
            // sent.
            if (dataEntity.stream().anyMatch(dataEntities -> dataEntities == null || !dataEntities.isValid())) {
                HiAILog.e(TAG, "dataEntity is invalid");
                return false;
            }

            // size = 0 means no limitation
            if (sizeLimit != 0 && dataEntity.size() > sizeLimit) {
                HiAILog.e(TAG, "dataEntity exceeds size limit:" + dataEntity.size());
                return false;
            }
            return true;
        }
    }

    /**
     * CheckRequest model
     * It should be called to check whether the standard ids api is supported
     */
    public static class CheckRequest<T extends Entity> extends BaseRequest<T, CheckRequest<T>> {
        /**
         * Support is reported only when the metadata value equals exactly "1"; a missing key or
         * any other value gives -40.
         */
        private static final String SUPPORT_API = "1";
        protected String metaDataKey;

        public CheckRequest() {
        }

        /**
         * check whether the standard api is supported
         *
         * @param context context
         * @return check result
         */
        @Override
        public IdsResponse<T> execute(Context context) {
            // Only the base checks apply, so a CheckRequest needs context, caller and requestId
            // even though it makes no service call.
            if (!checkParams(context)) {
                HiAILog.e(TAG, "checkParams failed");
                return new IdsResponse<>(-2, "the params is invalid");
            }
            // This reads metadata of the com.huawei.hiai package. An empty result becomes null,
            // which never equals "1".
            if (SUPPORT_API.equals(AppUtil.getMetaData(context, "com.huawei.hiai",
                    metaDataKey).orElse(null))) {
                return new IdsResponse<>(0, "ok");
            }
            // -40 means the service does not support this standard API.
            return new IdsResponse<>(-40,
                    "not support standard api");
        }

        public CheckRequest<FileInfo> fileInfo() {
            return new CheckRequest<>(this, "ids_support_fileinfo");
        }

        public CheckRequest<UserProfile> userProfile() {
            return new CheckRequest<>(this, "ids_support_userprofile");
        }

        public CheckRequest<UserProfile> userProfileOverride() {
            return new CheckRequest<>(this, "ids_support_userprofile_override");
        }

        public CheckRequest<SwitchStatus> switchStatus() {
            return new CheckRequest<>(this, "ids_support_switchStatus");
        }

        /**
         * subRequest construction
         *
         * @param basicRequest basicRequest
         */
        protected CheckRequest(BaseRequest basicRequest) {
            super(basicRequest);
        }

        /**
         * metaDataKey is set only by this constructor. A CheckRequest built through the public or
         * protected constructors has a null key and cannot return 0.
         */
        private CheckRequest(BaseRequest basicRequest, String metaDataKey) {
            this(basicRequest);
            this.metaDataKey = metaDataKey;
        }

        /**
         * self() is introduced to get subclass object
         *
         * @return CheckRequest<T> object
         */
        @Override
        protected CheckRequest<T> self() {
            return this;
        }
    }
}
