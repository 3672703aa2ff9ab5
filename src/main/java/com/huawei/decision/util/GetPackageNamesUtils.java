/*
 * Resolves which app package names apply to a request, keyed by the device family found in the
 * context map and, for single lookups, by the intent's sub-domain. Both public entry points read a
 * VarsConfig from the "varsConfig" entry and return an empty set when the map is empty or that
 * entry is not a VarsConfig. getPackageNamesByDeviceType routes to one per-family private selector
 * that returns a single config set for the sub-domain, while getAllPackageNamesByDeviceType unions
 * the sets that family's selector can return. Built-in cars are split further by the device vt id,
 * handled by the car selectors on one side and setPackageName on the other. One car path also
 * removes an entry from the caller's context map as it reads it.
 */
package com.huawei.decision.util;

import com.huawei.decision.intention.data.DeviceStatus;
import com.huawei.decision.intention.data.IntentionDomain;
import com.huawei.decision.intention.data.VarsConfig;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.MapUtils;

/**
 * 获取包名工具
 *
 */

public final class GetPackageNamesUtils {
    /**
     * Private constructor so the class is only used through its static methods.
     */
    private GetPackageNamesUtils() {
    }

    /**
     * 用于获取对应所有设备的包名
     *
     * @param multiDeviceStates 上下文变量 开发者透出的设备环境变量
     * @return 当前设备类型对应的所有包名
     */
    public static Set<String> getAllPackageNamesByDeviceType(Map<String, Object> multiDeviceStates) {
        // An empty or null context gives an immutable empty set, so callers must not add to the
        // result on this path.
        if (MapUtils.isEmpty(multiDeviceStates)) {
            return Collections.emptySet();
        }
        // The config travels inside the context map itself; a missing entry or one of another type
        // ends the lookup with an empty set instead of a cast failure.
        Object varsConfig = multiDeviceStates.get("varsConfig");
        if (!(varsConfig instanceof VarsConfig)) {
            return Collections.emptySet();
        }
        VarsConfig config = (VarsConfig) varsConfig;

        // The raw device type string from the context is mapped to a DeviceStatus constant, and
        // the switch below groups several constants into one device family.
        String deviceType = VarsUtils.getDeviceType(multiDeviceStates);
        DeviceStatus deviceStatus = DeviceStatus.getDeviceType(deviceType);
        // A fresh set is built here because several config sets are merged; duplicates shared
        // between domains collapse into one entry.
        Set<String> packageNames = new HashSet<>(100);
        // Each branch adds the same sets the matching per-domain selector can return, so for a
        // given family the union equals every possible single lookup result.
        switch (deviceStatus) {
            case STATUS_HOME_PANEL:
            case STATUS_MOBILE_TV:
            case STATUS_PORTABLE_SMART_SCREEN:
                // Mobile-TV family: music, audio books, video and news, matching
                // getMobileTvPackageNames.
                packageNames.addAll(config.getMobileTvMusicPackageNames());
                packageNames.addAll(config.getMobileTvVoicePackageNames());
                packageNames.addAll(config.getMobileTvVideoPackageNames());
                packageNames.addAll(config.getMobileTvNewsPackageNames());
                break;
            case STATUS_HD:
            case STATUS_HD_SPEAKER:
            case STATUS_IDEA_HUB:
            case STATUS_SMART_BOX_HOME:
            case STATUS_SMART_BOX_TRAVEL:
                // HD family: all six domains that getHdPackageNames handles, including live and
                // karaoke.
                packageNames.addAll(config.getHdMusicPackageNames());
                packageNames.addAll(config.getHdVideoPackageNames());
                packageNames.addAll(config.getHdVoicePackageNames());
                packageNames.addAll(config.getHdNewsPackageNames());
                packageNames.addAll(config.getHdLivePackageNames());
                packageNames.addAll(config.getHdKaraokePackageNames());
                break;
            case STATUS_BUILTIN_CAR:
                // Built-in cars are split by vt id, so the merge is delegated to setPackageName,
                // which fills packageNames in place.
                setPackageName(multiDeviceStates, config, packageNames);
                break;
            case STATUS_VR_GLASS:
                // VR glasses only ever resolve to the VR video set, whichever sub-domain asks.
                packageNames.addAll(config.getVrVideoPackageNames());
                break;
            default:
                // Any other device type falls back to the phone sets: music, video, audio books,
                // news and FM, as in getPhonePackageNames.
                packageNames.addAll(config.getMusicPackageNames());
                packageNames.addAll(config.getVideoPackageNames());
                packageNames.addAll(config.getVoicePackageNames());
                packageNames.addAll(config.getNewsPackageNames());
                packageNames.addAll(config.getFmPackageNames());
                break;
        }
        // For the non-empty paths this is a mutable HashSet owned by the caller.
        return packageNames;
    }

