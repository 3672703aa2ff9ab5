package com.huawei.intelligence.utils.requestcontext;

import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.intelligence.utils.exception.Assert;
import com.huawei.intelligence.utils.exception.IntelligenceUncaughtExceptionHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

import lombok.NonNull;

/**
 * request context holder tool
 */
public class ReqCtxUtil extends ComponentAware {
    /**
     * Each thread holds at most one bound context. runInContext is the only place here that sets
     * or clears it.
     */
    private static ThreadLocal<RequestContext> contextHolder = new ThreadLocal<>();

    private ReqCtxUtil() {
    }

    /**
     * wrap target Object to a object interface of the given intf, and the proxy will transfer current
     * RequestContext to the target, which will then run in current RequestContext.
     *
     * @param intf interface of target class
     * @param target instance to be wrapped
     * @param <T> type of the target class
     * @return the wrapped instance
     */
    @SuppressWarnings("unchecked")
    public static <T> T wrapWithContext(Class<T> intf, @NonNull T target) {
        Objects.requireNonNull(target, "target is marked non-null but is null");

        // The context is captured when the wrapper is created, not when it is invoked. The wrapper
        // can therefore be handed to another thread and still run in the creator's context.
        final RequestContext reqCtx = getRequestContext();
        // Every interface method goes through the handler, including toString, hashCode and
        // equals.
        return (T) Proxy.newProxyInstance(target.getClass().getClassLoader(), classesOf(intf),
                (proxy, method, args) -> {
                    return runInContext(reqCtx, () -> {
                        try {
                            // If the target is invoked on a thread already bound to a different
                            // context, runInContext's assert fails.
                            return method.invoke(target, args);
                        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                            // Unwraps InvocationTargetException so the handler and the caller see
                            // the target's own exception.
                            Throwable t = e;
                            if (t instanceof InvocationTargetException) {
                                t = ((InvocationTargetException) t).getTargetException();
                            }

                            ComponentAware.getComponent(IntelligenceUncaughtExceptionHandler.class)
                                    .uncaughtException(Thread.currentThread(), t);
                            if (t instanceof RuntimeException) {
                                throw (RuntimeException) t;
                            }

                            // Checked exceptions from the target, such as those from
                            // Callable.call, reach the caller wrapped in IllegalStateException.
                            throw new IllegalStateException(t);
                        }
                    });
                });
    }

    /**
     * wrap runnable to run in current request context
     *
     * @param target runnable
     * @return wrapped runnable
     */
    public static Runnable wrapRunnable(Runnable target) {
        return wrapWithContext(Runnable.class, target);
    }

    /**
     * wrap callable to be run in current request context
     *
     * @param target callable instance
     * @param <T> return value type
     * @return wrapped callable
     */
    public static <T> Callable<T> wrapCallable(Callable<T> target) {
        // The raw Callable.class makes the cast back to Callable<T> unchecked.
        return wrapWithContext(Callable.class, target);
    }

    /**
     * get effective requset context
     *
     * @return request context
     */
    public static RequestContext getRequestContext() {
        return contextHolder.get();
    }

    /**
     * get request context in current thread
     *
     * @return request context
     */
    public static RequestContext requireRequestContext() {
        RequestContext requestContext = getRequestContext();
        // A null context from the ThreadLocal becomes an assertion failure with an explanatory
        // message.
        Assert.assertNotNull(requestContext,
                "There is no request context in current thread. Only the code ran "
                        + "within the orchestration threads or spawned by them could access the request context");
        return requestContext;
    }

    /**
     * run the action with the given request context
     *
     * @param reqCtx request context to run the action in
     * @param action action to be executed with given request context
     * @param <T> action return type
     * @return return value of action
     */
    public static <T> T runInContext(RequestContext reqCtx, @NonNull Supplier<T> action) {
        Objects.requireNonNull(action, "action is marked non-null but is null");

        final RequestContext effectiveReqCtx = contextHolder.get();

        // no context bound to this thread yet: bind the given one for the duration of the action
        if (effectiveReqCtx == null && reqCtx != null) {
            // The binding lives only for this action. remove in finally clears it even if the
            // action throws, so pooled threads don't carry a stale context into later work.
            contextHolder.set(reqCtx);
            try {
                return action.get();
            } finally {
                contextHolder.remove();
            }
        } else {
            // A thread that is already bound must be given the very same instance (reference
            // equality). The action then runs without rebinding or clearing. A null reqCtx on an
            // unbound thread also passes, and the action runs with no context.
            Assert.assertTrue(reqCtx == effectiveReqCtx, String
                    .format(Locale.ENGLISH, "The request context '%s' must equal to current one '%s'", reqCtx, effectiveReqCtx));
            return action.get();
        }
    }

    /**
     * inject request context to request context aware object
     *
     * @param target target object
     * @param reqCtx the request context
     */
    public static void injectRequestContext(Object target, RequestContext reqCtx) {
        if (target instanceof RequestContextAware) {
            ((RequestContextAware) target).setRequestContext(reqCtx);
        }
    }

    /**
     * Packs the interface into the array Proxy.newProxyInstance expects.
     */
    private static Class<?>[] classesOf(Class<?>... values) {
        return values;
    }
}
