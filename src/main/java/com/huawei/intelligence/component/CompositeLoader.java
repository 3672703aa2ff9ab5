/*
 * Combines several loaders into one that passes the same element to each in array order; if one
 * throws, the later ones are not run.
 */
package com.huawei.intelligence.component;

import lombok.NonNull;

public class CompositeLoader<T> implements ComponentLoader<T> {

    @NonNull
    private ComponentLoader<T>[] loaders;

    @SafeVarargs
    public static <T> CompositeLoader<T> of(ComponentLoader<T>... loaders) {
        return new CompositeLoader<>(loaders);
    }

    public CompositeLoader(ComponentLoader<T>[] loaders) {
        // Copies the array, so later changes to the caller's array don't alter which loaders run.
        this.loaders = new ComponentLoader[loaders.length];
        System.arraycopy(loaders, 0, this.loaders, 0, loaders.length);
    }

    @Override
    public void load(T toFillElement) {
        for (ComponentLoader<T> loader : loaders) {
            loader.load(toFillElement);
        }
    }
}
