/*
 * Holds one intent request as a mutable tree of plain objects. A RequestIntent at the root carries
 * identifiers, a candidate list, a device description and a ClientContext, and ClientContext in
 * turn nests player, foreground-app, display, navigation and screen-media state. Every accessor
 * reads or writes a single field directly, with no checks, copying or derived values, so whatever
 * a setter receives is exactly what the getter later returns. The constraints on messageId,
 * foregroundPkgName and candidates are Bean Validation annotations and only take effect when a
 * validator is run over the object. clone copies only the root shallowly, and toString prints the
 * candidates and the context, rendering the context as JSON through JsonUtils.
 */
package com.huawei.decision.intention.data;

import com.huawei.decision.util.JsonUtils;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Size;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * 领域下发数据结构实体
 */
public class RequestIntent implements Cloneable {
    /**
     * 应用程序ID
     */
    private String appId;

    /**
     * 候选者列表
     */
    @Valid
    private List<Candidate> candidates;

    /**
     * 客户端上下文：上下文信息
     */
    private ClientContext clientContext;

    /**
     * 跨设备信息
     */
    private List<CrossDevicesInfo> crossDevicesInfo;

    /**
     * 设备信息
     */
    private Device device;

    /**
     * 设备ID
     */
    private String deviceId;

    /**
     * 前台包名
     */
    @Size(max = 64, message = "foregroundPkgName length can not exceed 64.")
    private String foregroundPkgName;

    /**
     * 上次的意图
     */
    private String lastIntent;

    /**
     * 消息ID
     */
    @NotBlank(message = "messageId can not be blank.")
    @Size(max = 256, message = "messageId length can not exceed 256.")
    private String messageId;

    /**
     * 用户ID
     */
    private String uid;

    /**
     * 获取应用程序ID
     *
     * @return 应用程序ID
     */
    public String getAppId() {
        // Returns whatever was last set, or null. No annotation constrains appId, so a validator
        // accepts null, empty or any length here.
        return appId;
    }

    /**
     * 获取候选者列表
     *
     * @return 候选者列表
     */
    public List<Candidate> getCandidates() {
        // Returns the stored list itself, not a copy, so adding or removing elements through the
        // result changes this request and any shallow clone of it. The @Valid on the field makes a
        // validator descend into each Candidate and apply that class's own constraints. A null
        // list passes, because cascaded validation skips null.
        return candidates;
    }

    /**
     * 获取客户端上下文信息
     *
     * @return 客户端上下文信息
     */
    public ClientContext getClientContext() {
        // May be null. toString passes it to String.format, which prints a null context as the
        // text null instead of calling ClientContext.toString.
        return clientContext;
    }

    /**
     * 获取跨设备信息列表
     *
     * @return 跨设备信息列表
     */
    public List<CrossDevicesInfo> getCrossDevicesInfo() {
        // Hands back the shared list reference. This field has no @Valid, so a validator never
        // cascades into its elements. toString does not print it either.
        return crossDevicesInfo;
    }

    /**
     * 获取设备信息
     *
     * @return 设备信息
     */
    public Device getDevice() {
        // The field starts null. No Device exists until setDevice is called, so the phone defaults
        // applied by the Device no-arg constructor are not present on a fresh RequestIntent.
        return device;
    }

    /**
     * 获取设备ID
     *
     * @return 设备ID
     */
    public String getDeviceId() {
        // deviceId is a plain string kept apart from the Device object. Nothing here keeps it in
        // step with device.getVtId() or any other Device field, so the two can disagree.
        return deviceId;
    }

    /**
     * 获取前台包名
     *
     * @return 前台包名
     */
    public String getForegroundPkgName() {
        // Under @Size(max = 64), a validator rejects strings longer than 64 characters, counted
        // with String.length. So 64 UTF-16 units pass and 65 fail with the message on the field.
        // null is accepted because @Size skips null values.
        return foregroundPkgName;
    }

    /**
     * 获取上次的意图
     *
     * @return 上次的意图
     */
    public String getLastIntent() {
        // No constraint applies. The result is null when nothing was set, and callers must allow
        // for that before comparing it with a current intent.
        return lastIntent;
    }

    /**
     * 获取消息ID
     *
     * @return 消息ID
     */
    public String getMessageId() {
        // @NotBlank fails for null, for empty text and for text made only of whitespace. @Size
        // then caps the id at 256 characters, so a 257-character id fails with the size message.
        // Both checks run only when a validator is invoked, never through this getter or the
        // matching setter.
        return messageId;
    }

    /**
     * 获取用户ID
     *
     * @return 用户ID
     */
    public String getUid() {
        return uid;
    }

    /**
     * 设置应用程序ID
     *
     * @param appId 应用程序ID
     */
    public void setAppId(String appId) {
        // Stored as given. Empty or null values are not rejected, since appId carries no
        // constraint.
        this.appId = appId;
    }

    /**
     * 设置候选者列表
     *
     * @param candidates 候选者列表
     */
    public void setCandidates(List<Candidate> candidates) {
        // Keeps the caller's list by reference. Later changes the caller makes to that list show
        // up in this request, and in any clone taken from it.
        this.candidates = candidates;
    }

    /**
     * 设置客户端上下文信息
     *
     * @param clientContext 客户端上下文信息
     */
    public void setClientContext(ClientContext clientContext) {
        // Replacing the context swaps the whole nested tree at once. Clones made earlier keep
        // pointing at the previous ClientContext.
        this.clientContext = clientContext;
    }

    /**
     * 设置跨设备信息列表
     *
     * @param crossDevicesInfo 跨设备信息列表
     */
    public void setCrossDevicesInfo(List<CrossDevicesInfo> crossDevicesInfo) {
        this.crossDevicesInfo = crossDevicesInfo;
    }

    /**
     * 设置设备信息
     *
     * @param device 设备信息
     */
    public void setDevice(Device device) {
        this.device = device;
    }

    /**
     * 设置设备ID
     *
     * @param deviceId 设备ID
     */
    public void setDeviceId(String deviceId) {
        // Assigns without touching the Device object, so setting deviceId does not update device.
        this.deviceId = deviceId;
    }

    /**
     * 设置前台包名
     *
     * @param foregroundPkgName 前台包名
     */
    public void setForegroundPkgName(String foregroundPkgName) {
        // Assigns without checking length, so an over-long package name is accepted here and only
        // reported later, if a validator runs.
        this.foregroundPkgName = foregroundPkgName;
    }

    /**
     * 设置上次的意图
     *
     * @param lastIntent 上次的意图
     */
    public void setLastIntent(String lastIntent) {
        this.lastIntent = lastIntent;
    }

    /**
     * 设置消息ID
     *
     * @param messageId 消息ID
     */
    public void setMessageId(String messageId) {
        // A blank, null or overlong value is stored as given. The @NotBlank and @Size rules are
        // not enforced by the setter.
        this.messageId = messageId;
    }

    /**
     * 设置用户ID
     *
     * @param uid 用户ID
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Prints only candidates and clientContext. appId, deviceId, uid, messageId, device and the
     * remaining fields are left out of the text, so log lines built from it do not carry them.
     */
    @Override
    public String toString() {
        // Locale.ENGLISH fixes the formatting locale. With only %s conversions, each part's text
        // comes from that object's own toString or from the word null. For example, a new instance
        // prints "Candidates: null, ClientContext: null".
        return String.format(Locale.ENGLISH, "Candidates: %s, ClientContext: %s",
                candidates, clientContext);
    }

    /**
     * Overrides Object.clone with a covariant Optional<RequestIntent> return type, which Java
     * allows because Optional is a subtype of Object. The copy is shallow: both objects share the
     * same candidates list, ClientContext, Device and crossDevicesInfo list. So changing a nested
     * object through one is visible through the other, while reassigning a field on the copy
     * leaves the original alone.
     */
    @Override
    public Optional<RequestIntent> clone() throws CloneNotSupportedException {
        // Object.clone allocates an object of this object's runtime class and copies every field
        // value. RequestIntent implements Cloneable, so for it and its subclasses the call does
        // not throw CloneNotSupportedException.
        Object obj = super.clone();
        // The copy has this object's runtime class, so it is a RequestIntent or a subclass, and
        // the cast to RequestIntent succeeds.
        if (obj instanceof RequestIntent) {
            return Optional.of((RequestIntent) obj);
        }
        return Optional.empty();
    }

    /**
     * 语音助手读屏状态
     */
    public static class VassistantReaderState {
        /**
         * 状态
         */
        private String state;

        /**
         * 语音助手读屏功能标识。true代表当前处于语音助手读屏场景 false代表语音助手读屏未开启
         */
        private boolean isForeground;

        /**
         * 获取状态信息
         *
         * @return 状态信息
         */
        public String getState() {
            // state is free text with no checks. It is held independently of the isForeground
            // flag, so any state string can sit beside either flag value.
            return state;
        }

