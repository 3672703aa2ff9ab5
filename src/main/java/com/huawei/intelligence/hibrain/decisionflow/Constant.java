/*
 * Shared constants: an empty string, separator characters, and -1 as the no-version and no-index
 * value.
 */
package com.huawei.intelligence.hibrain.decisionflow;

public class Constant {


    private Constant() {}

    public static final String EMPTY = "";


    public static final String SEMICOLON = ";";


    public static final String EQUALS = "=";


    public static final int NO_VERSION = -1;


    public static final int NO_INDEX = -1;
}
