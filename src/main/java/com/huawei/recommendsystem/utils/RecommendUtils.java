/*
 * Helpers that decide which installed packages can be recommended, build half-hour time-slot keys
 * around the current local time, and look up form and module data of bundles through the ohos
 * localability adapters. Package checks go through the Android PackageManager captured once at
 * class load. Bundle lookups turn library failures into empty lists or an empty Optional instead
 * of throwing.
 */
package com.huawei.recommendsystem.utils;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.huawei.common.util.Logger;
import com.huawei.ohos.localability.AbilityFormUtils;
import com.huawei.ohos.localability.BundleAdapter;
import com.huawei.ohos.localability.FormException;
import com.huawei.ohos.localability.FormInfo;
import com.huawei.ohos.localability.base.BundlePackInfo;
import com.huawei.recsys.HwRecSysApp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Recommend Utils
 */
public class RecommendUtils {
    private static final String tag = "RecommendUtils";
    /**
     * Read once when the class loads; isRecommendable still checks it for null and then reports
     * every package as not recommendable.
     */
    private static final PackageManager packageManager =
            HwRecSysApp.getInstance().getPackageManager();
    // how many minutes in a time slot
    private static final int timeSlotMinutes = 30;
    // how many minutes in an hour
    private static final int minutesPerHour = 60;
    // how many minutes in a day
    private static final int minutesPerDay = 60 * 24;
    /**
     * zeroValue is used both as the query flags and as a list index, and defaultSlotCount also
     * serves as the required number of launcher activities in isRecommendable.
     */
    private static final int zeroValue = 0;
    private static final int defaultSlotCount = 1;
    private static final int extraSlotCount = 2;
    /**
     * The slot list always starts two slots before the current one.
     */
    private static final int firstSlotOffset = -2;

    private RecommendUtils() {
    }

    /**
     * Query is package can be recommended
     *
     * @param packageName Package name
     * @return boolean true if the package can be recommended
     */
    public static boolean isRecommendable(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageManager pm = packageManager;
        if (pm == null) {
            Logger.error(tag, "package manager is null");
            return false;
        }
        try {
            // Asks only for MAIN/LAUNCHER activities of this package, so a package counts as
            // recommendable just when it exposes exactly one launcher entry with activity info;
            // zero or several entries reject it.
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(packageName);
            List<ResolveInfo> infos = pm.queryIntentActivities(intent, zeroValue);
            if (infos.size() != defaultSlotCount || infos.get(zeroValue).activityInfo == null) {
                return false;
            }
        } catch (Exception e) {
            // Any failure of the query, including a runtime exception from the package manager, is
            // logged and treated as not recommendable.
            Logger.error(tag, "shouldRecommend " + packageName + " Exception");
            return false;
        }
        return true;
    }

