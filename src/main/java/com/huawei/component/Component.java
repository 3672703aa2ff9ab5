/*
 * Base for components. It holds a name, type and priority given at construction, plus an id set
 * only through onMount. Through the Mount and Initialize callbacks, onMount records the id, onInit
 * and unInit log the name, and onInitInTempTaskProcess follows the same path as onInit. Subclasses
 * must implement setDependencies.
 */
package com.huawei.component;

import androidx.annotation.NonNull;

import com.huawei.common.util.Logger;
import com.huawei.schedule.initialize.Initialize;
import com.huawei.schedule.mount.Mount;

/**
 * Abstract component.
 */
public abstract class Component implements Mount, Initialize {
    private static final String TAG = "Component";

    /**
     * Stays 0 until onMount runs, since setId is private and only onMount calls it.
     */
    private int id;

    private ComponentName name;

    private ComponentType type;

    private ComponentPriority priority;

    /**
     * Class constructor.
     *
     * @param name name of component.
     * @param type type of component.
     * @param priority priority of component.
     */
    public Component(@NonNull ComponentName name, @NonNull ComponentType type, @NonNull ComponentPriority priority) {
        this.name = name;
        this.type = type;
        this.priority = priority;
    }

    private void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    @NonNull
    public ComponentName getName() {
        return name;
    }

    /**
     * Returns the value of the component name.
     *
     * @return string
     */
    @NonNull
    public String getNameValue() {
        return name.getValue();
    }

    @NonNull
    public ComponentPriority getPriority() {
        return priority;
    }

    @NonNull
    public ComponentType getType() {
        return type;
    }

    @Override
    public void onInit() {
        // getName() is formatted with %s, which uses ComponentName.toString, so the log shows the
        // entry class name.
        Logger.info(TAG, "%s is init", getName());
    }

    /**
     * Initializes the component in a temporary task process.
     */
    @Override
    public void onInitInTempTaskProcess() {
        // Delegates, so an override of onInit also applies here unless this method is overridden
        // as well.
        onInit();
    }

    @Override
    public void onMount(int id) {
        setId(id);
    }

    public void setName(ComponentName name) {
        this.name = name;
    }

    public void setPriority(@NonNull ComponentPriority priority) {
        this.priority = priority;
    }

    public void setType(@NonNull ComponentType type) {
        this.type = type;
    }

    public abstract void setDependencies();

    @Override
    public void unInit() {
        Logger.info(TAG, "%s is unInit", getName());
    }
}
