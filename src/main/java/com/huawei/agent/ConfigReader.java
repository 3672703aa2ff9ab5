/*
 * Loads a properties asset once, in the constructor, and turns selected keys into sets of strings
 * for an intent-decision config map. If the asset can't be opened or parsed, the properties field
 * stays null, and every later read returns an empty set instead of failing. buildConfigMap is the
 * public entry point: it runs a chain of put helpers, each writing one or more output keys from
 * readSetProperty results. It also adds one nested mediaData map built from three allow lists.
 * Values are either new HashSets or the immutable empty set from Collections, so callers must not
 * assume they can add to every value.
 */
package com.huawei.agent;

import com.huawei.common.util.CloseUtils;
import com.huawei.common.util.Logger;
import com.huawei.decision.util.TextUtils;
import com.huawei.recsys.HwRecSysApp;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

/**
 * config reader class
 */
public class ConfigReader {
    private static final String TAG = "ConfigReader";
    /**
     * Items in a property value are split on this comma exactly, with no whitespace trimmed around
     * them.
     */
    private static final String SEPARATOR = ",";

    /**
     * Stays null until the constructor's load succeeds, and readSetProperty checks for that null.
     * A failed load therefore degrades to empty results rather than a NullPointerException.
     */
    private Properties properties;
    /**
     * Initial capacity for the buildConfigMap result; it equals the 57 distinct output keys
     * written by the put helpers, counting mediaData as one.
     */
    private static final int MAP_CAPACITY = 57;

    /**
     * Opens the asset through the application instance, so that instance must already exist. The
     * field is assigned only after load returns, so a parse failure never leaves half-read
     * properties behind. IllegalArgumentException is thrown by Properties.load for malformed
     * unicode escapes in the file.
     */
    public ConfigReader() {
        InputStream inputStream = null;
        try {
            inputStream =
                HwRecSysApp.getInstance().getAssets().open("intent_decision_config.properties");
            Properties loadedProperties = new Properties();
            loadedProperties.load(inputStream);
            properties = loadedProperties;
        } catch (IOException | IllegalArgumentException e) {
            Logger.error(TAG, " load config file failed.");
        } finally {
            // Runs on both the success and the failure path, so the asset stream is released
            // either way.
            CloseUtils.closeStream(inputStream);
        }
    }

    /**
     * The three put*Allow helpers differ only in name. Each stores the given list object under the
     * given key and replaces any earlier entry for that key.
     */
    private static void putVideoAllow(Map map, List list, String key) {
        map.put(key, list);
    }

    private static void putArtistAllow(Map map, List list, String key) {
        map.put(key, list);
    }

    private static void putAudioAllow(Map map, List list, String key) {
        map.put(key, list);
    }

    /**
     * 构建允许列表名称到字段名的映射
     */
    private Map<String, List<String>> buildAllowMap() {
        // Keys are the individual names from three comma-separated properties, and each maps to a
        // one-element list naming the field it applies to. For example, a video list "A,B" gives
        // A->[videoName] and B->[videoName]. The blocks run in the order video, artist, audio, so
        // a name that appears in several lists keeps only the last one's field. A name in both the
        // video and audio lists ends as A->[audioName].
        Map<String, List<String>> allowMap = new HashMap<>(16);
        Set<String> videoAllowSet = readSetProperty("hivoice.hwVideoAllowList");
        if (CollectionUtils.isNotEmpty(videoAllowSet)) {
            // One immutable single-element list is shared by every entry this block writes.
            List<String> nameList = Collections.singletonList("videoName");
            videoAllowSet.forEach(s -> putVideoAllow(allowMap, nameList, s));
        }
        Set<String> artistAllowSet = readSetProperty("hivoice.hwVoiceArtistAllowList");
        if (CollectionUtils.isNotEmpty(artistAllowSet)) {
            List<String> nameList = Collections.singletonList("audioArtist");
            artistAllowSet.forEach(s -> putArtistAllow(allowMap, nameList, s));
        }
        Set<String> audioNameSet = readSetProperty("hivoice.hwVoiceVoiceNameList");
        if (CollectionUtils.isNotEmpty(audioNameSet)) {
            List<String> audioNameList = Collections.singletonList("audioName");
            audioNameSet.forEach(s -> putAudioAllow(allowMap, audioNameList, s));
        }
        return allowMap;
    }

