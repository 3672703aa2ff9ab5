/*
 * Stand-in for the distributed device SDK's session service (com.huawei.hwddmp.sessionservice).
 * The soft bus is not rebuilt and there is no network: session servers are kept in memory for the
 * process and acknowledged with SUCCESS, but no peer is reachable, so openSession gives null.
 */
package com.huawei.hwddmp.sessionservice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Creates session servers and opens and closes sessions with peers.
 */
public class SessionService {
    public static final int SUCCESS = 0;
    public static final int ERROR_INVALID_PARAMS = -1;
    public static final int ERROR_NOT_CONNECTED = -2;

    private static final Map<String, ISessionListener> SERVERS = new ConcurrentHashMap<>();

    private SessionService() {
    }

    public static int createSessionServer(String pkgName, String sessionName, ISessionListener listener) {
        if (pkgName == null || sessionName == null || listener == null) {
            return ERROR_INVALID_PARAMS;
        }
        SERVERS.put(pkgName + "/" + sessionName, listener);
        return SUCCESS;
    }

    /**
     * A session with the peer; null, as no peer is reachable.
     */
    public static Session openSession(String mySessionName, String peerSessionName, String peerDeviceId,
        String groupId, int sessionType) {
        return null;
    }

    public static int closeSession(Session session) {
        return session == null ? ERROR_INVALID_PARAMS : SUCCESS;
    }
}
