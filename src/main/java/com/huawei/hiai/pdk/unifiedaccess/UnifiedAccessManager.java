/*
 * Sends authenticated HTTP POST requests to a remote access service and obtains access tokens for
 * it. The service's base URL is resolved per service key through CloudStrategyManager and cached.
 * Token requests post an ak/sk JSON body to the base URL plus AUTH_URL, with an app certificate
 * from PKIAuthClient on the PKI path when one exists. Access requests post a caller-supplied body
 * to the base URL plus the AccessInfo path. Each request gets a header map built from a
 * per-process session id and a rolling interaction id, which the AuthInfo or AccessInfo then
 * extends. Async variants check input on the caller's thread, run the blocking path on the
 * ThreadPoolManager pool and report through IAccessCallback; the URL and token caches are static,
 * so every instance shares them.
 */
package com.huawei.hiai.pdk.unifiedaccess;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiai.pdk.cloudstrategy.CloudStrategyManager;
import com.huawei.hiai.pdk.utils.GsonUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.ProductTypeUtil;
import com.huawei.hiai.pdk.utils.ThreadPoolManager;
import com.huawei.security.pkisdk.PKIAuthClient;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manager for accessing the unified access service.
 */
public class UnifiedAccessManager {
    private static final String TAG = "UnifiedAccessManager";

    /**
     * Sent as the messageName header on token requests, together with AUTH_RECEIVER as the
     * receiver header; see getBasicAuthHead.
     */
    private static final String AUTH_MESSAGE_NAME = "generateToken";

    private static final String AUTH_RECEIVER = "AS";

    private static final String TOKEN_PREFIX = "Bearer ";

    /**
     * Service name passed to grsSyncProcess; the service key chosen per request selects the URL
     * under it.
     */
    private static final String GRS_SERVICE_NAME = "unifiedAccessService";

    /**
     * 预连接时拼接在服务地址后的路径。
     */
    private static final String HEARTBEAT_URL = "/hivoice/v3/hi";

    /**
     * Path appended to the resolved base URL for every token request, and passed to ParseResponse
     * as the URL of the responses it parses.
     */
    private static final String AUTH_URL = "/auth/v3/generateToken";

    /**
     * Certificate alias used with PKIAuthClient only when no context is set; with a context the
     * package name is the alias instead.
     */
    private static final String AUTH_CERT_ALIAS = "hiai_auth_certs";

    private static final int THREAD_NUM = 5;

    /**
     * Modulus for the interaction id: it counts 2, 3, ... 0x7ffd and then wraps to 0, so it always
     * stays within the positive range of a short.
     */
    private static final short INTERACTION_ID_TURN = 0x7ffe;

    /**
     * Serializes token refresh in getTokenString, so only one token fetch runs at a time across
     * all keys and instances; a caller that waited then finds the fresh token in the cache.
     */
    private static final Object AUTH_TOKEN_LOCK = new Object();

    /**
     * Created once per class load and sent as the sessionId header by every instance, so all
     * requests of one process share one session id.
     */
    private static final String REQUEST_UUID = UUID.randomUUID().toString();

    /**
     * Tokens cached by service key and shared by all instances; only getTokenString reads or
     * writes this map, under AUTH_TOKEN_LOCK.
     */
    private static Map<String, AuthTokenInfo> sCachedAuthTokenMap = new ConcurrentHashMap<>(2);

    /**
     * Base URLs cached by service key, filled by grsAccessUrl after a successful lookup and by
     * both setAccessUrl overloads; entries are never removed.
     */
    private static Map<String, String> sCachedGrsUrlMap = new ConcurrentHashMap<>(2);

    /**
     * Last interaction id handed out; getBasicAccessHead advances it for every header map,
     * including maps for requests that later fail validation.
     */
    private static short sInteractionId = 1;

    /**
     * Used to build HttpUtil and as the PKI alias; getAccessToken(AuthInfo, ...) and
     * getAccessResponse replace it with their context argument.
     */
    private Context mContext;

    /**
     * Sent as the content-type header of every request built by getBasicAccessHead, token requests
     * included.
     */
    private String mContentType = "multipart/form-data; boundary=hivoice-boundary";