    /**
     * 获取视频媒体信息源包名
     */
    private Set<String> getVideoPackageNames() {
        // Each getter reads one key through readSetProperty. An absent key and a key set to
        // nothing both yield an empty set, so callers cannot tell the two apart.
        return readSetProperty("hivoice.hwSupportedVideoPackageNameList");
    }

    /**
     * 获取音乐媒体信息源包名
     */
    private Set<String> getMusicPackageNames() {
        return readSetProperty("hivoice.hwSupportedMusicPackageNameList");
    }

    /**
     * 获取FM媒体信息源包名
     */
    private Set<String> getFmPackageNames() {
        return readSetProperty("hivoice.hwSupportedFmPackageNameList");
    }

    /**
     * 获取新闻媒体信息源包名
     */
    private Set<String> getNewsPackageNames() {
        return readSetProperty("hivoice.hwSupportedNewsPackageNameList");
    }

    /**
     * 获取声音媒体信息源包名
     */
    private Set<String> getVoicePackageNames() {
        return readSetProperty("hivoice.hwSupportedVoicePackageNameList");
    }

    /**
     * 获取HD模式下生效的媒体信息源包名
     */
    private Set<String> getHdVideoPackageNames() {
        // The HD getters read keys under the hd. prefix, while the other getters use hivoice.; the
        // output keys written by putHdPackages carry an hd prefix instead.
        return readSetProperty("hd.hwSupportedVideoPackageNameList");
    }

    /**
     * 获取HD模式下生效的媒体信息源包名
     */
    private Set<String> getHdVoicePackageNames() {
        return readSetProperty("hd.hwSupportedVoicePackageNameList");
    }

    /**
     * 获取HD模式下生效的媒体信息源包名
     */
    private Set<String> getHdMusicPackageNames() {
        return readSetProperty("hd.hwSupportedMusicPackageNameList");
    }

    /**
     * 获取HD模式下生效的媒体信息源包名
     */
    private Set<String> getHdKaraokePackageNames() {
        return readSetProperty("hd.hwSupportedKaraokePackageNameList");
    }

    /**
     * 获取HD模式下生效的媒体信息源包名
     */
    private Set<String> getHdNewsPackageNames() {
        return readSetProperty("hd.hwSupportedNewsPackageNameList");
    }

    /**
     * 获取HD模式下生效的直播源包名
     */
    private Set<String> getHdLivePackageNames() {
        return readSetProperty("hd.hwSupportedLivePackageNameList");
    }

    /**
     * 获取元服务媒体信息源包名
     */
    private Set<String> getIcspCarBuMusicPackageNames() {
        // The IcspCarBu, CarBu, X1, MobileTv and partner-car getters follow the same one-key
        // pattern. Each maps one property name to one output key in its matching put helper.
        return readSetProperty("hivoice.hwSupportedIcspCarBuMusicPackageNameList");
    }

    private Set<String> getIcspCarBuVideoPackageNames() {
        return readSetProperty("hivoice.hwSupportedIcspCarBuVideoPackageNameList");
    }

    private Set<String> getIcspCarBuKaraokePackageNames() {
        return readSetProperty("hivoice.hwSupportedIcspCarBuKaraokePackageNameList");
    }

    private Set<String> getIcspCarBuFmPackageNames() {
        return readSetProperty("hivoice.hwSupportedIcspCarBuFmPackageNameList");
    }

    private Set<String> getIcspCarBuLivePackageNames() {
        return readSetProperty("hivoice.hwSupportedIcspCarBuLivePackageNameList");
    }

    private Set<String> getIcspCarBuVoicePackageNames() {
        return readSetProperty("hivoice.hwSupportedIcspCarBuVoicePackageNameList");
    }

    /**
     * 获取直播源包名
     */
    private Set<String> getLiveApps() {
        return readSetProperty("hivoice.hwSupportedLiveAppList");
    }

