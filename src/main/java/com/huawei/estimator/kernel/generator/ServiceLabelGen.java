/*
 * Labels anchors with the package names of services used after them, drawn from a decaying set of
 * candidate services. getCurrentLabels gathers candidates from a fixed allow list, package names
 * from a service DAO, and packages used in the last seven days according to the short-memory
 * loader. It filters these through the package manager and the block list, then refreshes
 * validServices, which keeps each service for several refreshes after it was last present.
 * generate marks, per anchor, the services of short-memory items in the window that are in
 * validServices and not blocked. instantiate must run first, and getCurrentLabels before generate,
 * because validServices starts empty.
 */
package com.huawei.estimator.kernel.generator;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.atom.database.IntentServiceDao;
import com.huawei.atom.loader.ShortMemoryLoader;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SensitiveUtil;
import com.huawei.estimator.kernel.data.RawData;
import com.huawei.estimator.kernel.data.RawItem;
import com.huawei.estimator.kernel.generator.rawitems.ShortMemoryFeatureItem;
import com.huawei.estimator.util.SparseVector;
import com.huawei.estimator.util.StringUtil;
import com.huawei.estimator.util.Vector;
import com.huawei.memory.data.ServiceUsageData;
import com.huawei.recsys.HwRecSysApp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * The labelGenerator can take some rules to generate labels,
 * including two policies to mark an allowance
 * - [BLOCK] force block a candidate set
 * - [DECLINE] drop a candidate that has been absent for declineTimes updates.
 *
 */
public class ServiceLabelGen implements LabelGenerator<Serializable> {
    private static final String DEFAULT_SERVICE_FEATURE = "ConjunctionRawItem_using_app;wifi_switch,bt_switch,"
            + "wifi_connect_status,bt_connect_status,power_status";
    private static final String GENERATE_FEATURES = "features_keys";
    private static final String TAG = "ServiceLabelGen";
    private static final String BLOCK_LIST = "blockList";
    private static final String AFTER_ANCHOR_IN_MILLIS = "afterAnchorInMillis";
    private static final long DEFAULT_AFTER_TIME_IN_MILLIS = TimeUnit.MINUTES.toMillis(10);
    private static final String DECLINE_TIMES = "declineTimes";
    private static final int DEFAULT_DECLINE_TIMES = 7;
    private static final int DEFAULT_FEATURE_TIMES = 7;
    private static final long serialVersionUID = 1L;
    private static final double FEATURE_VALUE = 1.0D;

    private RawData.Window validWindow;

    /**
     * Created only in instantiate; getInstalledPackages and generateVectorBy read it, so
     * instantiate must run before either.
     */
    private HashSet<String> blockSet;

    /**
     * including serviceName and remainDays
     */
    private Map<String, Integer> validServices = new HashMap<>();

    private String itemType;

    private int declineTimes;

    /**
     * Requests service-usage correlations for the period from seven days before now until now, as
     * loader arguments.
     */
    private Map<String, Object> buildArgs() {
        Map<String, Object> args = new HashMap<>();
        args.put("correlation", "service_usage_info");
        long startTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(DEFAULT_FEATURE_TIMES);
        long endTime = System.currentTimeMillis();
        args.put("startTime", startTime);
        args.put("endTime", endTime);
        return args;
    }

    private Vector<Serializable> generateVectorBy(List<RawItem> rawItems) {
        SparseVector<Serializable> vector = new SparseVector<>();

        rawItems.forEach(item -> {
            if (!(item instanceof ShortMemoryFeatureItem)) {
                return;
            }
            ShortMemoryFeatureItem memoryItem = (ShortMemoryFeatureItem) item;
            String packageName = memoryItem.getServiceName();
            // Only services kept by the latest getCurrentLabels refresh and not blocked become
            // labels, so a service that has decayed out gives no label even if used at the anchor.
            if (validServices.containsKey(packageName) && !blockSet.contains(packageName)) {
                vector.setValue(packageName, FEATURE_VALUE);
            }
        });

        return vector;
    }

