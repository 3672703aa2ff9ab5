/*
 * Sends a typed request to a content provider through ContentProviderClient.call and turns the
 * JSON reply into an IdsResponse. callIds checks the provider URI with SecurityUtil, acquires a
 * client for its authority, serializes the StandardData request to JSON inside a Bundle, and calls
 * the provider with the request's own method name. parseResponse then reads the reply JSON from
 * the returned Bundle and deserializes it with a type built from IdsResponse and the caller's
 * entity class. Every failure inside callIds ends as Optional.empty() rather than an exception.
 */
package com.huawei.hiai.pdk.dataservice.standard.call;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.huawei.hiai.pdk.dataservice.standard.Entity;
import com.huawei.hiai.pdk.dataservice.standard.IdsResponse;
import com.huawei.hiai.pdk.dataservice.standard.Option;
import com.huawei.hiai.pdk.dataservice.util.SecurityUtil;
import com.huawei.hiai.pdk.utils.GsonUtil;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.lang.reflect.Type;
import java.util.Objects;
import java.util.Optional;

/**
 * 调用ids call函数
 *
 */
public class IdsCallHelper {
    private static final String TAG = "IdsCallHelper";

    /**
     * Bundle key under which parseResponse expects the reply JSON string.
     */
    private static final String RESPONSE_KEY = "ids_standard_response";

    /**
     * Bundle key under which callIds stores the serialized request JSON.
     */
    private static final String REQUEST_KEY = "ids_standard_request";

    /**
     * 调用ids的call接口
     *
     * @param data 请求数据
     * @param clazz 请求数据中dataEntity的类型
     * @param context 调用方提供的context
     * @param <T> 请求的dataEntity范型
     * @param <R> 请求的options范型
     * @return ids返回数据
     */
    public static <T extends Entity, R extends Option> Optional<IdsResponse<T>> callIds(StandardData<T, R> data,
        Class clazz, Context context) {
        // Only the authority of this URI is used to reach the provider, after the validity check
        // below.
        Uri providerUri = Uri.parse("content://com.huawei.provider.hiaiengine");
        // Rejects the call before the ContentResolver is touched, so no provider is contacted when
        // the check fails.
        if (!SecurityUtil.isUriValid(providerUri, context)) {
            HiAILog.e(TAG, "check url failed");
            return Optional.empty();
        }
        try {
            ContentResolver contentResolver = context.getContentResolver();
            String authority = providerUri.getAuthority();
            // A null authority throws here, and the outer catch turns that into an empty result.
            Objects.requireNonNull(authority);
            // try-with-resources closes the client on every path out of this block, including the
            // early null return and thrown exceptions.
            try (ContentProviderClient contentProviderClient =
                contentResolver.acquireUnstableContentProviderClient(authority)) {
                if (contentProviderClient == null) {
                    HiAILog.e(TAG, "contentProviderClient is null");
                    return Optional.empty();
                }
                Bundle argBundle = new Bundle();
                // The request travels as one JSON string, not as Parcelable values, so the
                // provider side receives plain text under REQUEST_KEY.
                argBundle.putString(REQUEST_KEY, GsonUtil.getGson().toJson(data, new TypeToken<StandardData<T, R>>() {
                }.getType()));
                // data.getMethod() chooses the provider operation; no arg string is passed, and
                // all input is in argBundle.
                Bundle bundle = contentProviderClient.call(data.getMethod(), null, argBundle);
                // getParameterized builds the full generic type at runtime, e.g. passing
                // FileInfo.class yields IdsResponse<FileInfo>, so Gson creates FileInfo objects
                // instead of generic maps.
                return parseResponse(bundle, TypeToken.getParameterized(IdsResponse.class, clazz).getType());
            }
        } catch (Exception ex) {
            // 拦截所有异常，包括SecurityException，JsonSyntaxException等
            HiAILog.e(TAG, "call provider exception");
            return Optional.empty();
        }
    }

    /**
     * Returns empty for a null Bundle and also when RESPONSE_KEY is absent, because Gson returns
     * null for null input and ofNullable maps that to empty; malformed JSON throws here and is
     * only absorbed when called through callIds.
     */
    public static <T extends Entity> Optional<IdsResponse<T>> parseResponse(Bundle bundle, Type type) {
        if (bundle == null) {
            HiAILog.e(TAG, "response is null");
            return Optional.empty();
        }
        // Sets the class loader before any value is read, so unparcelling the Bundle uses the
        // loader that loaded this class.
        bundle.setClassLoader(IdsCallHelper.class.getClassLoader());
        return Optional.ofNullable(GsonUtil.getGson().fromJson(bundle.getString(RESPONSE_KEY), type));
    }
}
