/*
 * Resolves media app data from the session variables map. Every lookup reads the VarsConfig stored
 * under the "varsConfig" key. getMediaAppDataMap picks the label-to-package map for the music,
 * audio-book or video sub-domain. getResumeAppNamesBySubDomainId turns that map into a set of
 * labels, and getPackageByAppNameSlotValue looks a slot value up in it. getAllAppName merges the
 * labels of all three sub-domains, while getAllResumeAppName instead unions the three resume name
 * lists held directly on VarsConfig; empty or mismatched input yields an empty set, map or string.
 */
package com.huawei.decision.util;

import com.huawei.decision.intention.data.IntentionDomain;
import com.huawei.decision.intention.data.VarsConfig;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.collections4.MapUtils;

public final class MediaAppNamesUtils {
    private MediaAppNamesUtils() {
    }

    /**
     * 获取所有应用列表
     *
     * @param vars vars信息
     * @return Set<String> 返回所有应用列表
     */
    public static Set<String> getAllAppName(final Map<String, Object> vars) {
        if (MapUtils.isEmpty(vars)) {
            return Collections.emptySet();
        }
        // Labels that appear in more than one sub-domain collapse into one entry because the
        // result is a set. The initializer block makes the returned object an anonymous HashSet
        // subclass.
        return new HashSet<String>(16) {
            {
                addAll(getResumeAppNamesBySubDomainId(IntentionDomain.MEDIA_AND_ENTERTAINMENT_MUSIC.getSubDomainId(),
                    vars));
                addAll(getResumeAppNamesBySubDomainId(IntentionDomain.AUDIO_BOOKS.getSubDomainId(), vars));
                addAll(getResumeAppNamesBySubDomainId(IntentionDomain.MEDIA_AND_ENTERTAINMENT_VIDEO.getSubDomainId(),
                    vars));
            }
        };
    }

    /**
     * 获取所有续播应用列表
     *
     * @param vars vars信息
     * @return Set<String> 返回所有续播应用列表
     */
    public static Set<String> getAllResumeAppName(final Map<String, Object> vars) {
        if (MapUtils.isEmpty(vars)) {
            return Collections.emptySet();
        }
        // A missing key, or a value of any other type, gives an empty set, so callers need not
        // check for null.
        Object varsConfig = vars.get("varsConfig");
        if (!(varsConfig instanceof VarsConfig)) {
            return Collections.emptySet();
        }
        VarsConfig finalVarsConfig = (VarsConfig) varsConfig;
        // Unlike getAllAppName, this reads the resume lists on VarsConfig rather than the keys of
        // the app data maps.
        return new HashSet<String>(16) {
            {
                addAll(finalVarsConfig.getResumeMusicAppNames());
                addAll(finalVarsConfig.getResumeVoiceAppNames());
                addAll(finalVarsConfig.getResumeVideoAppNames());
            }
        };
    }

    /**
     * 获取应用标签与应用包名Map映射
     *
     * @param vars      会话临时变量
     * @param subDomain 当前媒体子域
     * @return map中存储应用标签与应用包名映射关系
     */
    private static Map<String, String> getMediaAppDataMap(final Map<String, Object> vars, final String subDomain) {
        // There is no emptiness check here; both public callers reject an empty vars map before
        // calling.
        Object varsConfig = vars.get("varsConfig");
        if (!(varsConfig instanceof VarsConfig)) {
            return Collections.emptyMap();
        }
        VarsConfig finalVarsConfig = (VarsConfig) varsConfig;

        // The constant is the receiver of equals, so a null or unknown sub-domain falls through to
        // the empty map instead of throwing.
        if (IntentionDomain.MEDIA_AND_ENTERTAINMENT_MUSIC.getSubDomainId().equals(subDomain)) {
            // Optional.map turns a null getter result into an empty map.
            return Optional.of(finalVarsConfig).map(VarsConfig::getAppMusicDataMap).orElse(Collections.emptyMap());
        } else if (IntentionDomain.AUDIO_BOOKS.getSubDomainId().equals(subDomain)) {
            return Optional.of(finalVarsConfig).map(VarsConfig::getAppVoiceDataMap).orElse(Collections.emptyMap());
        } else if (IntentionDomain.MEDIA_AND_ENTERTAINMENT_VIDEO.getSubDomainId().equals(subDomain)) {
            return Optional.of(finalVarsConfig).map(VarsConfig::getAppVideoDataMap).orElse(Collections.emptyMap());
        }
        return Collections.emptyMap();
    }

    /**
     * 根据应用名槽位值获取应用包名
     *
     * @param vars       会话临时变量
     * @param slotValues 槽位和槽位值map
     * @param slotName   应用名槽位名
     * @param subDomain  子领域
     * @return 应用包名，未找到时返回空串
     */
    public static String getPackageByAppNameSlotValue(final Map<String, Object> vars,
        final Map<String, String> slotValues, final String slotName, final String subDomain) {
        if (MapUtils.isEmpty(vars) || MapUtils.isEmpty(slotValues)
            || TextUtils.isEmpty(slotName) || TextUtils.isEmpty(subDomain)) {
            return "";
        }

        // This is a two-step lookup: slot name to slot value, then slot value to package. With
        // slotValues {appName: X}, a data map {X: p} and slotName appName, the result is p. A
        // value missing from the map makes get return null, the Optional becomes empty, and "" is
        // returned.
        return Optional.ofNullable(getMediaAppDataMap(vars, subDomain))
            .map(appDataMap -> appDataMap.get(slotValues.get(slotName))).orElse("");
    }

    /**
     * 返回当前媒体子域临时记忆名单
     *
     * @param subDomain 当前媒体子域
     * @param vars      会话临时变量
     * @return 返回当前媒体子域临时记忆名单
     */
    public static Set<String> getResumeAppNamesBySubDomainId(final String subDomain,
        final Map<String, Object> vars) {
        if (TextUtils.isEmpty(subDomain) || MapUtils.isEmpty(vars)) {
            return Collections.emptySet();
        }
        // Only the keys (app labels) are returned, not the package names.
        return Optional.ofNullable(getMediaAppDataMap(vars, subDomain))
            .map(Map::keySet).orElse(Collections.emptySet());
    }
}
