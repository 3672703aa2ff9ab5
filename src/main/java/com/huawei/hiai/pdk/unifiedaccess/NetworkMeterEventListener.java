/*
 * Measures and logs per-request timing for OkHttp calls. callStart creates a NetMeter for the Call
 * and stores it in a concurrent map. Each later OkHttp event writes the current wall-clock time
 * into that meter. callEnd records the end time, logs the URL's last path segment with every phase
 * as an offset from the start, and removes the entry. Events for a Call that has no entry are
 * ignored, so only calls seen starting on this listener are timed. forgetCall lets a caller log
 * and drop an entry without waiting for callEnd.
 */
package com.huawei.hiai.pdk.unifiedaccess;

import com.huawei.hiai.pdk.utils.HiAILog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkMeterEventListener extends EventListener {
    private static final String TAG = "NetworkMeterEventListener";

    private static final int EVENT_TYPE_DEFAULT_SIZE = 4;

    private static final long CLEAN_TIME = 1 * 60 * 1000L;

    /**
     * Holds one meter per in-flight Call. It is created in callStart and removed in callEnd or
     * forgetCall. A concurrent map lets events from different calls update it at the same time
     * without external locking.
     */
    private Map<Call, NetMeter> timeMap = new ConcurrentHashMap<>(EVENT_TYPE_DEFAULT_SIZE);

    /**
     * Stores absolute timestamps in milliseconds from System.currentTimeMillis. They only become
     * meaningful relative to callStart, and createLatencyInfo does that conversion.
     */
    private static class NetMeter {
        private long connectStart;

        private long connectEnd;

        private long connectionAcquired;

        private long dnsStart;

        private long dnsEnd;

        private long callStart;

        private long callEnd;

        private long secureConnectStart;

        private long secureConnectEnd;

        private long requestHeadersStart;

        private long requestHeadersEnd;

        private long requestBodyStart;

        private long requestBodyEnd;

        private long responseHeadersStart;

        private long responseHeadersEnd;

        private long responseBodyStart;

        private long responseBodyEnd;

        /**
         * Renders every phase as milliseconds since callStart. For example, with callStart=1000,
         * dnsStart=1005 and callEnd=1250, the output contains dnsStart:5 and callEnd:250. Phases
         * that never fired keep the value set in setCallStart, so they print as -1.
         */
        private String createLatencyInfo() {
            StringBuilder builder = new StringBuilder();
            builder.append("{dnsStart:").append(dnsStart - callStart);
            builder.append(",dnsEnd:").append(dnsEnd - callStart);
            builder.append(",connStart:").append(connectStart - callStart);
            builder.append(",sslStart:").append(secureConnectStart - callStart);
            builder.append(",sslEnd:").append(secureConnectEnd - callStart);
            builder.append(",connEnd:").append(connectEnd - callStart);
            builder.append(",connAcquired:").append(connectionAcquired - callStart);
            builder.append(",reqHeaderStart:").append(requestHeadersStart - callStart);
            builder.append(",reqHeaderEnd:").append(requestHeadersEnd - callStart);
            builder.append(",reqBodyStart:").append(requestBodyStart - callStart);
            builder.append(",reqBodyEnd:").append(requestBodyEnd - callStart);
            builder.append(",resHeaderStart:").append(responseHeadersStart - callStart);
            builder.append(",resHeaderEnd:").append(responseHeadersEnd - callStart);
            builder.append(",resBodyStart:").append(responseBodyStart - callStart);
            builder.append(",resBodyEnd:").append(responseBodyEnd - callStart);
            builder.append(",callEnd:").append(callEnd - callStart).append("}");
            return builder.toString();
        }

        public void setCallEnd(long callEnd) {
            this.callEnd = callEnd;
        }

        /**
         * Resets every other timestamp to callStart-1, which marks a phase that never happened
         * with the offset -1. This matters when a connection is reused and the DNS, connect and
         * TLS events are skipped. It must run before any other setter, because later setters
         * overwrite these defaults.
         */
        public void setCallStart(long callStart) {
            this.callStart = callStart;
            dnsStart = this.callStart - 1;
            dnsEnd = this.callStart - 1;
            connectStart = this.callStart - 1;
            secureConnectStart = this.callStart - 1;
            secureConnectEnd = this.callStart - 1;
            connectEnd = this.callStart - 1;
            connectionAcquired = this.callStart - 1;
            requestHeadersStart = this.callStart - 1;
            requestHeadersEnd = this.callStart - 1;
            requestBodyStart = this.callStart - 1;
            requestBodyEnd = this.callStart - 1;
            responseHeadersStart = this.callStart - 1;
            responseHeadersEnd = this.callStart - 1;
            responseBodyStart = this.callStart - 1;
            responseBodyEnd = this.callStart - 1;
            callEnd = this.callStart - 1;
        }

        public void setConnectEnd(long connectEnd) {
            this.connectEnd = connectEnd;
        }

        public void setConnectStart(long connectStart) {
            this.connectStart = connectStart;
        }

        public void setConnectionAcquired(long connectionAcquired) {
            this.connectionAcquired = connectionAcquired;
        }

        public void setDnsEnd(long dnsEnd) {
            this.dnsEnd = dnsEnd;
        }

        public void setDnsStart(long dnsStart) {
            this.dnsStart = dnsStart;
        }

        public void setRequestBodyEnd(long requestBodyEnd) {
            this.requestBodyEnd = requestBodyEnd;
        }

        public void setRequestBodyStart(long requestBodyStart) {
            this.requestBodyStart = requestBodyStart;
        }

        public void setRequestHeadersEnd(long requestHeadersEnd) {
            this.requestHeadersEnd = requestHeadersEnd;
        }

        public void setRequestHeadersStart(long requestHeadersStart) {
            this.requestHeadersStart = requestHeadersStart;
        }

        public void setResponseBodyEnd(long responseBodyEnd) {
            this.responseBodyEnd = responseBodyEnd;
        }

        public void setResponseBodyStart(long responseBodyStart) {
            this.responseBodyStart = responseBodyStart;
        }

        public void setResponseHeadersEnd(long responseHeadersEnd) {
            this.responseHeadersEnd = responseHeadersEnd;
        }

        public void setResponseHeadersStart(long responseHeadersStart) {
            this.responseHeadersStart = responseHeadersStart;
        }

        public void setSecureConnectEnd(long secureConnectEnd) {
            this.secureConnectEnd = secureConnectEnd;
        }

        public void setSecureConnectStart(long secureConnectStart) {
            this.secureConnectStart = secureConnectStart;
        }

        @Override
        public String toString() {
            return createLatencyInfo();
        }
    }

    /**
     * Returns an empty Optional when the call is null or when request() or url() yields null. The
     * printer then skips logging instead of failing.
     */
    private Optional<HttpUrl> getHttpUrl(Call call) {
        return Optional.ofNullable(Optional.ofNullable(call).map(Call::request)
                                           .map(Request::url)
                                           .orElse(null));
    }

    /**
     * A null call, or a call that is not tracked, gives an empty Optional. This makes every event
     * handler a no-op for calls whose callStart was not seen, or that were already removed.
     */
    private Optional<NetMeter> getNetMeter(Call call) {
        if (call == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(timeMap.containsKey(call) ? timeMap.get(call) : null);
    }

    /**
     * Logging happens before removal because printNetMeterInfo looks the meter up in timeMap
     * again. Removing first would make the log line silently disappear.
     */
    private void printAndRemoveNetMeter(Call call) {
        if (call == null) {
            return;
        }
        if (timeMap.containsKey(call)) {
            printNetMeterInfo(call);
            timeMap.remove(call);
        }
    }

    /**
     * Logs only when both a meter and a URL are available.
     */
    private void printNetMeterInfo(Call call) {
        Optional<NetMeter> netMeter = getNetMeter(call);
        Optional<HttpUrl> httpUrl = getHttpUrl(call);
        if (netMeter.isPresent() && httpUrl.isPresent()) {
            NetMeter meter = netMeter.get();
            HttpUrl url = httpUrl.get();

            // Reduces the path to its last segment to label the request. For example, "/v1/asr/"
            // loses the trailing slash to become "/v1/asr", and the last '/' then leaves "asr". A
            // path of "/" becomes "" and is logged as an empty label.
            String encodedPath = "";
            try {
                encodedPath = url.encodedPath();
                if (encodedPath.endsWith("/")) {
                    encodedPath = encodedPath.substring(0, encodedPath.length() - 1);
                }
                int pos = encodedPath.lastIndexOf('/');
                if (pos >= 0) {
                    encodedPath = encodedPath.substring(pos + 1);
                }
            } catch (IndexOutOfBoundsException e) {
                HiAILog.i(TAG, "IndexOutOfBoundsException for httpurl");
            }

            StringBuilder builder = new StringBuilder();
            builder.append("requestType = ").append(encodedPath)
                   .append(" latency -> ").append(meter.toString());
            HiAILog.i(TAG, builder.toString());
        }
    }

    @Override
    public void callEnd(Call call) {
        // The end time is set before printing, so the callEnd offset appears in the log.
        getNetMeter(call).ifPresent(meter -> meter.setCallEnd(System.currentTimeMillis()));
        printAndRemoveNetMeter(call);
    }

    @Override
    public void callStart(Call call) {
        // A null Call cannot be used as a key in a ConcurrentHashMap, so it is never tracked.
        if (call == null) {
            return;
        }
        NetMeter meter = new NetMeter();
        meter.setCallStart(System.currentTimeMillis());
        // If the same Call starts again, its meter is replaced and the earlier timings are lost.
        timeMap.put(call, meter);

        startTimer(call);
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy,
                           Protocol protocol) {
        getNetMeter(call).ifPresent(meter -> meter.setConnectEnd(System.currentTimeMillis()));
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        getNetMeter(call).ifPresent(meter -> meter.setConnectStart(System.currentTimeMillis()));
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        getNetMeter(call).ifPresent(meter -> meter.setConnectionAcquired(System.currentTimeMillis()));
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> list) {
        // Besides the timestamp, this logs the resolved addresses separated by spaces, with a
        // trailing space. Null entries are skipped. Nothing is logged for a null or empty list.
        getNetMeter(call).ifPresent(meter -> meter.setDnsEnd(System.currentTimeMillis()));

        if ((list != null) && (!list.isEmpty())) {
            StringBuilder builder = new StringBuilder();
            Iterator it = list.iterator();
            while (it.hasNext()) {
                InetAddress item = (InetAddress)it.next();
                if (item == null) {
                    continue;
                }
                builder.append(item.getHostAddress()).append(" ");
            }
            HiAILog.d(TAG, "domainName = " + domainName
                    + " hostAddress = [" + builder.toString() + "]");
        }
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        getNetMeter(call).ifPresent(meter -> meter.setDnsStart(System.currentTimeMillis()));
    }

    @Override
    public void requestBodyEnd(Call call, long l) {
        getNetMeter(call).ifPresent(meter -> meter.setRequestBodyEnd(System.currentTimeMillis()));
    }

    @Override
    public void requestBodyStart(Call call) {
        getNetMeter(call).ifPresent(meter -> meter.setRequestBodyStart(System.currentTimeMillis()));
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        getNetMeter(call).ifPresent(meter -> meter.setRequestHeadersEnd(System.currentTimeMillis()));
    }

    @Override
    public void requestHeadersStart(Call call) {
        getNetMeter(call).ifPresent(meter -> meter.setRequestHeadersStart(System.currentTimeMillis()));
    }

    @Override
    public void responseBodyEnd(Call call, long l) {
        getNetMeter(call).ifPresent(meter -> meter.setResponseBodyEnd(System.currentTimeMillis()));
    }

    @Override
    public void responseBodyStart(Call call) {
        getNetMeter(call).ifPresent(meter -> meter.setResponseBodyStart(System.currentTimeMillis()));
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        getNetMeter(call).ifPresent(meter -> meter.setResponseHeadersEnd(System.currentTimeMillis()));
    }

    @Override
    public void responseHeadersStart(Call call) {
        getNetMeter(call).ifPresent(meter -> meter.setResponseHeadersStart(System.currentTimeMillis()));
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        getNetMeter(call).ifPresent(meter -> meter.setSecureConnectEnd(System.currentTimeMillis()));
    }

    @Override
    public void secureConnectStart(Call call) {
        getNetMeter(call).ifPresent(meter -> meter.setSecureConnectStart(System.currentTimeMillis()));
    }

    private void startTimer(Call call) {
    }

    private void removeIfTracked(Call call) {
        if (timeMap.containsKey(call)) {
            printAndRemoveNetMeter(call);
        }
    }

    /**
     * Logs and drops the meter for a call that will not reach callEnd. This frees the map entry.
     * An untracked call does nothing.
     */
    public void forgetCall(Call call) {
        removeIfTracked(call);
    }
}
