/*
 * Wraps a loader for a single load: after the first completed call the reference is cleared, and
 * any further call fails the assertion.
 */
package com.huawei.intelligence.component;

import com.huawei.intelligence.utils.exception.Assert;

import java.util.Objects;

import lombok.NonNull;

public class OneOffLoader<T> implements ComponentLoader<T> {

    @NonNull
    private ComponentLoader<T> loader;

    public OneOffLoader(@NonNull ComponentLoader<T> real) {
        Objects.requireNonNull(real, "real is marked non-null but is null");
        this.loader = real;
    }

    @Override
    public void load(T toFillElement) {

        Assert.assertNotNull(loader, "This loader is designed as one-off usage, it means that you should recreate one if you want to load again : " + this.loader);

        this.loader.load(toFillElement);

        // Cleared only after load returns, so a load that throws leaves the wrapper usable for
        // another try.
        loader = null;
    }

    public static <T> OneOffLoader<T> of(ComponentLoader<T> real) {
        return new OneOffLoader<>(real);
    }
}