        /**
         * 获取语音助手读屏功能标识
         *
         * @return true代表当前处于语音助手读屏场景，false代表语音助手读屏未开启
         */
        public boolean isForeground() {
            // A new object reads false here, because the primitive field has no initialiser and no
            // constructor sets it.
            return isForeground;
        }

        /**
         * 设置语音助手读屏功能标识
         *
         * @param foreground true代表当前处于语音助手读屏场景，false代表语音助手读屏未开启
         */
        public void setForeground(boolean foreground) {
            // With isForeground and setForeground as accessors, the JavaBeans property is named
            // foreground, although the field is named isForeground.
            isForeground = foreground;
        }

        /**
         * 设置状态信息
         *
         * @param state 状态信息
         */
        public void setState(String state) {
            this.state = state;
        }
    }

    /**
     * 跨设备信息类，包含设备类型和房间类型的信息
     */
    public static class CrossInfo {
        /**
         * 是否具有设备类型
         */
        private boolean isHasDeviceType;

        /**
         * 是否具有房间类型
         */
        private boolean isHasRoomType;

        /**
         * 获取是否具有设备类型
         *
         * @return true 代表具有设备类型 false代表没有
         */
        public boolean isHasDeviceType() {
            // Both flags are primitives that read false until set. An absent value and an explicit
            // false therefore look the same to callers.
            return isHasDeviceType;
        }

        /**
         * 获取是否具有房间类型
         *
         * @return true代表具有房间类型 false代表没有
         */
        public boolean isHasRoomType() {
            return isHasRoomType;
        }

        /**
         * 设置是否具有设备类型
         *
         * @param hasDeviceType true代表具有设备类型 false代表没有
         */
        public void setHasDeviceType(boolean hasDeviceType) {
            // The JavaBeans property derived from isHasDeviceType and setHasDeviceType is
            // hasDeviceType, not the field name isHasDeviceType.
            isHasDeviceType = hasDeviceType;
        }

        /**
         * 设置是否具有房间类型
         *
         * @param hasRoomType true代表具有房间类型 false代表没有
         */
        public void setHasRoomType(boolean hasRoomType) {
            isHasRoomType = hasRoomType;
        }
    }

    /**
     * 视觉识别类，包含支持的意图信息
     */
    public static class VisibleRecognitions {
        /**
         * 支持的意图列表
         */
        private List<String> supportIntent;

        /**
         * 获取支持的意图列表
         *
         * @return 支持的意图列表
         */
        public List<String> getSupportIntent() {
            // Returns the stored list or null. This outer type has the same shape as
            // ClientContext.VisibleRecognition but is a separate class; it is the element type of
            // the list ClientContext keeps in visibleRecognitions.
            return supportIntent;
        }

        /**
         * 设置支持的意图列表
         *
         * @param supportIntent 支持的意图列表
         */
        public void setSupportIntent(List<String> supportIntent) {
            // Stores the list reference, so the caller and this object share one list.
            this.supportIntent = supportIntent;
        }
    }

    /**
     * 可见信息类，包含是否支持页面控制的信息
     */
    public static class VisibleInformation {
        /**
         * 是否支持页面控制
         */
        private boolean isSupportedPageControl;

        /**
         * 获取是否支持页面控制
         *
         * @return true 代表支持页面控制 false代表不支持
         */
        public boolean isSupportedPageControl() {
            // The only field, so a VisibleInformation with nothing set reports false.
            return isSupportedPageControl;
        }

        /**
         * 设置是否支持页面控制
         *
         * @param supportedPageControl true 代表支持页面控制 false代表不支持
         */
        public void setSupportedPageControl(boolean supportedPageControl) {
            isSupportedPageControl = supportedPageControl;
        }
    }

    /**
     * 导航提供者信息类
     */
    public static class Items {
        /**
         * 是否默认
         */
        private boolean isDefault;

        /**
         * 是否在导航状态，可为null
         */
        private Boolean isNavigating;

        /**
         * 是否正在运行
         */
        private boolean isRunning;

        /**
         * 是否支持锁屏启动
         */
        private boolean isSupportLockStart;

        /**
         * 应用包名
         */
        private String packageName;

        /**
         * 导航提供者版本
         */
        private String version;

        /**
         * 获取是否在导航状态
         *
         * @return true代表在导航状态 false代表不在导航状态
         */
        public Boolean getIsNavigating() {
            // Unlike the other flags in Items, isNavigating is a Boolean, so it has three states:
            // true, false, and null when nothing was set. Unboxing a null result into boolean, as
            // in if (item.getIsNavigating()), throws NullPointerException.
            // Boolean.TRUE.equals(item.getIsNavigating()) treats null as false instead.
            return isNavigating;
        }

        /**
         * 获取应用包名信息
         *
         * @return 返回包名信息
         */
        public String getPackageName() {
            // Null until set. Nothing here ties this package name to the foreground or player app
            // elsewhere in the context.
            return packageName;
        }

        /**
         * 获取导航提供者版本
         *
         * @return 返回版本信息
         */
        public String getVersion() {
            // The version is kept as text. Nothing here parses or orders it, so comparing versions
            // is up to the caller.
            return version;
        }

        /**
         * 获取是否默认
         *
         * @return true代表默认 false代表不默认
         */
        public boolean isDefault() {
            // JavaBeans derives the property name default from the pair isDefault and setDefault.
            return isDefault;
        }

        /**
         * 获取是否正在运行
         *
         * @return true 代表正在运行 false代表没有
         */
        public boolean isRunning() {
            // Reads false on a new object. Running state is independent of isDefault and of the
            // nullable navigating state.
            return isRunning;
        }

        /**
         * 获取是否支持锁屏启动
         *
         * @return true 代表支持锁屏启动，false代表不支持
         */
        public boolean isSupportLockStart() {
            return isSupportLockStart;
        }

        /**
         * 设置是否默认
         *
         * @param isDefault true 代表默认 false代表不默认
         */
        public void setDefault(boolean isDefault) {
            // The parameter shadows the field, so the this qualifier is what makes the assignment
            // reach the field instead of reassigning the parameter.
            this.isDefault = isDefault;
        }

        /**
         * 设置是否在导航状态
         *
         * @param navigating true 代表正在导航状态 false代表不在导航状态
         */
        public void setIsNavigating(final Boolean navigating) {
            // Accepts null and stores it, which returns the flag to its unknown state rather than
            // to false.
            isNavigating = navigating;
        }

        /**
         * 设置应用包名信息
         *
         * @param packageName 目标包名信息
         */
        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        /**
         * 设置是否正在运行
         *
         * @param isRunning true 正在运行 false 不在运行
         */
        public void setRunning(boolean isRunning) {
            // As in setDefault, the parameter shares the field's name, so this must stay on the
            // left side.
            this.isRunning = isRunning;
        }

        /**
         * 设置是否支持锁屏启动
         *
         * @param isSupportLockStart 设置是否支持锁屏启动
         */
        public void setSupportLockStart(boolean isSupportLockStart) {
            // Same shadowing as the other setters in Items; without this, the field would keep its
            // old value.
            this.isSupportLockStart = isSupportLockStart;
        }

        /**
         * 设置导航提供者版本
         *
         * @param version 设置导航版本
         */
        public void setVersion(String version) {
            // Stores any string, including null or empty, with no format check.
            this.version = version;
        }
    }

    /**
     * 导航信息类，包含导航提供者列表和访问模式
     */
    public static class NavigationInfo {
        /**
         * 导航提供者列表
         */
        private List<Items> items;

        /**
         * 导航提供者访问模式
         */
        private String navigationAccessMode;

        /**
         * 获取导航提供者列表
         *
         * @return 返回导航提供者列表
         */
        public List<Items> getItems() {
            // Returns the live provider list in whatever order the setter received it. Nothing
            // here stops several Items from all reporting isDefault true.
            return items;
        }

        /**
         * 获取导航提供者访问模式
         *
         * @return 查询导航访问模式
         */
        public String getNavigationAccessMode() {
            // navigationAccessMode is free text. No set of allowed values is checked here.
            return navigationAccessMode;
        }

        /**
         * 设置导航提供者列表
         *
         * @param items 导航提供者列表
         */
        public void setItems(List<Items> items) {
            // Stores the reference. The Items inside stay shared with whoever built the list.
            this.items = items;
        }

        /**
         * 设置导航提供者访问模式
         *
         * @param navigationAccessMode 设置导航提供者访问模式
         */
        public void setNavigationAccessMode(String navigationAccessMode) {
            // Accepted as given, null included.
            this.navigationAccessMode = navigationAccessMode;
        }
    }

    /**
     * 设备信息类，包含设备的基本信息
     */
    public static class Device {
        /**
         * 是否是老的智能音箱
         */
        private boolean isOldSpeaker;

        /**
         * 是否是本地设备
         */
        private boolean isLocalDevice;

