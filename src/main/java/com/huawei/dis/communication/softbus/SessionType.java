/*
 * Holds the integer soft bus session type constants; the private constructor blocks instantiation.
 */
package com.huawei.dis.communication.softbus;

/** Predefined soft bus session type. */
public abstract class SessionType {
    public static final int TYPE_ONE = 1;

    public static final int TYPE_TWO = 2;

    public static final int TYPE_THREE = 3;

    private SessionType() {}
}