    /**
     * 获取音乐源包名
     */
    private Set<String> getMusicApps() {
        return readSetProperty("hivoice.hwSupportedMusicAppList");
    }

    /**
     * 获取声音源包名
     */
    private Set<String> getVoiceApps() {
        return readSetProperty("hivoice.hwSupportedVoiceAppList");
    }

    /**
     * 获取视频源包名
     */
    private Set<String> getVideoApps() {
        return readSetProperty("hivoice.hwSupportedVideoAppList");
    }

    /**
     * 获取新闻源包名
     */
    private Set<String> getNewsApps() {
        return readSetProperty("hivoice.hwSupportedNewsAppList");
    }

    /**
     * 获取支持续播的音乐应用包名
     */
    private Set<String> getResumeMusicApps() {
        return readSetProperty("hivoice.hwSupportedResumeMusicAppList");
    }

    /**
     * 获取支持续播的视频应用包名
     */
    private Set<String> getResumeVideoApps() {
        return readSetProperty("hivoice.hwSupportedResumeVideoAppList");
    }

    /**
     * 获取支持续播的声音应用包名
     */
    private Set<String> getResumeVoiceApps() {
        return readSetProperty("hivoice.hwSupportedResumeVoiceAppList");
    }

    /**
     * 获取声音分区支持的分区名称
     */
    private Set<String> getVoiceCategories() {
        return readSetProperty("hivoice.hwSupportedVoiceCategory");
    }

    /**
     * 获取VR眼镜视频包名
     */
    private Set<String> getVrGlassVideoPackageNames() {
        return readSetProperty("hivoice.hwSupportedVrGlassVideoPackageNameList");
    }

    /**
     * 获取车载music包名
     */
    private Set<String> getCarMusicPackageNames() {
        return readSetProperty("hivoice.hwSupportedCarMusicPackageNameList");
    }

    /**
     * 获取车载video包名
     */
    private Set<String> getCarVideoPackageNames() {
        return readSetProperty("hivoice.hwSupportedCarVideoPackageNameList");
    }

    /**
     * 获取车载FM包名
     */
    private Set<String> getCarFmPackageNames() {
        return readSetProperty("hivoice.hwSupportedCarFmPackageNameList");
    }

    private Set<String> getCarBuMusicPackageNames() {
        return readSetProperty("hivoice.hwSupportedCarBuMusicPackageNameList");
    }

    private Set<String> getCarBuVideoPackageNames() {
        return readSetProperty("hivoice.hwSupportedCarBuVideoPackageNameList");
    }

    private Set<String> getCarBuKaraokePackageNames() {
        return readSetProperty("hivoice.hwSupportedCarBuKaraokePackageNameList");
    }

    private Set<String> getCarBuFmPackageNames() {
        return readSetProperty("hivoice.hwSupportedCarBuFmPackageNameList");
    }

    private Set<String> getCarBuLivePackageNames() {
        return readSetProperty("hivoice.hwSupportedCarBuLivePackageNameList");
    }

    private Set<String> getCarBuBroadcastLivePackageNames() {
        return readSetProperty("hivoice.hwSupportedCarBuBroadcastLivePackageNameList");
    }

    /**
     * 获取车载新闻包名
     */
    private Set<String> getCarNewsPackageNames() {
        return readSetProperty("hivoice.hwSupportedCarNewsPackageNameList");
    }

    /**
     * 获取车载声音包名
     */
    private Set<String> getCarVoicePackageNames() {
        return readSetProperty("hivoice.hwSupportedCarVoicePackageNameList");
    }

    /**
     * 获取X1音乐源包名
     */
    private Set<String> getX1MusicPackageNames() {
        return readSetProperty("hivoice.hwSupportedX1MusicPackageNameList");
    }

    /**
     * 获取X1视频源包名
     */
    private Set<String> getX1VideoPackageNames() {
        return readSetProperty("hivoice.hwSupportedX1VideoPackageNameList");
    }

    /**
     * 获取X1 FM源包名
     */
    private Set<String> getX1FmPackageNames() {
        return readSetProperty("hivoice.hwSupportedX1FmPackageNameList");
    }

