/*
 * Picks on-device context data for intent handling in two independent ways. One way filters intent
 * candidates down to the media sub-domain named by the client context tags. The other chooses
 * which screen's media app info a request should act on. getMediaInfo works only from the session
 * variables map, reading the device type, client context, per-screen app list and wake-up screen
 * through VarsUtils. It resolves the target screen from the screens named by the candidates'
 * position or screen slot, then the wake-up screen, and as a last resort a driver, co-pilot, back
 * priority. All members are static and keep no state between calls.
 */
package com.huawei.decision.util;

import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.DeviceStatus;
import com.huawei.decision.intention.data.IntentionDomain;
import com.huawei.decision.intention.data.RequestIntent.ClientContext.ScreensMediaAppInfo;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 类描述  针对DTE端上clientContext信息识别相关工具类
 *
*/
public final class DteClientContextUtil {
    /**
     * Context tags matched against the client context list; each maps to one media sub-domain in
     * getCandidatesByDteClientContext.
     */
    private static final String VIDEO = "video";


    private static final String MUSIC = "music";


    private static final String VOICE = "voice";

    /**
     * Slot names read from the candidates; getSpecifyScreenPackages prefers the position slot over
     * the screen slot.
     */
    private static final String POSITION_SLOT_NAME = "position";


    private static final String SCREEN_SLOT_NAME = "screen";

    private static final String LIVE = "live";

    private static final String KARAOKE = "karaoke";

    private static final String NEWS = "news";

    private DteClientContextUtil() {
    }

    /**
     * 获取相对应的意图
     *
     * @param intents     意图列表
     * @param contextInfo 打包信息
     * @return 符合打包信息的意图
     */
    public static List<Candidate> getCandidatesByDteClientContext(List<Candidate> intents, List<String> contextInfo) {
        // Either list being empty yields an empty list rather than null, so callers can iterate
        // the result directly.
        if (CollectionUtils.isEmpty(intents) || CollectionUtils.isEmpty(contextInfo)) {
            return Collections.emptyList();
        }
        if (CollectionUtils.isNotEmpty(contextInfo)) {
            // Tags are tested in a fixed priority (video, music, voice, news, karaoke, live), and
            // only the first one present is used: for contextInfo ["music", "video"] only video
            // candidates come back. A list with none of these tags falls through to an empty
            // result.
            if (contextInfo.contains(VIDEO)) {
                return getMediaIntents(IntentionDomain.MEDIA_AND_ENTERTAINMENT_VIDEO.getSubDomainId(), intents);
            }
            if (contextInfo.contains(MUSIC)) {
                return getMediaIntents(IntentionDomain.MEDIA_AND_ENTERTAINMENT_MUSIC.getSubDomainId(), intents);
            }
            if (contextInfo.contains(VOICE)) {
                return getMediaIntents(IntentionDomain.AUDIO_BOOKS.getSubDomainId(), intents);
            }
            if (contextInfo.contains(NEWS)) {
                return getMediaIntents(IntentionDomain.NEWS.getSubDomainId(), intents);
            }
            if (contextInfo.contains(KARAOKE)) {
                return getMediaIntents(IntentionDomain.MEDIA_AND_ENTERTAINMENT_KARAOKE.getSubDomainId(), intents);
            }
            if (contextInfo.contains(LIVE)) {
                return getMediaIntents(IntentionDomain.MEDIA_AND_ENTERTAINMENT_LIVE.getSubDomainId(), intents);
            }

        }
        return Collections.emptyList();
    }

    /**
     * 检查是否需要多媒体应用隔离
     *
     * @param variables session中的vars信息
     * @param intents   意图列表
     * @return 匹配的多媒体app结果
     */
    public static Optional<ScreensMediaAppInfo> getMediaInfo(List<Candidate> intents, Map<String, Object> variables) {
        // Each guard below returns empty. The map must say the device is the built-in car form,
        // carry a client context and hold a non-empty per-screen app list before any screen is
        // chosen.
        if (CollectionUtils.isEmpty(intents) || MapUtils.isEmpty(variables)) {
            return Optional.empty();
        }
        if (!DeviceStatus.STATUS_BUILTIN_CAR.getDeviceFormation().equals(VarsUtils.getDeviceType(variables))) {
            return Optional.empty();
        }
        if (Objects.isNull(VarsUtils.getDteClientContext(variables))) {
            return Optional.empty();
        }
        List<ScreensMediaAppInfo> appInfoList = VarsUtils.getScreenMediaAppInfo(variables);
        if (CollectionUtils.isEmpty(appInfoList)) {
            return Optional.empty();
        }
        String screenType = VarsUtils.getWakeUpScreenType(variables);
        List<String> screens = getSpecifyScreenPackages(intents, variables);
        // With no slot-named screen, fall back to the wake-up screen, or to the first app entry
        // when no wake-up screen is known.
        if (CollectionUtils.isEmpty(screens)) {
            if (TextUtils.isEmpty(screenType)) {
                return Optional.of(appInfoList.get(0));
            }
            return getScreensMediaAppInfoByWakeUpScreen(appInfoList, screenType);
        }
        // Exactly one named screen wins over the wake-up screen. With several, the wake-up screen
        // is used only if it is among them; otherwise the driver, co-pilot, back order decides.
        if (screens.size() == 1) {
            return getScreensMediaAppInfoByWakeUpScreen(appInfoList, screens.get(0));
        }
        if (screens.contains(screenType)) {
            return getScreensMediaAppInfoByWakeUpScreen(appInfoList, screenType);
        }
        Optional<ScreensMediaAppInfo> screenInfo = getDefaultScreensMediaAppInfo(variables, appInfoList);
        if (screenInfo.isPresent()) {
            return screenInfo;
        }
        return Optional.empty();
    }