    /**
     * Get local time slot list
     *
     * @return String list
     */
    public static List<String> getTimeSlots() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        // Minutes since midnight at the top of the current hour; start and end then bracket the
        // current 30-minute slot, so at 10:15 start is 600 and end is 630.
        int currentTimePoint = hour * minutesPerHour;
        int startTimeSlot = currentTimePoint + minutes / timeSlotMinutes * timeSlotMinutes;
        int endTimeSlot = currentTimePoint + (minutes / timeSlotMinutes + defaultSlotCount) * timeSlotMinutes;
        int count = defaultSlotCount;
        // Off a slot boundary one more future slot is added: 10:15 gives offsets -2 to 2, five
        // slots from 540-570 to 660-690, while 10:00 gives -2 to 1, four slots from 540-570 to
        // 630-660.
        if (minutes % timeSlotMinutes != 0) {
            count = extraSlotCount;
        }
        List<String> timeSlots = new ArrayList<>();
        for (int i = firstSlotOffset; i <= count; i++) {
            int offset = i * timeSlotMinutes;
            int startTimeOffset = startTimeSlot + offset;
            int endTimeOffset = endTimeSlot + offset;
            // Keeps slots within one day: at 23:45 the slot after 1410-1440 becomes 0-30 rather
            // than 1440-1470, while an end of exactly 1440 is left as it is.
            if (endTimeOffset > minutesPerDay) {
                endTimeOffset -= minutesPerDay;
                startTimeOffset -= minutesPerDay;
            }
            // At 00:10 the slot two back would be -60 to -30 and is moved to 1380-1410.
            if (startTimeOffset < 0) {
                startTimeOffset += minutesPerDay;
                endTimeOffset += minutesPerDay;
            }
            timeSlots.add(startTimeOffset + "-" + endTimeOffset);
        }
        return timeSlots;
    }

    /**
     * Get form info by bundle name and module name.
     * @param bundleName Bundle name.
     * @param moduleName Module name.
     * @return List of {@link FormInfo}.
     */
    public static List<FormInfo> getFormInfos(String bundleName, String moduleName) {
        if (TextUtils.isEmpty(bundleName) || TextUtils.isEmpty(moduleName)) {
            Logger.warn(tag, "Get form info failed, moduleName is %s, bundleName is %s", moduleName, bundleName);
            return new ArrayList<>(0);
        }
        // Stays empty if the lookup throws FormException, so the caller gets a list either way.
        List<FormInfo> formInfos = new ArrayList<>();
        try {
            formInfos = AbilityFormUtils.getFormInfosByBundleAndModule(bundleName, moduleName);
        } catch (FormException e) {
            Logger.error(tag, "Get forms info filed, bundleName: %s, moduleName: %s.", bundleName, moduleName);
        }
        return formInfos;
    }

    /**
     * Find module name by bundle and ability.
     *
     * @param bundleName  Bundle name.
     * @param abilityName Ability name.
     * @return Module name or else empty string.
     */
    public static Optional<String> findModuleName(String bundleName, String abilityName) {
        if (TextUtils.isEmpty(bundleName) || TextUtils.isEmpty(abilityName)) {
            Logger.warn(tag, "Get module name failed, bundleName or abilityName is empty");
            return Optional.empty();
        }

        BundlePackInfo bundlePackInfo = null;
        try {
            // An IllegalArgumentException leaves the pack info null, which makes the result
            // Optional.empty().
            bundlePackInfo = BundleAdapter.getBundlePackInfo(bundleName, zeroValue);
        } catch (IllegalArgumentException e) {
            Logger.warn(tag, "getBundlePackInfo error, bundleName: %s", bundleName);
        }

        // An Optional holding an empty string means the bundle was found but none of its modules
        // declares the ability; an empty Optional means there was no pack info or no module list.
        return Optional.ofNullable(bundlePackInfo)
                .map(RecommendUtils::getModuleConfigs)
                .map(it -> findModuleNameByAbility(abilityName, it));
    }

    /**
     * Filter installed packages which could be used in recommendation scenario.
     *
     * @param packageNames Package name list.
     * @return Filtered packages list.
     */
    public static List<String> filterInstalledPackages(List<String> packageNames) {
        if (CollectionUtils.isEmpty(packageNames)) {
            Logger.debug(tag, "packageNames is empty");
            return new ArrayList<>(0);
        }
        // Keeps the input order, and each name costs one package manager query.
        return packageNames.stream().filter(RecommendUtils::isRecommendable).collect(Collectors.toList());
    }

    private static List<BundlePackInfo.ModuleConfigInfo> getModuleConfigs(BundlePackInfo bundlePackInfo) {
        return bundlePackInfo.summary.modules;
    }

    private static boolean matchesAbilityName(String abilityName, BundlePackInfo.ModuleAbilityInfo it) {
        return TextUtils.equals(it.name, abilityName);
    }

    private static boolean hasAbilityNamed(String abilityName, BundlePackInfo.ModuleConfigInfo configInfo) {
        return configInfo.abilities.stream().anyMatch(it -> matchesAbilityName(abilityName, it));
    }

    private static BundlePackInfo.ModuleDistroInfo getModuleDistro(BundlePackInfo.ModuleConfigInfo configInfo) {
        return configInfo.distro;
    }

    private static String getDistroModuleName(BundlePackInfo.ModuleDistroInfo distroInfo) {
        return distroInfo.moduleName;
    }

    private static String findModuleNameByAbility(String abilityName,
            List<BundlePackInfo.ModuleConfigInfo> moduleConfigInfos) {
        // The first module in summary order whose abilities include the exact name supplies its
        // distro module name.
        return moduleConfigInfos.stream()
                .filter(it -> hasAbilityNamed(abilityName, it))
                .map(RecommendUtils::getModuleDistro)
                .map(RecommendUtils::getDistroModuleName)
                .findFirst()
                .orElse("");
    }
}