    /**
     * 获取X1语音源包名
     */
    private Set<String> getX1VoicePackageNames() {
        return readSetProperty("hivoice.hwSupportedX1VoicePackageNameList");
    }

    /**
     * 获取合作车型音乐源包名
     */
    private Set<String> getPartnerCarMusicPackageNames() {
        // The property key and the output keys in putPartnerCarPackages use a different word from
        // this method's name, so search by the key string when tracing a value.
        return readSetProperty("hivoice.hwSupportedToyotaMusicPackageNameList");
    }

    /**
     * 获取TV视听媒体包名
     */
    private Set<String> getMobileTvMusicPackageNames() {
        return readSetProperty("hivoice.hwSupportedMobileTvMusicPackageNameList");
    }

    private Set<String> getMobileTvVoicePackageNames() {
        return readSetProperty("hivoice.hwSupportedMobileTvVoicePackageNameList");
    }

    private Set<String> getMobileTvVideoPackageNames() {
        return readSetProperty("hivoice.hwSupportedMobileTvVideoPackageNameList");
    }

    private Set<String> getMobileTvNewsPackageNames() {
        return readSetProperty("hivoice.hwSupportedMobileTvNewsPackageNameList");
    }

    private Set<String> getPartnerCarNewsPackageNames() {
        return readSetProperty("hivoice.hwSupportedToyotaNewsPackageNameList");
    }

    private Set<String> getPartnerCarVoicePackageNames() {
        return readSetProperty("hivoice.hwSupportedToyotaVoicePackageNameList");
    }

    private Set<String> getPartnerCarFmPackageNames() {
        return readSetProperty("hivoice.hwSupportedToyotaFmPackageNameList");
    }

    /**
     * Returned as a flat set of strings like the package lists; any structure inside an item is
     * left to whoever reads the map.
     */
    private Set<String> getUserGuidePageIntents() {
        return readSetProperty("hivoice.hwUserGuidePageIntentsData");
    }

    /**
     * 获取不支持全局调域的vtId
     */
    private Set<String> getNoSupportChangeDomainIds() {
        return readSetProperty("hivoice.hwNoSupportedChangeDomainList");
    }

    /**
     * 获取支持特定车型名的集合
     */
    private Set<String> getSpecifiedVehicleNames() {
        return readSetProperty("hivoice.hwSupportedSpecifiedVehicleNameList");
    }

    /**
     * 获取所有通用相机名
     */
    private Set<String> getCameraAppGeneralNames() {
        return readSetProperty("hivoice.hwSupportedCameraAppNameGeneralNameList");
    }

    /**
     * 获取所有相机设备名称
     */
    private Set<String> getCameraDeviceNames() {
        return readSetProperty("hivoice.hwSupportedCameraDeviceNameList");
    }

    /**
     * 获取所有通用HD相机名
     */
    private Set<String> getCameraHdDeviceGeneralNames() {
        return readSetProperty("hivoice.hwSupportedCameraHdDeviceGeneralNameList");
    }

    /**
     * Shared by every getter. It returns the empty set when the properties failed to load, the key
     * is empty, or the value is missing or empty. Otherwise it splits the value on commas into a
     * new mutable HashSet.
     */
    private Set<String> readSetProperty(String propertyKey) {
        if (properties == null || TextUtils.isEmpty(propertyKey)) {
            Logger.warn(TAG, "Properties and propertyKey should not be null");
            return Collections.emptySet();
        }
        // Properties.load(InputStream) reads bytes as ISO-8859-1, so the next statement turns the
        // chars back into those bytes and decodes them as UTF-8. The empty default keeps a missing
        // key on the empty-set path rather than producing null.
        String property = properties.getProperty(propertyKey, "");

        // 重新按UTF-8解码，使配置文件适配多语言场景
        String value = new String(property.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);

        // An empty value after re-decoding means the key was absent or set to nothing. Both cases
        // are logged and return the empty set.
        if (TextUtils.isEmpty(value)) {
            Logger.warn(TAG, "There is no any value for " + propertyKey);
            return Collections.emptySet();
        } else {
            // Items are kept verbatim: "a,b" gives {a, b}, but "a, b" gives "a" and " b" with the
            // leading space. Duplicates collapse, and input order is not kept. String.split drops
            // trailing empty items, so "a,b," also gives {a, b}.
            return new HashSet<>(Arrays.asList(value.split(SEPARATOR)));
        }
    }