        /**
         * 设备形态
         */
        private String deviceFormation;

        /**
         * 生产ID
         */
        private String prodId;

        /**
         * 终端ID
         */
        private String vtId;

        /**
         * 构造方法，默认为手机
         */
        public Device() {
            // Delegates to the two-argument constructor with the deviceFormation and vtId carried
            // by DeviceStatus.STATUS_PHONE, so a Device made this way describes a phone until
            // setters change it. prodId stays null, and both boolean flags stay false.
            this(DeviceStatus.STATUS_PHONE.getDeviceFormation(), DeviceStatus.STATUS_PHONE.getVtId());
        }

        /**
         * 构造方法，指定设备形态和终端ID
         *
         * @param deviceFormation 设备形态
         * @param vtId 终端ID
         */
        public Device(String deviceFormation, String vtId) {
            // Takes both values as given, including null. prodId and the two flags keep their
            // defaults; the order of the two assignments does not matter.
            this.vtId = vtId;
            this.deviceFormation = deviceFormation;
        }

        /**
         * 获取设备形态
         *
         * @return 返回设备形态
         */
        public String getDeviceFormation() {
            // Returns the value from construction unless setDeviceFormation replaced it, so a
            // no-arg Device reports the phone formation here.
            return deviceFormation;
        }

        /**
         * 获取生产ID
         *
         * @return 返回生产ID
         */
        public String getProdId() {
            // No constructor sets prodId, so it is null until setProdId is called.
            return prodId;
        }

        /**
         * 获取终端ID
         *
         * @return 返回终端ID
         */
        public String getVtId() {
            // Returns the constructor value or a later setVtId value. It is not linked to
            // RequestIntent.deviceId.
            return vtId;
        }

        /**
         * 获取是否是老的智能音箱
         *
         * @return true是老的智能音箱，false代表不是
         */
        public boolean isIsOldSpeaker() {
            // The getter is isIsOldSpeaker and the setter setIsOldSpeaker, so JavaBeans names this
            // property isOldSpeaker. The neighbouring pair isLocalDevice and setLocalDevice gives
            // localDevice. Renaming either accessor changes the property name that bean-based
            // tools see.
            return isOldSpeaker;
        }

        /**
         * 获取是否是本地设备
         *
         * @return true代表是本地 false代表不是本地
         */
        public boolean isLocalDevice() {
            // False until set, the same as on a Device made with either constructor.
            return isLocalDevice;
        }

        /**
         * 设置设备形态
         *
         * @param deviceFormation 设置形态
         */
        public void setDeviceFormation(String deviceFormation) {
            // Overwrites the formation chosen at construction, including the phone default.
            this.deviceFormation = deviceFormation;
        }

        /**
         * 设置是否是老的智能音箱
         *
         * @param oldSpeaker true 是老的智能音箱，false不是
         */
        public void setIsOldSpeaker(boolean oldSpeaker) {
            // The parameter name differs from the field, so the unqualified assignment reaches the
            // field.
            isOldSpeaker = oldSpeaker;
        }

        /**
         * 设置是否是本地
         * @param localDevice true是本地 false不是本地
         */
        public void setLocalDevice(boolean localDevice) {
            isLocalDevice = localDevice;
        }

        /**
         * 设置生产ID
         * @param prodId 设置的生产ID
         */
        public void setProdId(String prodId) {
            // Stores whatever is passed. This is the only way prodId leaves null.
            this.prodId = prodId;
        }

        /**
         * 设置终端ID
         * @param vtId 设置的终端ID
         */
        public void setVtId(String vtId) {
            // Replaces the terminal id chosen at construction; deviceFormation is left as it was.
            this.vtId = vtId;
        }
    }

    /**
     * 客户端上下文类，
     * 包含许多字段，声明为各种类型(字符串、布尔、列表、对象等)
     */
    public static class ClientContext {
        /**
         * 通话状态
         */
        private String callStatus;

        /**
         * 设备能力字段
         */
        private Capabilities capabilities;

        /**
         * 跨设备信息
         */
        private CrossInfo crossInfo;

        /**
         * 跨设备信息分组
         */
        private List<CrossInfoGroup> crossInfoGroup;

        /**
         * 显示配置
         */
        private DisPlayConfigs disPlayConfigs;

        /**
         * 表示DteClientContext的属性
         */
        private DteClientContext dteClientContext;

        /**
         * 表示前台应用的属性
         */
        private ForegroundApp foregroundApp;

        /**
         * 表示互联模式的属性
         */
        private String ipMode;

        /**
         * 闹钟是否在响铃
         */
        private boolean isAlarmRing;

        /**
         * 车载故事机开关
         */
        private boolean isCarStorySwitch;

        /**
         * 持续聊天模式
         */
        private boolean isChatMode;

        /**
         * 是否连续监听
         */
        private boolean isContinuousListening;

        /**
         * 第一轮对话
         */
        private boolean isFirstDialog;

        /**
         * 协同后第一轮
         */
        private boolean isFirstDialogAfterCoordination;

        /**
         * 是否打断过
         */
        private boolean isInterrupt;

        /**
         * 儿童模式
         */
        private boolean isKidsMode;

        /**
         * MeeTime是否可用
         */
        private boolean isMeetimeEnable;

        /**
         * 是否为多轮
         */
        private boolean isMultiturnContent;

        /**
         * 当前场景是否为服务主动推送场景
         */
        private boolean isServicePushScene;

        /**
         * 是否正在微信通话
         */
        private boolean isSpeakingWechat;

        /**
         * 是否为建议模式
         */
        private boolean isSuggestionMode;

        /**
         * 设备是否支持相机
         */
        private boolean isSupportCamera;

        /**
         * 是否处于用户引导页面
         */
        private boolean isUserGuidePage;

        /**
         * 是否大屏可见
         */
        private boolean isVisibleThree;

        /**
         * 是否开启看见模式
         */
        private boolean isVisionMode;

        /**
         * 是否为小艺APP
         */
        private boolean isXiaoyiAPP;

        /**
         * videoPlayerState 播放状态字段
         */
        private VideoPlayerState videoPlayerState;

        /**
         * 原始IoT NLU结果
         */
        private List<OriIotNluResult> oriIotNluResults;

        /**
         * 正在使用的媒体app
         */
        private PlayerApp playerApp;

        /**
         * 场景模式列表
         */
        private List<String> sceneMode;

        /**
         * 语音助手读屏状态
         */
        private VassistantReaderState vassistantReaderState;

        /**
         * 可见识别信息
         */
        private List<VisibleRecognitions> visibleRecognitions;

        /**
         * 可见信息
         */
        private VisibleInformation visibleInformation;

        /**
         * 导航信息字段
         */
        private NavigationInfo navigationInfo;

        /**
         * 获取通话状态
         *
         * @return 返回通话状态
         */
        public String getCallStatus() {
            // Call status is free text. Null means the sender supplied none.
            return callStatus;
        }

        /**
         * 获取设备能力字段
         *
         * @return 返回设备能力字段
         */
        public Capabilities getCapabilities() {
            // Null until set. Callers reading getSupportLightSwitch through it must check for null
            // first.
            return capabilities;
        }

        /**
         * 获取跨设备信息
         *
         * @return 跨设备信息
         */
        public CrossInfo getCrossInfo() {
            // Returns the single CrossInfo, which is independent of the crossInfoGroup list and of
            // RequestIntent.crossDevicesInfo. Nothing keeps these three in step.
            return crossInfo;
        }

        /**
         * 获取跨设备信息分组
         *
         * @return 跨设备信息分组
         */
        public List<CrossInfoGroup> getCrossInfoGroup() {
            // Returns the shared list reference, or null.
            return crossInfoGroup;
        }

        /**
         * 获取显示配置
         *
         * @return 显示配置
         */
        public DisPlayConfigs getDisPlayConfigs() {
            // Null until set. Its two parts, position and screen, may each be null as well.
            return disPlayConfigs;
        }

        /**
         * 获取 表示DteClientContext的属性
         *
         * @return 返回 表示DteClientContext的属性
         */
        public DteClientContext getDteClientContext() {
            // Returns the nested context whose screensMediaAppInfo list holds ScreensMediaAppInfo
            // entries, each with its own MediaApps list.
            return dteClientContext;
        }

        /**
         * 获取前台应用程序
         *
         * @return 返回前台应用程序
         */
        public ForegroundApp getForegroundApp() {
            // The foreground app is kept apart from playerApp and videoPlayerState. Each has its
            // own package name, and none of them is derived from another.
            return foregroundApp;
        }

        /**
         * 获取 表示互联模式的属性
         *
         * @return 返回互联模式
         */
        public String getIpMode() {
            // Free text with no allowed-value check.
            return ipMode;
        }

        /**
         * 获取导航信息
         *
         * @return 导航信息
         */
        public NavigationInfo getNavigationInfo() {
            // Null until set. The Items inside it come from NavigationInfo.getItems and may hold a
            // null isNavigating.
            return navigationInfo;
        }

