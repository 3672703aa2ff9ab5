/*
 * Reads one request's variable map: the device, the client context, Boolean flags and the
 * configuration held in a VarsConfig. Every typed read goes through parseVarsData, which gives an
 * empty Optional for a missing or wrongly typed value, so each getter turns an absent value into a
 * default: the phone device formation, an empty string, false, 0, null or an empty collection.
 * Configuration comes from the VarsConfig stored under VARS_CONFIG, or from the map itself wrapped
 * in a new VarsConfig. The class also writes and removes the kids-mode media decision entries, and
 * computes flags from candidates and requests that take no map.
 */
package com.huawei.decision.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.huawei.decision.common.data.Constants;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.CrossInfoGroup;
import com.huawei.decision.intention.data.DeviceStatus;
import com.huawei.decision.intention.data.IntentProviderInfo;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.intention.data.RequestIntent;
import com.huawei.decision.intention.data.RequestIntent.ClientContext;
import com.huawei.decision.intention.data.VarsConfig;
import com.huawei.decision.intention.data.VassistantReaderStatue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 决策变量读取工具：从单次请求的变量表（SingleDecision.setVarsValues 生成）中读取设备、客户端上下文和配置。
 * 变量表中没有 varsConfig 时，传入的表本身即为配置参数表。
 */
public final class VarsUtils {
    /**
     * Device statuses that count as HD capable; isHdCapabilityDevice matches against this list and
     * isFilterOpenChannelDevice is its negation, so adding a status here changes both answers.
     */
    private static final List<DeviceStatus> HD_DEVICES = Arrays.asList(DeviceStatus.STATUS_HD,
        DeviceStatus.STATUS_HD_SPEAKER, DeviceStatus.STATUS_IDEA_HUB, DeviceStatus.STATUS_MOBILE_TV,
        DeviceStatus.STATUS_HOME_PANEL, DeviceStatus.STATUS_VR_GLASS, DeviceStatus.STATUS_SMART_BOX_HOME,
        DeviceStatus.STATUS_SMART_BOX_TRAVEL, DeviceStatus.STATUS_PORTABLE_SMART_SCREEN,
        DeviceStatus.STATUS_HOME_MANAGE_CENTER, DeviceStatus.STATUS_SMART_DESK_LAMP,
        DeviceStatus.STATUS_SMART_SCANNING_PEN);

    private VarsUtils() {
    }

    /**
     * Only a real Boolean true counts: a missing key, a null value or a string "true" all give
     * false, as does a null or empty map.
     */
    private static boolean getBoolean(Map<?, ?> vars, String key) {
        if (MapUtils.isEmpty(vars)) {
            return false;
        }
        Object value = vars.get(key);
        return value instanceof Boolean && (Boolean) value;
    }

    /**
     * A null or empty map gets a VarsConfig built on null. A VarsConfig stored under VARS_CONFIG
     * is used as is; otherwise the map itself is wrapped, which lets a map of plain configuration
     * parameters serve directly. Without a stored instance, a new VarsConfig is built on every
     * call.
     */
    private static VarsConfig getVarsConfig(Map vars) {
        if (MapUtils.isEmpty(vars)) {
            return new VarsConfig(null);
        }
        Object config = vars.get(Constants.VARS_CONFIG);
        return config instanceof VarsConfig ? (VarsConfig) config : new VarsConfig(vars);
    }

    private static Optional<ClientContext> getClientContext(Map vars) {
        return parseVarsData(vars, Constants.CLIENT_CONTEXT, ClientContext.class);
    }

    /**
     * Optional.map turns a null result into an empty Optional, so a client context without a
     * player app reads the same as a missing client context, and each player getter falls back to
     * its default.
     */
    private static Optional<ClientContext.PlayerApp> getPlayerApp(Map vars) {
        return getClientContext(vars).map(ClientContext::getPlayerApp);
    }

    /**
     * The device type defaults to the phone formation when the map holds no Device, so with no
     * device isPhoneOrPadDevice and isSupportCall return true while the car and speaker checks
     * return false.
     */
    private static boolean isDeviceIn(Map vars, DeviceStatus... statuses) {
        String deviceType = getDeviceType(vars);
        return Arrays.stream(statuses).anyMatch(status -> status.getDeviceFormation().equals(deviceType));
    }

    /**
     * Same as isDeviceIn, but compares each status's vtId with the vtId from getDeviceVtId.
     */
    private static boolean isVtIdIn(Map vars, DeviceStatus... statuses) {
        String vtId = getDeviceVtId(vars);
        return Arrays.stream(statuses).anyMatch(status -> status.getVtId().equals(vtId));
    }