    /**
     * 获取所有配置项集合
     */
    public Map<String, Object> buildConfigMap() {
        // Each call re-reads every property from the loaded Properties and builds new sets, so
        // nothing is cached between calls. Every output key is distinct, so the order of the put
        // calls does not change the result.
        Map<String, Object> xdmidDataMap = new HashMap<>(MAP_CAPACITY);
        putMediaData(xdmidDataMap);
        putHdPackages(xdmidDataMap);
        putPackageNames(xdmidDataMap);
        putAppLists(xdmidDataMap);
        putVoiceCategory(xdmidDataMap);
        putCarPackages(xdmidDataMap);
        putCarBuPackages(xdmidDataMap);
        putVrVideoPackageName(xdmidDataMap);
        putMobileTvPackages(xdmidDataMap);
        putX1Packages(xdmidDataMap);
        putIcspCarBuPackages(xdmidDataMap);
        putSpecifiedVehicle(xdmidDataMap);
        putCameraNames(xdmidDataMap);
        putResumeApps(xdmidDataMap);
        putPartnerCarPackages(xdmidDataMap);
        putNoSupportChangeDomain(xdmidDataMap);
        putUserGuidePageIntents(xdmidDataMap);
        return xdmidDataMap;
    }

    private void putUserGuidePageIntents(Map<String, Object> keywordMap) {
        keywordMap.put("userGuidePageIntentsData", getUserGuidePageIntents());
    }

    private void putNoSupportChangeDomain(Map<String, Object> keywordMap) {
        keywordMap.put("noSupportChangeDomainVtIds", getNoSupportChangeDomainIds());
    }

    /**
     * Writes four entries whose keys share one prefix, each read from the matching property under
     * hivoice.
     */
    private void putPartnerCarPackages(Map<String, Object> keywordMap) {
        keywordMap.put("toyotaMusicPackageName", getPartnerCarMusicPackageNames());
        keywordMap.put("toyotaVoicePackageName", getPartnerCarVoicePackageNames());
        keywordMap.put("toyotaFmPackageName", getPartnerCarFmPackageNames());
        keywordMap.put("toyotaNewsPackageName", getPartnerCarNewsPackageNames());
    }

    private void putResumeApps(Map<String, Object> keywordMap) {
        keywordMap.put("resumeMusicAppName", getResumeMusicApps());
        keywordMap.put("resumeVoiceAppName", getResumeVoiceApps());
        keywordMap.put("resumeVideoAppName", getResumeVideoApps());
    }

    private void putCameraNames(Map<String, Object> keywordMap) {
        keywordMap.put("cameraHdDeviceGeneralName", getCameraHdDeviceGeneralNames());
        keywordMap.put("cameraAppNameGeneralName", getCameraAppGeneralNames());
        keywordMap.put("cameraDeviceName", getCameraDeviceNames());
    }

    private void putSpecifiedVehicle(Map<String, Object> keywordMap) {
        keywordMap.put("specifiedVehicleName", getSpecifiedVehicleNames());
    }

    /**
     * Writes six IcspCarBu entries, covering music, voice, FM, video, karaoke and live, each from
     * its own property key.
     */
    private void putIcspCarBuPackages(Map<String, Object> keywordMap) {
        keywordMap.put("icspCarBuMusicPackageName", getIcspCarBuMusicPackageNames());
        keywordMap.put("icspCarBuVoicePackageName", getIcspCarBuVoicePackageNames());
        keywordMap.put("icspCarBuFmPackageName", getIcspCarBuFmPackageNames());
        keywordMap.put("icspCarBuVideoPackageName", getIcspCarBuVideoPackageNames());
        keywordMap.put("icspCarBuKaraokePackageName", getIcspCarBuKaraokePackageNames());
        keywordMap.put("icspCarBuLivePackageName", getIcspCarBuLivePackageNames());
    }

