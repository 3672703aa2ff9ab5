package com.huawei.recsys.data.entry.scene;

/**
 * A location that the location listener receives.
 */
public class HwLocation {
}