    /**
     * A null request or a null candidate list gives false, and null candidates are skipped;
     * intentId is the receiver of equals and must not be null.
     */
    private static boolean containsIntent(RequestIntent requestIntent, String intentId) {
        return Optional.ofNullable(requestIntent).map(RequestIntent::getCandidates).orElse(Collections.emptyList())
            .stream().filter(Objects::nonNull).anyMatch(candidate -> intentId.equals(candidate.getIntentId()));
    }

    /**
     * Takes the first group whose id equals groupId; when none matches, the empty result lets the
     * slot-name checks fall back to the request-wide CrossInfo.
     */
    private static Optional<CrossInfoGroup> getCrossInfoGroup(Map vars, int groupId) {
        return getClientContext(vars).map(ClientContext::getCrossInfoGroup).orElse(Collections.emptyList())
            .stream().filter(Objects::nonNull).filter(group -> group.getGroupId() == groupId).findFirst();
    }

    /**
     * 读取变量表中指定类型的值
     *
     * @param vars 变量表
     * @param key 键
     * @param clazz 类型
     * @param <T> 类型
     * @return 值
     */
    public static <T> Optional<T> parseVarsData(Map vars, String key, Class<T> clazz) {
        // isInstance is false for null, so a key stored with a null value reads as absent, while a
        // subclass of clazz is accepted; the raw Map parameter takes any map type.
        if (MapUtils.isEmpty(vars)) {
            return Optional.empty();
        }
        Object value = vars.get(key);
        return clazz.isInstance(value) ? Optional.of(clazz.cast(value)) : Optional.empty();
    }

    public static RequestIntent.Device getDevice(Map<String, Object> vars) {
        // Returns null, not an Optional, when the map holds no Device.
        return parseVarsData(vars, Constants.DEVICE, RequestIntent.Device.class).orElse(null);
    }

    public static String getDeviceType(Map vars) {
        // A missing Device, or one whose formation is null, counts as a phone, because
        // Optional.map turns the null into the default.
        return parseVarsData(vars, Constants.DEVICE, RequestIntent.Device.class)
            .map(RequestIntent.Device::getDeviceFormation)
            .orElse(DeviceStatus.STATUS_PHONE.getDeviceFormation());
    }

    public static String getDeviceVtId(Map vars) {
        return parseVarsData(vars, Constants.DEVICE, RequestIntent.Device.class)
            .map(RequestIntent.Device::getVtId)
            .orElse("");
    }

    public static boolean isBelongTheDevice(Map vars, DeviceStatus deviceStatus) {
        // The null check comes first, as isDeviceIn calls getDeviceFormation on every status it is
        // given.
        return deviceStatus != null && isDeviceIn(vars, deviceStatus);
    }

    public static boolean isHdOrHdSpeaker(Map<String, Object> vars) {
        return isDeviceIn(vars, DeviceStatus.STATUS_HD, DeviceStatus.STATUS_HD_SPEAKER);
    }

    public static boolean isHdCapabilityDevice(Map<String, Object> vars) {
        return isDeviceIn(vars, HD_DEVICES.toArray(new DeviceStatus[0]));
    }

    public static boolean isPhoneOrPadDevice(Map<String, Object> vars) {
        return isDeviceIn(vars, DeviceStatus.STATUS_PHONE, DeviceStatus.STATUS_PAD);
    }

    public static boolean isCar(Map<String, Object> vars) {
        return isDeviceIn(vars, DeviceStatus.STATUS_BUILTIN_CAR, DeviceStatus.STATUS_HICAR);
    }

    public static boolean isSupportCarControlDevice(Map<String, Object> vars) {
        return isDeviceIn(vars, DeviceStatus.STATUS_BUILTIN_CAR);
    }

    public static boolean isScenicPriorityDevice(Map<String, Object> vars) {
        return isCar(vars);
    }

    public static boolean isGreetWithTimePriorityDevice(Map<String, Object> vars) {
        return isDeviceIn(vars, DeviceStatus.STATUS_SPEAKER, DeviceStatus.ROBOT);
    }

    public static boolean isUserGuidePageDevice(Map<String, Object> vars) {
        return isPhoneOrPadDevice(vars);
    }

    /**
     * Negation of isHdCapabilityDevice, so every device outside HD_DEVICES, including a map with
     * no Device, returns true.
     */
    public static boolean isFilterOpenChannelDevice(Map<String, Object> vars) {
        return !isHdCapabilityDevice(vars);
    }

    public static boolean isSupportCall(Map<String, Object> vars) {
        return isDeviceIn(vars, DeviceStatus.STATUS_PHONE);
    }

    public static boolean isOldSpeaker(Map<String, Object> vars) {
        // No device reads as not an old speaker.
        return Optional.ofNullable(getDevice(vars)).map(RequestIntent.Device::isIsOldSpeaker).orElse(false);
    }