    /**
     * Constructor.
     *
     * @param context context
     */
    public UnifiedAccessManager(Context context) {
        // A null context is accepted here, but getAccessTokenSync and getAccessResponseSync then
        // return empty until a method that takes a context sets one.
        this.mContext = context;
    }

    public UnifiedAccessManager() {
        this(null);
    }

    /**
     * Pool-side body of getAccessResponse: sends the prebuilt multipart body and hands the raw
     * Response to the callback, which then owns it, since this method does not close it. An empty
     * result or an IOException becomes callbackError.
     */
    private void requestAccessResponseOptional(AccessInfo accessInfo,
        Optional jsonRequestBodyOptional, IAccessCallback resultCallback) {
        try {
            Optional<Response> responseOptional = getAccessResponseSync(accessInfo,
                (RequestBody) jsonRequestBodyOptional.get());
            if (responseOptional == null || !responseOptional.isPresent()) {
                HiAILog.e(TAG, "get auth response error");
                callbackError(resultCallback);
                return;
            }
            resultCallback.onResponse(responseOptional.get());
        } catch (IOException e) {
            HiAILog.e(TAG, "IOException");
            callbackError(resultCallback);
        }
    }

    /**
     * Pool-side body of getAccessResponseAsync; same flow as requestAccessResponseOptional with an
     * already-built body, and the callback again receives the unclosed Response.
     */
    private void requestAccessResponseWithBody(AccessInfo accessInfo, RequestBody body,
        IAccessCallback resultCallback) {
        Optional.empty();
        try {
            Optional<Response> responseOptional = getAccessResponseSync(accessInfo, body);
            if (responseOptional == null || !responseOptional.isPresent()) {
                HiAILog.e(TAG, "get auth response error");
                callbackError(resultCallback);
                return;
            }
            resultCallback.onResponse(responseOptional.get());
        } catch (IOException e) {
            HiAILog.e(TAG, "IOException");
            callbackError(resultCallback);
        }
    }

    /**
     * Accepts a null callback, so callers may pass theirs unchecked; otherwise it reports -1 with
     * "invalid".
     */
    private void callbackError(IAccessCallback resultCallback) {
        if (resultCallback != null) {
            HiAILog.i(TAG, "call back error");
            resultCallback.onResultCode(-1, "invalid");
        }
    }

    /**
     * Ignores null, so it can run in a finally block after a failed post, and logs close failures
     * instead of throwing.
     */
    private void close(Closeable temp) {
        if (temp != null) {
            try {
                temp.close();
            } catch (IOException e) {
                HiAILog.e(TAG, "close IOException");
            }
        }
    }

    /**
     * Pool-side body of getAccessResultAsync; unlike the two methods above, it lets ParseResponse
     * read the Response, using the request path as its URL, and closes it here afterwards.
     */
    private void parseAccessResponse(AccessInfo accessInfo, RequestBody jsonRequestBody,
        IAccessCallback resultCallback) {
        Optional.empty();
        try {
            Optional<Response> responseOptional = getAccessResponseSync(accessInfo, jsonRequestBody);
            if (responseOptional == null || !responseOptional.isPresent()) {
                HiAILog.e(TAG, "get auth response error");
                callbackError(resultCallback);
                return;
            }
            // Parsing must finish before the close on the next line, which releases the response.
            ParseResponse.getInstance().parseResponse(responseOptional.get(), accessInfo.getUrl(), resultCallback);
            close(responseOptional.get());
        } catch (IOException e) {
            HiAILog.e(TAG, "IOException");
            callbackError(resultCallback);
        }
    }

    /**
     * Get UnifiedAccess token through the callback.
     *
     * @param authInfo AuthInfo
     * @param context Context
     * @param resultCallback IAccessCallback
     */
    public void getAccessToken(final AuthInfo authInfo, Context context,
        final IAccessCallback resultCallback) {
        // The context argument replaces mContext for this call and for every later call on this
        // instance.
        HiAILog.i(TAG, "getAccessToken with handler");
        if (authInfo == null || resultCallback == null || context == null) {
            HiAILog.e(TAG, "input parameter is null");
            callbackError(resultCallback);
            return;
        }
        mContext = context;
        // INITIATIVE_SET makes grsAccessUrl use a URL stored by setAccessUrl(String) if there is
        // one, else the default service key.
        authInfo.setGrsServiceKey("INITIATIVE_SET");
        // The queued task calls getAccessTokenAsync, which validates and queues the real work a
        // second time, so the request runs on a later pool task.
        ThreadPoolManager.getInstance().fixedExecute(() -> runAccessTokenAsync(authInfo, resultCallback));
    }

