/*
 * Plain mutable pair of strings. Both default to empty unless the two-argument constructor sets
 * them.
 */
package com.huawei.ohos.localability.base;

public class KeyValue {
    public String key = "";

    public String value = "";

    public KeyValue(String key, String value){
        this.key = key;
        this.value = value;
    }

    public KeyValue() {
    }
}