        /**
         * 获取原始IoT NLU结果
         *
         * @return 返回原始IoT NLU结果
         */
        public List<OriIotNluResult> getOriIotNluResults() {
            // Returns the stored list as is. No element here is parsed or checked.
            return oriIotNluResults;
        }

        /**
         * 获取当前播放的多媒体app
         *
         * @return 当前播放的多媒体app
         */
        public PlayerApp getPlayerApp() {
            // PlayerApp describes the media app in use. Its primitive fields read 0 or false when
            // the object exists but was never filled.
            return playerApp;
        }

        /**
         * 获取场景模式列表
         *
         * @return 场景模式列表
         */
        public List<String> getSceneMode() {
            // Scene modes are plain strings. Duplicates and order are kept as received.
            return sceneMode;
        }

        /**
         * 获取语音助手读屏状态
         *
         * @return 返回语音助手读屏状态
         */
        public VassistantReaderState getVassistantReaderState() {
            // May be null, in which case there is no reader-state flag to consult at all.
            return vassistantReaderState;
        }

        /**
         * 获取视频播放状态
         *
         * @return 返回视频播放状态
         */
        public VideoPlayerState getVideoPlayerState() {
            // Holds only a package name; see VideoPlayerState.
            return videoPlayerState;
        }

        /**
         * 获取可见信息
         *
         * @return 可见信息
         */
        public VisibleInformation getVisibleInformation() {
            // Null until set. A missing object and one with page control false must be handled
            // separately by callers.
            return visibleInformation;
        }

        /**
         * 获取可见识别信息
         *
         * @return 返回可见识别信息
         */
        public List<VisibleRecognitions> getVisibleRecognitions() {
            // Element type is the outer RequestIntent.VisibleRecognitions, not the nested
            // VisibleRecognition that ForegroundApp holds.
            return visibleRecognitions;
        }

        /**
         * 获取闹钟是否在响铃
         *
         * @return true 闹钟在响铃，false 没有响铃
         */
        public boolean isAlarmRing() {
            // Like every primitive flag in ClientContext, this reads false on a new object.
            return isAlarmRing;
        }

        /**
         * 获取车载故事机开关
         *
         * @return 返回车载故事机开关 true 打开故事机，false 关闭故事机
         */
        public boolean isCarStorySwitch() {
            return isCarStorySwitch;
        }

        /**
         * 获取持续会话模式标识
         *
         * @return true代表持续会话，false代表非持续会话
         */
        public boolean isChatMode() {
            // JavaBeans derives the property chatMode from isChatMode and setChatMode.
            return isChatMode;
        }

        /**
         * 获取是否第一轮
         *
         * @return true 代表是第一轮，false代表非第一轮
         */
        public boolean isFirstDialog() {
            // Independent of isIsFirstDialogAfterCoordination. Both may be true at once, since
            // nothing here relates them.
            return isFirstDialog;
        }

        /**
         * 获取是否被打断
         *
         * @return true代表打断过，false代表没有打断
         */
        public boolean isInterrupt() {
            return isInterrupt;
        }

        /**
         * 获取是否连续监听
         *
         * @return 返回是否连续监听的布尔值
         */
        public boolean isIsContinuousListening() {
            // With isIsContinuousListening and setIsContinuousListening, the JavaBeans property is
            // isContinuousListening. This differs from pairs such as isChatMode and setChatMode,
            // which drop the is prefix.
            return isContinuousListening;
        }

        /**
         * 获取是否是协同之后第一轮
         *
         * @return 协同之后第一轮布尔值
         */
        public boolean isIsFirstDialogAfterCoordination() {
            // Same doubled is naming as the continuous-listening pair; the property name keeps the
            // is prefix.
            return isFirstDialogAfterCoordination;
        }

        /**
         * 获取是否是多轮标识
         *
         * @return 多轮标识
         */
        public boolean isIsMultiturnContent() {
            // Same doubled is naming. The property seen by bean tools is isMultiturnContent.
            return isMultiturnContent;
        }

        /**
         * 获取是否是儿童模式
         *
         * @return true 是儿童模式，false不是儿童模式
         */
        public boolean isKidsMode() {
            // False until set.
            return isKidsMode;
        }

        /**
         * 获取MeeTime是否可用
         *
         * @return true 可用，false 不可用
         */
        public boolean isMeetimeEnable() {
            return isMeetimeEnable;
        }

        /**
         * 获取当前场景是否是服务主动推送场景
         *
         * @return true 代表是主动推送场景，false代表不是
         */
        public boolean isServicePushScene() {
            // False unless a sender sets it.
            return isServicePushScene;
        }

        /**
         * 获取微信说话标识
         *
         * @return 返回微信通话标识
         */
        public boolean isSpeakingWechat() {
            return isSpeakingWechat;
        }

        /**
         * 获取是否为建议模式
         *
         * @return true 建议模式，false 非建议模式
         */
        public boolean isSuggestionMode() {
            return isSuggestionMode;
        }

        /**
         * 获取是否支持相机的标识
         *
         * @return 返回是否支持相机标识
         */
        public boolean isSupportCamera() {
            return isSupportCamera;
        }

        /**
         * 获取是否为引导页状态标识
         *
         * @return true 是用户引导页状态标识，false不是用户引导页状态
         */
        public boolean isUserGuidePage() {
            // False until set.
            return isUserGuidePage;
        }

        /**
         * 获取是否大屏可见
         *
         * @return true大屏可见，false大屏不可见
         */
        public boolean isVisibleThree() {
            // False until set.
            return isVisibleThree;
        }


        /**
         * 获取是否看见模式标识
         *
         * @return true 看见模式，false非看见模式
         */
        public boolean isVisionMode() {
            return isVisionMode;
        }

        /**
         * 获取小艺APP的标识
         *
         * @return 返回小艺APP标识
         */
        public boolean isXiaoyiAPP() {
            // False until set; paired with a setter whose parameter starts with a capital I.
            return isXiaoyiAPP;
        }

        /**
         * 设置闹钟是否在响铃
         *
         * @param alarmRing 闹钟是否在响铃
         */
        public void setAlarmRing(boolean alarmRing) {
            // Field and parameter names differ, so no this is needed.
            isAlarmRing = alarmRing;
        }

        /**
         * 设置通话状态
         *
         * @param callStatus 通话状态
         */
        public void setCallStatus(String callStatus) {
            // Stored as given.
            this.callStatus = callStatus;
        }

        /**
         * 设置设备能力字段
         *
         * @param capabilities 设备能力字段
         */
        public void setCapabilities(Capabilities capabilities) {
            this.capabilities = capabilities;
        }

        /**
         * 设置车载故事机开关
         *
         * @param carStorySwitch 车载故事机开关
         */
        public void setCarStorySwitch(boolean carStorySwitch) {
            // Stored without checks.
            isCarStorySwitch = carStorySwitch;
        }

        /**
         * 设置持续会话标识
         *
         * @param IsChatMode true持续会话，false非持续会话
         */
        public void setChatMode(boolean IsChatMode) {
            isChatMode = IsChatMode;
        }

        /**
         * 设置跨设备信息
         *
         * @param crossInfo 跨设备信息
         */
        public void setCrossInfo(CrossInfo crossInfo) {
            this.crossInfo = crossInfo;
        }

        /**
         * 设置跨设备信息分组
         *
         * @param crossInfoGroup 跨设备信息分组
         */
        public void setCrossInfoGroup(List<CrossInfoGroup> crossInfoGroup) {
            // Stores the list reference; later changes by the caller show through.
            this.crossInfoGroup = crossInfoGroup;
        }

        /**
         * 设置显示配置
         *
         * @param disPlayConfigs 显示配置
         */
        public void setDisPlayConfigs(DisPlayConfigs disPlayConfigs) {
            // Replaces both position and screen at once, since they live inside this one object.
            this.disPlayConfigs = disPlayConfigs;
        }

        /**
         * 设置表示DteClientContext的属性
         *
         * @param dteClientContext 需要设置的表示DteClientContext的属性
         */
        public void setDteClientContext(DteClientContext dteClientContext) {
            this.dteClientContext = dteClientContext;
        }

        /**
         * 设置是否是第一轮的标识
         *
         * @param isFirstDialog true第一轮数据，false不是第一轮数据
         */
        public void setFirstDialog(boolean isFirstDialog) {
            // The parameter has the field's exact name, so this is required for the assignment to
            // reach the field.
            this.isFirstDialog = isFirstDialog;
        }

        /**
         * 设置前台的app
         *
         * @param foregroundApp 需要设置的前台app
         */
        public void setForegroundApp(ForegroundApp foregroundApp) {
            this.foregroundApp = foregroundApp;
        }

