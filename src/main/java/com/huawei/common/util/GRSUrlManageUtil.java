package com.huawei.common.util;

import android.content.Context;

import com.huawei.networkit.grs.GrsBaseInfo;
import com.huawei.networkit.grs.GrsClient;
import com.huawei.recsys.HwRecSysApp;

/**
 * Get url from GRS
 */
public class GRSUrlManageUtil {
    private static final String TAG = "GRSUrlManageUtil";

    /**
     * The region is always CN when the client is built.
     */
    private static final String CHINA_CODE = "CN";

    private static final String APP_NAME = "hwHiAIDSEngine";

    private static final String SERVICE_NAME = "com.huawei.hwHiAIDSEngine";

    private static final String DECISION_HUB_ADDRESS_KEY = "decisionhub";

    private static final String METRICS_ADDRESS_KEY = "metrics";

    /**
     * Created lazily on the first lookup and reused after that. It stays null if no application
     * context was available.
     */
    private static GrsClient grsClient = null;

    /**
     * Used to get the DisLogName Url
     *
     * @return DisLogName Url
     */
    public static String getDisLogNameUrl() {
        // Each endpoint is the base address GRS returns for the key plus a fixed path. If the
        // lookup throws, the base is empty and only the path remains.
        return getUrlFromGrs(DECISION_HUB_ADDRESS_KEY) + "/da-collection/v1/collection/action";
    }

    /**
     * Used to get the HaSdkCollect Url
     *
     * @return HaSdkCollect Url
     */
    public static String getHaSdkCollectUrl() {
        // The metrics endpoint is the base address alone, with no path appended.
        return getUrlFromGrs(METRICS_ADDRESS_KEY);
    }

    /**
     * Used to get the DisResultReportName Url
     *
     * @return DisResultReportName Url
     */
    public static String getDisResultReportNameUrl() {
        return getUrlFromGrs(DECISION_HUB_ADDRESS_KEY) + "/dis-service/v1/collection/resultinfo";
    }

    /**
     * Used to get the DisDevReportName Url
     *
     * @return DisDevReportName Url
     */
    public static String getDisDevReportNameUrl() {
        return getUrlFromGrs(DECISION_HUB_ADDRESS_KEY) + "/dis-service/v1/collection/appinfo";
    }

    /**
     * Used to get the CalendarHoliday Info Url
     *
     * @return Calendar Info Url
     */
    public static String getCalendarHolidayInfoUrl() {
        return getUrlFromGrs(DECISION_HUB_ADDRESS_KEY) + "/decisionhub/v1/calendar/info";
    }

    /**
     * Used to get the TokenName Url
     *
     * @return Token Name Url
     */
    public static String getTokenNameUrl() {
        return getUrlFromGrs(DECISION_HUB_ADDRESS_KEY) + "/da-edge/v1/gettoken";
    }

    /**
     * Used to get the PushToken Url
     *
     * @return PushToken Url
     */
    public static String getPushTokenUrl() {
        return getUrlFromGrs(DECISION_HUB_ADDRESS_KEY) + "/ai-suggestion/v1/suggestion-ability/pushToken";
    }

    /**
     * Used to get the DeleteCollectionData Url
     *
     * @return DeleteCollectionData Url
     */
    public static String getDeleteCollectionDataUrl() {
        return getUrlFromGrs(DECISION_HUB_ADDRESS_KEY) + "/collection-platform/v1/delete/data";
    }

    /**
     * Used to get the WisdomManagerSceneName Url
     *
     * @return WisdomManagerSceneName Url
     */
    public static String getWisdomManagerSceneNameUrl() {
        return getUrlFromGrs(DECISION_HUB_ADDRESS_KEY) + "/hk-service/v1/tv/scenes";
    }

    /**
     * Used to get the WisdomManagerWeatherName Url
     *
     * @return WisdomManagerWeatherName Url
     */
    public static String getWisdomManagerWeatherNameUrl() {
        return getUrlFromGrs(DECISION_HUB_ADDRESS_KEY) + "/hk-service/v1/tv/weather";
    }

    /**
     * Used to get the DisDirectiveName Url
     *
     * @return DisDirectiveName Url
     */
    public static String getDisDirectiveNameUrl() {
        return getUrlFromGrs(DECISION_HUB_ADDRESS_KEY) + "/dis-service/v1/skill/command";
    }

    /**
     * Builds the client on first use. A RuntimeException from the lookup is logged and an empty
     * string is returned.
     */
    private static String getUrlFromGrs(String key) {
        if (grsClient == null) {
            init();
        }

        String url = "";
        try {
            url = grsClient.synGetGrsUrl(SERVICE_NAME, key);
        } catch (RuntimeException e) {
            Logger.error(TAG, ": get url from grs failed.");
        }

        return url;
    }

    /**
     * Returns without creating grsClient when the application context is null.
     */
    private static void init() {
        Context appContext = HwRecSysApp.getInstance().getApplicationContext();
        if (appContext == null) {
            Logger.error(TAG, "application context is null!");
            return;
        }

        GrsBaseInfo grsBaseInfo = new GrsBaseInfo();
        grsBaseInfo.setAppName(APP_NAME);
        grsBaseInfo.setRegCountry(CHINA_CODE);
        grsClient = new GrsClient(appContext, grsBaseInfo);
    }
}