    /**
     * Generic built-in car selector, used when the vt id matches none of the specific car branches
     * in getBuiltinCarPackageNames. Each sub-domain maps to one car set; an unknown or null
     * sub-domain yields an empty set because the constant is always the receiver of equals.
     */
    private static Set<String> getBuiltinCarPackage(String subDomainId, VarsConfig config, String intentId) {
        if (IntentionDomain.MEDIA_AND_ENTERTAINMENT_MUSIC.getSubDomainId().equals(subDomainId)) {
            return config.getCarMusicPackageNames();
        } else if (IntentionDomain.MEDIA_AND_ENTERTAINMENT_VIDEO.getSubDomainId().equals(subDomainId)) {
            return config.getCarVideoPackageNames();
        } else if (IntentionDomain.NEWS.getSubDomainId().equals(subDomainId)) {
            return config.getCarNewsPackageNames();
        } else if (IntentionDomain.AUDIO_BOOKS.getSubDomainId().equals(subDomainId)) {
            // Audio-book intents listed as voice-story play controls are routed to the X1 story
            // set instead of the car voice set. For example, sub-domain AUDIO_BOOKS with an
            // intentId in that list returns getX1StoryPackageNames, any other audio-book intent
            // returns getCarVoicePackageNames.
            if (IntentDecisionUtils.getVoiceStoryPlayControlIntentIds().contains(intentId)) {
                return config.getX1StoryPackageNames();
            }
            return config.getCarVoicePackageNames();
        } else if (IntentionDomain.MEDIA_AND_ENTERTAINMENT_FM.getSubDomainId().equals(subDomainId)) {
            return config.getCarFmPackageNames();
        } else if (IntentionDomain.MEDIA_AND_ENTERTAINMENT_KARAOKE.getSubDomainId().equals(subDomainId)) {
            return config.getCarKaraokePackageNames();
        }
        return Collections.emptySet();
    }

    /**
     * Picks the car selector by vt id; the first matching branch wins, so order matters when a vt
     * id could satisfy more than one test.
     */
    private static Set<String> getBuiltinCarPackageNames(String subDomainId, VarsConfig config,
        Map<String, Object> multiDeviceStates, String intentId) {
        // The vt id is read from the context on each comparison, so the CarBu, ICSP and list
        // checks each call VarsUtils.getDeviceVtId separately.
        if (DeviceStatus.STATUS_CAR_BU.getVtId().equals(VarsUtils.getDeviceVtId(multiDeviceStates))) {
            return getCarBuPackage(subDomainId, config, multiDeviceStates);
        } else if (VarsUtils.isX1F1EvDevice(multiDeviceStates)) {
            return getX1Package(subDomainId, config, intentId);
        } else if (DeviceStatus.STATUS_ICSP_CAR_BU.getVtId().equals(VarsUtils.getDeviceVtId(multiDeviceStates))) {
            return getIcspCarBuPackage(subDomainId, config, intentId);
        } else if (VarsUtils.getToyotaCarVtIds().contains(VarsUtils.getDeviceVtId(multiDeviceStates))) {
            return getToyotaPackage(subDomainId, config);
        } else {
            return getBuiltinCarPackage(subDomainId, config, intentId);
        }
    }