    private void runAccessTokenAsync(AuthInfo authInfo, IAccessCallback resultCallback) {
        getAccessTokenAsync(authInfo, resultCallback);
    }

    /**
     * 将鉴权结果字符串转换为Bundle。
     *
     * @param accessResult 结果.
     * @return 使用bundle返回访问结果。
     */
    private Bundle generateAuthResultBundle(String accessResult) {
        HiAILog.i(TAG, "generateAuthResultBundle");
        Bundle result = new Bundle();
        // Fallback bundle for empty input: errorCode -1, errorMsg "invalid" and no accessToken.
        if (TextUtils.isEmpty(accessResult)) {
            HiAILog.i(TAG, "error result");
            result.putInt("errorCode", -1);
            result.putString("errorMsg", "invalid");
            return result;
        }
        try {
            // errorCode, expireTime and errorMsg are required; a missing one throws, and the
            // fallback below overwrites errorCode and errorMsg, while an expireTime already put
            // stays. Example: {"errorCode":0,"expireTime":3600,"errorMsg":"ok","accessToken":"t"}
            // yields all four keys; with errorCode 1 the accessToken key is left out.
            JSONObject jsonAuth = new JSONObject(accessResult);
            result.putInt("errorCode", jsonAuth.getInt("errorCode"));
            HiAILog.d(TAG, "errorCode" + jsonAuth.getInt("errorCode"));
            result.putInt("expireTime", jsonAuth.getInt("expireTime"));
            HiAILog.d(TAG, "expireTime" + jsonAuth.getInt("expireTime"));
            result.putString("errorMsg", jsonAuth.getString("errorMsg"));
            HiAILog.d(TAG, "errorMsg" + jsonAuth.getString("errorMsg"));
            if (jsonAuth.getInt("errorCode") == 0) {
                result.putString("accessToken", jsonAuth.getString("accessToken"));
            }
            return result;
        } catch (JSONException e) {
            HiAILog.e(TAG, "JSONException error");
        }
        // Reached only after a JSONException.
        result.putInt("errorCode", -1);
        result.putString("errorMsg", "invalid");
        return result;
    }

    /**
     * Get UnifiedAccess token through bundle.
     *
     * @param authInfo AuthInfo
     * @return Bundle
     */
    public Bundle getAccessTokenBundle(AuthInfo authInfo) {
        HiAILog.i(TAG, "getAccessToken return bundle");
        // Blocks the calling thread for the whole network request.
        Optional<Response> response = getAccessTokenSync(authInfo);
        if (!response.isPresent()) {
            HiAILog.e(TAG, "get auth response error");
            return generateAuthResultBundle("");
        }
        // With a null callback the parsed text is only the return value; the Response is closed
        // once it has been read.
        String responseStr = ParseResponse.getInstance().parseResponse(response.get(), AUTH_URL, null);
        close(response.get());
        return generateAuthResultBundle(responseStr);
    }

    private Optional<Response> getAccessTokenSync(AuthInfo authInfo) {
        HiAILog.i(TAG, "getAccessToken return response");
        // authInfo and mContext are checked before any header is built; checkParaIsValid decides
        // what counts as a valid AuthInfo.
        if (authInfo == null || !authInfo.checkParaIsValid() || mContext == null) {
            HiAILog.e(TAG, "authInfo input parameter invalid");
            return Optional.empty();
        }
        // Token requests add messageName and receiver to the common session and interaction
        // headers.
        Map<String, String> header = getBasicAuthHead();
        if (!authInfo.setToAuthHead(header)) {
            HiAILog.e(TAG, "authInfo input parameter invalid");
            return Optional.empty();
        }
        // The body is the ak/sk pair as JSON, without the certificate that the PKI path adds.
        AuthBody authBody = new AuthBody(authInfo.getAk(), authInfo.getSk());
        Optional<String> getGrsService = grsAccessUrl(authInfo.getGrsServiceKey());
        if (!getGrsService.isPresent()) {
            HiAILog.e(TAG, "grs url error");
            return Optional.empty();
        }
        // Example: base URL B becomes B + "/auth/v3/generateToken"; no separator is inserted.
        String targetUrl = getGrsService.get() + AUTH_URL;
        try {
            // An IOException or a null response both yield empty.
            return Optional.ofNullable(HttpUtil.getInstance(mContext).post(targetUrl, GsonUtil.getGson().toJson(authBody), header));
        } catch (IOException e) {
            HiAILog.e(TAG, "IOException");
        }
        return Optional.empty();
    }