    private Set<String> getAllowListServiceNames() {
        final int serviceAllowListCapacity = 41;
        // Capacity is only a hint; the set grows when the DAO contributes more names.
        Set<String> allowSet = new HashSet<>(serviceAllowListCapacity);

        allowSet.add("com.huawei.music");//music
        allowSet.add("com.huawei.himovie");//视频
        allowSet.add("com.huawei.hwireader");//阅读
        allowSet.add("com.huawei.android.thememanager");//主题
        allowSet.add("com.vmall.client");//商城
        allowSet.add("com.huawei.appmarket");//应用市场
        allowSet.add("com.huawei.wallet");//钱包
        allowSet.add("com.huawei.health");//运动健康
        allowSet.add("com.huawei.smarthome");//智慧生活
        allowSet.add("com.huawei.meetime");//电话，小艺通话
        allowSet.add("com.huawei.hwid");//账号管理中心
        allowSet.add("com.huawei.photos");//图库

        // third party service
        allowSet.add("com.ss.android.article.news");//今日头条-资讯软件
        allowSet.add("com.ss.android.ugc.aweme");//抖音-短视频
        allowSet.add("com.baidu.searchbox");//百度-资讯工具
        allowSet.add("com.sina.news");//新浪新闻-资讯
        allowSet.add("com.suning.mobile.ebuy");//苏宁易购app-购物
        allowSet.add("com.sina.weibo");//微博
        allowSet.add("com.taobao.taobao");//淘宝
        allowSet.add("com.jingdong.app.mall");//京东
        allowSet.add("ctrip.android.view");//携程旅行
        allowSet.add("com.smile.gifmaker");//快手-短视频，直播
        allowSet.add("com.wuba");//58同城-资讯工具
        allowSet.add("com.dianping.v1");//大众点评-生活服务、本地
        allowSet.add("com.achievo.vipshop");//唯品会app-购物、电商
        allowSet.add("com.autonavi.minimap");//高德地图-生活服务、本地,工具
        allowSet.add("com.UCMobile");//UC浏览器-资讯工具
        // office tool
        allowSet.add("cn.wps.moffice_eng"); //wps-office-办公软件

        // default app
        allowSet.add("com.huawei.android.totemweather");//天气
        allowSet.add("com.huawei.calculator");//计算器
        allowSet.add("com.huawei.contacts");//联系人
        allowSet.add("com.huawei.filemanager");//文件管理
        allowSet.add("com.huawei.soundrecorder");//录音机
        allowSet.add("com.huawei.ar.measure");//测量
        allowSet.add("com.huawei.mirror");//镜子
        allowSet.add("com.huawei.android.remotecontroller");//智能遥控
        allowSet.add("com.huawei.android.clone");//换机助手
        allowSet.add("com.huawei.compass");//指南针
        allowSet.add("com.huawei.gamebox");//游戏中心
        allowSet.add("com.huawei.calendar");//日历
        allowSet.add("com.huawei.deskclock");//时钟
        allowSet.add("com.huawei.notepad");//便签

        // Adds every package name returned by the service DAO to the fixed entries.
        allowSet.addAll(IntentServiceDao.queryAllServicePackageNames());

        return allowSet;
    }

    private Set<String> getInstalledPackages() {
        Context context = HwRecSysApp.getInstance().getApplicationContext();
        PackageManager packageManager = context.getPackageManager();
        final int installPackagesOfUser = 200;
        List<PackageInfo> packageInfos = new ArrayList<>(installPackagesOfUser);
        final int iconFlag = 0;
        final int systemAppFlag = 1;

        // Candidates are the allow list plus packages used in the past seven days.
        Set<String> allowSet = getAllowListServiceNames();
        Set<String> usedSet = getUsedPackagesInPastSevenDaysFromShortMemory();
        allowSet.addAll(usedSet);

        for (String packageName : allowSet) {
            try {
                // Flags 0 request basic package info. An uninstalled package throws
                // NameNotFoundException and is skipped silently; other runtime errors are logged
                // and skipped.
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, iconFlag);
                packageInfos.add(packageInfo);
            } catch (PackageManager.NameNotFoundException ignored) {
            } catch (RuntimeException runtimeException) {
                Logger.warn(TAG, "message: %s", SensitiveUtil.getMessage(runtimeException));
            }
        }

        // Installed packages with a nonzero application icon resource, minus blocked ones.
        Set<String> launcherPackages =
                packageInfos.stream().filter(info -> info.applicationInfo.icon != iconFlag)
                        .map(packageInfo -> packageInfo.applicationInfo.packageName)
                        .filter(packageName -> !blockSet.contains(packageName))
                        .collect(Collectors.toSet());

        // Bit 1 is ApplicationInfo.FLAG_SYSTEM, so this keeps non-system packages that are not
        // blocked. System packages from the seven-day usage set drop out here unless they are
        // re-added below.
        Set<String> notSystemSet = packageInfos.stream()
                .filter(info -> ((info.applicationInfo.flags & systemAppFlag) != systemAppFlag))
                .map(packageInfo -> packageInfo.applicationInfo.packageName)
                .filter(packageName -> !blockSet.contains(packageName))
                .collect(Collectors.toSet());