    /**
     * CarBu selector covering music, video, karaoke, FM and live; audio books and news fall
     * through to an empty set. The context map is passed in only for the live case.
     */
    private static Set<String> getCarBuPackage(String subDomainId, VarsConfig config,
        Map<String, Object> multiDeviceStates) {
        if (IntentionDomain.MEDIA_AND_ENTERTAINMENT_MUSIC.getSubDomainId().equals(subDomainId)) {
            return config.getCarBuMusicPackageNames();
        } else if (IntentionDomain.MEDIA_AND_ENTERTAINMENT_VIDEO.getSubDomainId().equals(subDomainId)) {
            return config.getCarBuVideoPackageNames();
        } else if (IntentionDomain.MEDIA_AND_ENTERTAINMENT_KARAOKE.getSubDomainId().equals(subDomainId)) {
            return config.getCarBuKaraokePackageNames();
        } else if (IntentionDomain.MEDIA_AND_ENTERTAINMENT_FM.getSubDomainId().equals(subDomainId)) {
            return config.getCarBuFmPackageNames();
        } else if (IntentionDomain.MEDIA_AND_ENTERTAINMENT_LIVE.getSubDomainId().equals(subDomainId)) {
            // 读取后即从上下文中移除当前播控意图
            Object playControl = multiDeviceStates.get("currentPlayControllerIntentId");
            // A missing or non-String value becomes an empty string, which is what the live lookup
            // then receives.
            String currentPlayControllerIntentId = playControl instanceof String ? playControl.toString() : "";
            // Because the key is removed, a second live lookup in the same context sees no
            // play-control id and passes an empty string.
            multiDeviceStates.remove("currentPlayControllerIntentId");
            // The live set depends on the current play-control intent, so it is computed per call
            // rather than read as a fixed set.
            return config.getCarBuCommonLivePackageNames(currentPlayControllerIntentId);
        }
        return Collections.emptySet();
    }

    /**
     * HD-family selector with six domains; unknown sub-domains give an empty set.
     */
    private static Set<String> getHdPackageNames(String subDomainId, VarsConfig varsConfig) {
        if (IntentionDomain.MEDIA_AND_ENTERTAINMENT_MUSIC.getSubDomainId().equals(subDomainId)) {
            return varsConfig.getHdMusicPackageNames();
        } else if (IntentionDomain.AUDIO_BOOKS.getSubDomainId().equals(subDomainId)) {
            return varsConfig.getHdVoicePackageNames();
        } else if (IntentionDomain.NEWS.getSubDomainId().equals(subDomainId)) {
            return varsConfig.getHdNewsPackageNames();
        } else if (IntentionDomain.MEDIA_AND_ENTERTAINMENT_VIDEO.getSubDomainId().equals(subDomainId)) {
            return varsConfig.getHdVideoPackageNames();
        } else if (IntentionDomain.MEDIA_AND_ENTERTAINMENT_LIVE.getSubDomainId().equals(subDomainId)) {
            return varsConfig.getHdLivePackageNames();
        } else if (IntentionDomain.MEDIA_AND_ENTERTAINMENT_KARAOKE.getSubDomainId().equals(subDomainId)) {
            return varsConfig.getHdKaraokePackageNames();
        }
        return Collections.emptySet();
    }

