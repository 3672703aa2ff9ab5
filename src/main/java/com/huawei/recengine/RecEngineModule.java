/*
 * Java front for the native ranking engine. Every method hands its work to the RecEngineNativeApi
 * singleton, whose wrappers log link errors and return an empty string or nothing.
 * sortIntentsForInner also parses the returned JSON and normalizes domain names, while sortIntents
 * returns the raw string.
 */
package com.huawei.recengine;

import android.content.res.AssetManager;

import com.google.gson.JsonArray;
import com.huawei.bean.FusedMessage;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.recengine.utils.DomainNameMappingUtil;

/**
 * RecEngineModule
 */
public class RecEngineModule {
    private static final String TAG = "RecEngineModule";

    /**
     * sortIntentsForInner
     *
     * @param jsonContent json content
     * @param topIntentNumber top intent number
     * @return sorted result JsonArray
     */
    public static JsonArray sortIntentsForInner(String jsonContent, int topIntentNumber) {
        // Static, so it needs no module instance. If the library is not linked, the wrapper
        // returns an empty string, and that string is handed to the JSON parser unchanged.
        String sortedIntentsJson = RecEngineNativeApi.getInstance().nativeSortIntentsForInner(jsonContent,
            topIntentNumber);

        JsonArray sortedIntentsJsonArray = JsonUtils.getJsonArray(sortedIntentsJson);
        DomainNameMappingUtil.normalizeDomainMappings(sortedIntentsJsonArray);
        return sortedIntentsJsonArray;
    }

    /**
     * module init
     *
     * @param manager assetManager
     * @param userDir userDir
     */
    public void init(AssetManager manager, String userDir) {
        Logger.debug(TAG, "init recEngine ...");
        // userDir is the working-space path chosen by the caller and is passed through unchanged.
        RecEngineNativeApi.getInstance().nativeInit(manager, userDir);
    }

    /**
     * release
     */
    public void release() {
        Logger.debug(TAG, "init");
        RecEngineNativeApi.getInstance().nativeRelease();
    }

    /**
     * sortIntents
     *
     * @param fusedMessage fusedMessage
     * @return sorted result json string
     */
    public String sortIntents(FusedMessage fusedMessage) {
        // Returns an empty string, not null, when the message or its sender name is missing, which
        // is the same value the native wrapper returns on a link error. The sender name is the
        // only field passed to native code.
        String sortedResultJson = "";
        if (fusedMessage == null || !fusedMessage.getSenderName().isPresent()) {
            Logger.warn(TAG, "sortIntents senderName is empty");
            return sortedResultJson;
        }

        return RecEngineNativeApi.getInstance().nativeSortIntents(fusedMessage.getSenderName().get());
    }
}