    /**
     * Keeps candidates whose sub-domain equals subDomainId, dropping null entries and keeping
     * input order; subDomainId must be non-null since equals is called on it.
     */
    private static List<Candidate> getMediaIntents(String subDomainId,
                                                   List<Candidate> intents) {
        return intents.stream()
                .filter(Objects::nonNull)
                .filter(intent -> subDomainId.equals(intent.getSubDomainId()))
                .collect(Collectors.toList());
    }

    /**
     * Looks up the screens tied to the driver, co-pilot and back positions and returns the app
     * info for the first of these that matches, in that order. All three lookups run even when the
     * driver one succeeds.
     */
    private static Optional<ScreensMediaAppInfo> getDefaultScreensMediaAppInfo(
            Map<String, Object> variables, List<ScreensMediaAppInfo> appInfoList) {
        List<String> driverScreens = VarsUtils.getPositionOrScreen(variables, "mainDrive");
        List<String> passengerScreens = VarsUtils.getPositionOrScreen(variables, "coPilot");
        List<String> backScreens = VarsUtils.getPositionOrScreen(variables, "back");
        Optional<ScreensMediaAppInfo> driverInfo =
                getScreensMediaAppInfoByDisPlayType(appInfoList, driverScreens);
        Optional<ScreensMediaAppInfo> passengerInfo =
                getScreensMediaAppInfoByDisPlayType(appInfoList, passengerScreens);
        Optional<ScreensMediaAppInfo> backInfo =
                getScreensMediaAppInfoByDisPlayType(appInfoList, backScreens);
        if (driverInfo.isPresent()) {
            return driverInfo;
        }
        if (passengerInfo.isPresent()) {
            return passengerInfo;
        }
        return backInfo;
    }

    /**
     * Linear scan returning the first non-null app, in list order, whose display type is one of
     * targetScreens; targetScreens must be non-null.
     */
    private static Optional<ScreensMediaAppInfo> getScreensMediaAppInfoByDisPlayType(
            List<ScreensMediaAppInfo> appInfoList, List<String> targetScreens) {
        for (ScreensMediaAppInfo appInfo : appInfoList) {
            if (Objects.isNull(appInfo)) {
                continue;
            }
            if (targetScreens.contains(appInfo.getDisplayType())) {
                return Optional.of(appInfo);
            }
        }
        return Optional.empty();
    }

    /**
     * Exact display-type match against a single screen name; when several apps share that display
     * type, the earliest in the list is returned.
     */
    private static Optional<ScreensMediaAppInfo> getScreensMediaAppInfoByWakeUpScreen(
            List<ScreensMediaAppInfo> appInfoList, String screen) {
        List<ScreensMediaAppInfo> matchedApps = appInfoList.stream()
                .filter(appInfo -> screen.equals(appInfo.getDisplayType()))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(matchedApps)) {
            return Optional.empty();
        }
        return Optional.of(matchedApps.get(0));
    }

    /**
     * Resolves slot text to screen names via the session variables. The position slot value, kept
     * in screens, takes precedence, so the screen slot value, kept in packages, is used only when
     * the position slot is empty.
     */
    private static List<String> getSpecifyScreenPackages(List<Candidate> intents,
                                                         Map<String, Object> variables) {
        String screens = SlotUtils.getNormalValueByCandidates(intents, POSITION_SLOT_NAME);
        String packages = SlotUtils.getNormalValueByCandidates(intents, SCREEN_SLOT_NAME);
        if (TextUtils.isEmpty(screens) && TextUtils.isEmpty(packages)) {
            return Collections.emptyList();
        }
        if (!TextUtils.isEmpty(screens)) {
            return VarsUtils.getPositionOrScreen(variables, screens);
        }
        if (!TextUtils.isEmpty(packages)) {
            return VarsUtils.getPositionOrScreen(variables, packages);
        }
        return Collections.emptyList();
    }
}