    /**
     * ICSP CarBu selector covering seven domains, the widest of the car selectors.
     */
    private static Set<String> getIcspCarBuPackage(String subDomainId, VarsConfig config, String intentId) {
        if (IntentionDomain.MEDIA_AND_ENTERTAINMENT_MUSIC.getSubDomainId().equals(subDomainId)) {
            return config.getIcspCarBuMusicPackageNames();
        } else if (IntentionDomain.AUDIO_BOOKS.getSubDomainId().equals(subDomainId)) {
            // Same voice-story rule as the generic car path: play-control story intents get the X1
            // story set, other audio-book intents get the ICSP CarBu voice set.
            if (IntentDecisionUtils.getVoiceStoryPlayControlIntentIds().contains(intentId)) {
                return config.getX1StoryPackageNames();
            }
            return config.getIcspCarBuVoicePackageNames();
        } else if (IntentionDomain.MEDIA_AND_ENTERTAINMENT_FM.getSubDomainId().equals(subDomainId)) {
            return config.getIcspCarBuFmPackageNames();
        } else if (IntentionDomain.MEDIA_AND_ENTERTAINMENT_VIDEO.getSubDomainId().equals(subDomainId)) {
            return config.getIcspCarBuVideoPackageNames();
        } else if (IntentionDomain.MEDIA_AND_ENTERTAINMENT_KARAOKE.getSubDomainId().equals(subDomainId)) {
            return config.getIcspCarBuKaraokePackageNames();
        } else if (IntentionDomain.MEDIA_AND_ENTERTAINMENT_LIVE.getSubDomainId().equals(subDomainId)) {
            return config.getIcspCarBuLivePackageNames();
        } else if (IntentionDomain.NEWS.getSubDomainId().equals(subDomainId)) {
            return config.getIcspCarBuNewsPackageNames();
        }
        return Collections.emptySet();
    }

    /**
     * Mobile-TV-family selector; live, karaoke and FM are not mapped and return an empty set.
     */
    private static Set<String> getMobileTvPackageNames(String subDomainId, VarsConfig varsConfig) {
        if (IntentionDomain.MEDIA_AND_ENTERTAINMENT_MUSIC.getSubDomainId().equals(subDomainId)) {
            return varsConfig.getMobileTvMusicPackageNames();
        } else if (IntentionDomain.AUDIO_BOOKS.getSubDomainId().equals(subDomainId)) {
            return varsConfig.getMobileTvVoicePackageNames();
        } else if (IntentionDomain.NEWS.getSubDomainId().equals(subDomainId)) {
            return varsConfig.getMobileTvNewsPackageNames();
        } else if (IntentionDomain.MEDIA_AND_ENTERTAINMENT_VIDEO.getSubDomainId().equals(subDomainId)) {
            return varsConfig.getMobileTvVideoPackageNames();
        }
        return Collections.emptySet();
    }

    /**
     * 用于获取对应设备的包名
     *
     * @param subDomainId 意图子领域ID
     * @param multiDeviceStates 上下文变量 开发者透出的设备环境变量
     * @param intentId 意图ID
     * @return 当前设备类型及子领域对应的包名
     */
    public static Set<String> getPackageNamesByDeviceType(String subDomainId, Map<String, Object> multiDeviceStates,
        String intentId) {
        // Both the sub-domain and the context are required; either being empty returns an
        // immutable empty set before the config is read.
        if (TextUtils.isEmpty(subDomainId) || MapUtils.isEmpty(multiDeviceStates)) {
            return Collections.emptySet();
        }
        // Same config extraction as in getAllPackageNamesByDeviceType.
        Object varsConfig = multiDeviceStates.get("varsConfig");
        if (!(varsConfig instanceof VarsConfig)) {
            return Collections.emptySet();
        }
        VarsConfig config = (VarsConfig) varsConfig;

        String deviceType = VarsUtils.getDeviceType(multiDeviceStates);
        DeviceStatus deviceStatus = DeviceStatus.getDeviceType(deviceType);
        // Unlike the merge method, each branch returns one config set directly instead of building
        // a new set.
        switch (deviceStatus) {
            case STATUS_HOME_PANEL:
            case STATUS_MOBILE_TV:
            case STATUS_PORTABLE_SMART_SCREEN:
                return getMobileTvPackageNames(subDomainId, config);
            case STATUS_HD:
            case STATUS_HD_SPEAKER:
            case STATUS_IDEA_HUB:
            case STATUS_SMART_BOX_HOME:
            case STATUS_SMART_BOX_TRAVEL:
                return getHdPackageNames(subDomainId, config);
            case STATUS_BUILTIN_CAR:
                return getBuiltinCarPackageNames(subDomainId, config, multiDeviceStates, intentId);
            case STATUS_VR_GLASS:
                // For example, a VR glass device asking for the video sub-domain gets
                // getVrVideoPackageNames, while the music sub-domain gets an empty set.
                return getVrGlassPackageNames(subDomainId, config);
            default:
                // Device types not listed above use the phone mapping.
                return getPhonePackageNames(subDomainId, config);
        }
    }

