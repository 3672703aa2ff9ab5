package com.huawei.atom.network;

import android.text.TextUtils;

import com.huawei.component.AtomComponent;
import com.huawei.component.ComponentName;
import com.huawei.component.ComponentPriority;

import java.util.LinkedHashMap;
import java.util.Optional;

import okhttp3.Callback;
import okhttp3.Response;

/**
 * 网络请求封装组件
 *
 */
public class Network extends AtomComponent {
    /**
     * Get Instance
     *
     * @return Network instance
     */
    public static Network getInstance() {
        // Holder-class idiom: the instance is built on first call, and the JVM makes class
        // initialization thread-safe.
        return SingletonHolder.INSTANCE;
    }

    /**
     * Json Request
     *
     * @param url url
     * @param json json
     * @param callback callback
     */
    public void doJsonRequest(String url, String json, Callback callback) {
        // Invalid input is dropped silently, and the callback is never invoked, so callers cannot
        // rely on a reply.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(json) || callback == null) {
            return;
        }
        OkHttpUtil.postJson(url, json, callback);
    }

    /**
     * Network Component do Json Request With Headers
     *
     * @param url url
     * @param headers headers
     * @param json json
     * @param callback callback
     */
    public void doJsonRequestWithHeaders(String url, LinkedHashMap<String, String> headers, String json,
                                         Callback callback) {
        // A header map that is present but empty is accepted; only a null map is refused.
        if (TextUtils.isEmpty(url) || headers == null || TextUtils.isEmpty(json) || callback == null) {
            return;
        }
        OkHttpUtil.postJsonWithHeaders(url, headers, json, callback);
    }

    /**
     * Network Component sync request with headers
     *
     * @param url url
     * @param headers headers
     * @param json json
     * @return Optional Response
     */
    public Optional<Response> doJsonSyncRequestWithHeaders(String url, LinkedHashMap<String, String> headers,
                                                           String json) {
        // Empty means either invalid input or a failed request; callers cannot tell which.
        if (TextUtils.isEmpty(url) || headers == null || TextUtils.isEmpty(json)) {
            return Optional.empty();
        }
        return OkHttpUtil.postJsonSync(url, headers, json);
    }

    private Network() {
        super(ComponentName.NETWORK, ComponentPriority.DEMAND_START_DEMAND_STOP);
    }

    private static class SingletonHolder {
        private static final Network INSTANCE = new Network();
    }
}
