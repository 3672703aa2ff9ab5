/*
 * Keeps an in-memory table of named on/off switches behind a lazily created singleton, and
 * decision flows can read it through the annotated members. Plain switches are registered or set
 * directly. Settings-backed switches are read from Secure, Global or System settings through
 * SettingsUtil and turned into a boolean by comparing the stored value with an open mark. A
 * ContentObserver then rereads the setting on each change and calls the caller's callback. init
 * must supply a Context first, since register with a setting type and unregister do nothing
 * without one; public methods and the observer refresh share the instance lock.
 */
package com.huawei.common.switchmanage;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.common.util.Logger;
import com.huawei.common.util.SettingsUtil;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.HashMap;
import java.util.Optional;

/**
 * 开关管理类
 * 可在DecisionFlow中调用
 */
@DecisionflowImportable
public class SwitchManager {
    /**
     * 决策流专用开关
     */
    @DecisionflowImportable
    public static final String KEY_HIAI = "smartlearning_enabled";

    /**
     * 是否同意隐私协议
     */
    public static final String ASSISTANT_PRIVATE_AGREED = "hivoice_agreed";

    /**
     * 智能推荐控制的key
     */
    public static final String KEY_TIPS_REC = "smart_suggestion_enable";

    public static final String KEY_SYS_TIPS = "systips_switch";

    /**
     * UE开关
     */
    public static final String KEY_USER_EXPERIENCE_INVOLVED =
            "user_experience_involved";

    /**
     * ETS
     */
    public static final String KEY_ETS = "auto_test";

    /**
     * OAID
     */
    public static final String KEY_OAID = "oaid_enable";

    /**
     * AI引擎模型自动更新开关
     */
    public static final String KEY_PROTOCAL_UPDATE = "ai_engine_auto_update_model";

    /**
     * 控制中心状态管理key
     */
    public static final String KET_CTRL_CENTER_VISIBLE_STATUS = "ctrl_center_visible_status";

    /**
     * 控制中心内协议变化
     */
    public static final String FUSION_ASSISTANT_PRIVACY_ON = "fusion_assistant_privacy_on";

    /**
     * 控制中心内个性化推荐
     */
    public static final String FUSION_ASSISTANT_PERSONALIZED_RECOMMENDATION_ON =
            "fusion_assistant_personalized_recommendation_on";

    /**
     * 挥一挥扫码
     */
    public static final String SWING_SCAN_CODE = "swing_scan_code";

    public static final String KEY_SUPER_LAUNCHER = "super_launcher_switch";

    /**
     * TAG
     */
    private static final String TAG = "SwitchManager";

    /**
     * Null until init runs.
     */
    private Context context;

    /**
     * 存储开关状态的HashMap
     */
    private HashMap<String, Boolean> switchMap = new HashMap<>();

    /**
     * 存储设置开关的ContentObservers, 用于注销
     */
    private HashMap<String, ContentObserver> observers = new HashMap<>();

    private SwitchManager() {
    }

    /**
     * 内部静态类在调用时初始化, 实现单例模式同时使初始化延迟到了用到的时候
     */
    private static class InstaceHolder {
        private static final SwitchManager INSTANCE = new SwitchManager();
    }

    @DecisionflowImportable
    public static SwitchManager getInstance() {
        return InstaceHolder.INSTANCE;
    }

    /**
     * 初始化传入context
     * @param context context
     */
    public void init(Context context) {
        this.context = context;
    }

    /**
     * 查询开关状态
     * 如果开关不存在，默认false
     *
     * @param switchname switchName
     * @return isSwitchOn    是否开启
     */
    @DecisionflowImportable
    public synchronized boolean isSwitchOn(String switchname) {
        if (TextUtils.isEmpty(switchname) || switchMap == null) {
            return false;
        }
        // A name that was never registered or set reads as false.
        boolean isSwitchOn = Optional.ofNullable(switchMap.get(switchname)).orElse(false);
        Logger.debug(TAG, switchname + " switch on? result is: %b", isSwitchOn);
        return isSwitchOn;
    }

    /**
     * 确认开关状态
     *
     * @param switchname switchName
     * @param defaultValue defaultValue
     * @return isSwitchOn    是否开启
     */
    public synchronized boolean isSwitchOn(String switchname, boolean defaultValue) {
        if (TextUtils.isEmpty(switchname) || switchMap == null) {
            return defaultValue;
        }

        // Unlike the one-argument form, an unknown name gives the caller's default instead of
        // false.
        return Optional.ofNullable(switchMap.get(switchname)).orElse(defaultValue);
    }

    /**
     * 注册
     *
     * @param switchname   开关名
     * @param defaultValue 默认开关状态
     */
    public synchronized void register(String switchname, boolean defaultValue) {
        // An existing entry is kept, so a second register with another default changes nothing;
        // setSwitch overwrites it.
        if (switchMap.containsKey(switchname)) {
            return;
        }
        switchMap.put(switchname, defaultValue);
    }

    /**
     * 设置开关状态
     *
     * @param switchname  开关名
     * @param switchValue 开关状态
     */
    public synchronized void setSwitch(String switchname, boolean switchValue) {
        switchMap.put(switchname, switchValue);
    }