    public static boolean isX1F1EvDevice(Map<String, Object> vars) {
        return isVtIdIn(vars, DeviceStatus.STATUS_X1_CAR, DeviceStatus.STATUS_F1_CAR, DeviceStatus.STATUS_X1_EV_CAR);
    }

    public static Set<String> getToyotaCarVtIds() {
        // Builds a new set on each call, so a caller may change it without affecting later calls.
        return new HashSet<>(Arrays.asList(DeviceStatus.STATUS_TOYOTA_CAR.getVtId(),
            DeviceStatus.STATUS_HIGH_TOYOTA_CAR.getVtId()));
    }

    public static boolean isMobileTvKidsModeScene(Map<String, Object> vars) {
        return isDeviceIn(vars, DeviceStatus.STATUS_MOBILE_TV) && isKidsMode(vars);
    }

    public static String getForgroundPackage(Map vars) {
        // An explicit FOREGROUND_PKG_NAME string wins when it is not empty; otherwise the client
        // context's foreground app is used, and "" is returned when neither holds a package.
        Optional<String> pkgName = parseVarsData(vars, Constants.FOREGROUND_PKG_NAME, String.class)
            .filter(name -> !TextUtils.isEmpty(name));
        if (pkgName.isPresent()) {
            return pkgName.get();
        }
        return getClientContext(vars).map(ClientContext::getForegroundApp)
            .map(ClientContext.ForegroundApp::getPackageName).orElse("");
    }

    public static String getLastIntent(Map<String, Object> vars) {
        return parseVarsData(vars, Constants.LAST_INTENT, String.class).orElse("");
    }

    public static String getPlayerAppPackage(Map<String, Object> vars) {
        return getPlayerApp(vars).map(ClientContext.PlayerApp::getPackageName).orElse("");
    }

    public static boolean isPlaying(Map vars) {
        // A missing player app reads as not playing.
        return getPlayerApp(vars).map(ClientContext.PlayerApp::isPlaying).orElse(false);
    }

    public static int getAppType(Map<String, Object> vars) {
        return getPlayerApp(vars).map(ClientContext.PlayerApp::getAppType).orElse(0);
    }

    public static String getMediaType(Map<String, Object> vars) {
        return getPlayerApp(vars).map(ClientContext.PlayerApp::getMediaType).orElse("");
    }

    public static ClientContext.VideoPlayerState getVideoPlayerState(Map<String, Object> vars) {
        return getClientContext(vars).map(ClientContext::getVideoPlayerState).orElse(null);
    }

    public static String getVassistantReaderState(Map<String, Object> vars) {
        return getClientContext(vars).map(ClientContext::getVassistantReaderState)
            .map(RequestIntent.VassistantReaderState::getState).orElse("");
    }

    /**
     * 阅读助手存在状态：不存在、在前台或作为播放应用
     *
     * @param vars 变量表
     * @return 状态值
     */
    public static String getVassistantReaderWithForeground(Map<String, Object> vars) {
        Optional<RequestIntent.VassistantReaderState> state =
            getClientContext(vars).map(ClientContext::getVassistantReaderState);
        // Absent covers both a missing client context and a client context whose reader state is
        // null; each reports VASSISTANT_READER_NO_EXIST.
        if (!state.isPresent()) {
            return VassistantReaderStatue.VASSISTANT_READER_NO_EXIST.getStatue();
        }
        return state.get().isForeground() ? VassistantReaderStatue.VASSISTANT_READER_FOREGROUND.getStatue()
            : VassistantReaderStatue.VASSISTANT_READER_PLAYER.getStatue();
    }

    public static String getIpMode(Map<String, Object> vars) {
        return getClientContext(vars).map(ClientContext::getIpMode).orElse("");
    }

    public static List<RequestIntent.VisibleRecognitions> getVisibleRecognitions(Map<String, Object> vars) {
        return getClientContext(vars).map(ClientContext::getVisibleRecognitions).orElse(Collections.emptyList());
    }

    public static ClientContext.DteClientContext getDteClientContext(Map<String, Object> vars) {
        return getClientContext(vars).map(ClientContext::getDteClientContext).orElse(null);
    }

    public static List<ClientContext.ScreensMediaAppInfo> getScreenMediaAppInfo(Map<String, Object> vars) {
        // ofNullable is needed because getDteClientContext returns null, not an empty Optional,
        // when the context is missing.
        return Optional.ofNullable(getDteClientContext(vars))
            .map(ClientContext.DteClientContext::getScreensMediaAppInfo).orElse(Collections.emptyList());
    }

    public static String getWakeUpScreenType(Map<String, Object> vars) {
        return Optional.ofNullable(getDteClientContext(vars))
            .map(ClientContext.DteClientContext::getWakeUpScreenType).orElse("");
    }

