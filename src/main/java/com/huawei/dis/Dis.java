/*
 * Delivers the results of directives back to the callers that asked for them. A single shared
 * instance registers one handler per directive when it is built. It gives each caller callback a
 * request id and arms one scheduled timeout per request. Whichever of a result or the timeout
 * comes first removes the request from the shared maps and answers its callback, so anything that
 * arrives later finds nothing and is dropped. The maps are concurrent because caller threads and
 * scheduler tasks read and change them alike.
 */
package com.huawei.dis;

import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.common.util.Logger;
import com.huawei.component.Component;
import com.huawei.component.ComponentName;
import com.huawei.component.ComponentPriority;
import com.huawei.component.ComponentType;
import com.huawei.dis.communication.hicom.HicomFailListener;
import com.huawei.dis.directive.BaseDirectiveHandler;
import com.huawei.dis.directive.DeepLinkDirective;
import com.huawei.dis.directive.Directive;
import com.huawei.dis.directive.MessengerDirective;
import com.huawei.dis.service.IDisCallback;
import com.huawei.schedule.Scheduler;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * DIS component: keeps the directive handlers, the pending requests with their callbacks and
 * timeouts, and hands results back to the callers.
 */
public class Dis extends Component {
    private static final String TAG = "Dis";

    /**
     * Keyed by what each handler returns from getDirective, so a later handler with the same
     * directive replaces the earlier one.
     */
    private final Map<Directive, BaseDirectiveHandler> directiveHandlers = new ConcurrentHashMap<>();

    /**
     * Pending requests by id: an entry lives from getRequestId until the request is answered or
     * cancelled.
     */
    private final Map<String, IDisCallback> requestCallbacks = new ConcurrentHashMap<>();

    /**
     * An entry here means the timeout of that request is still armed; removing it is how a result
     * or the timeout claims the request.
     */
    private final Map<String, Runnable> timeoutHandlers = new ConcurrentHashMap<>();

    private final Map<String, HicomFailListener> hicomFailCallbackCaches = new ConcurrentHashMap<>();

    private Dis() {
        super(ComponentName.DIS, ComponentType.BUSINESS_CPT, ComponentPriority.PERMANENT);
        addDirectiveHandler(new DeepLinkDirective());
        addDirectiveHandler(new MessengerDirective(Directive.EXECUTE_MESSENGER));
        addDirectiveHandler(new MessengerDirective(Directive.PASS_CMD_MESSENGER));
    }

