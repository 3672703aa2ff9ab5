/*
 * Sends two kinds of HTTP POST through HttpUtil: a JSON delete request, and a multipart upload
 * holding JSON metadata plus a zip of file bytes with a bearer token header. Each returns true
 * only when the response body is JSON whose "code" field reads "200"; bad input, a missing Gson
 * class, an IOException or any other body yields false. The response is closed in a finally block
 * on each path.
 */
package com.huawei.hiai.pdk.dataupload;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hiai.pdk.dataupload.bean.DataDeleteBean;
import com.huawei.hiai.pdk.dataupload.bean.DataUploadBean;
import com.huawei.hiai.pdk.unifiedaccess.HttpUtil;
import com.huawei.hiai.pdk.utils.GsonUtil;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data upload
 */
public class DataUploadRequest {
    private static final String TAG = "DataUploadRequest";

    /**
     * The result code is read from the JSON body, not from the HTTP status.
     */
    private static final String KEY_RESULT_CODE = "code";

    private static final String VALUE_RESULT_CODE_SUCCESS = "200";

    private static final String META_NAME = "meta";

    private static final String IMAGE_NAME = "images";

    /**
     * Appended to the images part header so the part carries the file name images.zip.
     */
    private static final String MULTIPART_FILE_NAME = "; filename=\"" + IMAGE_NAME + ".zip\"";

    private static final String TOKEN_PREFIX = "Bearer ";

    private DataUploadRequest() {
    }

    /**
     * Posts the DataDeleteBean as JSON with no extra headers and no token.
     */
    public static boolean deleteCloudData(Context context, String serverUrl, DataDeleteBean dataDeleteBean) {
        HiAILog.i(TAG, "deleteCloudData");
        if (context == null || TextUtils.isEmpty(serverUrl) || dataDeleteBean == null) {
            HiAILog.e(TAG, "input params is invalid");
            return false;
        }

        String jsonString;
        try {
            // When Gson is absent at runtime, the class lookup fails with NoClassDefFoundError,
            // which is caught and reported as failure.
            jsonString = GsonUtil.getGson().toJson(dataDeleteBean);
        } catch (NoClassDefFoundError noClassDefFoundError) {
            HiAILog.e(TAG, "NoClassDefFoundError, you need implementation gson");
            return false;
        }
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), jsonString);

        Map<String, String> headerMap = new HashMap<>();
        Response response = null;
        try {
            response = HttpUtil.getInstance(context).post(serverUrl, requestBody, headerMap);
            return isUploadSuccess(response);
        } catch (IOException ioException) {
            HiAILog.e(TAG, "deleteCloudData occur IOException");
            return false;
        } finally {
            // Closing releases the response whether the check succeeded, failed or threw.
            if (response != null) {
                response.close();
            }
        }
    }

    public static boolean uploadData(Context context, String serverUrl, String token,
                                     DataUploadBean dataUploadBean) {
        HiAILog.i(TAG, "uploadData");
        if (context == null || TextUtils.isEmpty(serverUrl) || TextUtils.isEmpty(token)) {
            HiAILog.e(TAG, "input params is invalid");
            return false;
        }

        // An empty zip payload counts as invalid input.
        if (dataUploadBean == null || dataUploadBean.getDataValue().length == 0) {
            HiAILog.e(TAG, "dataUploadBean or dataValue is invalid");
            return false;
        }

        // Uses a fixed boundary string and multipart/form-data encoding.
        MultipartBody.Builder multipartRequestBody =
                new MultipartBody.Builder("hivoice-boundary").setType(MultipartBody.FORM);
        String jsonString;
        try {
            jsonString = GsonUtil.getExposeGson().toJson(dataUploadBean);
        } catch (NoClassDefFoundError noClassDefFoundError) {
            HiAILog.e(TAG, "NoClassDefFoundError, you need implementation gson");
            return false;
        }
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), jsonString);
        // Parts go in order: the meta JSON first, then the zip.
        multipartRequestBody.addPart(
                Headers.of("Content-Disposition", "form-data; name=\"" + META_NAME + "\""), requestBody);
        RequestBody fileBody =
                RequestBody.create(MediaType.parse("application/x-zip-compressed"), dataUploadBean.getDataValue());
        multipartRequestBody.addPart(
                Headers.of("Content-Disposition",
                        "form-data; name=\"" + IMAGE_NAME + "\"" + MULTIPART_FILE_NAME), fileBody);

        Map<String, String> headerMap = new HashMap<>();
        // The token goes in a header named token with the Bearer prefix, e.g. "Bearer abc".
        headerMap.put("token", TOKEN_PREFIX + token);
        Response response = null;
        try {
            response = HttpUtil.getInstance(context).post(serverUrl, multipartRequestBody.build(), headerMap);
            return isUploadSuccess(response);
        } catch (IOException ioException) {
            HiAILog.e(TAG, "uploadData occur IOException");
            return false;
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    private static boolean isUploadSuccess(Response response) {
        // A null response or body counts as failure.
        if (response == null || response.body() == null) {
            HiAILog.e(TAG, "response is invalid");
            return false;
        }

        String resultCode = null;
        try {
            // The body is read whole, once, and logged before parsing.
            String strs = response.body().string();
            HiAILog.i(TAG, "response body is:" + strs);
            resultCode = new JSONObject(strs).getString(KEY_RESULT_CODE);
        } catch (IOException ioException) {
            HiAILog.e(TAG, "isUploadSuccess occur IOException");
        } catch (JSONException jsonException) {
            HiAILog.e(TAG, "isUploadSuccess occur JSONException");
        }
        // If reading or parsing failed, resultCode stays null and the comparison gives false.
        return VALUE_RESULT_CODE_SUCCESS.equals(resultCode);
    }
}