    /**
     * 按名称读取显示配置中的座位或屏幕列表，例如 mainDrive、coPilot、back
     *
     * @param vars 变量表
     * @param name 座位或屏幕名称
     * @return 屏幕列表
     */
    public static List<String> getPositionOrScreen(Map<String, Object> vars, String name) {
        Optional<ClientContext.DisPlayConfigs> configs = getClientContext(vars).map(ClientContext::getDisPlayConfigs);
        // A null or empty name gives an empty list without converting the configuration.
        if (!configs.isPresent() || TextUtils.isEmpty(name)) {
            return Collections.emptyList();
        }
        Gson gson = new Gson();
        // The configuration object is turned into a JSON tree so that a seat or screen can be
        // looked up by field name; the position part is searched before the screen part, and the
        // first part holding the name supplies the list.
        JsonObject json = gson.toJsonTree(configs.get()).getAsJsonObject();
        for (String part : Arrays.asList("position", "screen")) {
            JsonElement element = json.get(part);
            if (element != null && element.isJsonObject() && element.getAsJsonObject().has(name)) {
                // The anonymous TypeToken subclass carries the List<String> type past erasure, so
                // Gson builds a list of strings.
                return gson.fromJson(element.getAsJsonObject().get(name), new TypeToken<List<String>>() {
                }.getType());
            }
        }
        return Collections.emptyList();
    }

    public static boolean isAlarmRing(Map<String, Object> vars) {
        return getClientContext(vars).map(ClientContext::isAlarmRing).orElse(false);
    }

    public static boolean isChatMode(Map<String, Object> vars) {
        return getClientContext(vars).map(ClientContext::isChatMode).orElse(false);
    }

    public static boolean isKidsMode(Map<String, Object> vars) {
        return getClientContext(vars).map(ClientContext::isKidsMode).orElse(false);
    }

    public static boolean isSpeakingWechat(Map<String, Object> vars) {
        return getClientContext(vars).map(ClientContext::isSpeakingWechat).orElse(false);
    }

    public static boolean isSupportCamera(Map<String, Object> vars) {
        return getClientContext(vars).map(ClientContext::isSupportCamera).orElse(false);
    }

    public static boolean isUserGuidePage(Map<String, Object> vars) {
        return getClientContext(vars).map(ClientContext::isUserGuidePage).orElse(false);
    }

    public static boolean isVisibleThree(Map vars) {
        return getClientContext(vars).map(ClientContext::isVisibleThree).orElse(false);
    }

    public static boolean isVisionMode(Map<String, Object> vars) {
        return getClientContext(vars).map(ClientContext::isVisionMode).orElse(false);
    }

    public static boolean isXiaoyiApp(Map<String, Object> vars) {
        return getClientContext(vars).map(ClientContext::isXiaoyiAPP).orElse(false);
    }

    public static boolean isStorySwitch(Map<String, Object> vars) {
        return getClientContext(vars).map(ClientContext::isCarStorySwitch).orElse(false);
    }

    public static boolean isSupportLightSwitch(Map<String, Object> vars) {
        // Any non-zero supportLightSwitch value means supported; missing capabilities give false.
        return getClientContext(vars).map(ClientContext::getCapabilities)
            .map(capabilities -> capabilities.getSupportLightSwitch() != 0).orElse(false);
    }

    /**
     * 场景模式中含有需过滤的场景
     *
     * @param vars 变量表
     * @return 是否过滤
     */
    public static boolean isFilterScene(Map<String, Object> vars) {
        // A missing scene list is read as empty, so the answer is false.
        return getClientContext(vars).map(ClientContext::getSceneMode).orElse(Collections.emptyList())
            .contains(Constants.FILTER_DUOLA_SCENE_MODE);
    }

    public static boolean isAccessCenterMode(Map<String, Object> vars) {
        // filter leaves the Optional empty unless the access mode equals CENTER, so a null mode
        // gives false.
        return getClientContext(vars).map(ClientContext::getNavigationInfo)
            .map(RequestIntent.NavigationInfo::getNavigationAccessMode)
            .filter(Constants.CENTER::equals).isPresent();
    }

    private static List<RequestIntent.Items> getNavigationItems(Map<String, Object> vars) {
        return getClientContext(vars).map(ClientContext::getNavigationInfo)
            .map(RequestIntent.NavigationInfo::getItems).orElse(Collections.emptyList());
    }

    public static boolean isMapAtForegroundApp(Map<String, Object> vars) {
        String foregroundPackage = getForgroundPackage(vars);
        // An empty foreground package returns false before any item is compared; otherwise one
        // navigation item with that package is enough for true.
        return !TextUtils.isEmpty(foregroundPackage) && getNavigationItems(vars).stream().filter(Objects::nonNull)
            .anyMatch(item -> foregroundPackage.equals(item.getPackageName()));
    }

    public static boolean isRunningNavigationApp(Map<String, Object> vars) {
        // True as soon as one non-null navigation item reports running.
        return getNavigationItems(vars).stream().filter(Objects::nonNull).anyMatch(RequestIntent.Items::isRunning);
    }