    /**
     * Builds a fresh mutable map on each call so callers can add their own fields; each call also
     * uses up one interaction id.
     */
    private Map<String, String> getBasicAccessHead() {
        Map<String, String> headMap = new HashMap<>();
        headMap.put("sessionId", REQUEST_UUID);
        HiAILog.i(TAG, "auth head request uuid:" + REQUEST_UUID);
        // Example: id 1 becomes 2; id 32765 (0x7ffd) becomes 32766 % 32766 = 0.
        sInteractionId = (short) ((sInteractionId + 1) % INTERACTION_ID_TURN);
        headMap.put("interactionId", String.valueOf(sInteractionId));
        headMap.put("content-type", mContentType);
        return headMap;
    }

    private Map<String, String> getBasicAuthHead() {
        Map<String, String> headMap = getBasicAccessHead();
        headMap.put("messageName", AUTH_MESSAGE_NAME);
        headMap.put("receiver", AUTH_RECEIVER);
        return headMap;
    }

    // 获取默认的服务key
    private String getDefaultServiceKey() {
        // Decided by ProductTypeUtil.isHomeVision; used when the key is INITIATIVE_SET and by
        // preConnect.
        return ProductTypeUtil.isHomeVision() ? "ROOTMASTERTV" : "ROOT";
    }

    /**
     * Get UnifiedAccess token through the callback.
     *
     * @param ak input parameter
     * @param sk input parameter
     * @param cert input parameter
     * @param keyPwd input parameter
     * @param context Context
     * @param resultCallback IAccessCallback
     */
    public void getAccessToken(String ak, String sk, String cert, String keyPwd,
        Context context, IAccessCallback resultCallback) {
        // Wraps the strings in an AuthInfo with its last two fields empty and delegates, so
        // validation and context handling match the AuthInfo overload.
        AuthInfo authInfo = new AuthInfo(ak, sk, cert, keyPwd, "", "");
        authInfo.setGrsServiceKey("INITIATIVE_SET");
        getAccessToken(authInfo, context, resultCallback);
    }

    /**
     * Get UnifiedAccess token by the callback.
     *
     * @param authInfo input parameter
     * @param resultCallback IAccessCallback
     */
    public void getAccessTokenAsync(final AuthInfo authInfo, final IAccessCallback resultCallback) {
        HiAILog.i(TAG, "getAccessTokenAsync");
        // Unlike getAccessToken, this uses mContext as it stands, so a null context fails here on
        // the caller's thread.
        if (authInfo == null || !authInfo.checkParaIsValid() || mContext == null || resultCallback == null) {
            HiAILog.e(TAG, "authInfo input parameter invalid");
            callbackError(resultCallback);
            return;
        }
        ThreadPoolManager.getInstance().fixedExecute(() -> parseAccessTokenResponse(authInfo, resultCallback));
    }

    /**
     * Pool-side token request: blocks on getAccessTokenSync, lets ParseResponse deliver the result
     * to the callback, then closes the response.
     */
    private void parseAccessTokenResponse(AuthInfo authInfo, IAccessCallback resultCallback) {
        Optional<Response> response = getAccessTokenSync(authInfo);
        if (!response.isPresent()) {
            HiAILog.e(TAG, "get auth response error");
            callbackError(resultCallback);
            return;
        }
        ParseResponse.getInstance().parseResponse(response.get(), AUTH_URL, resultCallback);
        close(response.get());
    }