    /**
     * 设置开关类型枚举
     */
    public enum SettingType {
        /**
         * secure
         */
        SECURE,

        /**
         * Global
         */
        GLOBAL,

        /**
         * SYSTEM
         */
        SYSTEM;

        /**
         * 构造函数
         */
        SettingType() {
        }
    }

    /**
     * 开关状态变化时的回调
     */
    public interface CallBack {
        /**
         * 开关状态变化后回调
         *
         * @param isOpen 开关状态
         */
        void onChange(boolean isOpen);
    }

    /**
     * 注册开关, 添加回调
     *
     * @param type         设置项的类型（Secure, Global, System）
     * @param switchName   开关名
     * @param defaultValue 默认开关状态
     * @param openMark     开关打开的标志（在Settings中不同的类型存储的数据不同）
     * @param callBack     开关状态变化时的回调
     */
    public synchronized <T> void register(SettingType type, String switchName, T defaultValue,
                                          T openMark, CallBack callBack) {
        // T is the type the setting is read as. Example: defaultValue 0 and openMark 1 as
        // Integers: the setting is read with default 0, and the switch is on only when the read
        // value equals 1. The check uses equals, so the types must match; an Integer mark never
        // equals a Long value.
        if (TextUtils.isEmpty(switchName) || context == null) {
            return;
        }
        // The open mark must be stored before the first read, because getSwitchStatusFromSettings
        // looks it up by name and returns false when it is missing.
        objectOpenMap.put(switchName, openMark);
        boolean value = getSwitchStatusFromSettings(type, switchName, defaultValue);
        switchMap.put(switchName, value);
        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one, and change notifications are delivered there.
        ContentObserver observer = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                if (context == null) return;
                super.onChange(selfChange);
                notifySwitchChange(type, switchName, defaultValue, callBack);
            }
        };
        // Only an observer that was registered is kept, which is how unregister finds it by name.
        if (registerObserver(type, switchName, observer)) {
            observers.put(switchName, observer);
        }
    }

    /**
     * 注销开关, 删除注册的ContentObserver
     * @param switchName name
     */
    public synchronized void unregister(String switchName) {
        if (context == null || TextUtils.isEmpty(switchName)) {
            return;
        }
        ContentObserver observer = observers.get(switchName);
        if (observer == null) {
            return;
        }
        // The last value read stays in switchMap after the observer stops.
        context.getContentResolver().unregisterContentObserver(observer);
    }

    /**
     * 保存开关变量类型，及开关打开时表示开启字符串
     */
    private HashMap<String, Object> objectOpenMap = new HashMap<>();

    /**
     * 获取开关实时状态[是否为开]
     *
     * @param type         type
     * @param switchName   开关名
     * @param defaultValue 默认开关状态
     * @return 返回是否为开
     */
    private <T> boolean getSwitchStatusFromSettings(SettingType type, String switchName,
                                                    T defaultValue) {
        // defaultValue is reused to hold the value read from settings; SettingsUtil receives the
        // caller's default along with the name.
        switch (type) {
            case SECURE:
                defaultValue = SettingsUtil.Secure.get(switchName, defaultValue);
                break;
            case GLOBAL:
                defaultValue = SettingsUtil.Global.get(switchName, defaultValue);
                break;
            case SYSTEM:
                defaultValue = SettingsUtil.System.get(switchName, defaultValue);
                break;
            default:
                break;
        }
        // A name with no recorded open mark reads as false whatever the setting holds.
        Object openMark = objectOpenMap.get(switchName);
        if (openMark != null) {
            return openMark.equals(defaultValue);
        }
        return false;
    }

    /**
     * 设置开关, 通知回调
     *
     * @param type         设置项的类型（Secure, Global, System）
     * @param switchName   开关名
     * @param defaultValue 默认开关的状态
     * @param callBack     开关状态变化回调
     */
    private <T> void notifySwitchChange(SettingType type, String switchName, T defaultValue,
                                        CallBack callBack) {
        // This runs from the observer on the handler thread, so it takes the same monitor as the
        // synchronized methods. The callback is called while the lock is held, so other threads
        // calling into this manager wait until it returns.
        synchronized (SwitchManager.this) {
            boolean value = getSwitchStatusFromSettings(type, switchName, defaultValue);
            switchMap.put(switchName, value);
            if (callBack != null) {
                callBack.onChange(value);
            }
        }
    }

    /**
     * 注册开关观察者
     *
     * @param type         设置项类型（Secure, Global, System）
     * @param switchName   开关名
     * @param observer     设置项变化时的监听器
     * @return 注册成功: true, 失败: false
     */
    private boolean registerObserver(SettingType type, String switchName,
                                     ContentObserver observer) {
        // getUriFor builds the content URI of the named setting in the chosen table.
        // notifyForDescendants is passed as true when registering.
        if (context == null) return false;
        Uri uri;
        switch (type) {
            case SECURE:
                uri = Settings.Secure.getUriFor(switchName);
                break;
            case GLOBAL:
                uri = Settings.Global.getUriFor(switchName);
                break;
            case SYSTEM:
                uri = Settings.System.getUriFor(switchName);
                break;
            default:
                return false;
        }
        context.getContentResolver().registerContentObserver(uri, true, observer);
        return true;
    }
}
