/*
 * Keeps components in a map keyed by Class or by name, each wrapped in a Holder that is either a
 * ready value or a supplier run on first lookup. Every lookup also calls initIfRequired on
 * InitializableComponent results, so registering only stores an entry. Initialization happens on
 * first use or through initAll/initSome, which look keys up on an executor and log a summary when
 * the last one ends. A system property switches re-registration of an existing key from replacing
 * to keeping the first entry.
 */
package com.huawei.intelligence.component;

import com.huawei.intelligence.utils.exception.Assert;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;
import com.huawei.intelligence.utils.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

public class Container {

    private static final String TAG = Container.class.getSimpleName();

    /**
     * Keys are Class objects or Strings and are not interchangeable: a component registered by
     * name is not found by class.
     */
    private Map<Object, Holder> holders;

    private static Container instance = new Container();

    public Container() {
        holders = new ConcurrentHashMap<>();

        // Field initializers run before this body, so conflictPolicy starts as REPLACE and becomes
        // RESERVE only when the property equals "RESERVE" exactly.
        String reusePolicy = System.getProperty("recsys.container.conflict_policy");
        if (ConflictPolicy.RESERVE.name().equals(reusePolicy)) {
            conflictPolicy = ConflictPolicy.RESERVE;
        }
    }

    /**
     * Under RESERVE the first holder for a key wins and later registrations are ignored; under
     * REPLACE the newest overwrites it.
     */
    private void store(Object key, Holder t) {
        if (conflictPolicy == ConflictPolicy.RESERVE) {
            holders.putIfAbsent(key, t);
        } else {
            holders.put(key, t);
        }
    }

    private void registerComponent(Object key, Object value) {
        Assert.assertNotNullFormatted(value, "Registering null component for %s", key);
        store(key, Holder.ofComponent(value));
    }

    private void registerComponentSupplier(Object key, Supplier<?> supplier) {
        Assert.assertNotNullFormatted(supplier, "Registering null component for %s", key);
        store(key, Holder.ofSupplier(supplier));
    }

    public static Container getInstance() {
        return instance;
    }

    protected static String simpleName() {
        return Container.class.getSimpleName();
    }

    /**
     * Resolves the holder, possibly running its supplier, then runs initIfRequired on the result,
     * so callers get an initialized instance; an unknown key gives empty rather than an exception.
     */
    private <T> Optional<T> lookup(Object key) {
        Holder holder = holders.get(key);
        if (holder == null) {
            return Optional.empty();
        }
        Object result = holder.get();
        if (result instanceof InitializableComponent) {
            InitializableComponent initializableComponent = (InitializableComponent)result;
            initializableComponent.initIfRequired();
        }
        return Optional.ofNullable((T)result);
    }

    protected ParallelInitializer parallelInitializer(Executor executor) {
        return new ParallelInitializer(executor);
    }

    /**
     * The unchecked cast in lookup means a type mismatch surfaces as ClassCastException at the
     * caller's assignment; an absent key throws here, naming the key.
     */
    public <T> T getComponent(Object key) {
        Optional<T> result = lookup(key);
        if (!result.isPresent()) {
            throw new IntelligenceRuntimeException("No such component : %s", key);
        } else {
            return result.get();
        }
    }

    public <T> T getComponentByClass(Class<T> componentClass) {
        return getComponent(componentClass);
    }

    public <T> T getComponentByName(String name) {
        return getComponent(name);
    }

    /**
     * Returns once tasks are submitted, not when they finish.
     */
    public void initAll(Executor executor) {
        parallelInitializer(executor).initAll();
    }

    public void initSome(Executor executor, Object... componentKeys) {
        parallelInitializer(executor).initKeysVarargs(componentKeys);
    }

    public <T> Optional<T> findComponent(Class<T> componentClass) {
        return lookup(componentClass);
    }

    public <T> Optional<T> findComponentByName(String name) {
        return lookup(name);
    }

    public <T> void register(Class<T> packageClass, T value) {
        registerComponent(packageClass, value);
    }

    public void registerByName(String key, Object value) {
        registerComponent(key, value);
    }