    public static boolean isDeviceTypeSlotName(Map<String, Object> vars, int groupId) {
        Optional<CrossInfoGroup> group = getCrossInfoGroup(vars, groupId);
        // A matching group decides even when its flag is false: a group flag of false with a
        // CrossInfo flag of true gives false. The request-wide CrossInfo is read only when no
        // group has the id, and a missing one gives false.
        if (group.isPresent()) {
            return group.get().isHasDeviceType();
        }
        return getClientContext(vars).map(ClientContext::getCrossInfo)
            .map(RequestIntent.CrossInfo::isHasDeviceType).orElse(false);
    }

    public static boolean isRoomTypeSlotName(Map<String, Object> vars, int groupId) {
        // Same rule as isDeviceTypeSlotName, applied to the room-type flag.
        Optional<CrossInfoGroup> group = getCrossInfoGroup(vars, groupId);
        if (group.isPresent()) {
            return group.get().isHasRoomType();
        }
        return getClientContext(vars).map(ClientContext::getCrossInfo)
            .map(RequestIntent.CrossInfo::isHasRoomType).orElse(false);
    }

    /**
     * These flag readers go through getBoolean, so a flag that is missing or not a Boolean reads
     * as false.
     */
    public static boolean isBelongAllScene(Map vars) {
        return getBoolean(vars, Constants.IS_ALL_SCENE);
    }

    public static boolean isBelongHdMediaClashes(Map vars) {
        return getBoolean(vars, Constants.IS_EXIST_HD_MEDIA_CLASHES);
    }

    public static boolean isBelongHdSearchMediaScene(Map vars) {
        return getBoolean(vars, Constants.IS_EXIST_HD_SEARCH_MEDIA);
    }

    public static boolean isSameDeviceWithRoomType(Map vars) {
        return getBoolean(vars, Constants.IS_SAME_DEVICE_WITH_ROOM);
    }

    public static boolean isSingleWheel(Map vars) {
        return getBoolean(vars, Constants.VISION_PRIORITY);
    }

    public static boolean isNegativeResponse(Map<String, Object> vars) {
        return getBoolean(vars, Constants.IS_NEGATIVE_RESPONSE_KEY);
    }

    public static boolean isHasIotIntent(Map<String, Object> vars) {
        return getBoolean(vars, Constants.IS_HAS_IOT_INTENT);
    }

    // 以下读取配置参数（VarsConfig）

    public static Set<String> getGeneralSearchEngineNameList(Map<String, Object> vars) {
        return getVarsConfig(vars).getGeneralSearchEngineNameList();
    }

    public static Set<String> getMusicPackageNames(Map<String, Object> vars) {
        return getVarsConfig(vars).getMusicPackageNames();
    }

    public static Set<String> getNavigationAndCateMapPackageNames(Map<String, Object> vars) {
        return getVarsConfig(vars).navigationAndCateMapPackageNameList();
    }

    public static Set<String> getSupportedMapPackageNames(Map<String, Object> vars) {
        return getVarsConfig(vars).supportedMapPackageNameList();
    }

    public static Set<String> getX1SettingPackageNames(Map<String, Object> vars) {
        return getVarsConfig(vars).x1SettingPackageNameList();
    }

    public static Set<String> getX1SpaceSlotNameNormalValue(Map<String, Object> vars) {
        return getVarsConfig(vars).getX1SpaceSlotNameNormalValue();
    }

    public static Set<String> getSpecifiedVehicleNameSet(Map vars) {
        return getVarsConfig(vars).getSpecifiedVehicleNameList();
    }

    public static Set<String> getLampNameList(Map<String, Object> vars) {
        return getVarsConfig(vars).getLampNameList();
    }

    public static Set<String> getCameraAppNameSet(Map<String, Object> vars) {
        return getVarsConfig(vars).getCameraAppNameList();
    }

    public static Set<String> getCameraDeviceNameSet(Map<String, Object> vars) {
        return getVarsConfig(vars).getCameraDeviceNameList();
    }

    public static Set<String> getCameraHdDeviceGeneralNameSet(Map<String, Object> vars) {
        return getVarsConfig(vars).getCameraHdDeviceGeneralNameList();
    }

    public static Set<String> getGuestControlOfHotelVtIds(Map<String, Object> vars) {
        return getVarsConfig(vars).getGuestControlOfHotelVtIds();
    }

    public static Set<String> noSupportChangeDomainVtIds(Map<String, Object> vars) {
        return getVarsConfig(vars).getNoSupportChangeDomainVtIds();
    }

    public static Set<String> getNoSupportIntents(Map<String, Object> vars) {
        return getVarsConfig(vars).getNoSupportIntents();
    }

