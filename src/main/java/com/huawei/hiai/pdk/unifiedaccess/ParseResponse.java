/*
 * Parses multipart HTTP responses and passes each part either to a callback or back to the caller
 * as a string. parseResponse takes the boundary from the Content-Type header and wraps the body
 * stream in a commons-fileupload MultipartStream. For each part it reads the headers, then the
 * body bytes, then dispatches on the content type: JSON parts go to handleJsonData, which reports
 * a code and the raw text, and mp3 audio parts go to handleAudioData as a stream. The string
 * returned is whatever the last part produced. parseAuthTokenFromResponse runs this with no
 * callback and turns the returned JSON into an AuthTokenInfo with an absolute expiry time.
 */
package com.huawei.hiai.pdk.unifiedaccess;

import android.text.TextUtils;

import com.huawei.hiai.pdk.utils.HiAILog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import okhttp3.Response;
import okhttp3.internal.http2.StreamResetException;

import org.apache.commons.fileupload.MultipartStream;
import org.apache.commons.io.LineIterator;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * parse and handle server response 驱动层对于返回数据解析框架
 *
 */
public class ParseResponse {
    /**
     * Buffer size passed to MultipartStream, 160 KiB (163840 bytes).
     */
    private final static int BUFFER_SIZE = 160 * 1024;

    private final static int SECONDS_TO_MILLISECONDS = 1000;

    private final static String TAG = "ParseResponse";

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and JVM class
     * initialisation makes that creation happen exactly once.
     */
    private static final class InstanceHolder {
   
        private static final ParseResponse INSTANCE = new ParseResponse();

    }

    /**
     * A null argument means no match, so a part with no content-type header is treated as neither
     * JSON nor audio.
     */
    private boolean contains(final CharSequence cs, final CharSequence searchChar) {
   
        if ((cs == null) || (searchChar == null)) {
   
            return false;
        }
        return indexOf(cs, searchChar, 0) >= 0;
    }

    /**
     * OkHttp matches header names case-insensitively, so the lowercase name also finds
     * "Content-Type".
     */
    private String getBoundary(final Response response) {
   
        return getHeaderParameter(response.header("content-type"), "boundary");
    }

    /**
     * parse responseheader boundary='xxxx''
     *
     * @param headerValue headerValue
     * @param paramName paramName
     * @return boundary
     */
    private String getHeaderParameter(final String headerValue, final String paramName) {
   
        // Example: "multipart/mixed; boundary=\"abc\"" splits on ';' into "multipart/mixed" and "
        // boundary=\"abc\"". The second item is trimmed, starts with "boundary", and drops
        // "boundary=" (name length + 1). One leading and one trailing quote are then stripped,
        // giving abc. If no item matches, the result is "".
        if ((headerValue == null) || (paramName == null)) {
   
            return "";
        }
        String[] headerValueArray = headerValue.split(";");
        for (String s : headerValueArray) {
   
            String parameter = s.trim();
            if (parameter.startsWith(paramName)) {
   
                return parameter.substring(paramName.length() + 1).replaceAll("(^\")|(\"$)", "").trim();
            }
        }
        return "";
    }

    public static ParseResponse getInstance() {
   
        return ParseResponse.InstanceHolder.INSTANCE;
    }

    /**
     * The lookup key is lowercased to match getPartHeaders, which stores every key in lowercase.
     */
    private String getMultipartHeaderValue(final Map<String, String> headers, final String needGetHeaderValue) {
   
        return headers.get(needGetHeaderValue.toLowerCase(Locale.ENGLISH));
    }

    /**
     * multipart's body
     *
     * @param multipartStream MultipartStream
     * @return multipart's body
     * @throws IOException IOException
     */
    private byte[] getPartBytes(final MultipartStream multipartStream) throws IOException {
   
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        multipartStream.readBodyData(baos);
        return baos.toByteArray();
    }