        /**
         * 设置是否打断过
         *
         * @param isInterrupt 设置是否打断过
         */
        public void setInterrupt(boolean isInterrupt) {
            // Another shadowing parameter; this keeps the assignment on the field.
            this.isInterrupt = isInterrupt;
        }

        /**
         * 设置表示互联模式的属性
         *
         * @param ipMode 互联模式
         */
        public void setIpMode(String ipMode) {
            this.ipMode = ipMode;
        }

        /**
         * 设置是否连续监听
         *
         * @param continuousListening true连续监听， false非连续监听
         */
        public void setIsContinuousListening(boolean continuousListening) {
            // Pairs with isIsContinuousListening, giving the property isContinuousListening.
            isContinuousListening = continuousListening;
        }

        /**
         * 设置是否为协同之后第一轮
         *
         * @param firstDialogAfterCoordination true 协同之后第一轮，false 非协同之后第一轮
         */
        public void setIsFirstDialogAfterCoordination(boolean firstDialogAfterCoordination) {
            // Pairs with isIsFirstDialogAfterCoordination.
            isFirstDialogAfterCoordination = firstDialogAfterCoordination;
        }

        /**
         * 设置是否为多轮
         *
         * @param multiturnContent true：多轮场景  false 非多轮场景
         */
        public void setIsMultiturnContent(boolean multiturnContent) {
            // Pairs with isIsMultiturnContent.
            isMultiturnContent = multiturnContent;
        }

        /**
         * 设置是否为儿童模式
         *
         * @param kidsMode true儿童模式，false非儿童模式
         */
        public void setKidsMode(boolean kidsMode) {
            isKidsMode = kidsMode;
        }

        /**
         * 设置MeeTime是否可用
         *
         * @param meetimeEnable true 可用，false 不可用
         */
        public void setMeetimeEnable(boolean meetimeEnable) {
            isMeetimeEnable = meetimeEnable;
        }

        /**
         * 设置导航数据
         *
         * @param navigationInfo 导航数据
         */
        public void setNavigationInfo(NavigationInfo navigationInfo) {
            // Stores the reference; the Items list inside stays shared.
            this.navigationInfo = navigationInfo;
        }

        /**
         * 设置原始IoT NLU结果
         *
         * @param oriIotNluResults 原始IoT NLU结果
         */
        public void setOriIotNluResults(List<OriIotNluResult> oriIotNluResults) {
            // Shared list reference, stored as given.
            this.oriIotNluResults = oriIotNluResults;
        }

        /**
         * 设置正在使用的媒体app
         *
         * @param playerApp 设置媒体app
         */
        public void setPlayerApp(PlayerApp playerApp) {
            this.playerApp = playerApp;
        }

        /**
         * 设置场景模式列表
         *
         * @param sceneMode 场景模式列表
         */
        public void setSceneMode(List<String> sceneMode) {
            // Null and empty lists are stored as given and are distinct states for callers.
            this.sceneMode = sceneMode;
        }

        /**
         * 设置当前场景是否为服务主动推送场景
         *
         * @param isServicePushScene true服务推送场景，false非服务推送场景
         */
        public void setServicePushScene(boolean isServicePushScene) {
            // Parameter shadows the field, hence this.
            this.isServicePushScene = isServicePushScene;
        }

        /**
         * 设置是否在进行微信通话
         *
         * @param speakingWechat true 进行微信通话，false 不进行微信通话
         */
        public void setSpeakingWechat(boolean speakingWechat) {
            isSpeakingWechat = speakingWechat;
        }

        /**
         * 设置是否为建议模式
         *
         * @param IsSuggestionMode true 建议模式，false 非建议模式
         */
        public void setSuggestionMode(boolean IsSuggestionMode) {
            isSuggestionMode = IsSuggestionMode;
        }

        /**
         * 设置是否支持相机
         *
         * @param isSupportCamera true 支持相机，false不支持相机
         */
        public void setSupportCamera(boolean isSupportCamera) {
            // Parameter shadows the field, hence this.
            this.isSupportCamera = isSupportCamera;
        }

        /**
         * 设置是否为用户引导页面
         *
         * @param userGuidePage true用户引导页面，false不是用户引导页面
         */
        public void setUserGuidePage(boolean userGuidePage) {
            isUserGuidePage = userGuidePage;
        }

        /**
         * 设置语音助手读屏状态
         *
         * @param vassistantReaderState 语音助手读屏状态
         */
        public void setVassistantReaderState(VassistantReaderState vassistantReaderState) {
            this.vassistantReaderState = vassistantReaderState;
        }

        /**
         * 设置视频播放状态
         *
         * @param videoPlayerState 视频播放状态
         */
        public void setVideoPlayerState(VideoPlayerState videoPlayerState) {
            this.videoPlayerState = videoPlayerState;
        }

        /**
         * 设置可见信息
         *
         * @param visibleInformation 可见信息
         */
        public void setVisibleInformation(VisibleInformation visibleInformation) {
            this.visibleInformation = visibleInformation;
        }

        /**
         * 设置可见识别信息
         *
         * @param visibleRecognitions 可见识别信息
         */
        public void setVisibleRecognitions(final List<VisibleRecognitions> visibleRecognitions) {
            // final only stops the method body from reassigning the parameter; the list itself is
            // stored by reference and stays mutable.
            this.visibleRecognitions = visibleRecognitions;
        }

        /**
         * 设置是否大屏可见
         *
         * @param IsVisibleThree true大屏可见，false 大屏不可见
         */
        public void setVisibleThree(boolean IsVisibleThree) {
            // Capitalised parameter, so there is no shadowing.
            isVisibleThree = IsVisibleThree;
        }

        /**
         * 设置是否为看见模式
         *
         * @param IsVisionMode true 看见模式，false 非看见模式
         */
        public void setVisionMode(boolean IsVisionMode) {
            // Capitalised parameter, so there is no shadowing.
            isVisionMode = IsVisionMode;
        }

        /**
         * 设置是否为小艺APP
         *
         * @param IsXiaoyiAPP true 小艺APP false 非小艺APP
         */
        public void setXiaoyiAPP(boolean IsXiaoyiAPP) {
            // Capitalised parameter, so there is no shadowing.
            isXiaoyiAPP = IsXiaoyiAPP;
        }

        /**
         * Renders the whole context, every nested object included, through JsonUtils.beanToJson.
         * This is the text RequestIntent.toString places after "ClientContext: ".
         */
        @Override
        public String toString() {
            // Which properties appear, and how null fields are written, is decided by beanToJson.
            // The accessor naming in this class therefore shapes the output keys if that helper
            // follows JavaBeans names.
            return JsonUtils.beanToJson(this);
        }

        /**
         * 播放器App类
         */
        public static class PlayerApp {
            /**
             * 软件类型
             */
            private int appType;

            /**
             * 媒体类型
             */
            private String mediaType;

            /**
             * 应用名称
             */
            private String name;

            /**
             * 包名
             */
            private String packageName;

            /**
             * 是否正在播放
             */
            private boolean isPlaying;

            /**
             * 版本
             */
            private String version;

            /**
             * 获取软件类型
             *
             * @return 返回软件类型
             */
            public int getAppType() {
                // appType is a primitive int, so an unset value reads as 0 and cannot be told
                // apart from an explicit 0.
                return appType;
            }

            /**
             * 获取媒体类型
             *
             * @return 返回媒体类型
             */
            public String getMediaType() {
                // Media type is free text with no allowed-value check.
                return mediaType;
            }

            /**
             * 获取应用名称
             *
             * @return 获取应用名称返回
             */
            public String getName() {
                return name;
            }

            /**
             * 获取包名
             *
             * @return 获取包名返回
             */
            public String getPackageName() {
                return packageName;
            }

            /**
             * 获取版本信息
             *
             * @return 返回版本信息
             */
            public String getVersion() {
                return version;
            }

            /**
             * 获取是否播放信息
             *
             * @return true 正在播放 false 没有播放
             */
            public boolean isPlaying() {
                // JavaBeans derives the property playing from isPlaying and setPlaying.
                return isPlaying;
            }

            /**
             * 设置软件类型
             *
             * @param appType 软件类型
             */
            public void setAppType(final int appType) {
                // final on a primitive parameter has no effect outside the method; the value is
                // copied into the field.
                this.appType = appType;
            }

            /**
             * 设置媒体类型
             *
             * @param mediaType 媒体类型
             */
            public void setMediaType(final String mediaType) {
                this.mediaType = mediaType;
            }

            /**
             * 设置名称
             *
             * @param name 名称
             */
            public void setName(final String name) {
                this.name = name;
            }

            /**
             * 设置包名
             *
             * @param packageName 包名
             */
            public void setPackageName(final String packageName) {
                this.packageName = packageName;
            }

            /**
             * 设置是否正在播放标识
             *
             * @param playing true 正在播放 false 不在播放
             */
            public void setPlaying(final boolean playing) {
                isPlaying = playing;
            }

