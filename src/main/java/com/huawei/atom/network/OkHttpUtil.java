/*
 * Builds one shared OkHttpClient when the class loads and posts JSON bodies through it, either
 * queued with a Callback or run on the caller's thread. The static block creates a secure socket
 * factory and trust manager from the application. If either fails, httpClient stays null and every
 * request helper logs and drops the call: queued callbacks are never invoked and the sync path
 * returns empty. Each public method checks its arguments, wraps the JSON as UTF-8
 * application/json, turns the header map into OkHttp Headers, and hands off to an enqueue or
 * execute helper.
 */
package com.huawei.atom.network;

import android.text.TextUtils;

import com.huawei.common.util.Logger;
import com.huawei.common.util.SensitiveUtil;
import com.huawei.recsys.HwRecSysApp;
import com.huawei.secure.android.common.ssl.SecureSSLSocketFactory;
import com.huawei.secure.android.common.ssl.SecureX509TrustManager;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Ok Http Utils
 *
 */
final class OkHttpUtil {
    private static final String TAG = "OkHttpUtil";
    /**
     * One value, 10 seconds, is used for the connect, read and write timeouts alike.
     */
    private static final long TIMEOUT_MS = 10000L;
    private static final String IF_NONE_MATCH = "If-None-Match";
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json;charset=utf-8");
    /**
     * Set only in the static block and never reassigned, so a failed setup lasts for the life of
     * the process.
     */
    private static OkHttpClient httpClient = null;

    static {
        SecureSSLSocketFactory secureSSLSocketFactory = null;
        SecureX509TrustManager secureX509TrustManager = null;
        try {
            // The application instance must already exist when this class is first used, since
            // both security objects are built from it.
            secureSSLSocketFactory = SecureSSLSocketFactory.g(HwRecSysApp.getInstance());
            secureX509TrustManager = new SecureX509TrustManager(HwRecSysApp.getInstance());
        } catch (IOException e) {
            Logger.error(TAG, "SSLSocketFactory IOException");
        } catch (NoSuchAlgorithmException e) {
            Logger.error(TAG, "SSLSocketFactory NoSuchAlgorithmException");
        } catch (CertificateException e) {
            Logger.error(TAG, "SSLSocketFactory CertificateException");
        } catch (KeyStoreException e) {
            Logger.error(TAG, "SSLSocketFactory KeyStoreException");
        } catch (IllegalAccessException e) {
            Logger.error(TAG, "SSLSocketFactory IllegalAccessException");
        } catch (KeyManagementException e) {
            Logger.error(TAG, "SSLSocketFactory KeyManagementException");
        }

        // The client is built only when both objects were created, because the socket factory
        // needs the matching trust manager.
        if (secureSSLSocketFactory != null && secureX509TrustManager != null) {
            // The cache is disabled, so every request goes to the network and no responses are
            // stored.
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .readTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .writeTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .sslSocketFactory(secureSSLSocketFactory, secureX509TrustManager)
                    .hostnameVerifier(SecureSSLSocketFactory.j)
                    .cache(null)
                    .build();
        }
    }

    private OkHttpUtil() {
    }

    /**
     * doJsonRequest
     *
     * @param url url
     * @param json need to send json-body
     * @param callback callback
     */
    static void postJson(String url, String json, Callback callback) {
        // Invalid arguments are logged and dropped without invoking the callback, so callers get
        // no failure notice.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(json) || callback == null) {
            Logger.error(TAG, "doJsonRequest params is null");
            return;
        }
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, json);
        enqueuePost(url, body, callback);
    }

    /**
     * Ok Http-Util do Json Request With Headers
     *
     * @param url url
     * @param headerMap headers
     * @param json json
     * @param callback callback
     */
    static void postJsonWithHeaders(String url, LinkedHashMap<String, String> headerMap, String json,
                                    Callback callback) {
        // Unlike postJson, this path returns without logging.
        if (TextUtils.isEmpty(url) || headerMap == null || TextUtils.isEmpty(json) || callback == null) {
            return;
        }
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, json);
        Headers headers = buildHeaders(headerMap);
        enqueuePostWithHeaders(url, headers, body, callback);
    }

    /**
     * Ok Http-Util do Sync Json Request With Headers
     *
     * @param url url
     * @param headerMap headers
     * @param json json
     * @return Optional Response
     */
    static Optional<Response> postJsonSync(String url, LinkedHashMap<String, String> headerMap, String json) {
        // An empty Optional here cannot be told apart from a failed or skipped request.
        if (TextUtils.isEmpty(url) || headerMap == null || TextUtils.isEmpty(json)) {
            return Optional.empty();
        }
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, json);
        Headers headers = buildHeaders(headerMap);
        return executeSyncPost(url, headers, body);
    }

    private static void enqueuePostWithHeaders(String url, Headers headers, RequestBody body, Callback callback) {
        Request request = new Request.Builder()
                .headers(headers)
                .post(body)
                .url(url)
                .build();
        // The request is built before this check, so a null client only discards it.
        if (httpClient == null) {
            Logger.error(TAG, "httpclient instance is null.");
            return;
        }
        Call call = httpClient.newCall(request);
        // enqueue returns at once, and the callback later runs on OkHttp's dispatcher thread, not
        // the caller's.
        call.enqueue(callback);
    }

    private static void enqueuePost(String url, RequestBody body, Callback callback) {
        Request request = new Request.Builder()
                .post(body)
                .url(url)
                .build();
        if (httpClient == null) {
            Logger.error(TAG, "httpclient instance is null.");
            return;
        }
        Call call = httpClient.newCall(request);
        call.enqueue(callback);
    }

    private static Optional<Response> executeSyncPost(String url, Headers headers, RequestBody body) {
        Request request = new Request.Builder()
                .headers(headers)
                .post(body)
                .url(url)
                .build();
        if (httpClient == null) {
            Logger.error(TAG, "httpclient instance is null when sync request.");
            return Optional.empty();
        }
        try {
            // execute blocks the caller for up to the timeouts. Non-2xx statuses still come back
            // as a Response, which the caller must close. Only I/O failures yield empty.
            return Optional.ofNullable(httpClient.newCall(request).execute());
        } catch (IOException e) {
            // The exception message goes through SensitiveUtil before logging rather than being
            // logged raw.
            Logger.error(TAG, "Ok http sync request get error. %s", SensitiveUtil.getMessage(e));
            return Optional.empty();
        }
    }

    /**
     * Headers are added in the map's insertion order, and add keeps repeated names instead of
     * replacing them.
     */
    private static Headers buildHeaders(LinkedHashMap<String, String> headerMap) {
        Headers.Builder headerBuilder = new Headers.Builder();
        if (headerMap == null) {
            // A null map gives an empty header set, which still clears the request builder's
            // headers when applied.
            return headerBuilder.build();
        }
        for (Map.Entry<String, String> entry : headerMap.entrySet()) {
            if (entry == null) {
                continue;
            }
            // OkHttp's add rejects a null name or value with an exception that is not caught here.
            headerBuilder = headerBuilder.add(entry.getKey(), entry.getValue());
        }
        return headerBuilder.build();
    }
}
