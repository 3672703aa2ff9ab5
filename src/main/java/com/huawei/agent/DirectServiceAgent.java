/*
 * Builds a fixed set of recommendation results from a preset string-array resource and returns
 * them through an AIDL callback. Each array entry is a comma-separated record of twelve fields.
 * getPreSetService maps those fields onto an HwCandiset, and getRecResult copies that into an
 * HwRecResult. Whether the build is the China version decides which resource is used.
 */
package com.huawei.agent;

import android.os.RemoteException;

import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.Logger;
import com.huawei.recsys.HwRecSysApp;
import com.huawei.recsys.R;
import com.huawei.recsys.aidl.HwObjectContainer;
import com.huawei.recsys.aidl.HwRecResult;
import com.huawei.recsys.aidl.IHwRecSysCallBack;
import com.huawei.recsys.util.JsonUtils;
import com.huawei.recsys.util.SystemUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 直达服务智能体
 */
public final class DirectServiceAgent {
    private static final String TAG = "DirectServiceAgent";

    /**
     * 默认候选个数
     */
    private static final int DEFAULT_CANDIDATE_NUM = 5;

    private List<HwRecResult> generateHwRecResult() {
        // Five is only the initial capacity; the list grows to hold every valid entry in the
        // resource.
        List<HwRecResult> hwRecResults = new ArrayList<>(DEFAULT_CANDIDATE_NUM);
        List<String> presetDirectServiceList = getPresetDirectServiceList();
        for (String presetDirectService : presetDirectServiceList) {
            // Entries that do not split into exactly 12 fields are logged and skipped.
            // String.split drops trailing empty strings, so an entry that ends in empty fields
            // counts fewer than 12 and is skipped too.
            String[] presetServiceElements = presetDirectService.split(",");
            if (presetServiceElements.length != 12) {
                Logger.warn(TAG, " this presetServiceElementLength is Illegal!");
                continue;
            }
            HwCandiset preSetService = getPreSetService(presetServiceElements);
            HwRecResult recResult = getRecResult(preSetService);
            hwRecResults.add(recResult);
        }
        return hwRecResults;
    }

    private HwCandiset getPreSetService(String[] presetServiceElements) {
        HwCandiset candiset = new HwCandiset();
        // Repeats the caller's length check, so a bad array yields a blank HwCandiset instead of
        // an index error.
        if (presetServiceElements == null ||
            presetServiceElements.length != 12) {
            return candiset;
        }
        candiset.setName(presetServiceElements[0]);
        candiset.setTitle(presetServiceElements[1]);
        candiset.setDescription(presetServiceElements[2]);
        candiset.setPackageName(presetServiceElements[3]);
        candiset.setServiceName(presetServiceElements[4]);
        // Only all-digit text reaches the parser: "3" gives 3, while "-1" or "3a" fail the pattern
        // and give 0. Indexes 8 and 11 follow the same rule.
        candiset.setModel(presetServiceElements[5].matches("\\d*")
            ? CommonUtil.getInteger(presetServiceElements[5], 0) : 0);
        candiset.setSubType(presetServiceElements[6]);
        candiset.setAlias(presetServiceElements[7]);
        candiset.setSceneFlag(presetServiceElements[8].matches("\\d*")
            ? CommonUtil.getInteger(presetServiceElements[8], 0) : 0);
        // The category from index 9 is wrapped in an HwExtendEntry, and its JSON replaces the
        // title set from index 1, so the result's hurl carries this JSON.
        HwExtendEntry hwExtendEntry = new HwExtendEntry();
        hwExtendEntry.setCategory(presetServiceElements[9]);
        candiset.setTitle(JsonUtils.objectToJson(hwExtendEntry));
        // The version is looked up from the package name at index 3, and the weight is fixed at 1.
        candiset.setVersion(SystemUtil.getVersionNumber(presetServiceElements[3]));
        candiset.setWeight(1);
        candiset.setScore(CommonUtil.getDouble(presetServiceElements[10], 0.0));
        candiset.setRank(presetServiceElements[11].matches("\\d*")
            ? CommonUtil.getInteger(presetServiceElements[11], 0) : 0);
        return candiset;
    }

    /**
     * SystemUtil.CHINA_VERSION selects preset_direct_service; otherwise oversea_direct_service is
     * used. The array is copied into an ArrayList.
     */
    private List<String> getPresetDirectServiceList() {
        String[] presetDirectService;
        if (SystemUtil.CHINA_VERSION) {
            presetDirectService = HwRecSysApp.getInstance()
                .getApplicationContext()
                .getResources()
                .getStringArray(R.array.preset_direct_service);
        } else {
            presetDirectService = HwRecSysApp.getInstance()
                .getApplicationContext()
                .getResources()
                .getStringArray(R.array.oversea_direct_service);
        }
        return new ArrayList<>(Arrays.asList(presetDirectService));
    }

    private static HwRecResult getRecResult(HwCandiset hwCandiset) {
        HwRecResult hwRecResult = new HwRecResult();
        // Rank becomes the result id. Name maps to activity, description to intent, subType and
        // alias to the Chinese and English titles, and sceneFlag to shortcut.
        hwRecResult.setId(hwCandiset.getRank());
        hwRecResult.setActivity(hwCandiset.getName());
        hwRecResult.setHurl(hwCandiset.getTitle());
        if (hwCandiset.getLabel() == null) {
            hwRecResult.setIcon("");
        } else {
            hwRecResult.setIcon(hwCandiset.getLabel());
        }
        hwRecResult.setIntent(hwCandiset.getDescription());
        hwRecResult.setPkg(hwCandiset.getPackageName());
        hwRecResult.setService(hwCandiset.getServiceName());
        hwRecResult.setStartMode(hwCandiset.getModel());
        hwRecResult.setTitleCn(hwCandiset.getSubType());
        hwRecResult.setTitleEn(hwCandiset.getAlias());
        hwRecResult.setShortcut(hwCandiset.getSceneFlag());
        hwRecResult.setProba(hwCandiset.getScore());
        return hwRecResult;
    }

    /**
     * 推荐预置直达服务
     *
     * @param callBack 回调
     */
    public void doRecommend(IHwRecSysCallBack callBack) {
        // A RemoteException from the callback, or any runtime error while building results, is
        // logged and swallowed, so the callback is not told of the failure.
        try {
            List<HwRecResult> hwRecResultsFor = generateHwRecResult();
            Logger.debug(TAG, "Direct_hwRecResultsFor:" + hwRecResultsFor.toString());
            callBack.onRecResult(new HwObjectContainer<>(HwRecResult.class, hwRecResultsFor));
        } catch (RemoteException | RuntimeException remoteException) {
            Logger.error(TAG, "get recommend result exception.");
        }
    }
}