    public <T> void registerSupplier(Class<T> valueClass, Supplier<T> valueSupplier) {
        registerComponentSupplier(valueClass, valueSupplier);
    }

    public <T> void registerSupplierByName(String key, Supplier<T> valueSupplier) {
        registerComponentSupplier(key, valueSupplier);
    }

    private static class Holder {
        private volatile Object component;
        private Supplier<?> supplier;

        public Holder(Object component, Supplier<?> supplier) {
            this.component = component;
            this.supplier = supplier;
        }

        static public Holder ofComponent(Object o) {
            return new Holder(o, null);
        }

        static public Holder ofSupplier(Supplier<?> supplier) {
            return new Holder(null, supplier);
        }

        /**
         * Double-checked locking on the volatile field: the supplier runs under the holder's
         * monitor, and a null result fails the assertion instead of being cached.
         */
        public Object get() {
            if (component == null) {

                synchronized (this) {
                    if (component == null) {
                        Assert.assertNotNull(supplier, "No supplier for lazy component");
                        component = supplier.get();
                        Assert.assertNotNull(component, "Component supplied should not be null");

                        // Cleared only after a non-null result; if supplier.get throws, component
                        // stays null and the supplier is kept for a retry.
                        supplier = null;
                    }
                }
            }
            return component;
        }
    }


    /**
     * Created fresh for each initAll/initSome call, so its counters and failure list belong to one
     * batch.
     */
    private class ParallelInitializer {
        private Executor executor;
        private long startTime;
        private int totalCount;
        private AtomicInteger finishedCount = new AtomicInteger(0);
        private List<Object> failedKeys = new ArrayList<>();

        ParallelInitializer(Executor executor) {
            this.executor = executor;
        }

        private String describeFailures() {
            StringJoiner joiner = new StringJoiner(", ","[", "]");
            for (Object obj : failedKeys) {
                joiner.add(obj instanceof Class ? ((Class<?>)obj).getSimpleName() : obj.toString());
            }
            return joiner.toString();
        }

        /**
         * getComponent both runs any supplier and calls initIfRequired, so reaching onFinished
         * means the component is initialized.
         */
        private void initOne(Object key) {
            try {

                Container.this.getComponent(key);

                onFinished(key);

            } catch (RuntimeException e) {
                onFailure(key);
                // Rethrown after recording, so the executor also sees the failure.
                throw e;
            }
        }

        private void onFailure(Object key) {
            synchronized (failedKeys) {
                failedKeys.add(key);
            }
            onFinished(key);
        }

        /**
         * The call that raises the count to totalCount logs the summary. Example: three keys with
         * one failure; the third finish brings the count to 3 and logs the failed key.
         */
        private void onFinished(Object key) {
            Assert.assertTrueFormatted(finishedCount.get() < totalCount,
                    "Finished component count is larger than total when component finished initialization : %s", key);
            if (finishedCount.incrementAndGet() == totalCount) {
                synchronized (failedKeys) {
                    if (failedKeys.isEmpty()) {
                        Logger.trace(TAG, "Succeed to initialize all %d components in %d ms !!!", totalCount, System.currentTimeMillis() - startTime);
                    } else {
                        Logger.trace(TAG, "Fail to initialize components : %s", describeFailures());
                    }
                }
            }
        }

        public void initAll() {
            // Snapshot of the keys, so components registered during the batch don't change it or
            // its total.
            initKeys(new HashSet<>(Container.this.holders.keySet()));
        }

        public void initKeys(Set<Object> keys) {
            // totalCount must be set before any task is submitted, since tasks compare against it
            // as they finish; an empty key set submits and logs nothing.
            startTime = System.currentTimeMillis();
            totalCount = keys.size();
            for (Object key : keys) {
                executor.execute(() -> initOne(key));
            }
        }

        public void initKeysVarargs(Object... keys) {
            initKeys(new HashSet<>(Arrays.asList(keys)));
        }
    }

    /**
     * The constructor switches this to RESERVE when the system property asks for it.
     */
    private ConflictPolicy conflictPolicy = ConflictPolicy.REPLACE;

    private enum ConflictPolicy {
        REPLACE,
        RESERVE
    }
}
