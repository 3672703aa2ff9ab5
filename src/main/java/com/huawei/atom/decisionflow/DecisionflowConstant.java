/*
 * Holds shared constants: two file suffixes, a package name, a key name, and two version numbers
 * that are both 1.
 */
package com.huawei.atom.decisionflow;

public class DecisionflowConstant {
    public static final String XML_SUFFIX = ".xml";
    public static final String CONFIG_SUFFIX = ".config";
    public static final String LMT_PACKAGE_NAME = "com.huawei.lmt";
    public static final String VOICE_TIP_KEY = "voiceTip";
    public static final int DEFAULT_VERSION = 1;
    public static final int CURRENT_VERSION = 1;
}
