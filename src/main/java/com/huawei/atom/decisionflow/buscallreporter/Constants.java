/*
 * Column names shared by the bus call table schema, its queries, its ContentValues and its Gson
 * keys.
 */
package com.huawei.atom.decisionflow.buscallreporter;

public class Constants {
    public static final String DATE = "date";
    public static final String EVENT_NAME = "eventName";
    public static final String SENDER_NAME = "senderName";
    public static final String COUNT = "count";
}