            /**
             * 设置版本信息
             *
             * @param version 版本
             */
            public void setVersion(final String version) {
                this.version = version;
            }
        }

        /**
         * VisibleRecognition 类
         */
        public static class VisibleRecognition {
            /**
             * 支持的意图
             */
            private List<String> supportIntent;

            /**
             * 获取支持的意图
             *
             * @return 支持的意图
             */
            public List<String> getSupportIntent() {
                // Same shape as RequestIntent.VisibleRecognitions but a separate class. Within
                // ClientContext, only ForegroundApp refers to this one.
                return supportIntent;
            }

            /**
             * 设置支持的意图
             *
             * @param supportIntent 支持的意图
             */
            public void setSupportIntent(List<String> supportIntent) {
                this.supportIntent = supportIntent;
            }
        }

        /**
         * VideoPlayerState类
         */
        public static class VideoPlayerState {
            /**
             * 包名信息
             */
            private String packageName;

            /**
             * 获取包名信息
             *
             * @return 返回包名信息
             */
            public String getPackageName() {
                // The package name is the only state held. Null means none was set.
                return packageName;
            }

            /**
             * 设置包名信息
             *
             * @param packageName 设置对应包名信息
             */
            public void setPackageName(String packageName) {
                this.packageName = packageName;
            }
        }

        /**
         * ForegroundApp类
         */
        public static class ForegroundApp {
            /**
             * 应用名称
             */
            private String name;

            /**
             * 包名
             */
            private String packageName;

            /**
             * 可见识别信息
             */
            private VisibleRecognition visibleRecognition;

            /**
             * 版本信息
             */
            private String version;

            /**
             * 获取应用名称
             *
             * @return 返回应用名称
             */
            public String getName() {
                // Name and package name are independent strings; nothing checks that they describe
                // the same app.
                return name;
            }

            /**
             * 获取包名
             *
             * @return 返回包名
             */
            public String getPackageName() {
                return packageName;
            }

            /**
             * 获取版本信息
             *
             * @return 返回版本信息
             */
            public String getVersion() {
                return version;
            }

            /**
             * 获取可见识别信息
             *
             * @return 可见识别信息
             */
            public VisibleRecognition getVisibleRecognition() {
                // Returns the single VisibleRecognition, or null.
                return visibleRecognition;
            }

            /**
             * 设置应用名称
             *
             * @param name 应用名称
             */
            public void setName(final String name) {
                this.name = name;
            }

            /**
             * 设置包名
             *
             * @param packageName 包名
             */
            public void setPackageName(final String packageName) {
                this.packageName = packageName;
            }

            /**
             * 设置版本
             *
             * @param version 版本
             */
            public void setVersion(final String version) {
                this.version = version;
            }

            /**
             * 设置可见识别信息
             *
             * @param visibleRecognitions 可见识别信息
             */
            public void setVisibleRecognition(final VisibleRecognition visibleRecognitions) {
                // Stores the one object passed in by reference; the plural parameter name still
                // refers to a single VisibleRecognition.
                this.visibleRecognition = visibleRecognitions;
            }
        }

        /**
         * Capabilities字段
         */
        public static class Capabilities {
            /**
             * 灯光开关支持情况
             */
            private long supportLightSwitch;

            /**
             * 获取灯光开关支持情况
             *
             * @return 返回灯光开关支持情况
             */
            public long getSupportLightSwitch() {
                // supportLightSwitch is a long, not a boolean, so it holds any 64-bit value. An
                // unset object returns 0, and nothing here interprets other values.
                return supportLightSwitch;
            }

            /**
             * 设置灯光开关支持情况
             *
             * @param supportLightSwitch 灯光开关支持情况
             */
            public void setSupportLightSwitch(final long supportLightSwitch) {
                // Stored exactly as passed, with no range check.
                this.supportLightSwitch = supportLightSwitch;
            }
        }

        /**
         * 媒体App类
         */
        public static class MediaApps {
            /**
             * 子领域
             */
            private String subDomain;

            /**
             * 控制决策是否由华为侧处理
             */
            private boolean controlDecisionHuawei;

            /**
             * 搜索决策是否由华为侧处理
             */
            private boolean searchDecisionHuawei;

            /**
             * 获取子领域
             *
             * @return subDomain 子领域
             */
            public String getSubDomain() {
                // Null until set. It is free text with no checks.
                return subDomain;
            }

            /**
             * 获取控制决策是否由华为侧处理
             *
             * @return 控制决策标识
             */
            public boolean isControlDecisionHuawei() {
                // The field has no is prefix, so JavaBeans maps this getter and its setter to a
                // property with the same name as the field. The two decision flags are independent
                // and both read false on a new object.
                return controlDecisionHuawei;
            }

            /**
             * 获取搜索决策是否由华为侧处理
             *
             * @return 搜索决策标识
             */
            public boolean isSearchDecisionHuawei() {
                // Independent of the control-decision flag; both may be true at once.
                return searchDecisionHuawei;
            }

            /**
             * 设置控制决策是否由华为侧处理
             *
             * @param controlDecisionHuawei 控制决策标识
             */
            public void setControlDecisionHuawei(boolean controlDecisionHuawei) {
                this.controlDecisionHuawei = controlDecisionHuawei;
            }

            /**
             * 设置搜索决策是否由华为侧处理
             *
             * @param searchDecisionHuawei 搜索决策标识
             */
            public void setSearchDecisionHuawei(boolean searchDecisionHuawei) {
                this.searchDecisionHuawei = searchDecisionHuawei;
            }

            /**
             * 设置子领域
             *
             * @param subDomain 子领域
             */
            public void setSubDomain(String subDomain) {
                this.subDomain = subDomain;
            }
        }

        /**
         * ScreensMediaAppInfo类
         */
        public static class ScreensMediaAppInfo {
            /**
             * 展示类型
             */
            private String displayType;

            /**
             * 前台应用类型
             */
            private List<String> foregroundAppType;

            /**
             * 媒体列表
             */
            private List<MediaApps> mediaApps;

            /**
             * 播放媒体应用类型
             */
            private List<String> mediaPlayAppType;

            /**
             * 获取展示类型
             *
             * @return 展示类型
             */
            public String getDisplayType() {
                // Display type is free text.
                return displayType;
            }

            /**
             * 获取前台应用类型
             *
             * @return 前台应用类型
             */
            public List<String> getForegroundAppType() {
                // Returns the shared list reference, or null.
                return foregroundAppType;
            }

            /**
             * 获取媒体APP
             *
             * @return 返回媒体应用列表信息
             */
            public List<MediaApps> getMediaApps() {
                // Each element is a MediaApps holding one subDomain and two decision flags. The
                // list itself is returned, not a copy.
                return mediaApps;
            }

            /**
             * 获取媒体播放应用类型
             *
             * @return 返回媒体播放应用类型
             */
            public List<String> getMediaPlayAppType() {
                // Kept apart from foregroundAppType. Nothing here requires the two lists to match
                // in size or content.
                return mediaPlayAppType;
            }

            /**
             * 设置展示类型
             *
             * @param displayType 展示类型
             */
            public void setDisplayType(final String displayType) {
                this.displayType = displayType;
            }

            /**
             * 设置前台应用类型
             *
             * @param foregroundAppType 前台应用类型
             */
            public void setForegroundAppType(final List<String> foregroundAppType) {
                this.foregroundAppType = foregroundAppType;
            }

            /**
             * 设置媒体应用信息
             *
             * @param mediaApps 媒体应用列表
             */
            public void setMediaApps(final List<MediaApps> mediaApps) {
                // final stops reassignment inside the method only; the list reference is shared
                // with the caller.
                this.mediaApps = mediaApps;
            }

            /**
             * 设置媒体播放应用类型
             *
             * @param mediaPlayAppType 媒体播放应用类型
             */
            public void setMediaPlayAppType(final List<String> mediaPlayAppType) {
                this.mediaPlayAppType = mediaPlayAppType;
            }
        }

        /**
         * Screen类
         */
        public static class Screen {
            /**
             * 控制面板
             */
            private List<String> controlPanel;

            /**
             * 激光幕
             */
            private List<String> laserCurtain;

            /**
             * 获取控制面板
             *
             * @return 返回控制面板
             */
            public List<String> getControlPanel() {
                // Returns the stored list, or null.
                return controlPanel;
            }

            /**
             * 获取激光幕
             *
             * @return 激光幕
             */
            public List<String> getLaserCurtain() {
                // Independent of controlPanel; either may be null.
                return laserCurtain;
            }

            /**
             * 设置控制面板
             *
             * @param controlPanel 控制面板
             */
            public void setControlPanel(final List<String> controlPanel) {
                this.controlPanel = controlPanel;
            }

            /**
             * 设置激光幕
             *
             * @param laserCurtain 激光幕
             */
            public void setLaserCurtain(List<String> laserCurtain) {
                this.laserCurtain = laserCurtain;
            }