    public static Dis getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        /**
         * The holder class is initialised on the first getInstance call, and JVM class
         * initialisation makes sure the constructor runs exactly once.
         */
        private static final Dis INSTANCE = new Dis();
    }

    private void addDirectiveHandler(BaseDirectiveHandler handler) {
        directiveHandlers.put(handler.getDirective(), handler);
    }

    @Override
    public void setDependencies() {
        // DIS starts on its own: its queries open their own profile clients.
    }

    /**
     * Handler registered for a directive.
     *
     * @param directive directive
     * @return handler, empty if none is registered
     */
    public Optional<BaseDirectiveHandler> getDirectiveHandler(Directive directive) {
        // The null check matters because ConcurrentHashMap.get throws on a null key.
        return directive == null ? Optional.empty() : Optional.ofNullable(directiveHandlers.get(directive));
    }

    /**
     * Request id of a callback; a callback seen for the first time gets a new id.
     *
     * @param callback callback of the caller
     * @return request id, "" for no callback
     */
    public String getRequestId(IDisCallback callback) {
        if (callback == null) {
            return "";
        }
        // The lock makes search-then-insert one step among getRequestId callers, so two concurrent
        // calls with the same callback cannot get two ids; the match is by reference, so a
        // distinct but equal callback gets a new id.
        synchronized (requestCallbacks) {
            for (Map.Entry<String, IDisCallback> entry : requestCallbacks.entrySet()) {
                if (entry.getValue() == callback) {
                    return entry.getKey();
                }
            }
            String requestId = UUID.randomUUID().toString();
            requestCallbacks.put(requestId, callback);
            return requestId;
        }
    }

    /**
     * Answers the request with DIS_EXEC_TIMEOUT unless a result comes within the timeout.
     *
     * @param targetDeviceId device the directive goes to
     * @param directive directive
     * @param callback callback of the caller
     * @param timeoutMillis timeout
     */
    public void setTimeoutHandler(String targetDeviceId, Directive directive, IDisCallback callback,
        long timeoutMillis) {
        String requestId = getRequestId(callback);
        // An empty id comes back only for a null callback.
        if (TextUtils.isEmpty(requestId)) {
            return;
        }
        Runnable timeout = () -> {
            // The task answers only if it still owns its entry: a result at 900 ms with a 1000 ms
            // timeout has already removed it, so the task does nothing.
            if (timeoutHandlers.remove(requestId) != null) {
                Logger.warn(TAG, "directive %s to %s timed out", directive,
                    targetDeviceId == null ? "" : targetDeviceId.hashCode());
                handleResult(directive, Result.DIS_EXEC_TIMEOUT, "", requestId);
            }
        };
        // Arming again for the same callback replaces and unschedules the earlier task, so only
        // the latest timeout counts.
        Runnable previous = timeoutHandlers.put(requestId, timeout);
        if (previous != null) {
            Scheduler.getInstance().removeTask(previous);
        }
        Scheduler.getInstance().postThreadTaskDelayed(this, timeout, timeoutMillis);
    }

    /**
     * Cancels the timeout of a request and forgets the request.
     *
     * @param requestId request id
     * @return callback of the request, null if no timeout was pending
     */
    public IDisCallback cancelTimeoutHandler(String requestId) {
        if (TextUtils.isEmpty(requestId)) {
            return null;
        }
        Runnable timeout = timeoutHandlers.remove(requestId);
        // The callback entry is dropped even when no timeout was armed, so such a request is
        // forgotten and null is returned.
        IDisCallback callback = requestCallbacks.remove(requestId);
        if (timeout == null) {
            return null;
        }
        Scheduler.getInstance().removeTask(timeout);
        return callback;
    }

    /**
     * This is the live map, so changes made through it show here.
     */
    public Map<String, HicomFailListener> getHicomFailCallbackCaches() {
        return hicomFailCallbackCaches;
    }

    public void setHicomFailCallbackCaches(String key, HicomFailListener listener) {
        if (TextUtils.isEmpty(key) || listener == null) {
            return;
        }
        hicomFailCallbackCaches.put(key, listener);
    }

    /**
     * Answers a caller at once.
     *
     * @param directive directive
     * @param result result
     * @param callback callback of the caller
     */
    public void handleResult(Directive directive, Result result, IDisCallback callback) {
        if (callback == null) {
            Logger.warn(TAG, "no callback for result %s", result);
            return;
        }
        // Every request id bound to this callback is cancelled, which also drops its callback
        // entry; the weakly consistent iterator allows that removal during the loop. The callback
        // is then answered whether or not any request was pending.
        for (Map.Entry<String, IDisCallback> entry : requestCallbacks.entrySet()) {
            if (entry.getValue() == callback) {
                cancelTimeoutHandler(entry.getKey());
            }
        }
        notifyCallback(directive, result, "", callback);
    }

    /**
     * Answers a pending request.
     *
     * @param directive directive
     * @param result result
     * @param requestId request id
     */
    public void handleResult(Directive directive, Result result, String requestId) {
        handleResult(directive, result, "", requestId);
    }

    /**
     * Answers a pending request with data; a request that is no longer pending (timed out or
     * answered) is not answered again.
     *
     * @param directive directive
     * @param result result
     * @param resultData data of the result
     * @param requestId request id
     */
    public void handleResult(Directive directive, Result result, String resultData, String requestId) {
        if (TextUtils.isEmpty(requestId)) {
            Logger.warn(TAG, "request id is empty");
            return;
        }
        // The timeout is removed before the callback so that a task firing now finds no entry and
        // stays silent.
        Runnable timeout = timeoutHandlers.remove(requestId);
        if (timeout != null) {
            Scheduler.getInstance().removeTask(timeout);
        }
        // Removing the callback decides who answers: a second result for the same id gets null
        // here and is dropped.
        IDisCallback callback = requestCallbacks.remove(requestId);
        if (callback == null) {
            Logger.warn(TAG, "request is not pending, result %s dropped", result);
            return;
        }
        notifyCallback(directive, result, resultData, callback);
    }

    private static void notifyCallback(Directive directive, Result result, String resultData, IDisCallback callback) {
        // A null directive is reported as UNKNOWN, and a null result is reported as
        // DIS_EXEC_FAILED, code -1.
        Directive target = directive == null ? Directive.UNKNOWN : directive;
        Result code = result == null ? Result.DIS_EXEC_FAILED : result;
        try {
            callback.onStatusChanged(target.getValue(), code.getResultCode(), resultData == null ? "" : resultData);
        } catch (RemoteException e) {
            Logger.error(TAG, "RemoteException in callback of %s", target);
        }
    }

    /**
     * Result codes that DIS hands back to its callers.
     */
    public enum Result {
        DIS_EXEC_SUCCESS(0),
        DIS_EXEC_FAILED(-1),
        DIS_PARAMS_ERROR(-2),
        DIS_EXEC_TIMEOUT(-3),
        DIS_REMOTE_SEND_FAILED(-4),
        DIS_SERVICE_DISABLED(-5);

        private final int resultCode;

        Result(int resultCode) {
            this.resultCode = resultCode;
        }

        public int getResultCode() {
            return resultCode;
        }

        /**
         * Result of a code; an unknown code is a failure.
         *
         * @param resultCode code
         * @return result
         */
        public static Result valueOf(int resultCode) {
            // This overloads the enum's valueOf(String) and scans the six values in order. For
            // example, -3 gives DIS_EXEC_TIMEOUT and 7 falls through to DIS_EXEC_FAILED.
            for (Result result : values()) {
                if (result.resultCode == resultCode) {
                    return result;
                }
            }
            return DIS_EXEC_FAILED;
        }
    }
}
