/*
 * Tracks whether component configuration has been loaded and answers which components are
 * assembled for the product. init loads configuration once through ComponentConfigLoader;
 * getComponents takes the list from ProductComponentDiscriminator and holds it only through a weak
 * reference, so it is recomputed after the list is collected or when the cached list is empty.
 * isAssemble checks membership in that list.
 */
package com.huawei.assemble;

import android.content.Context;

import com.huawei.assemble.config.ComponentConfigLoader;
import com.huawei.assemble.product.ProductComponentDiscriminator;
import com.huawei.common.util.Logger;
import com.huawei.component.ComponentName;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Objects;

import lombok.NonNull;

/**
 * component for component manager.
 */
public class ComponentManager {
    private static final String TAG = "ComponentManager";
    /**
     * Set after the first init attempt, successful or not, so later init calls return false
     * without loading again.
     */
    private volatile boolean isInitialized;
    /**
     * Weak cache of the assembled component list; it starts with no referent so the first
     * getComponents call computes it.
     */
    private volatile WeakReference<List<ComponentName>> weakAssembles = new WeakReference<>(null);

    /**
     * get instance.
     *
     * @return component.
     */
    public static ComponentManager getInstance() {
        return ComponentManager.SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final ComponentManager INSTANCE = new ComponentManager();
    }

    /**
     * get component name.
     *
     * @return list component name.
     */
    public synchronized List<ComponentName> getComponents() {
        // Reading the referent once into a local keeps the list strongly reachable for the rest of
        // the call, and the method lock lets only one thread recompute at a time.
        List<ComponentName> assembles = this.weakAssembles.get();
        if (assembles == null || assembles.size() == 0) {
            assembles = ProductComponentDiscriminator.discriminateAssembleComponents();
            this.weakAssembles = new WeakReference<List<ComponentName>>(assembles);
        }
        return assembles;
    }

    /**
     * bool to judge initialize.
     *
     * @param context context.
     * @return initialize.
     */
    public boolean init(@NonNull Context context) {
        Objects.requireNonNull(context, "context is marked non-null but is null");
        if (this.isInitialized) {
            Logger.warn(TAG, "component manager has been initialized");
            return false;
        }

        try {
            ComponentConfigLoader.getInstance().load(context);
        } catch (AssembleException e) {
            Logger.error(TAG, "failed to load component configurations, caused by %s", e.getMessage());
            // A load failure still marks the manager initialized, so init never retries; the false
            // result is the only sign of the failure to the caller.
            this.isInitialized = true;
            return false;
        }
        this.isInitialized = true;
        return true;
    }

    /**
     * judge the component assemble.
     *
     * @param componentName component name.
     * @return check in components list.
     */
    public boolean isAssemble(ComponentName componentName) {
        // Membership uses ComponentName equality against the list from getComponents, which may be
        // rebuilt during this call.
        return getComponents().contains(componentName);
    }
}