    public static Set<String> getNoDeviceNoSupportIntents(Map<String, Object> vars) {
        return getVarsConfig(vars).getNoDeviceNoSupportIntents();
    }

    public static Set<String> getThirdFallBackIntents(Map<String, Object> vars) {
        return getVarsConfig(vars).getThirdFallBackIntentIds();
    }

    public static Set<String> getSceneIntents(Map<String, Object> vars) {
        return getVarsConfig(vars).sceneIntents();
    }

    public static Set<String> getUserGuidePageIntentsData(Map vars) {
        return getVarsConfig(vars).getUserGuidePageIntentsData();
    }

    public static String getGlobalExitVoiceAssistantIntentId(Map<String, Object> vars) {
        return getVarsConfig(vars).getGlobalExitVoiceAssistantIntentId();
    }

    /**
     * 本设备形态支持的品牌子域与包名
     *
     * @param vars 变量表
     * @return 子域到包名列表
     */
    public static Map<String, List<String>> getSupportedDeviceSubdomainPkgMap(Map<String, Object> vars) {
        // The configured map is keyed by device formation and looked up with this map's device
        // type; a missing configured map, or no entry for the type, gives an empty map.
        return Optional.ofNullable(getVarsConfig(vars).getSupportedDeviceSubdomainPkgMap())
            .map(map -> map.get(getDeviceType(vars))).orElse(Collections.emptyMap());
    }

    /**
     * 候选的应用名是否属于该设备形态支持的第三方应用
     *
     * @param deviceFormation 设备形态
     * @param candidates 候选
     * @param vars 变量表
     * @return 是否存在
     */
    public static boolean isExistThirdAppInfo(String deviceFormation, List<Candidate> candidates,
        Map<String, Object> vars) {
        // The supported apps are chosen by the deviceFormation argument, not by the device type
        // held in vars.
        Map<String, String> appInfo = Optional.ofNullable(getVarsConfig(vars).getSupportedThirdAppInfoMap())
            .map(map -> map.get(deviceFormation)).orElse(Collections.emptyMap());
        if (MapUtils.isEmpty(appInfo) || CollectionUtils.isEmpty(candidates)) {
            return false;
        }
        // Each non-null candidate's APP_NAME_SLOT normal value is taken as an app name; empty
        // names are ignored, and one name that is a key of the map is enough.
        return candidates.stream().filter(Objects::nonNull)
            .map(candidate -> SlotUtils.getSlotPropertyBySlotName(candidate, Constants.APP_NAME_SLOT,
                Constants.NORMAL_VALUE))
            .anyMatch(appName -> !TextUtils.isEmpty(appName) && appInfo.containsKey(appName));
    }

    public static boolean isCrossDevice(Map<String, Object> vars) {
        return getVarsConfig(vars).isCrossDevice();
    }

    public static boolean isCrossDeviceHdAudioPriority(Map<String, Object> vars) {
        return getVarsConfig(vars).isCrossDeviceHdAudioPriority();
    }

    public static boolean isDeviceSleepCapacity(Map vars) {
        return getVarsConfig(vars).isDeviceSleepCapacity();
    }

    public static boolean isLcdVolumeSetDistributeScene(Map<String, Object> vars) {
        return getVarsConfig(vars).isLcdVolumeSetDistributeScene();
    }

    public static boolean isWholeHouseDevice(Map<String, Object> vars, int groupId) {
        return getVarsConfig(vars).isWholeHouseDevice();
    }

    public static boolean isMultiIntentSwitchScene(Map<String, Object> vars) {
        return getVarsConfig(vars).isMultiIntentSwitch();
    }

    public static boolean isMultiIntentSwitchSceneByParam(Map<String, Object> paramMap) {
        // Wraps paramMap in a new VarsConfig directly instead of going through getVarsConfig.
        return new VarsConfig(paramMap).isMultiIntentSwitch();
    }

    public static boolean isTurnOnDestinationSwitchScene(Map<String, Object> vars) {
        return getVarsConfig(vars).isTurnOnDestinationSwitch();
    }

    public static boolean isTurnOnDestinationSwitchSceneNoSlotName(Map<String, Object> vars) {
        return getVarsConfig(vars).isTurnOnDestinationSwitchNoSlotName();
    }

    public static boolean isIotHighLevelPriority(Map<String, Object> vars) {
        return getVarsConfig(vars).isIotHighLevelPriority();
    }

    public static boolean isMatchIotVoiceSlots(Map<String, Object> vars) {
        return getVarsConfig(vars).isMatchIotVoice();
    }

    public static boolean isBelongComplaintsHeavily(Map<String, Object> vars) {
        return getVarsConfig(vars).isComplaintsHeavily();
    }

    public static boolean isTvSmartHomeScene(Map<String, Object> vars) {
        return getVarsConfig(vars).isTvSmartHomeScene();
    }

