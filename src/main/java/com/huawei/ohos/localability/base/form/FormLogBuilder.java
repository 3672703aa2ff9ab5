/*
 * Accumulates a log line: the head comes first, then each part after a single space.
 */
package com.huawei.ohos.localability.base.form;

/**
 * Builds one line of form log text.
 */
public class FormLogBuilder {
    private final StringBuilder text;

    private FormLogBuilder(String head) {
        // A null head becomes empty, so the text then starts with a space:
        // newBuilder(null).append("x") gives " x".
        text = new StringBuilder(head == null ? "" : head);
    }

    public static FormLogBuilder newBuilder(String head) {
        return new FormLogBuilder(head);
    }

    /**
     * Adds a part, separated by a space.
     *
     * @param part text
     * @return this builder
     */
    public FormLogBuilder append(String part) {
        text.append(' ').append(part);
        return this;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