        // Allow-listed packages are added back when they are installed with an icon and not
        // blocked, even if they are system apps. The allow list is rebuilt for this, which queries
        // the DAO again.
        notSystemSet.addAll(getAllowListServiceNames().stream().filter(launcherPackages::contains)
                .collect(Collectors.toSet()));
        return notSystemSet;
    }

    private Set<String> getUsedPackagesInPastSevenDaysFromShortMemory() {
        ShortMemoryLoader loader = new ShortMemoryLoader();
        Map<String, Object> args = buildArgs();
        // parseServiceUsage turns the loader's response to the correlation request into a set of
        // package names.
        return ServiceUsageData.parseServiceUsage(loader.getWithMapArgs("v2/get_correlation", args));
    }

    /**
     * Decays validServices against the current candidates. A present service resets to
     * declineTimes; an absent one drops by one and is removed once its count is 1. With
     * declineTimes 7, a service last seen with 7 goes to 6, 5, 4, 3, 2 and 1 over six absent
     * refreshes and is removed on the seventh. Removals are collected and applied after the loop,
     * and new candidates are then added starting at declineTimes.
     */
    private void updateValidServices(Set<String> currServices) {
        HashSet<String> tobeRemovedServices = new HashSet<>(10);

        for (Map.Entry<String, Integer> entry : validServices.entrySet()) {
            String packageName = entry.getKey();
            if (currServices.contains(packageName)) {
                // Replacing the value of an existing key leaves the map's structure unchanged, so
                // the entry-set iteration can continue.
                validServices.put(packageName, declineTimes);
            } else {
                Integer days = validServices.get(packageName);
                if (days == null || days == 1) {
                    tobeRemovedServices.add(packageName);
                } else {
                    validServices.put(packageName, days - 1);
                }
            }
        }
        tobeRemovedServices.forEach(packageName -> validServices.remove(packageName));
        // Runs after the removals, so every current candidate, whether new or already present,
        // ends at declineTimes.
        currServices.forEach(packageName -> validServices.put(packageName, declineTimes));
    }

    /**
     * Generate vectors according to the anchors.
     *
     * @param anchors the anchor points of records stored in a raw data
     * @return a list of Vectors with value 1.0 at the specified location (service name)
     */
    @Override
    public List<Vector<Serializable>> generate(List<RawData.Anchor> anchors) {
        // Each anchor's items within validWindow become one vector, in anchor order.
        return anchors.stream().map(anchor -> generateVectorBy(anchor.query(itemType, validWindow)))
                .collect(Collectors.toList());
    }

    /**
     * return all labels produced by the generator.
     *
     * @return A set includes all valid labels of CURRENT dataset
     */
    @Override
    public Set<Serializable> getCurrentLabels() {
        // Every call refreshes and decays validServices, so repeated calls with no new usage age
        // out absent services.
        updateValidServices(getInstalledPackages());

        // Returns a copy of the keys, so later refreshes do not change the returned set.
        return new HashSet<>(validServices.keySet());
    }

    /**
     * using args to instantiate the class.
     *
     * @param args config json object
     */
    @Override
    public void instantiate(JsonObject args) {
        this.validWindow = new RawData.Window(
                0L,
                Optional.of(args)
                        .map(j -> j.get(AFTER_ANCHOR_IN_MILLIS))
                        .filter(JsonElement::isJsonPrimitive)
                        .map(JsonElement::getAsLong).orElse(DEFAULT_AFTER_TIME_IN_MILLIS));

        // Defaults to 7 refreshes when declineTimes is missing, null or not a primitive; a value
        // of 1 removes a service on its first absent refresh.
        this.declineTimes = Optional.of(args)
                .map(j -> j.get(DECLINE_TIMES))
                .filter(JsonElement::isJsonPrimitive)
                .map(JsonElement::getAsInt).orElse(DEFAULT_DECLINE_TIMES);

        this.blockSet = new HashSet<>();
        // Only primitive array entries become blocked package names; a missing or non-array
        // blockList leaves the set empty.
        Optional.ofNullable(args.get(BLOCK_LIST))
                .filter(JsonElement::isJsonArray)
                .map(JsonElement::getAsJsonArray)
                .ifPresent(e -> e.forEach(i -> {
                    if (i.isJsonPrimitive()) {
                        blockSet.add(i.getAsString());
                    }
                }));

        // A configured features_keys value is joined after the ConjunctionRawItem prefix;
        // otherwise the default conjunction item type is queried.
        itemType = Optional.of(args).map(j -> j.get(GENERATE_FEATURES))
                .filter(JsonElement::isJsonPrimitive).map(JsonElement::getAsString)
                .map(s -> StringUtil.concatStrings("ConjunctionRawItem", s))
                .orElse(DEFAULT_SERVICE_FEATURE);
    }
}