    public static boolean isTurnOnSmartHomeSleepScene(Map vars) {
        return getVarsConfig(vars).isTurnOnSmartHomeSleepScene();
    }

    public static boolean isSmartHomeLightScene(Map<String, Object> vars) {
        return getVarsConfig(vars).isSmartHomeLightScene();
    }

    public static boolean isSmartHomeSupportCrossDeviceScene(Map<String, Object> vars) {
        return getVarsConfig(vars).isSmartHomeSupportCrossDeviceScene();
    }

    public static boolean isOrderDrinksDevice(Map<String, Object> vars) {
        return getVarsConfig(vars).isOrderDrinksDevice();
    }

    public static boolean isBelongOverseasDev(Map vars) {
        return getVarsConfig(vars).isOverseasDev();
    }

    public static boolean isSpeakerMatchCutReceive(Map<String, Object> vars) {
        return getVarsConfig(vars).isSpeakerMatchCutReceive();
    }

    /**
     * 音箱技能分发场景下，候选由自定义的智慧域决策
     *
     * @param candidate 候选
     * @param vars 变量表
     * @return 是否自定义决策
     */
    public static boolean isSpeakerWisdomDomainCustomDecision(Candidate candidate, Map vars) {
        // The candidate is only checked for null; beyond that the result depends on the
        // configuration alone.
        return candidate != null && getVarsConfig(vars).isSpeakerSkillDistScene();
    }

    /**
     * 目标设备支持的意图：全屋设备取全屋意图，其他设备取配置中按设备形态列出的意图
     *
     * @param deviceVars 目标设备的变量表
     * @param vars 本设备的变量表
     * @param requestIntent 请求
     * @return 意图列表
     */
    public static List<String> getIntentListByDevice(Map<String, Object> deviceVars, Map<String, Object> vars,
        RequestIntent requestIntent) {
        // The configuration comes from this device's map, while the device type comes from the
        // target's map.
        VarsConfig varsConfig = getVarsConfig(vars);
        String deviceType = getDeviceType(deviceVars);
        // A whole-house target returns the whole-house intents without looking at slot names.
        if (DeviceStatus.STATUS_WHOLE_HOUSE.getDeviceFormation().equals(deviceType)) {
            return varsConfig.getWholeHouseIntents();
        }
        // SPECIFIED_DEVICE is chosen when the request's cross-info group, or the request-wide
        // CrossInfo, says a device type was named; otherwise NO_SPECIFIED_DEVICE.
        String slotName = isDeviceTypeSlotName(vars, SingleDecision.getRequestIntentGroupId(requestIntent))
            ? Constants.SPECIFIED_DEVICE : Constants.NO_SPECIFIED_DEVICE;
        // That slot's map is read by the target device type, and an unlisted type gives an empty
        // list.
        return varsConfig.getSlotNameIntentDataMap(slotName).getOrDefault(deviceType, Collections.emptyList());
    }

    // 媒体决策信息：儿童模式下胜出的媒体候选与落选的媒体候选

    public static void saveMediaDecisionInfo(Map<String, Object> vars, Candidate winner, List<Candidate> failList) {
        // A null map is a no-op; otherwise both entries are overwritten, a null winner or list
        // included, and the two getters below read them back.
        if (vars == null) {
            return;
        }
        vars.put(Constants.MOBILE_TV_KIDS_MODE_SCENE_FINAL_CANDIDATE, winner);
        vars.put(Constants.MOBILE_TV_KIDS_MODE_SCENE_LOW_PRIORITY_MEDIAS, failList);
    }

    public static Optional<Candidate> getMobileTvKidsModeSceneFinalMediaCandidate(Map<String, Object> vars) {
        // A winner stored as null reads as empty, because parseVarsData treats a null value as
        // absent.
        return parseVarsData(vars, Constants.MOBILE_TV_KIDS_MODE_SCENE_FINAL_CANDIDATE, Candidate.class);
    }

    public static List<Candidate> getMobileTvKidsModeSceneLowPriorityMediaCandidates(Map<String, Object> vars) {
        // Any stored List is returned as a candidate list; a missing one gives an empty list.
        return parseVarsData(vars, Constants.MOBILE_TV_KIDS_MODE_SCENE_LOW_PRIORITY_MEDIAS, List.class)
            .map(list -> (List<Candidate>) list).orElse(Collections.emptyList());
    }

    public static void cleanMediaDecisionInfo(Map<String, Object> vars) {
        if (vars == null) {
            return;
        }
        // Removing both keys makes the two getters return empty again.
        vars.remove(Constants.MOBILE_TV_KIDS_MODE_SCENE_FINAL_CANDIDATE);
        vars.remove(Constants.MOBILE_TV_KIDS_MODE_SCENE_LOW_PRIORITY_MEDIAS);
    }