    private void putX1Packages(Map<String, Object> keywordMap) {
        keywordMap.put("x1MusicPackageName", getX1MusicPackageNames());
        keywordMap.put("x1VoicePackageName", getX1VoicePackageNames());
        keywordMap.put("x1FmPackageName", getX1FmPackageNames());
        keywordMap.put("x1VideoPackageName", getX1VideoPackageNames());
    }

    private void putMobileTvPackages(Map<String, Object> keywordMap) {
        keywordMap.put("mobileTvMusicPackageName", getMobileTvMusicPackageNames());
        keywordMap.put("mobileTvVoicePackageName", getMobileTvVoicePackageNames());
        keywordMap.put("mobileTvVideoPackageName", getMobileTvVideoPackageNames());
        keywordMap.put("mobileTvNewPackageName", getMobileTvNewsPackageNames());
    }

    private void putVrVideoPackageName(Map<String, Object> keywordMap) {
        keywordMap.put("vrVideoPackageName", getVrGlassVideoPackageNames());
    }

    /**
     * Writes six CarBu entries; the broadcast-live set is kept separate from the plain live set.
     */
    private void putCarBuPackages(Map<String, Object> keywordMap) {
        keywordMap.put("carBuMusicPackageName", getCarBuMusicPackageNames());
        keywordMap.put("carBuVideoPackageName", getCarBuVideoPackageNames());
        keywordMap.put("carBuKaraokePackageName", getCarBuKaraokePackageNames());
        keywordMap.put("carBuFmPackageName", getCarBuFmPackageNames());
        keywordMap.put("carBuLivePackageName", getCarBuLivePackageNames());
        keywordMap.put("carBuBroadcastLivePackageName", getCarBuBroadcastLivePackageNames());
    }

    private void putCarPackages(Map<String, Object> keywordMap) {
        keywordMap.put("carMusicPackageName", getCarMusicPackageNames());
        keywordMap.put("carVoicePackageName", getCarVoicePackageNames());
        keywordMap.put("carFmPackageName", getCarFmPackageNames());
        keywordMap.put("carVideoPackageName", getCarVideoPackageNames());
        keywordMap.put("carNewsPackageName", getCarNewsPackageNames());
    }

    private void putVoiceCategory(Map<String, Object> keywordMap) {
        keywordMap.put("voiceCategory", getVoiceCategories());
    }

    /**
     * The *Apps keys and the *PackageName keys in putPackageNames read different properties
     * (…AppList versus …PackageNameList). The same media type can therefore carry two sets that
     * are configured independently.
     */
    private void putAppLists(Map<String, Object> keywordMap) {
        keywordMap.put("musicApps", getMusicApps());
        keywordMap.put("liveApps", getLiveApps());
        keywordMap.put("voiceApps", getVoiceApps());
        keywordMap.put("videoApps", getVideoApps());
        keywordMap.put("newsApps", getNewsApps());
    }

    private void putPackageNames(Map<String, Object> keywordMap) {
        keywordMap.put("newsPackageName", getNewsPackageNames());
        keywordMap.put("voicePackageName", getVoicePackageNames());
        keywordMap.put("videoPackageName", getVideoPackageNames());
        keywordMap.put("musicPackageName", getMusicPackageNames());
        keywordMap.put("fmPackageName", getFmPackageNames());
    }

    /**
     * Writes six HD entries read under the hd. prefix, so they never overlap with the hivoice sets
     * of the same media type.
     */
    private void putHdPackages(Map<String, Object> keywordMap) {
        keywordMap.put("hdLivePackageName", getHdLivePackageNames());
        keywordMap.put("hdVideoPackageName", getHdVideoPackageNames());
        keywordMap.put("hdVoicePackageName", getHdVoicePackageNames());
        keywordMap.put("hdMusicPackageName", getHdMusicPackageNames());
        keywordMap.put("hdNewsPackageName", getHdNewsPackageNames());
        keywordMap.put("hdKaraokePackageName", getHdKaraokePackageNames());
    }

    private void putMediaData(Map<String, Object> keywordMap) {
        // mediaData is the only value that is a map rather than a set: it maps each allowed name
        // to a one-element list naming its field.
        keywordMap.put("mediaData", buildAllowMap());
    }
}