    /**
     * check the pki is support or not.
     *
     * @return if Support pki,return true ,or false
     */
    public boolean checkPkiSupported() {
        HiAILog.i(TAG, "checkPkiSupported");
        // Support means PKIAuthClient builds and returns a non-empty certificate for this app's
        // alias; no request is sent.
        Optional<String> certStr = getPkiCertStr();
        if (certStr.isPresent()) {
            HiAILog.i(TAG, "checkPkiSupported true");
            return true;
        }
        return false;
    }

    /**
     * ak and sk are required; the certificate is added only when one is available, so without one
     * the body matches the plain ak/sk form.
     */
    private Optional<String> getPkiAuthBody(AuthInfo pkiAuthInfo) {
        HiAILog.i(TAG, "getPkiAuthBody");
        // The certificate is fetched before the ak/sk check, so it is looked up even when the
        // method then returns empty.
        Optional<String> cert = getPkiCertStr();
        if (TextUtils.isEmpty(pkiAuthInfo.getAk()) || TextUtils.isEmpty(pkiAuthInfo.getSk())) {
            HiAILog.i(TAG, "pkiAuthClientInfo error");
            return Optional.empty();
        }
        AuthBody authBody;
        if (!cert.isPresent()) {
            authBody = new AuthBody(pkiAuthInfo.getAk(), pkiAuthInfo.getSk());
        } else {
            authBody = new AuthBody(pkiAuthInfo.getAk(), pkiAuthInfo.getSk(), cert.get());
        }
        String jsonAuthBody = GsonUtil.getGson().toJson(authBody);
        return Optional.of(jsonAuthBody);
    }

    /**
     * Returns empty when the PKI client cannot be built or gives an empty certificate.
     */
    private Optional<String> getPkiCertStr() {
        HiAILog.i(TAG, "getPkiCertStr");
        PKIAuthClient pkiAuthClient = PKIAuthClient.getBuilder().build();
        if (pkiAuthClient == null) {
            HiAILog.e(TAG, "not support pki");
            return Optional.empty();
        }
        String aliaString = AUTH_CERT_ALIAS;
        // With a context the package name is the alias, so each app asks for its own certificate.
        if (mContext != null) {
            HiAILog.i(TAG, "Use package name as alias");
            aliaString = mContext.getPackageName();
        }
        String cert = pkiAuthClient.getAppAuthCert(aliaString);
        if (TextUtils.isEmpty(cert)) {
            HiAILog.e(TAG, "cert is empty");
            return Optional.empty();
        }
        return Optional.of(cert);
    }

    /**
     * Get access response asynchronously with the json body of the access info.
     *
     * @param accessInfo input parameter
     * @param context context
     * @param resultCallback IAccessCallback
     */
    public void getAccessResponse(final AccessInfo accessInfo, Context context,
        final IAccessCallback resultCallback) {
        HiAILog.i(TAG, "getAccessResponse");
        // The JSON body is required here, unlike getAccessResponseAsync, which takes a prebuilt
        // RequestBody.
        if (resultCallback == null || accessInfo == null || context == null || accessInfo.getJsonBody() == null) {
            HiAILog.e(TAG, "getAccessResult miss input parameter");
            callbackError(resultCallback);
            return;
        }
        mContext = context;
        // The multipart body is built on the caller's thread; only sending happens on the pool.
        Optional<RequestBody> jsonRequestBodyOptional = HttpUtil.buildMultiBodyWithJsonPart(
            accessInfo.getJsonBody());
        accessInfo.setGrsServiceKey("INITIATIVE_SET");
        ThreadPoolManager.getInstance().fixedExecute(
            () -> requestAccessResponseOptional(accessInfo, jsonRequestBodyOptional, resultCallback));
    }

