/*
 * Sends HTTP requests through one OkHttpClient kept in a static field and configured once in the
 * private constructor. getInstance creates the single HttpUtil under a class lock and caches it
 * only when the client was actually built. JSON content goes out as a multipart form body with one
 * part named json. That body is built either by buildMultiBodyWithJsonPart or by the string post
 * overload, which hands it to the RequestBody overload that adds the headers and runs the call
 * synchronously. get sends a plain GET without headers.
 */
package com.huawei.hiai.pdk.unifiedaccess;

import android.content.Context;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.secure.android.common.ssl.SecureSSLSocketFactory;
import com.huawei.secure.android.common.ssl.SecureX509SingleInstance;
import com.huawei.secure.android.common.ssl.SecureX509TrustManager;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HttpClient
 *
 */
public class HttpUtil {
    private static final int ALIVE_TIME = 5;

    /**
     * Timeouts are in milliseconds: 500 ms to connect, and 2000 ms each to read and write.
     */
    private static final long DEFAULT_CONNECTION_TIME_OUT = 500;

    private static final long DEFAULT_TIME_OUT = 2 * 1000;

    private static final long DEFAULT_WRITE_TIME_OUT = 2 * 1000;

    private static final int MAX_CONNECTIONPOOL_NUM = 5;

    private static final String TAG = "HttpUtil";

    private static volatile HttpUtil instance;

    /**
     * Shared by every HttpUtil instance; it stays null when the constructor's setup throws one of
     * the caught exceptions.
     */
    private static OkHttpClient sOkHttpClient;

    /**
     * Each caught exception is only logged, so construction never fails outward, and the outcome
     * shows only in whether sOkHttpClient was set.
     */
    private HttpUtil(Context context) {
        try {
            // 配置https
            SecureSSLSocketFactory sSLSocketFactory = SecureSSLSocketFactory
                .getInstance(context);
            SecureX509TrustManager trustManager = SecureX509SingleInstance.getInstance(context);

            sOkHttpClient = new OkHttpClient.Builder()
                .sslSocketFactory(sSLSocketFactory, trustManager)
                .hostnameVerifier(SecureSSLSocketFactory.i)
                .connectTimeout(DEFAULT_CONNECTION_TIME_OUT, TimeUnit.MILLISECONDS).readTimeout(DEFAULT_TIME_OUT, TimeUnit.MILLISECONDS)
                .writeTimeout(DEFAULT_WRITE_TIME_OUT, TimeUnit.MILLISECONDS).retryOnConnectionFailure(true)
                .connectionPool(new ConnectionPool(MAX_CONNECTIONPOOL_NUM, ALIVE_TIME, TimeUnit.SECONDS))
                .eventListener(new NetworkMeterEventListener()).build();
        } catch (IOException localIOException) {
            HiAILog.e(TAG, "IOException!");
        } catch (CertificateException exception) {
            HiAILog.e(TAG,"CertificateException!");
        } catch (NoSuchAlgorithmException exception) {
            HiAILog.e(TAG,"NoSuchAlgorithmException!");
        } catch (KeyStoreException exception) {
            HiAILog.e(TAG,"KeyStoreException!");
        } catch (KeyManagementException exception) {
            HiAILog.e(TAG,"KeyManagementException!");
        } catch (IllegalAccessException exception) {
            HiAILog.e(TAG,"IllegalAccessException!");
        }
    }

    /**
     * Returns empty for null content; otherwise returns a multipart/form-data body with the fixed
     * boundary and one application/json part whose Content-Disposition is form-data; name="json".
     */
    public static Optional<RequestBody> buildMultiBodyWithJsonPart(String jsonContent) {
        HiAILog.i(TAG, "buildMultiBodyWithJsonPart");

        if (jsonContent == null) {
            HiAILog.e(TAG, "json null");
            return Optional.empty();
        }

        RequestBody jsonBody = RequestBody.create(MediaType.parse(HttpConfig.APPLICATION_JSON), jsonContent);

        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder(HttpConfig.BOUNDARY).setType(MultipartBody.FORM);
        multipartBuilder.addPart(
            Headers.of(
                HttpConfig.CONTENT_DISPOSITION,
                HttpConfig.MULTIPART_HEADER + HttpConfig.JSON_NAME + HttpConfig.MULTIPART_HEADER_MESSAGE),
            jsonBody);

        return Optional.ofNullable(multipartBuilder.build());
    }

    /**
     * Uses double-checked locking on the volatile field. When the client could not be built, the
     * new object is returned without being cached, so the next call tries construction again.
     */
    public static HttpUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (HttpUtil.class) {
                if (instance == null) {
                    HttpUtil util = new HttpUtil(context);
                    if (sOkHttpClient == null) {
                        return util;
                    }
                    instance = util;
                }
            }
        }
        return instance;
    }

    public Response get(String url) throws IOException {
        HiAILog.d(TAG, "pre connect before access");
        final Request request = new Request.Builder().url(url).get().build();
        // execute() blocks the calling thread until the response arrives or a timeout expires, so
        // this cannot run on the Android main thread; the caller owns the Response and must close
        // it.
        return sOkHttpClient.newCall(request).execute();
    }

    /**
     * Builds the same single-part json form body as buildMultiBodyWithJsonPart, without its null
     * check, and passes it to the RequestBody overload.
     */
    public Response post(String url, String jsonContent, Map<String, String> headMap) throws IOException {
        MediaType jsonType = MediaType.parse(HttpConfig.APPLICATION_JSON);
        RequestBody jsonBody = RequestBody.create(jsonType, jsonContent);

        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder(HttpConfig.BOUNDARY).setType(MultipartBody.FORM);
        multipartBuilder.addPart(
            Headers.of(
                HttpConfig.CONTENT_DISPOSITION,
                HttpConfig.MULTIPART_HEADER + HttpConfig.JSON_NAME + HttpConfig.MULTIPART_HEADER_MESSAGE),
            jsonBody);

        return post(url, multipartBuilder.build(), headMap);
    }

    /**
     * headMap must not be null because it is iterated. A header that OkHttp rejects with
     * IllegalArgumentException is logged and skipped while the rest are still added, so the
     * request can go out with fewer headers than were given.
     */
    public Response post(String url, RequestBody requestBody, Map<String, String> headMap) throws IOException {
        HiAILog.i(TAG, "post body");
        Request.Builder request = new Request.Builder().url(url);
        for (Map.Entry<String, String> entry : headMap.entrySet()) {
            try {
                request.addHeader(entry.getKey(), entry.getValue());
            } catch (IllegalArgumentException e) {
                HiAILog.e(TAG, "post IllegalArgumentException occurs");
            }
        }
        request.post(requestBody);
        Request requestParam = request.build();
        Response response = sOkHttpClient.newCall(requestParam).execute();
        HiAILog.d(TAG, "POST complete, return value");
        return response;
    }
}