    /**
     * Phone selector for music, audio books, news, video and FM.
     */
    private static Set<String> getPhonePackageNames(String subDomainId, VarsConfig config) {
        if (IntentionDomain.MEDIA_AND_ENTERTAINMENT_MUSIC.getSubDomainId().equals(subDomainId)) {
            return config.getMusicPackageNames();
        } else if (IntentionDomain.AUDIO_BOOKS.getSubDomainId().equals(subDomainId)) {
            return config.getVoicePackageNames();
        } else if (IntentionDomain.NEWS.getSubDomainId().equals(subDomainId)) {
            return config.getNewsPackageNames();
        } else if (IntentionDomain.MEDIA_AND_ENTERTAINMENT_VIDEO.getSubDomainId().equals(subDomainId)) {
            return config.getVideoPackageNames();
        } else if (IntentionDomain.MEDIA_AND_ENTERTAINMENT_LIVE.getSubDomainId().equals(subDomainId)) {
            // Live is matched explicitly yet maps to an empty set, the same result as an unknown
            // sub-domain.
            return Collections.emptySet();
        } else if (IntentionDomain.MEDIA_AND_ENTERTAINMENT_FM.getSubDomainId().equals(subDomainId)) {
            return config.getFmPackageNames();
        }
        return Collections.emptySet();
    }

    /**
     * Selector for the listed vt ids, covering only music, audio books, FM and news; the
     * voice-story routing used by other car selectors does not apply here.
     */
    private static Set<String> getToyotaPackage(String subDomainId, VarsConfig config) {
        if (IntentionDomain.MEDIA_AND_ENTERTAINMENT_MUSIC.getSubDomainId().equals(subDomainId)) {
            return config.getToyotaMusicPackageNames();
        } else if (IntentionDomain.AUDIO_BOOKS.getSubDomainId().equals(subDomainId)) {
            return config.getToyotaVoicePackageNames();
        } else if (IntentionDomain.MEDIA_AND_ENTERTAINMENT_FM.getSubDomainId().equals(subDomainId)) {
            return config.getToyotaFmPackageNames();
        } else if (IntentionDomain.NEWS.getSubDomainId().equals(subDomainId)) {
            return config.getToyotaNewsPackageNames();
        }
        return Collections.emptySet();
    }

    /**
     * VR glasses accept two sub-domains, both mapped to the VR video set.
     */
    private static Set<String> getVrGlassPackageNames(String subDomainId, VarsConfig config) {
        if (getVrGlassVideoSubDomainIds().contains(subDomainId)) {
            return config.getVrVideoPackageNames();
        }
        return Collections.emptySet();
    }

    /**
     * Builds a new fixed-size list on each call holding the video and built-in system tools
     * sub-domain ids.
     */
    private static List<String> getVrGlassVideoSubDomainIds() {
        return Arrays.asList(IntentionDomain.MEDIA_AND_ENTERTAINMENT_VIDEO.getSubDomainId(),
            IntentionDomain.SYSTEM_BUILTIN_SYSTEM_TOOLS.getSubDomainId());
    }

    /**
     * X1 selector covering music, audio books, FM, video and karaoke; news yields an empty set.
     */
    private static Set<String> getX1Package(String subDomainId, VarsConfig config, String intentId) {
        if (IntentionDomain.MEDIA_AND_ENTERTAINMENT_MUSIC.getSubDomainId().equals(subDomainId)) {
            return config.getX1MusicPackageNames();
        } else if (IntentionDomain.AUDIO_BOOKS.getSubDomainId().equals(subDomainId)) {
            // Story play-control intents take the X1 story set; other audio-book intents take the
            // X1 voice set.
            if (IntentDecisionUtils.getVoiceStoryPlayControlIntentIds().contains(intentId)) {
                return config.getX1StoryPackageNames();
            }
            return config.getX1VoicePackageNames();
        } else if (IntentionDomain.MEDIA_AND_ENTERTAINMENT_FM.getSubDomainId().equals(subDomainId)) {
            return config.getX1FmPackageNames();
        } else if (IntentionDomain.MEDIA_AND_ENTERTAINMENT_VIDEO.getSubDomainId().equals(subDomainId)) {
            return config.getX1VideoPackageNames();
        } else if (IntentionDomain.MEDIA_AND_ENTERTAINMENT_KARAOKE.getSubDomainId().equals(subDomainId)) {
            return config.getX1KaraokePackageNames();
        }
        return Collections.emptySet();
    }