    /**
     * Returns the cached token for the AccessInfo's service key while it is unexpired, else
     * fetches one through the PKI token path and caches it. A failed fetch returns empty and
     * leaves any expired entry in place, so the next call tries again.
     */
    private Optional<String> getTokenString(AccessInfo accessInfo) {
        HiAILog.i(TAG, "getTokenString");
        synchronized (AUTH_TOKEN_LOCK) {
            AuthTokenInfo localCachedTokenString = sCachedAuthTokenMap.get(accessInfo.getGrsServiceKey());
            if (localCachedTokenString != null && !localCachedTokenString.isTokenExpired()) {
                HiAILog.i(TAG, "no need update token");
                return Optional.ofNullable(localCachedTokenString.getToken());
            }
            // The AccessInfo is passed where an AuthInfo is expected, so its own fields and
            // service key drive the token request; the fetch runs while holding the lock, so other
            // callers wait for it.
            Optional<AuthTokenInfo> authTokenInfo = getPkiAccessTokenSync(accessInfo);
            if (!authTokenInfo.isPresent()) {
                HiAILog.i(TAG, "get token error");
                return Optional.empty();
            }
            sCachedAuthTokenMap.put(accessInfo.getGrsServiceKey(), authTokenInfo.get());
            return Optional.of(authTokenInfo.get().getToken());
        }
    }

    /**
     * Get Access response with RequestBody of OkHttp3,it works async.
     *
     * @param accessInfo input parameter
     * @param body RequestBody
     * @param resultCallback IAccessCallback
     */
    public void getAccessResponseAsync(AccessInfo accessInfo, RequestBody body,
        IAccessCallback resultCallback) {
        HiAILog.e(TAG, "getAccessResponseAsync");
        // Uses mContext as it stands; the body must already be built by the caller.
        if (accessInfo == null || mContext == null || body == null) {
            HiAILog.e(TAG, "accessinfo or context is null");
            callbackError(resultCallback);
            return;
        }
        ThreadPoolManager.getInstance().fixedExecute(
            () -> requestAccessResponseWithBody(accessInfo, body, resultCallback));
    }

    /**
     * Get Access response with RequestBody of OkHttp3,it works sync.
     *
     * @param accessInfo input parameter
     * @param body RequestBody
     * @return get access Response
     * @throws IOException IOException
     */
    public Optional<Response> getAccessResponseSync(AccessInfo accessInfo, RequestBody body)
        throws IOException {
        HiAILog.e(TAG, "getAccessResponseSync");
        if (accessInfo == null || mContext == null || body == null) {
            HiAILog.e(TAG, "accessinfo or context is null");
            return Optional.empty();
        }
        // Headers are built, and an interaction id used up, before the URL checks below.
        Map<String, String> allHeadMap = getBasicAccessHead();
        // setToAccessHead adds the AccessInfo fields; a false result aborts before any URL lookup.
        boolean isSetOk = accessInfo.setToAccessHead(allHeadMap);
        if (!isSetOk) {
            HiAILog.e(TAG, "accessinfo is error");
            return Optional.empty();
        }
        Optional<String> grsUrlString = grsAccessUrl(accessInfo.getGrsServiceKey());
        if (!grsUrlString.isPresent()) {
            HiAILog.e(TAG, "accessUrl is error");
            return Optional.empty();
        }
        if (TextUtils.isEmpty(accessInfo.getUrl())) {
            HiAILog.e(TAG, "url is error");
            return Optional.empty();
        }
        // Example: base B and path "/p" give B + "/p"; no separator is inserted, so the path
        // carries its own leading slash.
        String targetUrl = grsUrlString.get() + accessInfo.getUrl();
        // The returned Response is open; the caller must close it.
        return Optional.ofNullable(HttpUtil.getInstance(mContext).post(targetUrl, body, allHeadMap));
    }

    /**
     * Get access result with RequestBody of OkHttp3,it works async.
     *
     * @param accessInfo input parameter
     * @param requestBody RequestBody
     * @param resultCallback IAccessCallback
     */
    public void getAccessResultAsync(AccessInfo accessInfo, RequestBody requestBody,
        IAccessCallback resultCallback) {
        HiAILog.i(TAG, "getAccessResultAsync");
        if (accessInfo == null || mContext == null || requestBody == null) {
            HiAILog.e(TAG, "accessinfo or context is null");
            callbackError(resultCallback);
            return;
        }
        // The path is checked here so a missing one fails before any task is queued;
        // getAccessResponseSync checks it again on the pool.
        if (TextUtils.isEmpty(accessInfo.getUrl())) {
            HiAILog.e(TAG, "url is error");
            callbackError(resultCallback);
            return;
        }
        ThreadPoolManager.getInstance().fixedExecute(
            () -> parseAccessResponse(accessInfo, requestBody, resultCallback));
    }

