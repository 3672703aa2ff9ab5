/*
 * Holds a configuration map passed in at construction and offers a typed getter for each entry.
 * When the map is empty, the key is absent or the value has the wrong type, a getter returns an
 * empty collection, false, or a default intent id. Set and map getters read their key once and
 * filter the raw value through the private mapping helpers. The helpers keep only String elements,
 * String-to-String entries or String-to-List-of-String entries, and the result is stored in a
 * field so later calls return that same object. Boolean and intent-id getters read the map on
 * every call and cache nothing. getCarBuCommonLivePackageNames returns one of two cached
 * live-package sets, or a union of both, depending on the intent resolved from its argument.
 */
package com.huawei.decision.intention.data;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.common.util.Logger;
import com.huawei.decision.util.TextUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 表示保存需要配置的变量类
 */
public class VarsConfig {
    /**
     * 日志Tag
     */
    private static final String TAG = "VarsConfig";

    /**
     * General Search Engine List
     */
    private Set<String> generalSearchEngineNames;

    /**
     * Voice Third-Party App Information (Optional) Including video and audio
     */
    private Set<String> videoApps;

    /**
     * Like the other Set and Map cache fields here, this stays null until its getter first finds a
     * value of the right type under its key. Null means "not read yet", so a getter that finds
     * nothing leaves it null and looks again on the next call.
     */
    private Set<String> musicApps;

    /**
     * Filled from the "newsApps" key. It is kept apart from newsPackageNames, which is read from
     * "newsPackageName".
     */
    private Set<String> newsApps;

    private Set<String> voiceApps;

    private Set<String> liveApps;

    /**
     * Filled from the singular key "resumeVideoAppName". The two resume fields after it follow the
     * same singular-key pattern.
     */
    private Set<String> resumeVideoAppNames;

    private Set<String> resumeMusicAppNames;

    private Set<String> resumeVoiceAppNames;

    /**
     * Filled from "videoPackageName". No getter here combines this set with the device-specific
     * video sets declared below.
     */
    private Set<String> videoPackageNames;

    private Set<String> musicPackageNames;

    private Set<String> voicePackageNames;

    /**
     * Filled from a key spelled exactly like this field, plural included, unlike most of its
     * neighbours.
     */
    private Set<String> navigationAndCateMapPackageNames;

    /**
     * 支持的地图包名
     */
    private Set<String> supportedMapPackageNames;

    /**
     * 支持的第三方应用信息
     */
    private Map<String, Map<String, String>> supportedThirdAppInfoMap;

    /**
     * 品牌域和支持的包名
     */
    private Map<String, Map<String, List<String>>> supportedDeviceSubdomainPkgMap;

    /**
     * X1 VoicePackageNames
     */
    private Set<String> x1VoicePackageNames;

    /**
     * X1 VideoPackageNames
     */
    private Set<String> x1VideoPackageNames;

    /**
     * X1 MusicPackageNames
     */
    private Set<String> x1MusicPackageNames;

    /**
     * X1 StoryPackageNames
     */
    private Set<String> x1StoryPackageNames;

    /**
     * X1 KaraokePackageNames
     */
    private Set<String> x1KaraokePackageNames;

    /**
     * X1 SettingPackageNames
     */
    private Set<String> x1SettingPackageNames;

    /**
     * X1 FmPackageNames
     */
    private Set<String> x1FmPackageNames;

    /**
     * Filled from "mobileTvVoicePackageName". The three mobileTv fields after it use the same key
     * pattern, except the news one.
     */
    private Set<String> mobileTvVoicePackageNames;

    private Set<String> mobileTvVideoPackageNames;

    private Set<String> mobileTvMusicPackageNames;

    /**
     * Filled from the key "mobileTvNewPackageName", whose spelling differs from this field's name.
     */
    private Set<String> mobileTvNewsPackageNames;

    /**
     * FmPackageNames
     */
    private Set<String> fmPackageNames;

    private Set<String> toyotaFmPackageNames;

    private Set<String> toyotaMusicPackageNames;

    private Set<String> toyotaVoicePackageNames;

    private Set<String> toyotaNewsPackageNames;

    private Set<String> icspCarBuVoicePackageNames;

    private Set<String> icspCarBuLivePackageNames;

    private Set<String> icspCarBuFmPackageNames;

    private Set<String> icspCarBuKaraokePackageNames;

    private Set<String> icspCarBuMusicPackageNames;

    private Set<String> icspCarBuVideoPackageNames;

    private Set<String> icspCarBuNewsPackageNames;

    private Set<String> carBuLivePackageNames;

    private Set<String> carBuBroadcastLivePackageNames;

    private Set<String> carBuFmPackageNames;

    private Set<String> carBuKaraokePackageNames;

    private Set<String> carBuMusicPackageNames;

    private Set<String> carBuVideoPackageNames;

    private Set<String> carVoicePackageNames;

    private Set<String> carNewsPackageNames;

    private Set<String> carFmPackageNames;

    private Set<String> carKaraokePackageNames;

    private Set<String> carMusicPackageNames;

    private Set<String> carVideoPackageNames;

    /**
     * VR Video Package Name
     */
    private Set<String> vrVideoPackageNames;

    private Set<String> hdLivePackageNames;

    private Set<String> hdMusicPackageNames;

    private Set<String> hdVoicePackageNames;

    private Set<String> hdNewsPackageNames;

    private Set<String> hdVideoPackageNames;

    private Set<String> hdKaraokePackageNames;

    private Set<String> newsPackageNames;

    /**
     * 用户引导页意图
     */
    private Set<String> userGuidePageIntentsData;

    /**
     * Filled from "specifiedVehicleName" by getSpecifiedVehicleNameList.
     */
    private Set<String> specifiedVehicleNames;

    /**
     * 灯名称
     */
    private Set<String> lampNames;

    /**
     * Filled from the key "cameraAppNameGeneralName", which does not match this field's name.
     */
    private Set<String> cameraAppNames;

    private Set<String> cameraDeviceNames;

    private Set<String> cameraHdDeviceGeneralNames;

    /**
     * Filled from a key spelled like this field, "guestControlOfHotelVtIds".
     */
    private Set<String> guestControlOfHotelVtIds;

    /**
     * Filled from "noSupportChangeDomainVtIds" by the getter of the same name.
     */
    private Set<String> noSupportChangeDomainVtIds;

    /**
     * 不支持的多意图列表
     */
    private Set<String> noSupportIntents;

    /**
     * 不支持的无设备多意图列表
     */
    private Set<String> noDeviceNoSupportIntents;

    /**
     * IoT置信度规则
     */
    private Map<String, String> iotConfidenceRuleMap;

    /**
     * Filled from "wholeHouseDeviceIntents". It is stored as a Set, but getWholeHouseIntents hands
     * out a List copy of it.
     */
    private Set<String> wholeHouseIntents;

    /**
     * voiceCategory 类目
     */
    private Set<String> voiceCategorySet;

    /**
     * specialSlotNames 槽位
     */
    private Map<String, List<String>> intentDataMap;

    /**
     * Names the configuration key whose map currently sits in intentDataMap. The two fields are
     * only valid as a pair.
     */
    private String intentDataSlotName;

    /**
     * Filled from the "mediaData" key, as a map from String keys to lists of Strings.
     */
    private Map<String, List<String>> mediaDataMap;

    /**
     * appVoiceData
     */
    private Map<String, String> appVoiceDataMap;

    /**
     * appMusicData
     */
    private Map<String, String> appMusicDataMap;

    /**
     * appVideoData
     */
    private Map<String, String> appVideoDataMap;

    /**
     * hiVoice配置的置信度规则
     */
    private Map<String, String> hiVoiceConfidenceRuleMap;

    /**
     * x1 SpaceSlotNameNormalValue
     */
    private Set<String> x1SpaceSlotNameNormalValue;

    /**
     * Filled from the singular key "thirdFallBackIntent".
     */
    private Set<String> thirdFallBackIntentIds;

    /**
     * 合并场景上的降级配置信息
     */
    private Set<String> mergeFallBackIntentIds;

    /**
     * 配置信息
     */
    private Map<String, Object> paramMap;

    /**
     * Filled from "customSkillIntentList". The getter returns a fresh mutable set whenever this
     * cache is not filled.
     */
    private Set<String> sceneIntents;

