/*
 * Lists the column names for personalized data upload as string constants. Column lookups in
 * SeRecData use exact, case-sensitive string matching, so each value must match the queried column
 * text character for character.
 */
package com.huawei.agent.generatedata.dataupload.data;

/**
 * 上报个性化数据使用字段集合.
 */
public final class DataUploadColumnNameConstants {
    /**
     * Values sometimes differ in case from the constant name: wifiBssid holds "wifiBSSID".
     */
    public static final String wifiBssid = "wifiBSSID";
    public static final String wifiLevel = "wifiLevel";
    public static final String unionPreServiceUsages = "unionPreServiceUsages";
    /**
     * Range suffixes use an underscore in the value, e.g. unionPreServiceUsages0To5 holds
     * "unionPreServiceUsages0_5" and unionPreServiceUsages5To20 holds "unionPreServiceUsages5_20".
     */
    public static final String unionPreServiceUsages0To5 = "unionPreServiceUsages0_5";
    public static final String unionPreServiceUsages5To20 = "unionPreServiceUsages5_20";
    public static final String unionPostServiceUsages = "unionPostServiceUsages";
    public static final String sessionId = "sessionId";
    public static final String traceId = "traceId";
    public static final String recallReason = "recallReason";
    public static final String recId = "recId";
    public static final String recallServiceMap = "recallServiceMap";
    public static final String refreshResult = "refreshResult";
    public static final String dislikeService = "dislikeService";
    public static final String poiInfo = "poiInfo";
    /**
     * serviceName and serviceNames are two separate keys that differ only by the trailing s.
     */
    public static final String serviceName = "serviceName";
    public static final String serviceNames = "serviceNames";
    public static final String state = "state";
    public static final String poiId = "poiId";
    public static final String brandId = "brandId";
    public static final String brandDomain = "brandDomain";
    public static final String brandSubdomain = "brandSubdomain";
    public static final String searchWord = "searchWord";
    /**
     * The value is "timeStamp", with a capital S.
     */
    public static final String timeStamp = "timeStamp";
    public static final String serviceUsage = "serviceUsage";
    public static final String serviceExposure = "serviceExposure";
    public static final String serviceSource = "serviceSource";
    public static final String motionState = "motionState";
    public static final String sceneIds = "sceneIds";
    public static final String connectedDeviceList = "connectedDeviceList";
    public static final String wifiEnableState = "wifiEnableState";
    public static final String wifiConnectedState = "wifiConnectedState";
    public static final String bluetoothEnableState = "bluetoothEnableState";
    public static final String bluetoothConnectedState = "bluetoothConnectedState";
    public static final String powerConnectedState = "powerConnectedState";
    public static final String semanticPlace = "semanticPlace";
    public static final String longitude = "longitude";
    public static final String latitude = "latitude";
    public static final String geodeticSystem = "geodeticSystem";
    public static final String altitude = "altitude";
    public static final String country = "country";
    public static final String province = "province";
    public static final String city = "city";
    public static final String district = "district";
    public static final String cellId = "cellId";
    /**
     * Cell values end in upper case, e.g. cellMcc is "cellMCC" and cellRssi is "cellRSSI"; the
     * value, not the constant name, is what must appear among the queried columns.
     */
    public static final String cellMcc = "cellMCC";
    public static final String cellMnc = "cellMNC";
    public static final String cellLac = "cellLAC";
    public static final String cellRssi = "cellRSSI";
}