    /**
     * Get grs result.
     *
     * @param grsServiceKey grs key
     * @return url string
     */
    public Optional<String> grsAccessUrl(String grsServiceKey) {
        HiAILog.i(TAG, "grsAccessUrl");
        // An empty key never reaches the cache or the lookup.
        if (TextUtils.isEmpty(grsServiceKey)) {
            HiAILog.i(TAG, "serviceKey empty");
            return Optional.empty();
        }
        // The cache is checked under the key as given, so a URL stored for INITIATIVE_SET by
        // setAccessUrl(String) is found here before any resolution.
        if (sCachedGrsUrlMap.containsKey(grsServiceKey)) {
            HiAILog.i(TAG, "url exist");
            return Optional.of(sCachedGrsUrlMap.get(grsServiceKey));
        }
        String fixedGrsServiceKey = grsServiceKey;
        // Example: INITIATIVE_SET where isHomeVision is false resolves to ROOT, and the lookup
        // result is cached under ROOT, not under INITIATIVE_SET.
        if (fixedGrsServiceKey.equals("INITIATIVE_SET")) {
            fixedGrsServiceKey = getDefaultServiceKey();
        }
        // A synchronous lookup by service name and key; an empty result is not cached, so the next
        // call looks up again.
        String url = CloudStrategyManager.getInstance().grsSyncProcess(GRS_SERVICE_NAME, fixedGrsServiceKey);
        if (!TextUtils.isEmpty(url)) {
            sCachedGrsUrlMap.put(fixedGrsServiceKey, url);
            return Optional.of(url);
        }
        return Optional.empty();
    }

    /**
     * Get pki token,it works sync.
     *
     * @param pkiAuthInfo auth info
     * @return token
     */
    public Optional<AuthTokenInfo> getPkiAccessTokenSync(AuthInfo pkiAuthInfo) {
        // Returns the parsed token info, or empty when the AuthInfo is null or rejected, ak or sk
        // is empty, no base URL resolves, the post throws or the response does not parse.
        HiAILog.i(TAG, "getPkiAccessTokenSync");
        if (pkiAuthInfo == null) {
            HiAILog.e(TAG, "pkiAuthClientInfo is null");
            return Optional.empty();
        }
        Map<String, String> allHeadMap = getBasicAuthHead();
        boolean isFieldSet = pkiAuthInfo.setToAuthHead(allHeadMap);
        if (!isFieldSet) {
            HiAILog.e(TAG, "pkiAuthClientInfo is error");
            return Optional.empty();
        }
        Optional<String> authBodyOptional = getPkiAuthBody(pkiAuthInfo);
        if (!authBodyOptional.isPresent()) {
            HiAILog.e(TAG, "auth body empty");
            return Optional.empty();
        }
        Optional<String> grsUrlString = grsAccessUrl(pkiAuthInfo.getGrsServiceKey());
        if (!grsUrlString.isPresent()) {
            HiAILog.e(TAG, "get accessUrl error");
            return Optional.empty();
        }
        // Token requests always go to the base URL plus AUTH_URL, whatever path the caller's info
        // carries.
        String targetUrl = grsUrlString.get() + AUTH_URL;
        Response response = null;
        try {
            response = HttpUtil.getInstance(mContext).post(targetUrl, authBodyOptional.get(), allHeadMap);
            // The parser reads the response before the finally block closes it; close also covers
            // a null response when post threw.
            return ParseResponse.getInstance().parseAuthTokenFromResponse(response, AUTH_URL);
        } catch (IOException e) {
            HiAILog.e(TAG, "IOException");
        } finally {
            close(response);
        }
        return Optional.empty();
    }