    /**
     * Keeps the caller's map by reference rather than copying it, so a key added to that map later
     * is still seen by any getter that has not cached its value yet. A null or empty map only logs
     * a warning and leaves paramMap null, which every getter treats as "no configuration",
     * answering with its empty or default result.
     */
    public VarsConfig(Map<String, Object> paramMap) {
        if (MapUtils.isEmpty(paramMap)) {
            Logger.w(TAG, "paramMap should not be null");
            return;
        }
        this.paramMap = paramMap;
    }

    /**
     * 私域通用搜索引擎名称
     *
     * @return 搜索引擎的app名称
     */
    public Set<String> getGeneralSearchEngineNameList() {
        // Guard repeated at the top of every getter: with no configuration there is nothing to
        // read. The immutable empty set returned here is not cached, so the field stays null.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        // The cache field doubles as a read-once flag. Once a Set has been found and filtered, the
        // field stays non-null and the key is never looked up again for this instance.
        if (generalSearchEngineNames == null) {
            // The key is singular while the field is plural. The value must be a java.util.Set, so
            // a List or array stored under this key is treated as absent.
            Object object = paramMap.get("generalSearchEngineName");
            if (!(object instanceof Set)) {
                // Nothing is cached on this path, so a Set put under the key later in the shared
                // map is still picked up by a later call.
                return Collections.emptySet();
            }
            // The filtered copy, not the configuration's own set, is what gets cached and
            // returned. The set inside paramMap is left as it was.
            generalSearchEngineNames = mappingStringSet((Set<?>) object);
        }
        // Returns the cached HashSet itself, so a caller that adds to or removes from it changes
        // what every later call on this instance sees.
        return generalSearchEngineNames;
    }

    // 只保留集合中的字符串元素
    private Set<String> mappingStringSet(Set<?> sets) {
        // CollectionUtils.isEmpty is true for both null and a zero-size set, so either yields the
        // immutable empty set. That set is non-null, so the calling getter caches it and will not
        // read its key again.
        if (CollectionUtils.isEmpty(sets)) {
            return Collections.emptySet();
        }
        // The initial capacity of 10 is only a sizing hint; HashSet grows past it as elements are
        // added.
        Set<String> stringSet = new HashSet<>(10);
        // An element is kept only if it is a String. For input {"a", 3, null, "b"} the result is
        // {"a", "b"}: 3 fails the instanceof test and null is never an instance of anything.
        for (Object obj : sets) {
            if (obj instanceof String) {
                stringSet.add((String) obj);
            }
        }
        // This is a mutable HashSet, unlike the immutable set from the empty case. The kind of set
        // a getter hands out therefore depends on whether its source had elements.
        return stringSet;
    }

