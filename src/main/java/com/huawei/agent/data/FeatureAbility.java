/*
 * Wraps a binder token as a value whose equality is reference identity of the token, with EMPTY_FA
 * as the shared null-token value.
 */
package com.huawei.agent.data;

import android.os.IBinder;

import java.util.Objects;

/**
 * feature ability model
 */
public class FeatureAbility {
    public static final FeatureAbility EMPTY_FA = new FeatureAbility(null);

    private IBinder token;

    public FeatureAbility(IBinder token) {
        this.token = token;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof FeatureAbility)) {
            return false;
        }

        FeatureAbility other = (FeatureAbility) obj;
        // Two null tokens also compare equal, so any instance whose token is null equals EMPTY_FA;
        // setToken changes both equality and hash.
        return this.token == other.token;
    }

    public IBinder getToken() {
        return token;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(token);
    }

    public void setToken(IBinder token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "FeatureAbility { " + "token= " + token + "}";
    }
}
