/*
 * Component whose type is fixed to ComponentType.ATOM_CPT, taking its name and priority from the
 * caller and declaring no dependencies.
 */
package com.huawei.component;

import androidx.annotation.NonNull;

/**
 * Atom component.
 */
public class AtomComponent extends Component {
    private static final String TAG = "AtomComponent";

    /**
     * Class constructor.
     *
     * @param name Name of component.
     * @param priority Priority of component.
     */
    public AtomComponent(@NonNull ComponentName name, @NonNull ComponentPriority priority) {
        super(name, ComponentType.ATOM_CPT, priority);
    }

    @Override
    public void setDependencies() {}
}