    /**
     * get multipart's headers
     *
     * @param multipartStream MultipartStream
     * @param serviceName serviceName
     * @return multipart's headers
     * @throws IOException IOException
     */
    private Map<String, String> getPartHeaders(final MultipartStream multipartStream, String serviceName)
            throws IOException {
   
        // Each header line is split at its first colon only, so a value that contains colons stays
        // whole. For example, "Content-Type: application/json; charset=utf-8" maps content-type to
        // "application/json; charset=utf-8". Blank lines and lines without a colon are skipped. A
        // repeated header name keeps the last value.
        String headersText = multipartStream.readHeaders();
        LineIterator iterator = new LineIterator(new StringReader(headersText));
        Map<String, String> headers = new HashMap<>(1);
        try {
   
            while (iterator.hasNext()) {
   
                String line = iterator.next();
                line = line.trim();
                if (isBlank(line) || !line.contains(":")) {
   
                    continue;
                }
                int idx = line.indexOf(":");
                String headerKey = line.substring(0, idx).trim().toLowerCase(Locale.ENGLISH);
                String headerValue = line.substring(idx + 1).trim();
                headers.put(headerKey, headerValue);
            }
        } finally {
   
            try {
   
                iterator.close();
            } catch (IOException io) {
   
                HiAILog.e(TAG, "lineIterator close Exception");
            }
        }
        return headers;
    }

    /**
     * handle audio multipart
     *
     * @param bytes audio data
     * @param serviceName serviceName
     * @param callBack accessCallBack
     * @return empty string
     */
    private String handleAudioData(final byte[] bytes, String serviceName, IAccessCallback callBack) {
   
        // The whole part body is already in memory, and the callback receives it as a stream over
        // that array. The method returns "", so audio parts never supply parseResponse's string
        // result.
        if (callBack != null) {
   
            callBack.onResult(new ByteArrayInputStream(bytes));
        } else {
   
            HiAILog.e(TAG, "call back is null");
        }
        return "";
    }

    /**
     * handle json text multipart
     *
     * @param jsonText jsonText
     * @param serviceName serviceName
     * @param callBack callBack
     * @return json text when there is no callback, otherwise empty string
     */
    private String handleJsonData(final String jsonText, final String serviceName, IAccessCallback callBack)
            throws JSONException {
   
        // When serviceName contains "ids" and the JSON has no non-empty errorCode, the result is
        // read from retCode and description. Otherwise errorCode and errorMsg are used. getInt and
        // getString throw JSONException when a key is missing, and that exception ends parsing of
        // the whole response.
        JSONObject jsonObject = new JSONObject(jsonText);
        if (serviceName.contains("ids") && TextUtils.isEmpty(jsonObject.optString("errorCode"))) {
   
            int retCode = jsonObject.getInt("retCode");
            // With a callback, the code and raw text go to the callback and the method returns "".
            // Without one, this branch returns the JSON text whatever retCode is, and logs when
            // retCode is non-zero.
            if (callBack != null) {
   
                callBack.onResultCode((jsonObject.getInt("retCode")), jsonObject.getString("description"));
                callBack.onResult(jsonText);
            } else {
   
                if ((callBack == null) && (retCode == 0)) {
   
                    return jsonObject.toString();
                } else {
   
                    HiAILog.e(TAG, "json result error");
                    return jsonObject.toString();
                }
            }
        } else {
   
            int errorCode = jsonObject.getInt("errorCode");
            HiAILog.d(TAG, "error code : " + errorCode);
            // Without a callback, the JSON text is returned only when errorCode is 0, and ""
            // otherwise. parseAuthTokenFromResponse relies on this.
            if (callBack != null) {
   
                callBack.onResultCode(jsonObject.getInt("errorCode"), jsonObject.getString("errorMsg"));
                callBack.onResult(jsonText);
            } else {
   
                if ((callBack == null) && (errorCode == 0)) {
   
                    return jsonObject.toString();
                } else {
   
                    return "";
                }
            }
        }
        return "";
    }

    /**
     * handle multipart
     *
     * @param multipartStream multipartStream
     * @param serviceName serviceName
     * @param accessCallBack callBack
     * @return result of the handled part
     */
    private String handlePart(final MultipartStream multipartStream, String serviceName,
            IAccessCallback accessCallBack) throws IOException, JSONException {
   
        HiAILog.d(TAG, "handlePart");
        final Map<String, String> headers = getPartHeaders(multipartStream, serviceName);
        HiAILog.d(TAG, "headers: " + headers.toString());
        // A part with no headers is skipped, and its body is not read here.
        if ((headers == null) || headers.isEmpty()) {
   
            HiAILog.w(TAG, "headers is null or empty");
            return "";
        }

        long time = System.currentTimeMillis();
        byte[] bodyBytes = new byte[0];
        // If reading the body fails, it stays an empty array. A JSON part then fails to parse, and
        // an audio part is delivered as an empty stream.
        try {
   
            bodyBytes = getPartBytes(multipartStream);
        } catch (IOException e) {
   
            HiAILog.d(TAG, "handlePart io error");
        }

        // The JSON check runs first, so a content type that matched both types would be handled as
        // JSON.
        if (isPartJson(headers)) {
   
            String jsonText = null;
            try {
   
                jsonText = new String(bodyBytes, StandardCharsets.UTF_8.name());
            } catch (UnsupportedEncodingException e) {
   
                HiAILog.d(TAG, "handlePart error");
            }
            return handleJsonData(jsonText, serviceName, accessCallBack);
        } else if (isPartAudio(headers)) {
   
            return handleAudioData(bodyBytes, serviceName, accessCallBack);
        } else {
   
            HiAILog.e(TAG, "unknown part.");
            return "";
        }
    }

