/*
 * Receives a broadcast that carries a rules file URI, checks it, parses a resource name and
 * version from the zip file name, and forwards them to the decision flow. onReceive runs only in
 * the main process. It drops the intent at the first failed check: null intent, wrong action,
 * empty extra, a listed special character, or a name that getVersionAndName cannot split. The
 * parsed values go into a map together with the original URI, and that map is handed to Executor
 * as a callback event.
 */
package com.huawei.agent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.atom.decisionflow.kernel.event.DfEventBuilder;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.Logger;
import com.huawei.decision.integration.operator.DecisionflowDistributor;
import com.huawei.decision.integration.operator.Executor;
import com.huawei.recsys.HwRecSysApp;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Register static receiver to listen the decision flow rules version changes
 */
public class BusinessResourceReceiver extends BroadcastReceiver {
    private static final String TAG = "BusinessResourceReceiver";

    /* intent extra holding the rules file uri */
    private static final String RULES_FILE_KEY = "DecisionflowRulesFile";

    /*
     * count of entries returned by getVersionAndName: resource id and version
     */
    private static final int PARAM_COUNT = 2;

    /**
     * Returns {name, version}, or an empty array on any parse failure. Example: ".../rules_12.zip"
     * gives the name "rules.config" and the version "12". A URI without a slash, not ending in
     * ".zip", or whose file name has no underscore gives an empty array.
     */
    private String[] getVersionAndName(String fileName) {
        String uriStr = "";
        /* normalize the uri string */
        try {
            URI uri = new URI(fileName);
            uriStr = uri.normalize().toString();
        } catch (URISyntaxException e) {
            Logger.error(TAG, "URISyntaxException in getVersionAndName");

            return new String[] {};
        }
        if (!uriStr.endsWith(".zip")) {
            return new String[] {};
        }
        int index = uriStr.lastIndexOf("/");
        if (index < 0) {
            return new String[] {};
        }
        int lastIndex = uriStr.lastIndexOf(".");
        if (lastIndex < 0) {
            return new String[] {};
        }
        // The name is the text between the last slash and the dot of ".zip". Because of the
        // endsWith check, the last dot is always the one in ".zip".
        String name = uriStr.substring(index + 1, lastIndex);
        int nameIndex = name.lastIndexOf("_");
        if (nameIndex < 0) {
            return new String[] {};
        }
        String version = name.substring(nameIndex + 1);
        name = name.substring(0, nameIndex) + ".config";
        return new String[] {name, version};
    }

    /**
     * Reports whether any one character from the bracket set appears anywhere in the value. If
     * either listed exception is caught, the result is false and the URI goes on to parsing.
     */
    private boolean isConSpeChar(String value) {
        String regExp = "[!@#$%^&*<>~]";
        try {
            Pattern p = Pattern.compile(regExp);
            Matcher m = p.matcher(value);
            return m.find();
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            Logger.error(TAG, "isConSpeChar has exception");

            return false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Ensure this only runs in main process
        if (!HwRecSysApp.getInstance().isMainProcess()) {
            return;
        }
        String action;
        String uri;
        if (intent == null) {
            Logger.warn(TAG, "intent is null");

            return;
        }
        action = intent.getAction();
        // Only this one action is handled; any other action is logged and ignored.
        if (!"com.huawei.tips.QueryRulesVersionUri".equals(action)) {
            Logger.warn(TAG, "Wrong action " + action);

            return;
        }
        uri = intent.getStringExtra(RULES_FILE_KEY);
        if (TextUtils.isEmpty(uri)) {
            Logger.warn(TAG, "Business URI is null");

            return;
        }
        /* make sure the string is not illegal. */
        if (isConSpeChar(uri)) {
            Logger.warn(TAG, "Is Illegal Characters uri");

            return;
        }
        /* get version and name. */
        String[] versionAndName = getVersionAndName(uri);
        // An empty array means the file name could not be split, so nothing is sent to the
        // decision flow.
        if (versionAndName.length == 0) {
            return;
        }

        int version = CommonUtil.getInteger(versionAndName[1], 0);
        /* put data. */
        Map<String, Object> data = new HashMap<>();
        // The version is sent as an int, while resourceId carries the name with its ".config"
        // suffix and uri carries the unparsed extra.
        data.put("category", "updateLmtRules");
        data.put("version", version);
        data.put("uri", uri);
        data.put("resourceId", versionAndName[0]);

        /* notify decision flow */
        Executor.distribute(new DecisionflowDistributor(DfEventBuilder.callbackEvent(data, null)));
    }
}