            /**
             * Gives Screen the same JSON text form as ClientContext and Position by delegating to
             * JsonUtils.beanToJson. DisPlayConfigs, which contains Screen, has no such override
             * and prints with Object's default class-and-hash text.
             */
            @Override
            public String toString() {
                return JsonUtils.beanToJson(this);
            }
        }

        /**
         * Position 类
         */
        public static class Position {
            /**
             * 所有席位的值
             */
            private List<String> all;

            /**
             * 后排
             */
            private List<String> back;

            /**
             * 后两排数据
             */
            private List<String> backTwoRows;

            /**
             * 后两排左侧
             */
            private List<String> backTwoRowsLeft;

            /**
             * 后两排右侧
             */
            private List<String> backTwoRowsRight;

            /**
             * 副驾值
             */
            private List<String> coPilot;

            /**
             * 第一排
             */
            private List<String> firstRow;

            /**
             * 第一排副驾
             */
            private List<String> firstRowCoPilot;

            /**
             * 第一排向左
             */
            private List<String> firstRowLeft;

            /**
             * 第一排主驾数据信息
             */
            private List<String> firstRowMainDrive;

            /**
             * 第一排向右
             */
            private List<String> firstRowRight;

            /**
             * 前面
             */
            private List<String> front;

            /**
             * 前两排
             */
            private List<String> frontTwoRows;

            /**
             * 前两排左侧数据
             */
            private List<String> frontTwoRowsLeft;

            /**
             * 前两排向右
             */
            private List<String> frontTwoRowsRight;

            /**
             * 最后一排
             */
            private List<String> lastRow;

            /**
             * 最后一排向左
             */
            private List<String> lastRowLeft;

            /**
             * 最后一排向右
             */
            private List<String> lastRowRight;

            /**
             * 驾驶位
             */
            private List<String> mainDrive;

            /**
             * 中间
             */
            private List<String> middle;

            /**
             * 中间向左
             */
            private List<String> middleLeft;

            /**
             * 中间向右
             */
            private List<String> middleRight;

            /**
             * 第二排
             */
            private List<String> secondRow;

            /**
             * 第二排向左
             */
            private List<String> secondRowLeft;

            /**
             * 第二排向右
             */
            private List<String> secondRowRight;

            /**
             * 第三排
             */
            private List<String> thirdRow;

            /**
             * 第三排向左
             */
            private List<String> thirdRowLeft;

            /**
             * 第三排向右
             */
            private List<String> thirdRowRight;

            /**
             * 获取所有席位的值
             *
             * @return 返回所有席位的值
             */
            public List<String> getAll() {
                // Position holds 28 separate lists of seat strings. Nothing derives one from
                // another, so all is not computed from the row lists and firstRow is not the union
                // of firstRowLeft and firstRowRight.
                return all;
            }

            /**
             * 获取后排
             *
             * @return 返回后排信息
             */
            public List<String> getBack() {
                // Independent of lastRow, secondRow and thirdRow; each is set on its own.
                return back;
            }

            /**
             * 获取后两排
             *
             * @return 返回后两排的信息
             */
            public List<String> getBackTwoRows() {
                return backTwoRows;
            }

            /**
             * 获取后两排左侧数据
             *
             * @return 返回后两排左侧的数据
             */
            public List<String> getBackTwoRowsLeft() {
                return backTwoRowsLeft;
            }

            /**
             * 获取后两排右侧
             *
             * @return 返回后两排右侧的数据
             */
            public List<String> getBackTwoRowsRight() {
                return backTwoRowsRight;
            }

            /**
             * 获取副驾
             *
             * @return 返回副驾数据
             */
            public List<String> getCoPilot() {
                // coPilot and firstRowCoPilot are two distinct fields. Setting one leaves the
                // other unchanged.
                return coPilot;
            }

            /**
             * 获取第一排数据
             *
             * @return 第一排数据
             */
            public List<String> getFirstRow() {
                return firstRow;
            }

            /**
             * 获取第一排副驾数据
             *
             * @return 第一排副驾数据
             */
            public List<String> getFirstRowCoPilot() {
                return firstRowCoPilot;
            }

            /**
             * 获取第一排向左的数据
             *
             * @return 第一排向左的数据
             */
            public List<String> getFirstRowLeft() {
                return firstRowLeft;
            }

            /**
             * 获取第一排主驾数据
             *
             * @return 获取第一排主驾的数据
             */
            public List<String> getFirstRowMainDrive() {
                // Distinct from mainDrive. Both lists may hold values at once, or neither.
                return firstRowMainDrive;
            }

            /**
             * 获取第一排向右的数据
             *
             * @return 第一排向右数据
             */
            public List<String> getFirstRowRight() {
                return firstRowRight;
            }

            /**
             * 获取前面的数据
             *
             * @return 前面的数据
             */
            public List<String> getFront() {
                // Independent of frontTwoRows and firstRow.
                return front;
            }

            /**
             * 获取前两排的数据
             *
             * @return 返回前两排的数据
             */
            public List<String> getFrontTwoRows() {
                return frontTwoRows;
            }

            /**
             * 获取前两排向左的数据
             *
             * @return 返回前两排左边的数据
             */
            public List<String> getFrontTwoRowsLeft() {
                return frontTwoRowsLeft;
            }

            /**
             * 获取前两排向右的数据
             *
             * @return 前两排向右的位置
             */
            public List<String> getFrontTwoRowsRight() {
                return frontTwoRowsRight;
            }

            /**
             * 获取最后一排
             *
             * @return 返回最后一排
             */
            public List<String> getLastRow() {
                // lastRow is its own field. It is not taken from thirdRow or secondRow, whichever
                // row happens to be last.
                return lastRow;
            }

            /**
             * 获取最后一排的向左的数据
             *
             * @return 获取最后一排的向左的数据
             */
            public List<String> getLastRowLeft() {
                return lastRowLeft;
            }

            /**
             * 获取最后一排的向右的数据
             *
             * @return 返回最后一排的向右的数据
             */
            public List<String> getLastRowRight() {
                return lastRowRight;
            }

            /**
             * 获取主驾的数据
             *
             * @return 返回主驾数据
             */
            public List<String> getMainDrive() {
                return mainDrive;
            }

            /**
             * 获取居中数据
             *
             * @return 返回居中数据
             */
            public List<String> getMiddle() {
                // Independent of middleLeft and middleRight.
                return middle;
            }

            /**
             * 获取向左居中数据
             *
             * @return 返回向左位置的中间数据
             */
            public List<String> getMiddleLeft() {
                return middleLeft;
            }

            /**
             * 获取向右位置的居中数据
             *
             * @return 获取中间位置向右数据的居中数据
             */
            public List<String> getMiddleRight() {
                return middleRight;
            }

            /**
             * 获取第二排的数据
             *
             * @return 第二排的数据
             */
            public List<String> getSecondRow() {
                return secondRow;
            }

            /**
             * 获取第二排向左的数据
             *
             * @return 返回第二排向左的数据
             */
            public List<String> getSecondRowLeft() {
                return secondRowLeft;
            }

            /**
             * 获取第二排向右的数据
             *
             * @return 返回第二排向右的数据
             */
            public List<String> getSecondRowRight() {
                return secondRowRight;
            }

            /**
             * 获取第三排的数据
             *
             * @return 返回第三排的数据
             */
            public List<String> getThirdRow() {
                return thirdRow;
            }

            /**
             * 获取第三排向左的位置数据
             *
             * @return 获取第三排向左的位置数据
             */
            public List<String> getThirdRowLeft() {
                return thirdRowLeft;
            }

            /**
             * 获取第三排向右的位置数据
             *
             * @return 返回第三排向右的位置数据
             */
            public List<String> getThirdRowRight() {
                return thirdRowRight;
            }

            /**
             * 设置所有
             *
             * @param all all value
             */
            public void setAll(final List<String> all) {
                // Stores the list reference; null clears the group.
                this.all = all;
            }

            /**
             * 设置后面
             *
             * @param back back value
             */
            public void setBack(final List<String> back) {
                this.back = back;
            }

            /**
             * 设置后两排
             *
             * @param backTwoRows backTwoRows value
             */
            public void setBackTwoRows(final List<String> backTwoRows) {
                this.backTwoRows = backTwoRows;
            }

            /**
             * 设置后两排向左
             *
             * @param backTwoRowsLeft backTwoRowsLeft
             */
            public void setBackTwoRowsLeft(final List<String> backTwoRowsLeft) {
                this.backTwoRowsLeft = backTwoRowsLeft;
            }

            /**
             * 设置后两排向右
             *
             * @param backTwoRowsRight backTwoRowsRight
             */
            public void setBackTwoRowsRight(final List<String> backTwoRowsRight) {
                this.backTwoRowsRight = backTwoRowsRight;
            }

            /**
             * 设置副驾
             *
             * @param coPilot coPilot
             */
            public void setCoPilot(final List<String> coPilot) {
                this.coPilot = coPilot;
            }