    /**
     * Merge counterpart of getBuiltinCarPackageNames: adds into the caller's set every set that
     * the chosen car selector can return. It checks the list returned by getToyotaCarVtIds before
     * the ICSP vt id, whereas getBuiltinCarPackageNames checks ICSP first.
     */
    private static void setPackageName(Map<String, Object> multiDeviceStates, VarsConfig config,
        Set<String> packageNames) {
        if (DeviceStatus.STATUS_CAR_BU.getVtId().equals(VarsUtils.getDeviceVtId(multiDeviceStates))) {
            packageNames.addAll(config.getCarBuMusicPackageNames());
            packageNames.addAll(config.getCarBuVideoPackageNames());
            packageNames.addAll(config.getCarBuKaraokePackageNames());
            packageNames.addAll(config.getCarBuFmPackageNames());
            // An empty play-control id is passed rather than reading the context, so this path
            // leaves currentPlayControllerIntentId in the map.
            String emptyPackageName = "";
            packageNames.addAll(config.getCarBuCommonLivePackageNames(emptyPackageName));
        } else if (VarsUtils.isX1F1EvDevice(multiDeviceStates)) {
            packageNames.addAll(config.getX1MusicPackageNames());
            packageNames.addAll(config.getX1VideoPackageNames());
            packageNames.addAll(config.getX1VoicePackageNames());
            packageNames.addAll(config.getX1FmPackageNames());
            // The story set is included because X1 audio-book lookups can return it for
            // play-control intents.
            packageNames.addAll(config.getX1StoryPackageNames());
            packageNames.addAll(config.getX1KaraokePackageNames());
        } else if (VarsUtils.getToyotaCarVtIds().contains(VarsUtils.getDeviceVtId(multiDeviceStates))) {
            packageNames.addAll(config.getToyotaMusicPackageNames());
            packageNames.addAll(config.getToyotaVoicePackageNames());
            packageNames.addAll(config.getToyotaFmPackageNames());
            packageNames.addAll(config.getToyotaNewsPackageNames());
        } else if (DeviceStatus.STATUS_ICSP_CAR_BU.getVtId().equals(VarsUtils.getDeviceVtId(multiDeviceStates))) {
            packageNames.addAll(config.getIcspCarBuMusicPackageNames());
            packageNames.addAll(config.getIcspCarBuVideoPackageNames());
            packageNames.addAll(config.getIcspCarBuVoicePackageNames());
            packageNames.addAll(config.getIcspCarBuFmPackageNames());
            packageNames.addAll(config.getIcspCarBuKaraokePackageNames());
            packageNames.addAll(config.getIcspCarBuLivePackageNames());
            packageNames.addAll(config.getIcspCarBuNewsPackageNames());
            // Included for the same reason as on the X1 path, since ICSP audio-book lookups can
            // return the X1 story set.
            packageNames.addAll(config.getX1StoryPackageNames());
        } else {
            packageNames.addAll(config.getCarMusicPackageNames());
            packageNames.addAll(config.getCarVideoPackageNames());
            packageNames.addAll(config.getCarNewsPackageNames());
            packageNames.addAll(config.getCarVoicePackageNames());
            packageNames.addAll(config.getCarFmPackageNames());
            // The generic car path also adds the X1 story set, matching the voice-story routing in
            // getBuiltinCarPackage.
            packageNames.addAll(config.getX1StoryPackageNames());
            packageNames.addAll(config.getCarKaraokePackageNames());
        }

    }

}
