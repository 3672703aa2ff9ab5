/*
 * Client singleton that sends ORM requests (insert, delete, update, row count and list query) to a
 * content provider, and passes contact update and delete requests to entity builders. Each ORM
 * method first runs the shared request check and its own check on value or select. It then needs a
 * Context stored earlier by setContext, acquires an unstable provider client for ORM_URI and sends
 * the request as a Bundle. It closes the client before decoding the reply with
 * IdsOrmResult.fromBundle. A missing client, a RemoteException, a null reply or a result code of
 * -1 all map to one failure value per method: 0 for delete and update, -1 for insert and
 * queryCount, and an empty list for queryList.
 */
package com.huawei.hiai.pdk.dataservice;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;

import com.huawei.hiai.pdk.dataservice.kv.impl.EntitiesContactsBuilder;
import com.huawei.hiai.pdk.dataservice.orm.bean.IdsOrmRequest;
import com.huawei.hiai.pdk.dataservice.orm.bean.IdsOrmResult;
import com.huawei.hiai.pdk.dataservice.orm.bean.operator.IdsOrmMethod;
import com.huawei.hiai.pdk.dataservice.util.SecurityUtil;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.ArrayList;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DataService orm client class.
 *
 */
public class DataServiceManager {
    private static final String TAG = DataServiceManager.class.getSimpleName();

    /**
     * Content URI made of scheme and authority only, with no path. getProviderClient resolves
     * every ORM call against this one URI and has SecurityUtil.isUriValid check it before any
     * client is acquired.
     */
    private static final Uri ORM_URI = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
            .authority("com.huawei.provider.hiaiengine").build();

    /**
     * 单例
     */
    private static volatile DataServiceManager sInstance = null;
    /**
     * Context used to reach the content resolver and passed to the contact builders. It stays null
     * until setContext runs, and while it is null every ORM method returns its failure value
     * before any provider call.
     */
    private Context mContext;
    private IBinder mCoreService;

    /**
     * 单例模式获取Manager实例 构造函数
     */
    private DataServiceManager() {
    }