    private int indexOf(final CharSequence cs, final CharSequence searchChar, final int start) {
   
        if ((cs == null) || (searchChar == null)) {
   
            return -1;
        }
        return cs.toString().indexOf(searchChar.toString(), start);
    }

    /**
     * Returns true for null, for empty input and for input made only of whitespace characters.
     */
    private boolean isBlank(final CharSequence cs) {
   
        int strLen;
        if (cs == null) {
   
            return true;
        }
        strLen = cs.length();
        if (cs.length() == 0) {
   
            return true;
        }
        for (int i = 0; i < strLen; i++) {
   
            if (!Character.isWhitespace(cs.charAt(i))) {
   
                return false;
            }
        }
        return true;
    }

    private boolean isPartAudio(final Map<String, String> headers) {
   
        String contentType = getMultipartHeaderValue(headers, "content-type");
        return contains(contentType, "audio/mp3");
    }

    private boolean isPartJson(final Map<String, String> headers) {
   
        String contentType = getMultipartHeaderValue(headers, "content-type");
        HiAILog.d(TAG, "contentType=" + contentType);
        return contains(contentType, "application/json");
    }

    Optional<AuthTokenInfo> parseAuthTokenFromResponse(Response response, String service) {
   
        HiAILog.i(TAG, "parseAuthTokenFromResponse");
        // A null callback makes handleJsonData return the JSON text instead of "". The token can
        // therefore only come from that returned string.
        String accessToKen = parseResponse(response, service, null);
        try {
   
            // An empty or non-JSON string throws JSONException here, which leads to an empty
            // Optional. A non-zero errorCode also gives an empty Optional.
            final JSONObject jsonObject = new JSONObject(accessToKen);
            int errorCode = jsonObject.getInt("errorCode");
            if (errorCode == 0) {
   
                HiAILog.i(TAG, "get token success");
                AuthTokenInfo authTokenInfo = new AuthTokenInfo();
                // expireTime is in seconds and is widened to long before multiplying, so large
                // values do not overflow int. For example, 3600 becomes 3,600,000 ms, which is
                // added to the current time to make an absolute expiry.
                authTokenInfo.setExpiredTime(
                        (long) jsonObject.getInt("expireTime") * SECONDS_TO_MILLISECONDS
                                + System.currentTimeMillis());
                authTokenInfo.setToken(jsonObject.getString("accessToken"));
                return Optional.of(authTokenInfo);
            }
        } catch (JSONException e) {
   
            HiAILog.e(TAG, "JSONException when parsing token response");
        }
        return Optional.empty();
    }

    public String parseResponse(Response response, String serviceName, IAccessCallback callBack) {
   
        HiAILog.d(TAG, "futureAccessThread parseResponse");
        String data = "";
        if (response == null) {
   
            return data;
        }

        // get response's boundary
        String boundary = getBoundary(response);
        if (boundary != null) {
   
            // get multipart stream by response body stream
            MultipartStream multipartStream =
                    new MultipartStream(response.body().byteStream(),
                            boundary.getBytes(StandardCharsets.UTF_8), BUFFER_SIZE, null);
            try {
   
                // skipPreamble returning false means no first boundary was found, so no part is
                // handled and data stays "".
                boolean nextPart = multipartStream.skipPreamble();
                while (nextPart) {
   
                    // Each part overwrites data, so the last part determines the returned string.
                    // For example, a JSON part followed by an audio part returns "".
                    data = handlePart(multipartStream, serviceName, callBack);
                    nextPart = multipartStream.readBoundary();
                }
            } catch (StreamResetException | JSONException e) {
   
                HiAILog.e(TAG, "streamResetException or json exception");
            } catch (IOException e) {
   
                HiAILog.e(TAG, "IOException");
            }
        } else {
   
            HiAILog.d(TAG, "return empty string");
            return "";
        }
        return data;
    }
}