            /**
             * 设置第一排
             *
             * @param firstRow firstRow
             */
            public void setFirstRow(final List<String> firstRow) {
                // Does not touch firstRowLeft, firstRowRight, firstRowCoPilot or
                // firstRowMainDrive.
                this.firstRow = firstRow;
            }

            /**
             * 设置第一排副驾
             *
             * @param firstRowCoPilot firstRowCoPilot
             */
            public void setFirstRowCoPilot(final List<String> firstRowCoPilot) {
                this.firstRowCoPilot = firstRowCoPilot;
            }

            /**
             * 设置第一排向左
             *
             * @param firstRowLeft firstRowLeft
             */
            public void setFirstRowLeft(final List<String> firstRowLeft) {
                this.firstRowLeft = firstRowLeft;
            }

            /**
             * 设置第一排主驾
             *
             * @param firstRowMainDrive firstRowMainDrive
             */
            public void setFirstRowMainDrive(final List<String> firstRowMainDrive) {
                this.firstRowMainDrive = firstRowMainDrive;
            }

            /**
             * 设置第一排向右
             *
             * @param firstRowRight firstRowRight
             */
            public void setFirstRowRight(final List<String> firstRowRight) {
                this.firstRowRight = firstRowRight;
            }

            /**
             * 设置前面
             *
             * @param front front
             */
            public void setFront(final List<String> front) {
                this.front = front;
            }

            /**
             * 设置前两排
             *
             * @param frontTwoRows 前两排
             */
            public void setFrontTwoRows(final List<String> frontTwoRows) {
                this.frontTwoRows = frontTwoRows;
            }

            /**
             * 设置前两排左侧
             *
             * @param frontTwoRowsLeft 前两排左侧
             */
            public void setFrontTwoRowsLeft(final List<String> frontTwoRowsLeft) {
                this.frontTwoRowsLeft = frontTwoRowsLeft;
            }

            /**
             * 设置前两排向右
             *
             * @param frontTwoRowsRight 前两排向右
             */
            public void setFrontTwoRowsRight(final List<String> frontTwoRowsRight) {
                this.frontTwoRowsRight = frontTwoRowsRight;
            }

            /**
             * 设置最后一排
             *
             * @param lastRow 最后一排的值
             */
            public void setLastRow(final List<String> lastRow) {
                this.lastRow = lastRow;
            }

            /**
             * 设置最后一排向左
             *
             * @param lastRowLeft 最后一排的左边的数据
             */
            public void setLastRowLeft(final List<String> lastRowLeft) {
                this.lastRowLeft = lastRowLeft;
            }

            /**
             * 设置最后一排向右
             *
             * @param lastRowRight 最后一排右边的数据
             */
            public void setLastRowRight(final List<String> lastRowRight) {
                this.lastRowRight = lastRowRight;
            }

            /**
             * 设置主驾对应的值
             *
             * @param mainDrive 主驾对应的值
             */
            public void setMainDrive(final List<String> mainDrive) {
                // Leaves firstRowMainDrive as it was.
                this.mainDrive = mainDrive;
            }

            /**
             * 设置居中信息
             *
             * @param middle 居中信息
             */
            public void setMiddle(final List<String> middle) {
                this.middle = middle;
            }

            /**
             * 设置居中向左
             *
             * @param middleLeft 居中的位置向左的值
             */
            public void setMiddleLeft(final List<String> middleLeft) {
                this.middleLeft = middleLeft;
            }

            /**
             * 设置居中向右
             *
             * @param middleRight 居中向右的值
             */
            public void setMiddleRight(final List<String> middleRight) {
                this.middleRight = middleRight;
            }

            /**
             * 设置第二排的信息
             *
             * @param secondRow 第二排的值
             */
            public void setSecondRow(final List<String> secondRow) {
                this.secondRow = secondRow;
            }

            /**
             * 设置第二排向左的信息
             *
             * @param secondRowLeft 第二排向左的信息
             */
            public void setSecondRowLeft(final List<String> secondRowLeft) {
                this.secondRowLeft = secondRowLeft;
            }

            /**
             * 设置第二排向右的信息
             *
             * @param secondRowRight 第二排向右的信息
             */
            public void setSecondRowRight(final List<String> secondRowRight) {
                this.secondRowRight = secondRowRight;
            }

            /**
             * 设置第三排
             *
             * @param thirdRow 第三排
             */
            public void setThirdRow(final List<String> thirdRow) {
                this.thirdRow = thirdRow;
            }

            /**
             * 设置第三排向左
             *
             * @param thirdRowLeft 第三排向左的信息
             */
            public void setThirdRowLeft(final List<String> thirdRowLeft) {
                this.thirdRowLeft = thirdRowLeft;
            }

            /**
             * 设置第三排向右的信息
             *
             * @param thirdRowRight 第三排向右的信息
             */
            public void setThirdRowRight(final List<String> thirdRowRight) {
                this.thirdRowRight = thirdRowRight;
            }

            /**
             * Same JSON delegation as Screen and ClientContext. Every one of the 28 lists appears
             * in the text however beanToJson writes lists and nulls.
             */
            @Override
            public String toString() {
                return JsonUtils.beanToJson(this);
            }
        }

        /**
         * DisPlayConfigs 复合类
         */
        public static class DisPlayConfigs {
            /**
             * 位置配置
             */
            private Position position;

            /**
             * 屏幕配置
             */
            private Screen screen;

            /**
             * 获取位置配置
             *
             * @return 返回位置配置
             */
            public Position getPosition() {
                // Null until set, independently of screen.
                return position;
            }

            /**
             * 获取屏幕配置
             *
             * @return 返回屏幕配置
             */
            public Screen getScreen() {
                // Null until set, independently of position.
                return screen;
            }

            /**
             * 设置位置配置
             *
             * @param position 位置配置
             */
            public void setPosition(final Position position) {
                this.position = position;
            }

            /**
             * 设置屏幕配置
             *
             * @param screen 屏幕配置
             */
            public void setScreen(final Screen screen) {
                this.screen = screen;
            }
        }

        /**
         * DteClientContext类
         */
        public static class DteClientContext {
            /**
             * 唤醒屏幕的类型
             */
            private String wakeUpScreenType;

            /**
             * 是否支持视频组合
             */
            private boolean isSupportVideoCombination;

            /**
             * 是否支持HwVideoSdk
             */
            private boolean isSupportHwVideoSdk;

            /**
             * 屏幕媒体应用信息
             */
            private List<ScreensMediaAppInfo> screensMediaAppInfo;

            /**
             * 获取屏幕的应用信息
             *
             * @return 返回媒体应用信息
             */
            public List<ScreensMediaAppInfo> getScreensMediaAppInfo() {
                // Returns the shared list. Each ScreensMediaAppInfo inside carries its own
                // MediaApps list.
                return screensMediaAppInfo;
            }

            /**
             * 获取唤醒屏幕类型
             *
             * @return 返回唤醒屏幕类型
             */
            public String getWakeUpScreenType() {
                // Free text; null when unset.
                return wakeUpScreenType;
            }

            /**
             * 获取是否支持HwVideoSdk
             *
             * @return 是否支持HwVideoSdk
             */
            public boolean isSupportHwVideoSdk() {
                // Reads false until set, and is independent of the video-combination flag.
                return isSupportHwVideoSdk;
            }

            /**
             * 获取是否支持视频组合
             *
             * @return 是否支持视频组合
             */
            public boolean isSupportVideoCombination() {
                // Reads false until set.
                return isSupportVideoCombination;
            }

            /**
             * 设置屏幕媒体应用信息
             *
             * @param screensMediaAppInfo 媒体应用信息
             */
            public void setScreensMediaAppInfo(final List<ScreensMediaAppInfo> screensMediaAppInfo) {
                this.screensMediaAppInfo = screensMediaAppInfo;
            }

            /**
             * 设置是否支持HwVideoSdk
             *
             * @param isSupportHwVideoSdk true 支持，false不支持
             */
            public void setSupportHwVideoSdk(final boolean isSupportHwVideoSdk) {
                // The parameter shadows the field, so this is required.
                this.isSupportHwVideoSdk = isSupportHwVideoSdk;
            }

            /**
             * 设置是否支持视频组合
             *
             * @param isSupportVideoCombination true 支持视频组合，false不支持视频组合
             */
            public void setSupportVideoCombination(final boolean isSupportVideoCombination) {
                // The parameter shadows the field, so this is required.
                this.isSupportVideoCombination = isSupportVideoCombination;
            }

            /**
             * 设置唤醒屏幕类型
             *
             * @param wakeUpScreenType 唤醒屏幕类型
             */
            public void setWakeUpScreenType(final String wakeUpScreenType) {
                // Stored as given, null included.
                this.wakeUpScreenType = wakeUpScreenType;
            }
        }
    }
}
