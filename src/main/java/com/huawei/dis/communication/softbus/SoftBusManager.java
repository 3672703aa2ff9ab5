/*
 * Keeps one process-wide soft bus endpoint that sends bytes to peer devices and passes received
 * bytes to CommunicationUtil. A session server must exist before sessions open, so sendData and
 * ensureSessionServer create it on the shared executor under LOCK and wait up to five seconds.
 * Sessions are cached per peer netId. sendData reuses or opens one, the listener caches sessions
 * that deliver bytes and drops closed ones, and clearSession removes an entry.
 */
package com.huawei.dis.communication.softbus;

import android.text.TextUtils;

import com.huawei.common.UserHandler;
import com.huawei.common.util.Logger;
import com.huawei.dis.communication.CommunicationUtil;
import com.huawei.dis.nearfield.ExecutorServiceSingleton;
import com.huawei.hwddmp.sessionservice.ISessionListener;
import com.huawei.hwddmp.sessionservice.Session;
import com.huawei.hwddmp.sessionservice.SessionService;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SoftBusManager {
    private static final String PACKAGE_NAME = "com.huawei.recsys";

    private static final String SESSION_NAME = "com.huawei.recsys-session";

    private static final int SUCCESS_CODE = 0;

    private static final int ERROR_CODE = -1;

    private static final long TIMEOUT_MS = TimeUnit.SECONDS.toMillis(5);

    private static final SoftBusManager INSTANCE = new SoftBusManager();

    private static final Object LOCK = new Object();

    private static final String TAG = "SoftBusManager";

    /**
     * Pending or finished server creation; it is read and replaced only while LOCK is held, so
     * concurrent callers share one attempt.
     */
    private CompletableFuture<Boolean> sessionServerFuture;

    private Map<String, Session> sessions = new ConcurrentHashMap<>();

    /**
     * Written on the executor thread by createSessionServer, so it is volatile for threads that
     * read it.
     */
    private volatile boolean sessionServerReady = false;

    private SoftBusManager() {}

    public static SoftBusManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns null in every case, so computeIfPresent removes the cached entry; the session is
     * closed through SessionService only when needToDelete is true.
     */
    private static Session closeSessionIfNeeded(boolean needToDelete, String newNetId, String extra, Session result) {
        if (needToDelete) {
            int ret = SessionService.closeSession(result);
            Logger.debug(TAG, "dev:" + CommunicationUtil.maskString(newNetId) + ", close session, result: " + (ret == 0));
        }
        return null;
    }

    /**
     * Runs inside compute, so opening is atomic per netId; if openSession yields null, compute
     * leaves no entry for that netId.
     */
    private static Session openSessionIfAbsent(String netId, String extra, String newPkgName, Session p) {
        if (p == null) {
            p = SessionService.openSession(SESSION_NAME, SESSION_NAME, netId, extra, SessionType.TYPE_TWO);
        }
        return p;
    }

    private Boolean createSessionServer() {
        int ret = SessionService.createSessionServer(PACKAGE_NAME, SESSION_NAME, new SessionListener());
        sessionServerReady = ret == SUCCESS_CODE;
        return sessionServerReady;
    }

    private void initSessionServerAsync() {
        // A new attempt starts only when none exists or the last one finished, so after a timeout
        // later callers wait on the same pending attempt.
        if (sessionServerFuture == null || sessionServerFuture.isDone()) {
            sessionServerFuture = CompletableFuture.supplyAsync(() -> createSessionServer(),
                    ExecutorServiceSingleton.getExecutor());
        }
    }

    /** clean invalid session in softbus session list. */
    public void clearSession(String netId, boolean needToDelete) {
        Logger.info(TAG, "start to clean cached session");
        if (null == netId) {
            Logger.debug(TAG, "no need to clear session as the netId is invalid");
            return;
        }

        sessions.computeIfPresent(netId, (newNetId, session) -> {
            return closeSessionIfNeeded(needToDelete, netId, newNetId, session);
        });
    }

    /**
     * soft bus send data.
     *
     * @param netId    net device id.
     * @param msg byte data to send.
     */
    public void sendData(String netId, byte[] msg) {
        if (TextUtils.isEmpty(netId)) {
            Logger.warn(TAG, "cant open session with invalid netId");
            return;
        }

        // Holding LOCK here and in ensureSessionServer, which re-enters it, serializes server
        // creation; this call can block for up to five seconds.
        synchronized (LOCK) {
            if (!sessionServerReady && !ensureSessionServer()) {
                Logger.warn(TAG, "cant open session as the session server failed to be initialized");
                return;
            }
        }

        Logger.info(TAG, "start to open session");

        // Reuses the cached session for netId, whether it was opened here or received from the
        // peer, and opens a type-two session only when none is cached.
        Session session = sessions.compute(netId, (k, v) -> openSessionIfAbsent(netId, "", k, v));
        if (session == null) {
            Logger.warn(TAG, "cant send data with empty session");
            return;
        }
        Logger.info(TAG, "send data to " + CommunicationUtil.maskString(netId));
        Logger.info(TAG, "send result:" + session.sendBytes(msg));
    }

    /**
     * Returns false for unsupported users, true at once when ready, and otherwise the creation
     * result, or false on timeout, interruption or failure; a timed-out attempt may still finish
     * later and set the ready flag.
     */
    public boolean ensureSessionServer() {
        synchronized (LOCK) {
            if (!UserHandler.isUserSupported()) {
                Logger.warn(TAG, "Softbus not supported on this user");
                return false;
            }
            if (sessionServerReady) {
                Logger.info(TAG, "adapter already initialed");
                return sessionServerReady;
            }
            initSessionServerAsync();
            try {
                return sessionServerFuture.get(TIMEOUT_MS, TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                Logger.warn(TAG, "wait create session server result timeout");
            } catch (InterruptedException | ExecutionException e) {
                Logger.warn(TAG, "create session server has exception");
            }
            return false;
        }
    }

    /** session service listener. */
    private class SessionListener implements ISessionListener {
        /**
         * Returns SUCCESS_CODE only for a session with a peer device id and route type one or two;
         * this does not cache it.
         */
        @Override
        public int onSessionOpened(Session session) {
            Logger.info(TAG, "received new open session");

            if (null == session) {
                Logger.warn(TAG, "invalid session");
                return ERROR_CODE;
            }
            String peerDeviceId = session.getPeerDeviceId();
            int routeType = session.getRouteType();
            Logger.info(TAG, "session route type:" + routeType);
            if (TextUtils.isEmpty(peerDeviceId) || (routeType != SessionType.TYPE_TWO && routeType != SessionType.TYPE_ONE)) {
                Logger.warn(TAG, "empty netId or invalid route type");
                return ERROR_CODE;
            }
            Logger.info(TAG, "session peer netId:" + CommunicationUtil.maskString(peerDeviceId));
            return SUCCESS_CODE;
        }

        /**
         * Removes the cache entry for the peer, so the next sendData opens a new session.
         */
        @Override
        public void onSessionClosed(Session session) {
            Logger.info(TAG, "received the closed session");
            if (session == null || TextUtils.isEmpty(session.getPeerDeviceId())) {
                Logger.warn(TAG, "invalid session or netId");
                return;
            }
            sessions.remove(session.getPeerDeviceId());
        }

        /**
         * Caches the delivering session under its peer netId, replacing any earlier one, so
         * sendData to that peer reuses it; then passes the bytes on tagged as type two.
         */
        @Override
        public void onBytesReceived(Session session, byte[] data) {
            Logger.info(TAG, "onBytesReceived called");
            if (session == null) {
                Logger.warn(TAG, "invalid session");
                return;
            }
            String netId = session.getPeerDeviceId();
            if (TextUtils.isEmpty(netId)) {
                Logger.warn(TAG, "empty netId");
                return;
            }
            Logger.info(TAG, "session peer netId:" + CommunicationUtil.maskString(netId));
            sessions.put(netId, session);
            CommunicationUtil.onDataReceived(data, netId, SessionType.TYPE_TWO);
        }

        @Override
        public void onMessageReceived(Session session, byte[] data) {
        }

        @Override
        public boolean onDataAvailable(Session session, int dataLength) {
            return false;
        }
    }
}