    /**
     * Get pki access response with RequestBody of OkHttp3,it works sync.
     *
     * @param accessInfo input parameter
     * @param jsonRequestBody RequestBody
     * @return Access response
     * @throws IOException IOException
     */
    public Optional<Response> getPkiAccessResponseSync(AccessInfo accessInfo, RequestBody jsonRequestBody)
        throws IOException {
        HiAILog.i(TAG, "getPkiAccessResponseSync");
        if (accessInfo == null || jsonRequestBody == null) {
            HiAILog.e(TAG, "params is null");
            return Optional.empty();
        }
        // Path and base URL are checked before any token work, so a request with neither never
        // triggers a token fetch.
        String suffixUrl = accessInfo.getUrl();
        if (TextUtils.isEmpty(suffixUrl)) {
            HiAILog.i(TAG, "suffixUrl error");
            return Optional.empty();
        }
        Optional<String> url = grsAccessUrl(accessInfo.getGrsServiceKey());
        if (!url.isPresent()) {
            HiAILog.e(TAG, "get accessUrl error");
            return Optional.empty();
        }
        // A token already on the AccessInfo is used as is; otherwise the cached or newly fetched
        // one is stored on it, and later calls with the same AccessInfo skip the lookup.
        if (TextUtils.isEmpty(accessInfo.getToken())) {
            Optional<String> token = getTokenString(accessInfo);
            if (!token.isPresent()) {
                HiAILog.e(TAG, "get token error");
                return Optional.empty();
            }
            accessInfo.setToken(token.get());
        }
        // Headers are built after the token is set so setToAccessHead can include it.
        Map<String, String> allHeadMap = getBasicAccessHead();
        boolean isFieldSet = accessInfo.setToAccessHead(allHeadMap);
        if (!isFieldSet) {
            HiAILog.e(TAG, "pkiAccessClientInfo fields is error");
            return Optional.empty();
        }
        // Returns the open Response; the caller closes it.
        return Optional.ofNullable(HttpUtil.getInstance(mContext).post(url.get() + suffixUrl, jsonRequestBody,
            allHeadMap));
    }

    /**
     * Preconnection to AS service.
     *
     * @param context context
     */
    public void preConnect(Context context) {
        HiAILog.d(TAG, "AS pre connect");
        // Uses the default service key, not INITIATIVE_SET, so a URL stored by
        // setAccessUrl(String) is not used here.
        String grsServiceKey = getDefaultServiceKey();
        // The URL is resolved on the caller's thread; only the GET runs on the pool.
        Optional<String> serviceUrl = grsAccessUrl(grsServiceKey);
        if (!serviceUrl.isPresent()) {
            HiAILog.e(TAG, "preConnect get url failed.");
            return;
        }
        // Uses the context argument rather than mContext and leaves mContext unchanged.
        ThreadPoolManager.getInstance().fixedExecute(() -> {
            try {
                long startTime = System.currentTimeMillis();
                // The response is closed at once without reading its body; only the elapsed time
                // is logged.
                HttpUtil.getInstance(context).get(serviceUrl.get() + HEARTBEAT_URL).close();
                long finishTime = System.currentTimeMillis();
                HiAILog.d(TAG, "preConnect cost: " + (finishTime - startTime));
            } catch (IOException e) {
                HiAILog.e(TAG, "IOException occurs");
            }
        });
    }

    /**
     * Set the Access url manually.
     *
     * @param grsServiceKey service key
     * @param accessUrl the access url
     */
    public void setAccessUrl(String grsServiceKey, String accessUrl) {
        HiAILog.i(TAG, "setAccessUrl");
        if (TextUtils.isEmpty(grsServiceKey) || TextUtils.isEmpty(accessUrl)) {
            HiAILog.i(TAG, "params empty");
            return;
        }
        // Stored under the key as given, so grsAccessUrl returns it for that key from then on, for
        // every instance.
        sCachedGrsUrlMap.put(grsServiceKey, accessUrl);
    }

    /**
     * Set the Access url manually for the default service key.
     *
     * @param accessUrl the access url
     */
    public void setAccessUrl(String accessUrl) {
        HiAILog.i(TAG, "setAccessUrl");
        if (TextUtils.isEmpty(accessUrl)) {
            HiAILog.i(TAG, "params empty");
            return;
        }
        // Stored under INITIATIVE_SET, the key that getAccessToken and getAccessResponse set, so
        // those calls use this URL; preConnect and other explicit keys do not.
        sCachedGrsUrlMap.put("INITIATIVE_SET", accessUrl);
    }

    /**
     * Does nothing.
     *
     * @return string
     */
    @Deprecated
    public String releaseAll() {
        // No cache is cleared; URL and token entries stay in the static maps.
        return "release finish";
    }
}
