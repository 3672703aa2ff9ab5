/*
 * Supplies the Authorization header for decision hub requests. getToken refreshes a cached token
 * once its expiry time has passed, then signs a fresh header from that token with buildAuthHeader.
 * refreshToken signs its own request with the shared key through the same builder. The token and
 * its expiry are static volatile fields written only by handleTokenResponse, and getToken is
 * synchronized so only one caller refreshes at a time.
 */
package com.huawei.token;

import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.atom.network.Network;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.GRSUrlManageUtil;
import com.huawei.common.util.JsonUtil;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SHA256Util;
import com.huawei.common.util.SecretKeyUtil;
import com.huawei.common.util.SystemUtil;
import com.huawei.recsys.HwRecSysApp;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Optional;

import okhttp3.Response;

/**
 * 请求决策hub时获取token的代理
 */
public class DecisionHubTokenProxy {
    private static final String TAG = "DecisionHubTokenProxy";
    private static final String APP_ID = "100";
    private static final int HTTP_OK = 200;
    private static final int REQUEST_ORIGIN_TYPE = 1;
    private static final String authShareKey = SecretKeyUtil.getAuthShareKey();
    /**
     * Base64 text used as the HMAC key for outgoing headers; it is empty until a refresh succeeds,
     * and again after one fails.
     */
    private static volatile String token;
    /**
     * Wall-clock millis after which getToken refreshes; a value of 0 forces a refresh on the next
     * call.
     */
    private static volatile long tokenExpireTime;

    private DecisionHubTokenProxy() {
    }

    /**
     * 获取请求决策hub时需要的token
     *
     * @return token
     */
    public static synchronized String getToken() {
        long updateTime = System.currentTimeMillis();
        // This is also true on first use, since tokenExpireTime starts at 0. If the refresh gets
        // no response, token and expiry keep their old values, so the next call tries again.
        if (updateTime > tokenExpireTime) {
            refreshToken();
        }
        return buildAuthHeader(token);
    }

    /**
     * 根据key生成鉴权header
     *
     * @param key 用于鉴权的key
     * @return 鉴权header
     */
    public static String buildAuthHeader(String key) {
        // An empty key gives an empty header, so callers get "" while no token is held.
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        String versionCodeStr;
        try {
            versionCodeStr = String.valueOf(HwRecSysApp.getInstance().getPackageManager().getPackageInfo(
                HwRecSysApp.getInstance().getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            // Fixed fallback used in both the signed text and the header when the package version
            // cannot be read.
            versionCodeStr = "110023200";
            Logger.warn(TAG, "Get versionCode failed.");
        }
        String nounce = SHA256Util.bufferToHex(SHA256Util.getSecureRandom(16));
        String timestampStr = String.valueOf(System.currentTimeMillis());
        // The signed text joins appId, version code, nounce and timestamp with colons, e.g.
        // "100:<version>:<nounce>:<millis>". The header repeats the same four values so the
        // receiver can rebuild the text and compare digests.
        String awaitEncrypText = String.format(Locale.ENGLISH, "%s:%s:%s:%s", APP_ID, versionCodeStr, nounce,
            timestampStr);
        byte[] keyBytes = null;
        try {
            // On a decode failure keyBytes stays null and is still passed to the HMAC step.
            keyBytes = Base64.decode(key, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            Logger.warn(TAG, "decode token key failed.");
        }
        byte[] digestByte = SHA256Util.hmacEncrypt(keyBytes, awaitEncrypText);
        if (digestByte == null || digestByte.length == 0) {
            Logger.warn(TAG, "Encrypt digest failed.");
            return "";
        }
        String digest = Base64.encodeToString(digestByte, Base64.NO_WRAP);
        String authHeader = String.format(Locale.ENGLISH, "appId=%s,versionCode=%s,nounce=%s,timestamp=%s,digest=%s",
            APP_ID, versionCodeStr, nounce, timestampStr, digest);
        return authHeader;
    }

    private static void refreshToken() {
        Logger.debug(TAG, "Update token now start.");
        LinkedHashMap<String, String> header = new LinkedHashMap<>(4);
        header.put("x-decision-trace-id", SystemUtil.getRandomUuid());
        header.put("x-app-id", APP_ID);
        header.put("x-uuid", SystemUtil.getUUID());
        header.put("Authorization", buildAuthHeader(authShareKey));
        JsonObject body = new JsonObject();
        body.addProperty("requestOrigin", REQUEST_ORIGIN_TYPE);

        Optional<Response> response = Network.getInstance()
            .doJsonSyncRequestWithHeaders(GRSUrlManageUtil.getTokenNameUrl(), header, body.toString());

        response.ifPresent(DecisionHubTokenProxy::handleTokenResponse);
        Logger.debug(TAG, "Token updated.");
    }

    private static void handleTokenResponse(Response response) {
        // These are cleared first, so any failure below leaves no token and an expiry of 0, which
        // makes the next getToken refresh again.
        token = "";
        tokenExpireTime = 0L;
        if (response != null && response.code() == HTTP_OK && response.body() != null) {
            try {
                // string() consumes the body; only the failure branch closes it explicitly.
                String backupResBody = response.body().string();
                Logger.debug(TAG, "Token response code: %d.", response.code());
                JsonObject resBody = JsonUtil.parseJson(backupResBody);
                if (resBody == null) {
                    return;
                }
                // A missing rtnCode counts as -1, so only an explicit 0 is accepted.
                int rtnCode = Optional.ofNullable(resBody.get("rtnCode")).map(JsonElement::getAsInt).orElse(-1);
                if (rtnCode != 0) {
                    return;
                }
                token = Optional.ofNullable(resBody.get("token")).map(JsonElement::getAsString).orElse("");
                String expireTime = Optional.ofNullable(resBody.get("expired")).map(JsonElement::getAsString).orElse(
                    "");
                if (!TextUtils.isEmpty(expireTime)) {
                    // expired is in seconds: "3600" gives now + 3,600,000 ms. If it is absent the
                    // expiry stays 0, and the token serves only the current call before the next
                    // refresh.
                    tokenExpireTime = System.currentTimeMillis()
                        + (CommonUtil.getLong(expireTime, 0L) * 1000L);
                    Logger.debug(TAG, "Token expired time changed to %d.", tokenExpireTime);
                }
            } catch (IOException | UnsupportedOperationException e) {
                Logger.error(TAG, "Response body parse of token get IOException or UnsupportedOperationException.");
            }
        } else {
            Logger.warn(TAG, "Response of token request failed.");
            if (response != null && response.body() != null) {
                response.body().close();
            }
        }
    }
}