    /**
     * 语音第三服务视频应用
     *
     * @return 视频服务名称
     */
    public Set<String> getVideoApps() {
        // Reads the "videoApps" key with the same read-once pattern as
        // getGeneralSearchEngineNameList. Only a Set value fills the cache.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (videoApps == null) {
            Object object = paramMap.get("videoApps");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            videoApps = mappingStringSet((Set<?>) object);
        }
        return videoApps;
    }

    /**
     * 语音第三服务音乐应用
     *
     * @return 音乐应用名称
     */
    public Set<String> getMusicApps() {
        // Same lazy pattern on the "musicApps" key. A wrong-typed value, such as a single String,
        // yields the empty set on every call and is never cached.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (musicApps == null) {
            Object object = paramMap.get("musicApps");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            musicApps = mappingStringSet((Set<?>) object);
        }
        return musicApps;
    }

    /**
     * 语音第三服务新闻应用
     *
     * @return 新闻应用名称
     */
    public Set<String> getNewsApps() {
        // Reads "newsApps". This set of app names is separate from the package-name set that
        // getNewsPackageNames caches under "newsPackageName".
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (newsApps == null) {
            Object object = paramMap.get("newsApps");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            newsApps = mappingStringSet((Set<?>) object);
        }
        return newsApps;
    }

    /**
     * 语音第三服务语音应用
     *
     * @return 语音应用名
     */
    public Set<String> getVoiceApps() {
        // Reads "voiceApps". The cached set is shared, so a caller filtering it in place changes
        // later results for every other caller of this instance.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (voiceApps == null) {
            Object object = paramMap.get("voiceApps");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            voiceApps = mappingStringSet((Set<?>) object);
        }
        return voiceApps;
    }

    /**
     * 语音第三服务直播应用
     *
     * @return 直播应用名称
     */
    public Set<String> getLiveApps() {
        // Reads "liveApps" with the usual fallback: empty configuration or a non-Set value gives
        // the immutable empty set.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (liveApps == null) {
            Object object = paramMap.get("liveApps");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            liveApps = mappingStringSet((Set<?>) object);
        }
        return liveApps;
    }

    /**
     * 恢复第三服务视频应用
     *
     * @return 视频应用名称
     */
    public Set<String> getResumeVideoAppNames() {
        // Reads the singular key "resumeVideoAppName" into the plural field. Only the key and
        // field set it apart from the other two resume getters.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (resumeVideoAppNames == null) {
            Object object = paramMap.get("resumeVideoAppName");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            resumeVideoAppNames = mappingStringSet((Set<?>) object);
        }
        return resumeVideoAppNames;
    }

    /**
     * 恢复第三服务音乐应用
     *
     * @return 音乐应用名称
     */
    public Set<String> getResumeMusicAppNames() {
        // Reads "resumeMusicAppName". An empty Set under the key caches the immutable empty set,
        // after which the key is not consulted again.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (resumeMusicAppNames == null) {
            Object object = paramMap.get("resumeMusicAppName");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            resumeMusicAppNames = mappingStringSet((Set<?>) object);
        }
        return resumeMusicAppNames;
    }

    /**
     * 恢复第三服务语音应用
     *
     * @return 语音应用名称
     */
    public Set<String> getResumeVoiceAppNames() {
        // Reads "resumeVoiceAppName". Only String elements survive, so numeric entries in the
        // configured set are dropped without a warning.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (resumeVoiceAppNames == null) {
            Object object = paramMap.get("resumeVoiceAppName");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            resumeVoiceAppNames = mappingStringSet((Set<?>) object);
        }
        return resumeVoiceAppNames;
    }

    /**
     * 第三服务视频包名
     *
     * @return 包名
     */
    public Set<String> getVideoPackageNames() {
        // Reads "videoPackageName". The result may be the cached HashSet or the immutable empty
        // set, so callers cannot rely on being able to modify it.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (videoPackageNames == null) {
            Object object = paramMap.get("videoPackageName");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            videoPackageNames = mappingStringSet((Set<?>) object);
        }
        return videoPackageNames;
    }

    /**
     * 第三服务音乐包名
     *
     * @return 包名
     */
    public Set<String> getMusicPackageNames() {
        // Reads "musicPackageName" under the same read-once rules as the video package getter
        // above.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (musicPackageNames == null) {
            Object object = paramMap.get("musicPackageName");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            musicPackageNames = mappingStringSet((Set<?>) object);
        }
        return musicPackageNames;
    }

    /**
     * 第三服务语音包名
     *
     * @return 包名
     */
    public Set<String> getVoicePackageNames() {
        // Reads "voicePackageName". Elements that are not Strings are discarded by
        // mappingStringSet before caching.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (voicePackageNames == null) {
            Object object = paramMap.get("voicePackageName");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            voicePackageNames = mappingStringSet((Set<?>) object);
        }
        return voicePackageNames;
    }

    /**
     * 导航与地图类第三方包名
     *
     * @return 导航与地图类第三方包名列表
     */
    public Set<String> navigationAndCateMapPackageNameList() {
        // Reads the key "navigationAndCateMapPackageNames", spelled the same as the field, unlike
        // most keys in this class.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (navigationAndCateMapPackageNames == null) {
            Object object = paramMap.get("navigationAndCateMapPackageNames");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            navigationAndCateMapPackageNames = mappingStringSet((Set<?>) object);
        }
        return navigationAndCateMapPackageNames;
    }

    /**
     * 支持的地图包名列表
     *
     * @return 支持的地图包名列表
     */
    public Set<String> supportedMapPackageNameList() {
        // Reads "mapPackageName" into supportedMapPackageNames, so neither the method name nor the
        // field name contains the exact key.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (supportedMapPackageNames == null) {
            Object object = paramMap.get("mapPackageName");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            supportedMapPackageNames = mappingStringSet((Set<?>) object);
        }
        return supportedMapPackageNames;
    }

    /**
     * 获取X1 支持的语音第三包名
     *
     * @return 支持的第三包名列表
     */
    public Set<String> getX1VoicePackageNames() {
        // Reads "x1VoicePackageName". The X1 getters that follow differ only in the key they read
        // and the field they fill.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (x1VoicePackageNames == null) {
            Object object = paramMap.get("x1VoicePackageName");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            x1VoicePackageNames = mappingStringSet((Set<?>) object);
        }
        return x1VoicePackageNames;
    }

    /**
     * 获取X1 支持的视频资源第三包名
     *
     * @return 支持的第三包名列表
     */
    public Set<String> getX1VideoPackageNames() {
        // Reads "x1VideoPackageName" and caches the String elements on the first successful read.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (x1VideoPackageNames == null) {
            Object object = paramMap.get("x1VideoPackageName");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            x1VideoPackageNames = mappingStringSet((Set<?>) object);
        }
        return x1VideoPackageNames;
    }

    /**
     * 获取X1 支持的音乐资源第三包名
     *
     * @return 支持的第三包名列表
     */
    public Set<String> getX1MusicPackageNames() {
        // Reads "x1MusicPackageName" and caches the String elements on the first successful read.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (x1MusicPackageNames == null) {
            Object object = paramMap.get("x1MusicPackageName");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            x1MusicPackageNames = mappingStringSet((Set<?>) object);
        }
        return x1MusicPackageNames;
    }

    /**
     * 获取X1 支持的故事资源第三包名
     *
     * @return 支持的第三包名列表
     */
    public Set<String> getX1StoryPackageNames() {
        // Reads "x1StoryPackageName". It is the only story package list this class keeps.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (x1StoryPackageNames == null) {
            Object object = paramMap.get("x1StoryPackageName");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            x1StoryPackageNames = mappingStringSet((Set<?>) object);
        }
        return x1StoryPackageNames;
    }

    /**
     * 获取X1 支持的卡拉OK资源第三包名
     *
     * @return 支持的第三包名列表
     */
    public Set<String> getX1KaraokePackageNames() {
        // Reads "x1KaraokePackageName" and caches the String elements on the first successful
        // read.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (x1KaraokePackageNames == null) {
            Object object = paramMap.get("x1KaraokePackageName");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            x1KaraokePackageNames = mappingStringSet((Set<?>) object);
        }
        return x1KaraokePackageNames;
    }

    /**
     * 获取X1 支持的设置资源第三包名
     *
     * @return 支持的第三包名列表
     */
    public Set<String> x1SettingPackageNameList() {
        // Reads "x1SettingPackageNames", a plural key unlike the other X1 keys. The method also
        // has no get prefix.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (x1SettingPackageNames == null) {
            Object object = paramMap.get("x1SettingPackageNames");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            x1SettingPackageNames = mappingStringSet((Set<?>) object);
        }
        return x1SettingPackageNames;
    }

    /**
     * 获取X1 支持的Fm资源第三包名
     *
     * @return 支持的第三包名列表
     */
    public Set<String> getX1FmPackageNames() {
        // Reads "x1FmPackageName". It is kept apart from the general FM list read by
        // getFmPackageNames.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (x1FmPackageNames == null) {
            Object object = paramMap.get("x1FmPackageName");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            x1FmPackageNames = mappingStringSet((Set<?>) object);
        }
        return x1FmPackageNames;
    }

    /**
     * 获取手机/TV 视频包名
     *
     * @return 包名Set
     */
    public Set<String> getMobileTvVideoPackageNames() {
        // Reads "mobileTvVideoPackageName" and caches the filtered set on success.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (mobileTvVideoPackageNames == null) {
            Object object = paramMap.get("mobileTvVideoPackageName");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            mobileTvVideoPackageNames = mappingStringSet((Set<?>) object);
        }
        return mobileTvVideoPackageNames;
    }

    /**
     * 获取手机/TV 语音包名
     *
     * @return 包名Set
     */
    public Set<String> getMobileTvVoicePackageNames() {
        // Reads "mobileTvVoicePackageName" and caches the filtered set on success.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (mobileTvVoicePackageNames == null) {
            Object object = paramMap.get("mobileTvVoicePackageName");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            mobileTvVoicePackageNames = mappingStringSet((Set<?>) object);
        }
        return mobileTvVoicePackageNames;
    }

    /**
     * 获取手机/TV 音乐包名
     *
     * @return 包名Set
     */
    public Set<String> getMobileTvMusicPackageNames() {
        // Reads "mobileTvMusicPackageName" and caches the filtered set on success.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (mobileTvMusicPackageNames == null) {
            Object object = paramMap.get("mobileTvMusicPackageName");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            mobileTvMusicPackageNames = mappingStringSet((Set<?>) object);
        }
        return mobileTvMusicPackageNames;
    }

    /**
     * 获取手机/TV 新闻包名
     *
     * @return 包名Set
     */
    public Set<String> getMobileTvNewsPackageNames() {
        // Reads the key "mobileTvNewPackageName", spelled with New rather than News, so the
        // configuration must use exactly that key for this getter to find a value.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (mobileTvNewsPackageNames == null) {
            Object object = paramMap.get("mobileTvNewPackageName");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            mobileTvNewsPackageNames = mappingStringSet((Set<?>) object);
        }
        return mobileTvNewsPackageNames;
    }

    /**
     * FM技能包名
     *
     * @return fmPackageNames
     */
    public Set<String> getFmPackageNames() {
        // Reads "fmPackageName", a general FM list kept apart from the X1, car and other FM lists
        // in this class.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (fmPackageNames == null) {
            Object object = paramMap.get("fmPackageName");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            fmPackageNames = mappingStringSet((Set<?>) object);
        }
        return fmPackageNames;
    }

    /***
     * 获取支持的FM第三包名
     *
     * @return 支持的第三包名列表
     */
    public Set<String> getToyotaFmPackageNames() {
        // Reads the singular FM key of this brand-specific group. The three getters after it
        // follow the same lazy Set pattern with their own keys.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (toyotaFmPackageNames == null) {
            Object object = paramMap.get("toyotaFmPackageName");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            toyotaFmPackageNames = mappingStringSet((Set<?>) object);
        }
        return toyotaFmPackageNames;
    }

    /***
     * 获取支持的音乐第三包名
     *
     * @return 支持的第三包名列表
     */
    public Set<String> getToyotaMusicPackageNames() {
        // Reads the music key of the same brand-specific group and caches the String elements.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (toyotaMusicPackageNames == null) {
            Object object = paramMap.get("toyotaMusicPackageName");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            toyotaMusicPackageNames = mappingStringSet((Set<?>) object);
        }
        return toyotaMusicPackageNames;
    }

    /***
     * 获取支持的语音第三包名
     *
     * @return 支持的第三包名列表
     */
    public Set<String> getToyotaVoicePackageNames() {
        // Reads the voice key of the same brand-specific group and caches the String elements.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (toyotaVoicePackageNames == null) {
            Object object = paramMap.get("toyotaVoicePackageName");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            toyotaVoicePackageNames = mappingStringSet((Set<?>) object);
        }
        return toyotaVoicePackageNames;
    }

    /***
     * 获取支持的新闻第三包名
     *
     * @return 支持的第三包名列表
     */
    public Set<String> getToyotaNewsPackageNames() {
        // Reads the news key of the same brand-specific group and caches the String elements.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (toyotaNewsPackageNames == null) {
            Object object = paramMap.get("toyotaNewsPackageName");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            toyotaNewsPackageNames = mappingStringSet((Set<?>) object);
        }
        return toyotaNewsPackageNames;
    }


    /***
     * 通过意图的业务返回相应的直播包名
     *
     * @param intentId 意图Id
     * @return  支持的第三包名列表
     */
    public Set<String> getCarBuCommonLivePackageNames(String intentId) {
        // This check runs before the intent lookup, so with no configuration the intent id is
        // never resolved.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        // Resolves the id to an Intention constant. The switch then decides which cached live sets
        // are returned.
        Intention intention = Intention.getIntent(intentId);
        switch (intention) {
            // A close-live intent gets only the "carBuLivePackageName" set, returned as the cached
            // object itself.
            case CLOSE_LIVE:
                return getCarBuLivePackageNames();
            // A close-live-broadcast intent gets only the "carBuBroadcastLivePackageName" set,
            // also returned uncopied.
            case CLOSE_LIVE_BROADCAST:
                return getCarBuBroadcastLivePackageNames();
            // Any other intent gets a new HashSet holding both sets: {"p1","p2"} and {"p2","p3"}
            // merge to {"p1","p2","p3"}. Because the union is a fresh copy built on each call,
            // changing it leaves both caches as they were.
            default:
                Set<String> packageNames = new HashSet<>();
                packageNames.addAll(getCarBuLivePackageNames());
                packageNames.addAll(getCarBuBroadcastLivePackageNames());
                return packageNames;
        }
    }

    /***
     * 获取VR视频包名
     *
     * @return 支持的第三包名列表
     */
    public Set<String> getVrVideoPackageNames() {
        // Reads "vrVideoPackageName" with the shared read-once Set pattern.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (vrVideoPackageNames == null) {
            Object object = paramMap.get("vrVideoPackageName");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            vrVideoPackageNames = mappingStringSet((Set<?>) object);
        }
        return vrVideoPackageNames;
    }

    /***
     * 获取支持的icsp第三包名
     *
     * @return 支持的第三包名列表
     */
    public Set<String> getIcspCarBuVoicePackageNames() {
        // Reads "icspCarBuVoicePackageName". This and the icsp getters below differ only in key
        // and cache field.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (icspCarBuVoicePackageNames == null) {
            Object object = paramMap.get("icspCarBuVoicePackageName");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            icspCarBuVoicePackageNames = mappingStringSet((Set<?>) object);
        }
        return icspCarBuVoicePackageNames;
    }

    /***
     * 获取支持icsp第三包名
     *
     * @return 支持的第三包名列表
     */
    public Set<String> getIcspCarBuLivePackageNames() {
        // Reads "icspCarBuLivePackageName". It is not part of the union built by
        // getCarBuCommonLivePackageNames.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (icspCarBuLivePackageNames == null) {
            Object object = paramMap.get("icspCarBuLivePackageName");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            icspCarBuLivePackageNames = mappingStringSet((Set<?>) object);
        }
        return icspCarBuLivePackageNames;
    }

    /***
     * 获取支持icsp第三包名
     *
     * @return 支持的第三包名列表
     */
    public Set<String> getIcspCarBuFmPackageNames() {
        // Reads "icspCarBuFmPackageName" and caches its String elements.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (icspCarBuFmPackageNames == null) {
            Object object = paramMap.get("icspCarBuFmPackageName");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            icspCarBuFmPackageNames = mappingStringSet((Set<?>) object);
        }
        return icspCarBuFmPackageNames;
    }

    /***
     * 获取支持icsp第三包名
     *
     * @return 支持的第三包名列表
     */
    public Set<String> getIcspCarBuKaraokePackageNames() {
        // Reads "icspCarBuKaraokePackageName" and caches its String elements.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (icspCarBuKaraokePackageNames == null) {
            Object object = paramMap.get("icspCarBuKaraokePackageName");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            icspCarBuKaraokePackageNames = mappingStringSet((Set<?>) object);
        }
        return icspCarBuKaraokePackageNames;
    }

    /***
     * 获取支持icsp第三包名
     *
     * @return 支持的第三包名列表
     */
    public Set<String> getIcspCarBuMusicPackageNames() {
        // Reads "icspCarBuMusicPackageName" and caches its String elements.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (icspCarBuMusicPackageNames == null) {
            Object object = paramMap.get("icspCarBuMusicPackageName");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            icspCarBuMusicPackageNames = mappingStringSet((Set<?>) object);
        }
        return icspCarBuMusicPackageNames;
    }

    /***
     * 获取支持icsp第三包名
     *
     * @return 支持的第三包名列表
     */
    public Set<String> getIcspCarBuVideoPackageNames() {
        // Reads "icspCarBuVideoPackageName" and caches its String elements.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (icspCarBuVideoPackageNames == null) {
            Object object = paramMap.get("icspCarBuVideoPackageName");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            icspCarBuVideoPackageNames = mappingStringSet((Set<?>) object);
        }
        return icspCarBuVideoPackageNames;
    }

    /***
     * 获取支持icsp第三包名
     *
     * @return 支持的第三包名列表
     */
    public Set<String> getIcspCarBuNewsPackageNames() {
        // Reads "icspCarBuNewsPackageName" and caches its String elements.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (icspCarBuNewsPackageNames == null) {
            Object object = paramMap.get("icspCarBuNewsPackageName");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            icspCarBuNewsPackageNames = mappingStringSet((Set<?>) object);
        }
        return icspCarBuNewsPackageNames;
    }

    /***
     * 获取换标车系支持的直播第三包名
     *
     * @return 支持的第三包名列表
     */
    private Set<String> getCarBuLivePackageNames() {
        // Private because only getCarBuCommonLivePackageNames reads it. It still caches on its
        // first successful read, so repeated unions reuse the same filtered set.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (carBuLivePackageNames == null) {
            Object object = paramMap.get("carBuLivePackageName");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            carBuLivePackageNames = mappingStringSet((Set<?>) object);
        }
        return carBuLivePackageNames;
    }

    /***
     * 获取换标车系直播站支持的第三包名
     * @return 支持的第三包名列表
     */
    private Set<String> getCarBuBroadcastLivePackageNames() {
        // Private partner of the getter above, read from "carBuBroadcastLivePackageName". Its
        // cached set is returned directly for the broadcast intent and copied into the union
        // otherwise.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (carBuBroadcastLivePackageNames == null) {
            Object object = paramMap.get("carBuBroadcastLivePackageName");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            carBuBroadcastLivePackageNames = mappingStringSet((Set<?>) object);
        }
        return carBuBroadcastLivePackageNames;
    }

    /***
     * 获取换标车系支持的第三包名
     *
     * @return 支持的第三包名列表
     */
    public Set<String> getCarBuFmPackageNames() {
        // Reads "carBuFmPackageName" with the same caching rules as the private live getters.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (carBuFmPackageNames == null) {
            Object object = paramMap.get("carBuFmPackageName");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            carBuFmPackageNames = mappingStringSet((Set<?>) object);
        }
        return carBuFmPackageNames;
    }

    /***
     * 获取换标车系支持的第三包名
     *
     * @return 支持的第三包名列表
     */
    public Set<String> getCarBuKaraokePackageNames() {
        // Reads "carBuKaraokePackageName" and caches its String elements.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (carBuKaraokePackageNames == null) {
            Object object = paramMap.get("carBuKaraokePackageName");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            carBuKaraokePackageNames = mappingStringSet((Set<?>) object);
        }
        return carBuKaraokePackageNames;
    }

    /***
     * 获取换标车系支持的第三包名
     *
     * @return 支持的第三包名列表
     */
    public Set<String> getCarBuMusicPackageNames() {
        // Reads "carBuMusicPackageName" and caches its String elements.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (carBuMusicPackageNames == null) {
            Object object = paramMap.get("carBuMusicPackageName");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            carBuMusicPackageNames = mappingStringSet((Set<?>) object);
        }
        return carBuMusicPackageNames;
    }

    /***
     * 获取换标车系支持的第三包名
     *
     * @return 支持的第三包名列表
     */
    public Set<String> getCarBuVideoPackageNames() {
        // Reads "carBuVideoPackageName" and caches its String elements.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (carBuVideoPackageNames == null) {
            Object object = paramMap.get("carBuVideoPackageName");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            carBuVideoPackageNames = mappingStringSet((Set<?>) object);
        }
        return carBuVideoPackageNames;
    }

    /***
     * 获取车机支持的第三包名
     *
     * @return 支持的第三包名列表
     */
    public Set<String> getCarVoicePackageNames() {
        // Reads "carVoicePackageName". The car getters below mirror the carBu ones but read keys
        // without the Bu part.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (carVoicePackageNames == null) {
            Object object = paramMap.get("carVoicePackageName");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            carVoicePackageNames = mappingStringSet((Set<?>) object);
        }
        return carVoicePackageNames;
    }

    /***
     * 获取车机支持的第三包名
     *
     * @return 支持的第三包名列表
     */
    public Set<String> getCarNewsPackageNames() {
        // Reads "carNewsPackageName"; there is no carBu news counterpart in this class.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (carNewsPackageNames == null) {
            Object object = paramMap.get("carNewsPackageName");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            carNewsPackageNames = mappingStringSet((Set<?>) object);
        }
        return carNewsPackageNames;
    }

    /***
     * 获取车机支持的第三包名
     *
     * @return 支持的第三包名列表
     */
    public Set<String> getCarFmPackageNames() {
        // Reads "carFmPackageName" and caches its String elements.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (carFmPackageNames == null) {
            Object object = paramMap.get("carFmPackageName");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            carFmPackageNames = mappingStringSet((Set<?>) object);
        }
        return carFmPackageNames;
    }

    /***
     * 获取车机支持的第三包名
     *
     * @return 支持的第三包名列表
     */
    public Set<String> getCarKaraokePackageNames() {
        // Reads "carKaraokePackageName" and caches its String elements.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (carKaraokePackageNames == null) {
            Object object = paramMap.get("carKaraokePackageName");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            carKaraokePackageNames = mappingStringSet((Set<?>) object);
        }
        return carKaraokePackageNames;
    }

    /***
     * 获取车机支持的第三包名
     *
     * @return 支持的第三包名列表
     */
    public Set<String> getCarMusicPackageNames() {
        // Reads "carMusicPackageName" and caches its String elements.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (carMusicPackageNames == null) {
            Object object = paramMap.get("carMusicPackageName");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            carMusicPackageNames = mappingStringSet((Set<?>) object);
        }
        return carMusicPackageNames;
    }

    /***
     * 获取车机支持的第三包名
     *
     * @return 支持的第三包名列表
     */
    public Set<String> getCarVideoPackageNames() {
        // Reads "carVideoPackageName" and caches its String elements.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (carVideoPackageNames == null) {
            Object object = paramMap.get("carVideoPackageName");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            carVideoPackageNames = mappingStringSet((Set<?>) object);
        }
        return carVideoPackageNames;
    }

    /**
     * 保存支持的第三服务品牌域和品牌子域
     *
     * @return 支持的第三服务品牌域和品牌子域
     */
    public Map<String, Map<String, List<String>>> getSupportedDeviceSubdomainPkgMap() {
        // Collections.emptyMap is returned only when the whole configuration is empty. Otherwise a
        // missing key leaves the field null, and this method returns null.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptyMap();
        }
        if (supportedDeviceSubdomainPkgMap == null) {
            // Unlike the Set getters, the value is not type-checked. Whatever object is stored is
            // turned into text with toString and parsed as JSON, such as {"a":{"b":["c"]}}.
            Object object = paramMap.get("supportedDeviceSubdomainPkgInfo");
            Gson gson = new Gson();
            // The anonymous TypeToken subclass carries the full generic type, so Gson builds
            // nested maps holding String lists rather than untyped structures.
            Type supportedDeviceSubdomainPkgInfoType =
                    new TypeToken<Map<String, Map<String, List<String>>>>() {}.getType();
            // A null value skips parsing, so the field stays null and the next call tries again.
            if (object != null) {
                // Gson throws JsonSyntaxException for text that is not valid JSON. The exception
                // is not caught here, so it reaches the caller and nothing is cached.
                supportedDeviceSubdomainPkgMap =
                        gson.fromJson(object.toString(), supportedDeviceSubdomainPkgInfoType);
            }
        }
        return supportedDeviceSubdomainPkgMap;
    }

    /**
     * 支持的语音第三服务应用信息
     *
     * @return 第三服务应用信息
     */
    public Map<String, Map<String, String>> getSupportedThirdAppInfoMap() {
        // Follows the same Gson path as the subdomain map, returning null rather than an empty map
        // when the key is missing from a non-empty configuration.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptyMap();
        }
        if (supportedThirdAppInfoMap == null) {
            Object object = paramMap.get("supportedThirdAppInfo");
            Gson gson = new Gson();
            // With this type, text {"app":{"k":"v"}} parses to a map with one entry, whose value
            // is a map from "k" to "v".
            Type supportedThirdAppType =
                    new TypeToken<Map<String, Map<String, String>>>() {}.getType();
            // A parse that succeeds is cached, so the JSON text is parsed at most once per
            // instance.
            if (object != null) {
                supportedThirdAppInfoMap =
                        gson.fromJson(object.toString(), supportedThirdAppType);
            }
        }
        return supportedThirdAppInfoMap;
    }

    /**
     * HD 直播包名
     *
     * @return 包名
     */
    public Set<String> getHdLivePackageNames() {
        // Reads "hdLivePackageName". The HD getters below differ only in key and field.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (hdLivePackageNames == null) {
            Object object = paramMap.get("hdLivePackageName");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            hdLivePackageNames = mappingStringSet((Set<?>) object);
        }
        return hdLivePackageNames;
    }

    /**
     * HD K歌包名
     *
     * @return 包名
     */
    public Set<String> getHdKaraokePackageNames() {
        // Reads "hdKaraokePackageName" and caches its String elements.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (hdKaraokePackageNames == null) {
            Object object = paramMap.get("hdKaraokePackageName");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            hdKaraokePackageNames = mappingStringSet((Set<?>) object);
        }
        return hdKaraokePackageNames;
    }

    /**
     * HD 音乐包名
     *
     * @return 包名
     */
    public Set<String> getHdMusicPackageNames() {
        // Reads "hdMusicPackageName" and caches its String elements.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (hdMusicPackageNames == null) {
            Object object = paramMap.get("hdMusicPackageName");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            hdMusicPackageNames = mappingStringSet((Set<?>) object);
        }
        return hdMusicPackageNames;
    }

    /**
     * HD 语音包名
     *
     * @return 包名
     */
    public Set<String> getHdVoicePackageNames() {
        // Reads "hdVoicePackageName" and caches its String elements.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (hdVoicePackageNames == null) {
            Object object = paramMap.get("hdVoicePackageName");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            hdVoicePackageNames = mappingStringSet((Set<?>) object);
        }
        return hdVoicePackageNames;
    }

    /**
     * HD 新闻包名
     *
     * @return 包名
     */
    public Set<String> getHdNewsPackageNames() {
        // Reads "hdNewsPackageName" and caches its String elements.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (hdNewsPackageNames == null) {
            Object object = paramMap.get("hdNewsPackageName");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            hdNewsPackageNames = mappingStringSet((Set<?>) object);
        }
        return hdNewsPackageNames;
    }

    /**
     * HD 视频包名
     *
     * @return 包名
     */
    public Set<String> getHdVideoPackageNames() {
        // Reads "hdVideoPackageName" and caches its String elements.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (hdVideoPackageNames == null) {
            Object object = paramMap.get("hdVideoPackageName");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            hdVideoPackageNames = mappingStringSet((Set<?>) object);
        }
        return hdVideoPackageNames;
    }

    /**
     * 新闻包名
     *
     * @return 包名
     */
    public Set<String> getNewsPackageNames() {
        // Reads "newsPackageName", the generic news list, separate from the "newsApps" set.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (newsPackageNames == null) {
            Object object = paramMap.get("newsPackageName");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            newsPackageNames = mappingStringSet((Set<?>) object);
        }
        return newsPackageNames;
    }

    /**
     * 获取语音助手退出意图
     *
     * @return 语音助手退出意图Id
     */
    public String getGlobalExitVoiceAssistantIntentId() {
        // Never cached: the key is looked up on each call. The default comes from the
        // HW_GLOBAL_EXIT_ASSISTANT constant whenever the configuration is empty.
        if (MapUtils.isEmpty(paramMap)) {
            return Intention.HW_GLOBAL_EXIT_ASSISTANT.getIntentId();
        }

        Object object = paramMap.get("globalExitVoiceAssistantIntentsData");
        // Only a String value overrides the default; a number or a Set under
        // "globalExitVoiceAssistantIntentsData" falls back to the constant.
        if (!(object instanceof String)) {
            return Intention.HW_GLOBAL_EXIT_ASSISTANT.getIntentId();
        }
        return (String) object;
    }

    /**
     * 获取语音第三服务的退出意图
     *
     * @return 语音第三服务的退出意图Id
     */
    public String getGlobalExitThirdSkillIntentId() {
        // Same shape as the assistant exit getter, with HW_GLOBAL_EXIT_THIRD as the fallback.
        if (MapUtils.isEmpty(paramMap)) {
            return Intention.HW_GLOBAL_EXIT_THIRD.getIntentId();
        }

        Object object = paramMap.get("globalExitThirdSkillIntentsData");
        // Only a String under "globalExitThirdSkillIntentsData" replaces the default id.
        if (!(object instanceof String)) {
            return Intention.HW_GLOBAL_EXIT_THIRD.getIntentId();
        }
        return (String) object;
    }

    /**
     * 用户引导页意图
     *
     * @return 用户引导页意图集合
     */
    public Set<String> getUserGuidePageIntentsData() {
        // Reads "userGuidePageIntentsData", the one key here that matches its field name with the
        // Data suffix.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (userGuidePageIntentsData == null) {
            Object object = paramMap.get("userGuidePageIntentsData");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            userGuidePageIntentsData = mappingStringSet((Set<?>) object);
        }
        return userGuidePageIntentsData;
    }

    /**
     * Flag getters read their key on every call and return true only for a Boolean TRUE. A String
     * "true" or the number 1 under "isCrossDevice" counts as false.
     */
    public boolean isCrossDevice() {
        if (MapUtils.isEmpty(paramMap)) {
            return false;
        }
        Object object = paramMap.get("isCrossDevice");
        if (!(object instanceof Boolean)) {
            return false;
        }
        // Unboxing cannot meet null at this point, since null fails the instanceof test above.
        return (Boolean) object;
    }

    /**
     * Reads "isCrossDeviceHdAudioPriority" afresh on each call, with false as the default.
     */
    public boolean isCrossDeviceHdAudioPriority() {
        if (MapUtils.isEmpty(paramMap)) {
            return false;
        }
        Object object = paramMap.get("isCrossDeviceHdAudioPriority");
        if (!(object instanceof Boolean)) {
            return false;
        }
        return (Boolean) object;
    }

    /**
     * Reads "isDeviceSleepCapacity" afresh on each call, with false as the default.
     */
    public boolean isDeviceSleepCapacity() {
        if (MapUtils.isEmpty(paramMap)) {
            return false;
        }
        Object object = paramMap.get("isDeviceSleepCapacity");
        if (!(object instanceof Boolean)) {
            return false;
        }
        return (Boolean) object;
    }

    /**
     * Reads "specifiedVehicleName" into a cached set of Strings.
     */
    public Set<String> getSpecifiedVehicleNameList() {
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (specifiedVehicleNames == null) {
            Object object = paramMap.get("specifiedVehicleName");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            specifiedVehicleNames = mappingStringSet((Set<?>) object);
        }
        return specifiedVehicleNames;
    }

    /**
     * Reads "lampName". Non-String lamp entries are dropped before caching.
     */
    public Set<String> getLampNameList() {
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (lampNames == null) {
            Object object = paramMap.get("lampName");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            lampNames = mappingStringSet((Set<?>) object);
        }
        return lampNames;
    }

    /**
     * Reads "cameraAppNameGeneralName". The method name leaves out the GeneralName part of the
     * key.
     */
    public Set<String> getCameraAppNameList() {
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (cameraAppNames == null) {
            Object object = paramMap.get("cameraAppNameGeneralName");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            cameraAppNames = mappingStringSet((Set<?>) object);
        }
        return cameraAppNames;
    }

    /**
     * Reads "cameraDeviceName" and caches its String elements.
     */
    public Set<String> getCameraDeviceNameList() {
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (cameraDeviceNames == null) {
            Object object = paramMap.get("cameraDeviceName");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            cameraDeviceNames = mappingStringSet((Set<?>) object);
        }
        return cameraDeviceNames;
    }

    /**
     * Reads "cameraHdDeviceGeneralName" and caches its String elements.
     */
    public Set<String> getCameraHdDeviceGeneralNameList() {
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (cameraHdDeviceGeneralNames == null) {
            Object object = paramMap.get("cameraHdDeviceGeneralName");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            cameraHdDeviceGeneralNames = mappingStringSet((Set<?>) object);
        }
        return cameraHdDeviceGeneralNames;
    }

    /**
     * Reads the key "isLcdVolumeSetDistribute", which lacks the Scene suffix of the method name.
     */
    public boolean isLcdVolumeSetDistributeScene() {
        if (MapUtils.isEmpty(paramMap)) {
            return false;
        }
        Object object = paramMap.get("isLcdVolumeSetDistribute");
        if (!(object instanceof Boolean)) {
            return false;
        }
        return (Boolean) object;
    }

    /**
     * Reads "isWholeHouseDevice" each call; only a Boolean TRUE yields true.
     */
    public boolean isWholeHouseDevice() {
        if (MapUtils.isEmpty(paramMap)) {
            return false;
        }
        Object object = paramMap.get("isWholeHouseDevice");
        if (!(object instanceof Boolean)) {
            return false;
        }
        return (Boolean) object;
    }

    /**
     * 全屋设备意图
     *
     * @return 全屋设备意图列表
     */
    public List<String> getWholeHouseIntents() {
        // This path returns an immutable empty list, while the success path below returns a fresh
        // ArrayList, so callers get different list kinds in the two cases.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptyList();
        }
        if (wholeHouseIntents == null) {
            // The value must still be a Set even though the method returns a List.
            Object object = paramMap.get("wholeHouseDeviceIntents");
            if (!(object instanceof Set)) {
                return Collections.emptyList();
            }
            // Stored as a Set, so duplicates are gone before the list is built.
            wholeHouseIntents = mappingStringSet((Set<?>) object);
        }
        // Copies into a new ArrayList on every call, so callers may change the list freely.
        // Element order follows HashSet iteration, not the order in the configuration.
        return new ArrayList<>(wholeHouseIntents);
    }

    /**
     * Reads "guestControlOfHotelVtIds" and caches its String elements.
     */
    public Set<String> getGuestControlOfHotelVtIds() {
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (guestControlOfHotelVtIds == null) {
            Object object = paramMap.get("guestControlOfHotelVtIds");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            guestControlOfHotelVtIds = mappingStringSet((Set<?>) object);
        }
        return guestControlOfHotelVtIds;
    }

    /**
     * 不支持切换领域的VtId配置
     *
     * @return 不支持切换领域的VtId
     */
    public Set<String> getNoSupportChangeDomainVtIds() {
        // Reads "noSupportChangeDomainVtIds" and caches its String elements.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (noSupportChangeDomainVtIds == null) {
            Object object = paramMap.get("noSupportChangeDomainVtIds");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            noSupportChangeDomainVtIds = mappingStringSet((Set<?>) object);
        }
        return noSupportChangeDomainVtIds;
    }

    /**
     * 不支持的多意图列表
     *
     * @return 不支持的多意图列表
     */
    public Set<String> getNoSupportIntents() {
        // Reads "noSupportIntents"; a caller's change to the returned cached set persists for this
        // instance.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (noSupportIntents == null) {
            Object object = paramMap.get("noSupportIntents");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            noSupportIntents = mappingStringSet((Set<?>) object);
        }
        return noSupportIntents;
    }

    /**
     * 不支持的无设备多意图列表
     *
     * @return 不支持的无设备多意图列表
     */
    public Set<String> getNoDeviceNoSupportIntents() {
        // Reads "noDeviceNoSupportIntents", cached separately from the plain no-support set.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (noDeviceNoSupportIntents == null) {
            Object object = paramMap.get("noDeviceNoSupportIntents");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            noDeviceNoSupportIntents = mappingStringSet((Set<?>) object);
        }
        return noDeviceNoSupportIntents;
    }

    /**
     * Reads "iotConfidenceRule". Only a java.util.Map value is accepted, and its entries are
     * filtered before caching.
     */
    public Map<String, String> getIotConfidenceRuleMap() {
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptyMap();
        }
        if (iotConfidenceRuleMap == null) {
            Object object = paramMap.get("iotConfidenceRule");
            if (!(object instanceof Map)) {
                return Collections.emptyMap();
            }
            // mappingConfidenceMap keeps only String-to-String entries, so numeric confidence
            // values stored as numbers are dropped.
            iotConfidenceRuleMap = mappingConfidenceMap((Map<?, ?>) object);
        }
        return iotConfidenceRuleMap;
    }

    // 只保留键和值都为字符串的条目
    private Map<String, String> mappingConfidenceMap(Map<?, ?> maps) {
        // maps is never null here, because every caller passes only a value that passed an
        // instanceof Map test.
        Map<String, String> map = new HashMap<String, String>(16);
        for (Object object : maps.entrySet()) {
            if (!(object instanceof Map.Entry)) {
                continue;
            }
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) object;
            Object keyObject = entry.getKey();
            // Entries are kept only when both key and value are Strings: {"a":"1", "b":2, 3:"x"}
            // yields {"a":"1"}.
            if (!(keyObject instanceof String)) {
                continue;
            }
            String keyValue = (String) keyObject;
            Object valueObject = entry.getValue();
            if (!(valueObject instanceof String)) {
                continue;
            }
            map.put(keyValue, (String) valueObject);
        }
        // An input with no qualifying entry yields an empty mutable HashMap. The caller caches it
        // as non-null, so its key is not read again.
        return map;
    }

    /**
     * 获取voiceCategory
     *
     * @return voiceCategory
     */
    public Set<String> getVoiceCategory() {
        // Reads "voiceCategory" into voiceCategorySet with the read-once Set pattern.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (voiceCategorySet == null) {
            Object object = paramMap.get("voiceCategory");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            voiceCategorySet = mappingStringSet((Set<?>) object);
        }
        return voiceCategorySet;
    }

    /**
     * 获取配置在对应键下的意图槽位
     *
     * @param slotName 配置键
     * @return 合法的意图槽位
     */
    public Map<String, List<String>> getSlotNameIntentDataMap(String slotName) {
        // Built before the checks so that every failure path returns a fresh mutable map. Only the
        // success path hands out the shared intentDataMap.
        Map<String, List<String>> map = new HashMap<String, List<String>>(16);
        // An empty slotName returns here, before the cache test, so equals below is only called on
        // a name that passed this check.
        if (MapUtils.isEmpty(paramMap) || TextUtils.isEmpty(slotName)) {
            return map;
        }
        // A cache hit needs both a filled map and the same slot name as the last successful read.
        // Calls with "a", "a", "b", "a" read the configuration three times, since each change of
        // name replaces the single cached entry.
        if (intentDataMap == null || !slotName.equals(intentDataSlotName)) {
            // slotName is used directly as the configuration key, so any key whose value is a Map
            // can be read through this method.
            Object object = paramMap.get(slotName);
            if (!(object instanceof Map)) {
                return map;
            }
            // intentDataMap holds the map of the last key read successfully, so a call with a
            // different slotName reads its own key again. A call with an
            // empty slotName or a key that is missing or not a Map caches nothing and returns a
            // fresh empty HashMap.
            intentDataMap = mappingMap((Map) object);
            // Set together with intentDataMap so the pair always describes the same read.
            intentDataSlotName = slotName;
        }
        // Returns the shared cached map, so a caller's change to it is seen by the next call with
        // the same slotName.
        return intentDataMap;
    }

    /**
     * 媒体域槽值
     *
     * @return 媒体域槽值
     */
    public Map<String, List<String>> getMediaDataMap() {
        // A fresh HashMap is created on every call but returned only on the failure paths; on a
        // cache hit it is discarded.
        Map<String, List<String>> map = new HashMap<String, List<String>>(16);
        if (MapUtils.isEmpty(paramMap)) {
            return map;
        }
        if (mediaDataMap == null) {
            // Reads "mediaData". Its value must be a Map whose List values become filtered String
            // lists.
            Object object = paramMap.get("mediaData");
            if (!(object instanceof Map)) {
                return map;
            }
            // Cached only when the value is a Map. An empty Map still caches an empty HashMap,
            // ending further reads.
            mediaDataMap = mappingMap((Map) object);
        }
        return mediaDataMap;
    }

    /**
     * Reads "appVoiceData" through the same String-to-String filter used for confidence rules.
     */
    public Map<String, String> getAppVoiceDataMap() {
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptyMap();
        }
        if (appVoiceDataMap == null) {
            Object object = paramMap.get("appVoiceData");
            if (!(object instanceof Map)) {
                return Collections.emptyMap();
            }
            appVoiceDataMap = mappingConfidenceMap((Map<?, ?>) object);
        }
        return appVoiceDataMap;
    }

    /**
     * Reads "appMusicData" through the same String-to-String filter used for confidence rules.
     */
    public Map<String, String> getAppMusicDataMap() {
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptyMap();
        }
        if (appMusicDataMap == null) {
            Object object = paramMap.get("appMusicData");
            if (!(object instanceof Map)) {
                return Collections.emptyMap();
            }
            appMusicDataMap = mappingConfidenceMap((Map<?, ?>) object);
        }
        return appMusicDataMap;
    }

    /**
     * Reads "appVideoData" through the same String-to-String filter used for confidence rules.
     */
    public Map<String, String> getAppVideoDataMap() {
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptyMap();
        }
        if (appVideoDataMap == null) {
            Object object = paramMap.get("appVideoData");
            if (!(object instanceof Map)) {
                return Collections.emptyMap();
            }
            appVideoDataMap = mappingConfidenceMap((Map<?, ?>) object);
        }
        return appVideoDataMap;
    }

    /**
     * 自定义技能场景意图
     *
     * @return 自定义技能场景意图集合
     */
    public Set<String> sceneIntents() {
        // Returns a new mutable HashSet on each miss rather than the immutable empty set, so
        // callers may add to it. Such additions are not stored anywhere.
        if (MapUtils.isEmpty(paramMap)) {
            return new HashSet<String>();
        }
        if (sceneIntents == null) {
            // Reads "customSkillIntentList", whose name differs from both the method and the
            // field.
            Object object = paramMap.get("customSkillIntentList");
            if (!(object instanceof Set)) {
                return new HashSet<String>();
            }
            sceneIntents = mappingStringSet((Set<?>) object);
        }
        return sceneIntents;
    }

    // 只保留值为列表且键为字符串的条目
    private Map<String, List<String>> mappingMap(Map maps) {
        // Takes a raw Map because callers cast unchecked from Object, and each entry's types are
        // checked one by one below.
        Map<String, List<String>> map = new HashMap<String, List<String>>(16);
        for (Object object : maps.entrySet()) {
            if (!(object instanceof Map.Entry)) {
                continue;
            }
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) object;
            Object keyObject = entry.getKey();
            if (!(keyObject instanceof String)) {
                continue;
            }
            String keyValue = (String) keyObject;
            Object valueObject = entry.getValue();
            // Only List values survive, so a Set or String value drops the whole entry. For
            // example {"k":["a",1], "j":"x"} becomes {"k":["a"]}.
            if (!(valueObject instanceof List)) {
                continue;
            }
            // Each list is filtered again element by element, so the result holds only lists of
            // Strings.
            map.put(keyValue, mappingStringList((List<?>) valueObject));
        }
        return map;
    }

    // 只保留列表中的字符串元素
    private List<String> mappingStringList(List<?> lists) {
        // A null or empty list maps to the immutable empty list, so such a key is still present in
        // the result but its list cannot be modified.
        if (CollectionUtils.isEmpty(lists)) {
            return Collections.emptyList();
        }
        // Sized to the input. Unlike the set helper, it keeps element order and duplicates, so
        // ["a","a",2] becomes ["a","a"].
        List<String> stringList = new ArrayList<String>(lists.size());
        for (Object obj : lists) {
            if (obj instanceof String) {
                stringList.add((String) obj);
            }
        }
        return stringList;
    }

    /**
     * 获取多意图开关
     *
     * @return 多意图状态
     */
    public boolean isMultiIntentSwitch() {
        // Reads the key "isMultiIntentSwitchKey", which ends in Key unlike the method name.
        if (MapUtils.isEmpty(paramMap)) {
            return false;
        }
        Object object = paramMap.get("isMultiIntentSwitchKey");
        if (!(object instanceof Boolean)) {
            return false;
        }
        return (Boolean) object;
    }

    /**
     * Reads "isMergeLogicSwitch" on every call, with false as the default.
     */
    public boolean isMergeLogicSwitch() {
        if (MapUtils.isEmpty(paramMap)) {
            return false;
        }
        Object object = paramMap.get("isMergeLogicSwitch");
        if (!(object instanceof Boolean)) {
            return false;
        }
        return (Boolean) object;
    }

    /**
     * 合并逻辑的降级意图配置
     *
     * @return 合并逻辑降级意图Id集合
     */
    public Set<String> getMergeFallBackIntentIds() {
        // Like sceneIntents, the miss paths return a new mutable HashSet instead of the shared
        // immutable empty set.
        if (MapUtils.isEmpty(paramMap)) {
            return new HashSet<String>();
        }
        if (mergeFallBackIntentIds == null) {
            // Reads "mergeFallBackIntents", which is cached separately from the third-party
            // fallback set read from "thirdFallBackIntent".
            Object object = paramMap.get("mergeFallBackIntents");
            if (!(object instanceof Set)) {
                return new HashSet<String>();
            }
            mergeFallBackIntentIds = mappingStringSet((Set<?>) object);
        }
        return mergeFallBackIntentIds;
    }

    /**
     * 判断支持显式目的设备开关
     *
     * @return 支持显式目的设备开关
     */
    public boolean isTurnOnDestinationSwitch() {
        // Reads "destinationDeviceSwitch" on every call; only a Boolean TRUE enables it.
        if (MapUtils.isEmpty(paramMap)) {
            return false;
        }
        Object object = paramMap.get("destinationDeviceSwitch");
        if (!(object instanceof Boolean)) {
            return false;
        }
        return (Boolean) object;
    }

    /**
     * 判断未指定目的设备时的目的设备开关
     *
     * @return 目的设备开关
     */
    public boolean isTurnOnDestinationSwitchNoSlotName() {
        // Reads "destinationDeviceSwitchNoSpecified", a separate key from the plain destination
        // switch above.
        if (MapUtils.isEmpty(paramMap)) {
            return false;
        }
        Object object = paramMap.get("destinationDeviceSwitchNoSpecified");
        if (!(object instanceof Boolean)) {
            return false;
        }
        return (Boolean) object;
    }

    /**
     * IOT高优先级开关
     *
     * @return 是否走高优先级开关
     */
    public boolean isIotHighLevelPriority() {
        // Reads "isIotHighLevelPriority" on every call, with false as the default.
        if (MapUtils.isEmpty(paramMap)) {
            return false;
        }
        Object object = paramMap.get("isIotHighLevelPriority");
        if (!(object instanceof Boolean)) {
            return false;
        }
        return (Boolean) object;
    }

    /**
     * 是否有房间类型
     *
     * @return 是否有房间类型
     */
    public boolean isHasRoomType() {
        // Reads "isHasRoomType" on every call, with false as the default.
        if (MapUtils.isEmpty(paramMap)) {
            return false;
        }
        Object object = paramMap.get("isHasRoomType");
        if (!(object instanceof Boolean)) {
            return false;
        }
        return (Boolean) object;
    }

    /**
     * hiVoice配置的置信度规则
     *
     * @return 置信度规则
     */
    public Map<String, String> getHiVoiceConfidenceRuleMap() {
        // Reads "hiVoiceConfidenceRule" through the same String-to-String filter and caching as
        // getIotConfidenceRuleMap, but into its own field.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptyMap();
        }
        if (hiVoiceConfidenceRuleMap == null) {
            Object object = paramMap.get("hiVoiceConfidenceRule");
            if (!(object instanceof Map)) {
                return Collections.emptyMap();
            }
            hiVoiceConfidenceRuleMap = mappingConfidenceMap((Map<?, ?>) object);
        }
        return hiVoiceConfidenceRuleMap;
    }

    /**
     * x1 空间domain配置的常规值
     *
     * @return x1 空间domain配置的常规值
     */
    public Set<String> getX1SpaceSlotNameNormalValue() {
        // Reads "x1SpaceSlotNameNormalValue" and caches its String elements.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (x1SpaceSlotNameNormalValue == null) {
            Object object = paramMap.get("x1SpaceSlotNameNormalValue");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            x1SpaceSlotNameNormalValue = mappingStringSet((Set<?>) object);
        }
        return x1SpaceSlotNameNormalValue;
    }

    /**
     * 第三方服务的降级意图配置
     *
     * @return 第三方服务降级意图Id集合
     */
    public Set<String> getThirdFallBackIntentIds() {
        // Reads the singular key "thirdFallBackIntent" and caches its String elements.
        if (MapUtils.isEmpty(paramMap)) {
            return Collections.emptySet();
        }
        if (thirdFallBackIntentIds == null) {
            Object object = paramMap.get("thirdFallBackIntent");
            if (!(object instanceof Set)) {
                return Collections.emptySet();
            }
            thirdFallBackIntentIds = mappingStringSet((Set<?>) object);
        }
        return thirdFallBackIntentIds;
    }

    /**
     * 是否匹配IoT语音槽位
     *
     * @return 逻辑开关
     */
    public boolean isMatchIotVoice() {
        // Reads the key "isMatchIotVoiceSlots", which ends in Slots unlike the method name.
        if (MapUtils.isEmpty(paramMap)) {
            return false;
        }
        Object object = paramMap.get("isMatchIotVoiceSlots");
        if (!(object instanceof Boolean)) {
            return false;
        }
        return (Boolean) object;
    }

    /**
     * 是否有屏配置的抱怨类型
     *
     * @return 是否有屏配置的抱怨类型
     */
    public boolean isComplaintsHeavily() {
        // Reads "complaintsHeavily", a key without the is prefix, on every call.
        if (MapUtils.isEmpty(paramMap)) {
            return false;
        }
        Object object = paramMap.get("complaintsHeavily");
        if (!(object instanceof Boolean)) {
            return false;
        }
        return (Boolean) object;
    }

    /**
     * 智能家居无设备时使用设备形象
     *
     * @return 逻辑开关
     */
    public boolean isTvSmartHomeScene() {
        // Reads "isTvSmartHomeScene" on every call, with false as the default.
        if (MapUtils.isEmpty(paramMap)) {
            return false;
        }
        Object object = paramMap.get("isTvSmartHomeScene");
        if (!(object instanceof Boolean)) {
            return false;
        }
        return (Boolean) object;
    }

    /**
     * 是否为音箱技能分发场景
     *
     * @return 逻辑开关
     */
    public boolean isSpeakerSkillDistScene() {
        // Reads "isSpeakerSkillDistScene" on every call, with false as the default.
        if (MapUtils.isEmpty(paramMap)) {
            return false;
        }
        Object object = paramMap.get("isSpeakerSkillDistScene");
        if (!(object instanceof Boolean)) {
            return false;
        }
        return (Boolean) object;
    }

    /**
     * 是否进行智能家居睡眠模式判断
     *
     * @return 逻辑开关
     */
    public boolean isTurnOnSmartHomeSleepScene() {
        // Reads "isTurnOnSmartHomeSleepScene" on every call, with false as the default.
        if (MapUtils.isEmpty(paramMap)) {
            return false;
        }
        Object object = paramMap.get("isTurnOnSmartHomeSleepScene");
        if (!(object instanceof Boolean)) {
            return false;
        }
        return (Boolean) object;
    }

    /**
     * 是否为智能家居灯光场景
     *
     * @return 逻辑开关
     */
    public boolean isSmartHomeLightScene() {
        // Reads "isSmartHomeLightScene" on every call, with false as the default.
        if (MapUtils.isEmpty(paramMap)) {
            return false;
        }
        Object object = paramMap.get("isSmartHomeLightScene");
        if (!(object instanceof Boolean)) {
            return false;
        }
        return (Boolean) object;
    }

    /**
     * 是否是点饮品设备
     *
     * @return 逻辑开关
     */
    public boolean isOrderDrinksDevice() {
        // Reads "isOrderDrinksDevice" on every call, with false as the default.
        if (MapUtils.isEmpty(paramMap)) {
            return false;
        }
        Object object = paramMap.get("isOrderDrinksDevice");
        if (!(object instanceof Boolean)) {
            return false;
        }
        return (Boolean) object;
    }

    /**
     * 是否是海外设备
     *
     * @return 逻辑开关
     */
    public boolean isOverseasDev() {
        // Reads "isOverseasDev" on every call, with false as the default.
        if (MapUtils.isEmpty(paramMap)) {
            return false;
        }
        Object object = paramMap.get("isOverseasDev");
        if (!(object instanceof Boolean)) {
            return false;
        }
        return (Boolean) object;
    }

    /**
     * 音箱匹配截断接收开关
     *
     * @return 逻辑开关
     */
    public boolean isSpeakerMatchCutReceive() {
        // Reads "isSpeakerMatchCutReceive" on every call, with false as the default.
        if (MapUtils.isEmpty(paramMap)) {
            return false;
        }
        Object object = paramMap.get("isSpeakerMatchCutReceive");
        if (!(object instanceof Boolean)) {
            return false;
        }
        return (Boolean) object;
    }

    /**
     * 是否是智能家居跨设备场景
     *
     * @return 逻辑开关
     */
    public boolean isSmartHomeSupportCrossDeviceScene(){
        // Reads "isSmartHomeSupportCrossDeviceScene". Like every flag getter, it returns false for
        // an empty configuration, a missing key or a non-Boolean value.
        if (MapUtils.isEmpty(paramMap)) {
            return false;
        }
        Object object = paramMap.get("isSmartHomeSupportCrossDeviceScene");
        if (!(object instanceof Boolean)) {
            return false;
        }
        return (Boolean) object;
    }
}