    // 以下由候选或请求计算，结果写入变量表

    public static boolean isIotCloudIntent(Candidate candidate) {
        // A candidate is an IOT cloud intent when its provider equals the IOT provider string;
        // null gives false.
        return candidate != null && IntentProviderInfo.IOT.getProvider().equals(candidate.getProvider());
    }

    public static boolean isIntentTextType(List<Candidate> candidates) {
        return CollectionUtils.isNotEmpty(candidates) && candidates.stream().filter(Objects::nonNull)
            .anyMatch(candidate -> Constants.MERGE.equals(candidate.getIntentTextType()));
    }

    public static boolean isStatusInBotSkill(List<Candidate> candidates) {
        return CollectionUtils.isNotEmpty(candidates) && candidates.stream().filter(Objects::nonNull)
            .anyMatch(Candidate::isIsDelegating);
    }

    public static boolean isExistMulUnknownBotSkillCandidates(List<Candidate> candidates) {
        // Counts candidates from the BOT provider; two or more give true, so a single BOT
        // candidate is not enough.
        return CollectionUtils.isNotEmpty(candidates) && candidates.stream().filter(Objects::nonNull)
            .filter(candidate -> IntentProviderInfo.BOT.getProvider().equals(candidate.getProvider())).count() > 1;
    }

    public static boolean isExistMulUnknownBotThirdSkillCandidates(List<Candidate> candidates,
        VarsConfig varsConfig) {
        if (CollectionUtils.isEmpty(candidates) || varsConfig == null) {
            return false;
        }
        // True when any non-null candidate carries the configured global exit third-skill intent
        // id; Objects.equals allows a null on either side.
        String intentId = varsConfig.getGlobalExitThirdSkillIntentId();
        return candidates.stream().filter(Objects::nonNull)
            .anyMatch(candidate -> Objects.equals(intentId, candidate.getIntentId()));
    }

    public static boolean isFirstRound(List<Candidate> candidates) {
        // A null or empty list counts as a first round; otherwise it is a first round unless some
        // candidate has the FOLLOWUP or MULTITURN task type.
        return CollectionUtils.isEmpty(candidates) || candidates.stream().filter(Objects::nonNull)
            .noneMatch(candidate -> Constants.FOLLOWUP_INTENT_TYPE.equals(candidate.getTaskType())
                || Constants.MULTITURN_INTENT_TYPE.equals(candidate.getTaskType()));
    }

    public static boolean isStrongMultiturnChangeDomainsFlag(List<Candidate> candidates) {
        return CollectionUtils.isNotEmpty(candidates) && candidates.stream().filter(Objects::nonNull)
            .anyMatch(Candidate::isIsForceChangeDomain);
    }

    public static boolean isExistHdSearchMediaIntent(RequestIntent requestIntent) {
        return containsIntent(requestIntent, Intention.HD_SEARCH_MEDIA.getIntentId());
    }

    public static boolean isExistHdSearchMediaAndRandomPlay(RequestIntent requestIntent) {
        // Both intents need only appear among the candidates, not in the same candidate.
        return isExistHdSearchMediaIntent(requestIntent)
            && containsIntent(requestIntent, Intention.RANDOM_PLAY.getIntentId());
    }

    public static boolean isExistNext(RequestIntent requestIntent) {
        return containsIntent(requestIntent, Constants.NEXT_INTENT_ID);
    }

    public static boolean isExistPrevious(RequestIntent requestIntent) {
        return containsIntent(requestIntent, Constants.PREVIOUS_INTENT_ID);
    }

    public static boolean isTurnOnChatMultiTurnScene(RequestIntent requestIntent) {
        // Needs chat mode and multiturn content on the same client context; a missing request or
        // context gives false.
        return Optional.ofNullable(requestIntent).map(RequestIntent::getClientContext)
            .map(context -> context.isChatMode() && context.isIsMultiturnContent()).orElse(false);
    }

    public static boolean isSmartHomeCarryOnScene(RequestIntent requestIntent) {
        // A single candidate must be both of the CARRYON task type and from the IOT provider.
        return Optional.ofNullable(requestIntent).map(RequestIntent::getCandidates).orElse(Collections.emptyList())
            .stream().filter(Objects::nonNull)
            .anyMatch(candidate -> Constants.CARRYON_INTENT_TYPE.equals(candidate.getTaskType())
                && isIotCloudIntent(candidate));
    }

    public static boolean isHasIotIntent(RequestIntent requestIntent) {
        // Unlike the map overload, which reads a stored flag, this one checks the candidates;
        // nulls are not filtered here, but isIotCloudIntent returns false for them.
        return Optional.ofNullable(requestIntent).map(RequestIntent::getCandidates).orElse(Collections.emptyList())
            .stream().anyMatch(VarsUtils::isIotCloudIntent);
    }
}