    /**
     * Wraps the request as a Parcelable under the key "orm_request". It is the only extra that
     * each ORM method passes to ContentProviderClient.call.
     */
    private Bundle buildOrmRequestBundle(IdsOrmRequest req) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("orm_request", req);
        return bundle;
    }

    /**
     * Shared precondition for all ORM methods: it rejects a null request, then a request with no
     * class type, and logs which of the two failed. Each caller adds its own value or select check
     * only after this returns true.
     */
    private boolean checkRequestCommonValid(IdsOrmRequest request) {
        if (request == null) {
            HiAILog.e(TAG, "request is invalid");
            return false;
        }
        if (request.getClassType() == null) {
            HiAILog.e(TAG, "request content is invalid");
            return false;
        }
        return true;
    }

    /**
     * 单例模式获取Manager实例
     *
     * @return DataServiceManager的单例对象
     */
    public static DataServiceManager getInstance() {
        // Double-checked locking. The volatile field lets this unsynchronized first read see a
        // fully built instance. The second check inside the lock stops two threads that both saw
        // null from each creating an instance.
        if (sInstance == null) {
            synchronized (DataServiceManager.class) {
                if (sInstance == null) {
                    sInstance = new DataServiceManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns empty when the resolver is null or SecurityUtil rejects the URI. Otherwise it wraps
     * acquireUnstableContentProviderClient in ofNullable, because that call returns null when no
     * provider matches the authority. The caller owns any client returned and must close it.
     */
    private Optional<ContentProviderClient> getProviderClient(Context context) {
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            HiAILog.e(TAG, "ContentResolver is null");
            return Optional.empty();
        }
        Uri uri = ORM_URI;
        if (!SecurityUtil.isUriValid(uri, context)) {
            return Optional.empty();
        }
        return Optional.ofNullable(resolver.acquireUnstableContentProviderClient(uri));
    }

    /**
     * 进行删除操作
     *
     * @param request ORM流程的请求参数
     * @return 返回删除的数据条数
     */
    public int delete(IdsOrmRequest request) {
        HiAILog.i(TAG, "delete");
        if (!checkRequestCommonValid(request)) {
            HiAILog.e(TAG, "delete invalid request!");
            return 0;
        }
        // Rejects only the case where value and select are both null. For example, value null with
        // select set still reaches the provider, and value set with select null does too.
        if (!(request.getValue() == null && request.getIdsSelect() == null)) {
            if (this.mContext == null) {
                HiAILog.e(TAG, "delete mContext is null");
                return 0;
            }
            // orElse(null) folds the empty Optional into the null check below, so a missing
            // resolver, a rejected URI and a missing provider all return 0 here.
            ContentProviderClient client = getProviderClient(this.mContext).orElse(null);
            if (client == null) {
                HiAILog.e(TAG, "client is null");
                return 0;
            }
            Bundle resultBundle;
            try {
                // The first argument names the provider method and the second passes the ORM
                // method string from IdsOrmMethod. The finally block closes the client whether
                // call returns or throws, so the RemoteException path also releases it.
                resultBundle = client.call("ids_orm_local_delete", IdsOrmMethod.DELETE.getOrmMethodString(),
                        buildOrmRequestBundle(request));
            } catch (RemoteException e) {
                HiAILog.e(TAG, "RemoteException, failed to delete.");
                return 0;
            } finally {
                client.close();
            }
            if (resultBundle == null) {
                HiAILog.e(TAG, "delete resultBundle is null");
                return 0;
            }
            IdsOrmResult idsOrmResult = IdsOrmResult.fromBundle(resultBundle);
            // A result code of -1 marks a provider-side failure. Any other code counts as success,
            // and the count from getResultInt is returned; a count of 0 looks the same as the
            // failure value.
            if (idsOrmResult.getResultCode() == -1) {
                HiAILog.e(TAG, "delete resultCode is error!");
                return 0;
            }
            return idsOrmResult.getResultInt();
        }
        HiAILog.e(TAG, "value and select cannot be both null when update!!");
        return 0;
    }

    /**
     * 端侧向端测发起删除联系人请求
     *
     * @param metadata 定位此次请求的元数据
     * @param dataServiceCallback 回调Binder
     */
    public void deleteData(IdsEntitiesMetadata metadata, IDataServiceCallback dataServiceCallback) {
        HiAILog.d(TAG, "deleteData");
        // A null metadata or callback is only logged. The method returns void, so the caller gets
        // no failure signal and the callback is never invoked from here.
        if (metadata == null || dataServiceCallback == null) {
            HiAILog.e(TAG, "updateData metadata or dataServiceCallback is null");
        } else {
            EntitiesContactsBuilder.CloudDeleteBuilder builder = new EntitiesContactsBuilder.CloudDeleteBuilder();
            // The builder accepts only a Stub, so a callback that is a Proxy to another process
            // leaves the builder unused and nothing is executed.
            if (dataServiceCallback instanceof IDataServiceCallback.Stub) {
                HiAILog.d(TAG, "deleteData in CloudDeleteBuilder");
                // Copies the calling uid, owner id, uid, request id and device id from the
                // metadata onto the builder, attaches the callback, then builds the request and
                // executes it with mContext.
                builder.setCallingUid(metadata.getCallingUid())
                        .setOwnerId(metadata.getOwnerId())
                        .setUid(metadata.getUid())
                        .setRequestId(metadata.getRequestId())
                        .setDevFakeId(metadata.getDevFakeId())
                        .setDataServiceCallback((IDataServiceCallback.Stub) dataServiceCallback)
                        .build()
                        .execute(this.mContext);
            }
        }
    }

    /**
     * 进行插入操作
     *
     * @param request ORM流程的请求参数
     * @return {@link IdsOrmResult#getResultLong()} 插入的值
     */
    public long insert(IdsOrmRequest request) {
        HiAILog.i(TAG, "insert");
        if (!checkRequestCommonValid(request)) {
            HiAILog.e(TAG, "insert with invalid request!");
            return -1;
        } else if (request.getValue() == null) {
            HiAILog.e(TAG, "value cannot be null when insert!");
            return -1;
        } else {
            if (this.mContext == null) {
                HiAILog.e(TAG, "insert mContext is null");
                return -1;
            }
            ContentProviderClient client = getProviderClient(this.mContext).orElse(null);
            if (client == null) {
                HiAILog.e(TAG, "client is null");
                return -1;
            }
            Bundle resultBundle;
            try {
                resultBundle = client.call("ids_orm_local_insert", IdsOrmMethod.INSERT.getOrmMethodString(),
                        buildOrmRequestBundle(request));
            } catch (RemoteException e) {
                HiAILog.e(TAG, "RemoteException, failed to insert.");
                return -1;
            } finally {
                client.close();
            }
            if (resultBundle == null) {
                HiAILog.e(TAG, "insert resultBundle is null");
                return -1;
            }
            IdsOrmResult idsOrmResult = IdsOrmResult.fromBundle(resultBundle);
            if (idsOrmResult.getResultCode() == -1) {
                HiAILog.e(TAG, "insert resultCode is error!");
                return -1;
            }
            // Returns the long from the result on success; every failure path above returns -1
            // instead.
            return idsOrmResult.getResultLong();
        }
    }

    /**
     * 数据查询的Count行数
     *
     * @param request ORM流程的请求参数
     * @return {@link IdsOrmResult#getResultInt()} 查询结果的行数
     */
    public int queryCount(IdsOrmRequest request) {
        HiAILog.d(TAG, "queryCount");
        if (!checkRequestCommonValid(request)) {
            HiAILog.e(TAG, "queryList invalid request!");
            return -1;
        } else if (request.getIdsSelect() == null) {
            HiAILog.e(TAG, "select cannot be null when queryCount!!");
            return -1;
        } else {
            if (this.mContext == null) {
                HiAILog.e(TAG, "queryCount mContext is null");
                return -1;
            }
            ContentProviderClient client = getProviderClient(this.mContext).orElse(null);
            if (client == null) {
                HiAILog.e(TAG, "client is null");
                return -1;
            }
            Bundle resultBundle;
            try {
                resultBundle = client.call("ids_orm_local_queryCount", IdsOrmMethod.QUERY_COUNT.getOrmMethodString(),
                        buildOrmRequestBundle(request));
            } catch (RemoteException e) {
                HiAILog.e(TAG, "RemoteException, failed to queryCount.");
                return -1;
            } finally {
                client.close();
            }
            if (resultBundle == null) {
                HiAILog.e(TAG, "queryCount resultBundle is null");
                return -1;
            }
            IdsOrmResult idsOrmResult = IdsOrmResult.fromBundle(resultBundle);
            // Same -1 provider error check as the other ORM methods. Here -1 is also this method's
            // own failure return, so a failed count never reaches the caller as a number of rows.
            if (idsOrmResult.getResultCode() == -1) {
                HiAILog.e(TAG, "queryCount resultCode is error!");
                return -1;
            }
            return idsOrmResult.getResultInt();
        }
    }

    /**
     * 进行数据查询
     *
     * @param request ORM流程的请求参数
     * @param <T> 数据模型实体类
     * @return {@link IdsOrmResult#getResultList()} 读取的结果列表
     */
    public <T extends Parcelable> ArrayList<T> queryList(IdsOrmRequest<T> request) {
        HiAILog.i(TAG, "queryList");
        // This empty list is returned on every failure path. Callers therefore always get a
        // non-null list, and a failed query looks the same as a query that matched no rows.
        ArrayList<T> data = new ArrayList<>();
        if (!checkRequestCommonValid(request)) {
            HiAILog.e(TAG, "queryList invalid request!");
            return data;
        } else if (request.getIdsSelect() == null) {
            HiAILog.e(TAG, "select cannot be null when queryList!!");
            return data;
        } else {
            if (this.mContext == null) {
                HiAILog.e(TAG, "queryList mContext is null");
                return data;
            }
            ContentProviderClient client = getProviderClient(this.mContext).orElse(null);
            if (client == null) {
                HiAILog.e(TAG, "client is null");
                return data;
            }
            Bundle resultBundle;
            try {
                resultBundle = client.call("ids_orm_local_queryList", IdsOrmMethod.QUERY_LIST.getOrmMethodString(),
                        buildOrmRequestBundle(request));
            } catch (RemoteException e) {
                HiAILog.e(TAG, "RemoteException, failed to queryList.");
                return data;
            } finally {
                client.close();
            }
            if (resultBundle == null) {
                HiAILog.e(TAG, "queryList resultBundle is null");
                return data;
            }
            IdsOrmResult idsOrmResult = IdsOrmResult.fromBundle(resultBundle);
            if (idsOrmResult.getResultCode() == -1) {
                HiAILog.e(TAG, "queryList resultCode is error!");
                return data;
            }
            // Unchecked cast: the element type comes from the provider's reply, not from T.
            // Because of erasure, a mismatch shows up only as a ClassCastException when an element
            // is read. A null list in the result falls back to the empty list.
            ArrayList<T> tempList = (ArrayList<T>) idsOrmResult.getResultList();
            return tempList != null ? tempList : data;
        }
    }

    /**
     * 设置上下文
     *
     * @param context context
     */
    public void setContext(Context context) {
        HiAILog.d(TAG, "DataServiceManager setContext");
        // Must run before any ORM method or updateData and deleteData, which hand this Context to
        // the builders. The singleton keeps this reference until it is replaced.
        this.mContext = context;
    }

    /**
     * 传入Service
     *
     * @param coreService iBinder
     */
    public void setCoreService(IBinder coreService) {
        HiAILog.d(TAG, "DataServiceManager setCoreService");
        this.mCoreService = coreService;
    }

    /**
     * 进行更新操作
     *
     * @param request ORM流程的请求参数
     * @return {@link IdsOrmResult#getResultInt()} 更新的行数，0代表失败，>0代表成功
     */
    public int update(IdsOrmRequest request) {
        HiAILog.i(TAG, "update");
        if (!checkRequestCommonValid(request)) {
            HiAILog.e(TAG, "update invalid request!");
            return 0;
        } else if (request.getValue() == null) {
            HiAILog.e(TAG, "value cannot be null when update!!");
            return 0;
        } else {
            if (this.mContext == null) {
                HiAILog.e(TAG, "update mContext is null");
                return 0;
            }
            ContentProviderClient client = getProviderClient(this.mContext).orElse(null);
            if (client == null) {
                HiAILog.e(TAG, "client is null");
                return 0;
            }
            Bundle resultBundle;
            try {
                resultBundle = client.call("ids_orm_local_update", IdsOrmMethod.UPDATE.getOrmMethodString(),
                        buildOrmRequestBundle(request));
            } catch (RemoteException e) {
                HiAILog.e(TAG, "RemoteException, failed to update.");
                return 0;
            } finally {
                client.close();
            }
            if (resultBundle == null) {
                HiAILog.e(TAG, "update resultBundle is null");
                return 0;
            }
            IdsOrmResult idsOrmResult = IdsOrmResult.fromBundle(resultBundle);
            if (idsOrmResult.getResultCode() == -1) {
                HiAILog.e(TAG, "update resultCode is error!");
                return 0;
            }
            // Returns the number of rows changed, so 0 doubles as both "nothing matched" and
            // failure.
            return idsOrmResult.getResultInt();
        }
    }

    /**
     * 端侧向端测发起更新联系人请求
     *
     * @param metadata 定位此次请求的元数据
     * @param data 更新联系人数据
     * @param extension 更新通讯组数据
     * @param dataServiceCallback 回调Binder
     */
    public void updateData(IdsEntitiesMetadata metadata, String data, String extension,
        IDataServiceCallback dataServiceCallback) {
        HiAILog.d(TAG, "updateData");
        if (metadata == null || dataServiceCallback == null) {
            HiAILog.e(TAG, "updateData metadata or dataServiceCallback is null");
        } else {
            // Packs data under "contacts" and extension under "extension" into one JSON string for
            // setValue. JSONObject.put with a null value removes the key, so a null extension
            // simply leaves that key out. For example, data "[...]" with a null extension gives
            // {"contacts":"[...]"}. A JSONException is only logged, and whatever the object holds
            // is still sent.
            JSONObject object = new JSONObject();
            try {
                object.put("contacts", data);
                object.put("extension", extension);
            } catch (JSONException e) {
                HiAILog.e(TAG, "updateData JSONException");
            }
            // Only the hash codes of the payloads are logged, never their contents.
            if (data != null) {
                HiAILog.d(TAG, "updateData data hashCode: " + data.hashCode());
            }
            if (extension != null) {
                HiAILog.d(TAG, "updateData extension hashCode: " + extension.hashCode());
            }
            EntitiesContactsBuilder.CloudUpdateBuilder builder = new EntitiesContactsBuilder.CloudUpdateBuilder();
            // Same Stub requirement as deleteData. setValue receives the JSON string with a second
            // argument of 0, then the request runs with mContext.
            if (dataServiceCallback instanceof IDataServiceCallback.Stub) {
                HiAILog.d(TAG, "updateData in CloudUpdateBuilder");
                builder.setCallingUid(metadata.getCallingUid())
                        .setOwnerId(metadata.getOwnerId())
                        .setUid(metadata.getUid())
                        .setRequestId(metadata.getRequestId())
                        .setDevFakeId(metadata.getDevFakeId())
                        .setValue(object.toString(), 0)
                        .setDataServiceCallback((IDataServiceCallback.Stub) dataServiceCallback)
                        .build()
                        .execute(this.mContext);
            }
        }
    }
}
