/*
 * Static wrappers around the IDS data-service builders that register, update, unregister and query
 * resource packages on behalf of the package "com.huawei.recsys", and that attach content
 * observers to the IDS resource table. Each method first rejects an empty id, returning -1, an
 * empty Optional or an empty list. It then fills a builder and runs it against the HwRecSysApp
 * instance. Query methods turn the returned rows into ResourceRecord or RegisterRecord beans, and
 * single-result lookups treat more than one row as abnormal and return nothing. Observers
 * registered here are released through unregisterObserverToIds.
 */
package com.huawei.polymeric.idschannel.ids;

import android.database.ContentObserver;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.common.util.ContentProviderUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SystemUtil;
import com.huawei.decision.integration.operator.system.SystemService;
import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.dataservice.kv.bean.ResMetaDataValues;
import com.huawei.hiai.pdk.dataservice.kv.bean.ResMetaQueryValue;
import com.huawei.hiai.pdk.dataservice.kv.bean.ResPackageUpdateValue;
import com.huawei.hiai.pdk.dataservice.kv.impl.EntitiesResMetaDataBuilder;
import com.huawei.hiai.pdk.dataservice.kv.impl.EntitiesResPackagesBuilder;
import com.huawei.recsys.HwRecSysApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * IDS注册资源类
 */
public class IdsResourceHelper {

    private static final String TAG = "IdsResourceHelper";

    private IdsResourceHelper() {}

    /**
     * 注册资源文件到IDS
     * 
     * @param resId 资源Id
     * @param dataVersion 版本号
     * @param domain 注册到具体哪个机型
     * @return 注册结果
     */
    public static int registerResourceToIds(@NonNull String resId, int dataVersion, String domain) {
        // Each int-returning method in this class uses -1 as its result for an empty resId;
        // otherwise the builder's execute result is passed through unchanged.
        if (TextUtils.isEmpty(resId)) {
            Logger.warn(TAG, "resId is null when registerResourceToIds");
            return -1;
        }
        EntitiesResPackagesBuilder.LocalRegisterBuilder localRegisterBuilder =
            new EntitiesResPackagesBuilder.LocalRegisterBuilder();
        // The registered value is a JSON object describing the device: district from the build's
        // region flag, a fixed "common" device type, and the product name, ROM version and OS
        // version.
        ResPackageUpdateValue value = new ResPackageUpdateValue();
        value.setDistrict(SystemUtil.CHINA_VERSION ? "china" : "oversea");
        value.setDeviceType("common");
        value.setProductName(SystemUtil.getPhoneType());
        value.setRomVersion(SystemUtil.getROMVersion());
        value.setOsVersion(SystemService.getSysVersionFromDevice());

        // The device JSON is stored together with dataVersion, and domain selects the target
        // device model named in the javadoc.
        return localRegisterBuilder.setCallingUid("com.huawei.recsys")
            .setResId(resId)
            .setDomain(domain)
            .setValue(JsonUtils.beanToJson(value), dataVersion)
            .build()
            .execute(HwRecSysApp.getInstance());
    }

    /**
     * 卸载本地到IDS
     * 
     * @param resId 资源ID
     * @return 卸载结果
     */
    public static int unregisterResourceToIds(String resId) {
        if (TextUtils.isEmpty(resId)) {
            Logger.warn(TAG, "resId is null when unregisterResourceToIds");
            return -1;
        }
        // Unregistration needs only the resource id; no domain, value or version is sent.
        return new EntitiesResPackagesBuilder.LocalUnRegisterBuilder().setCallingUid("com.huawei.recsys")
            .setResId(resId).build().execute(HwRecSysApp.getInstance());
    }

    /**
     * 更新注册的资源
     * 
     * @param resId 资源ID
     * @param dataVersion 版本号
     * @param value IDS注册资源的值
     * @return 更新结果
     */
    public static int updateRegisterResource(String resId, int dataVersion, String value) {
        if (TextUtils.isEmpty(resId)) {
            Logger.warn(TAG, "resId is null when updateRegisterResource");
            return -1;
        }
        // Unlike registerResourceToIds, the caller supplies the raw value string here, so no
        // device JSON is built, and the result is logged before it is returned.
        int result = new EntitiesResPackagesBuilder.LocalUpdateBuilder().setCallingUid("com.huawei.recsys")
            .setResId(resId)
            .setValue(value, dataVersion)
            .build()
            .execute(HwRecSysApp.getInstance());

        Logger.info(TAG, "update %s to ids result %s", resId, result);
        return result;
    }

    /**
     * 通用注册到IDS消息给手机的预置文件注册
     * 
     * @param resId 资源ID
     * @param domain 注册到具体哪个机型
     * @return 注册结果
     */
    public static int registerResourceToIdsSupportMobile(String resId, String domain) {
        if (TextUtils.isEmpty(resId)) {
            Logger.warn(TAG, "resId is null when registerResourceToIdsSupportMobile");
            return -1;
        }

        // The mobile-support variant also sets the calling package and sends only resId and
        // domain, with no value or version.
        return new EntitiesResPackagesBuilder.LocalRegisterSupportMobileBuilder().setCallingUid("com.huawei.recsys")
            .setCallingPackage(Optional.of("com.huawei.recsys"))
            .setResId(resId)
            .setDomain(domain)
            .build()
            .execute(HwRecSysApp.getInstance());
    }

    /**
     * 通用卸载到IDS 消息给手机的预置文件反注册
     * 
     * @param resId 资源ID
     * @param domain 注册到具体哪个机型
     * @return 卸载结果
     */
    public static int unregisterResourceToIdsSupportMobile(String resId, String domain) {
        if (TextUtils.isEmpty(resId)) {
            Logger.warn(TAG, "resId is null when unregisterToIdsSupportMobile");
            return -1;
        }
        // Uses the same resId and domain pair as registerResourceToIdsSupportMobile, so the
        // matching preset-file registration is removed.
        return new EntitiesResPackagesBuilder.LocalUnRegisterSupportMobileBuilder().setCallingUid("com.huawei.recsys")
            .setCallingPackage(Optional.of("com.huawei.recsys"))
            .setResId(resId)
            .setDomain(domain)
            .setCallingUid("com.huawei.recsys")
            .build()
            .execute(HwRecSysApp.getInstance());
    }

    /**
     * 查询IDS并解析数据
     * 
     * @param originId 资源的originId
     * @return 注册的资源
     */
    public static Optional<ResourceRecord> queryResourceByOriginId(String originId) {
        if (TextUtils.isEmpty(originId)) {
            Logger.warn(TAG, "originId is null");
            return Optional.empty();
        }
        // Looks up resource metadata by originId rather than by resId.
        List<ResMetaDataValues> dataValuesList = new EntitiesResMetaDataBuilder.LocalQueryBuilder()
            .setCallingUid("com.huawei.recsys")
            .setOriginId(originId)
            .build()
            .execute(HwRecSysApp.getInstance());

        if (dataValuesList == null || dataValuesList.isEmpty()) {
            return Optional.empty();
        }

        // One originId is expected to map to exactly one row; two or more rows are logged as
        // abnormal and give an empty result instead of one of the rows being chosen.
        if (dataValuesList.size() != 1) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "%s has not only one data, ids is abnormal", originId));
            return Optional.empty();
        }
        ResMetaDataValues values = dataValuesList.get(0);
        // A null row or a row without query metadata gives an empty result rather than a partly
        // filled record.
        if (values == null || values.getResMetaQueryValue() == null) {
            return Optional.empty();
        }
        ResMetaQueryValue resMetaQueryValue = values.getResMetaQueryValue();

        // Only dataVersion, originId and resPath are filled; resId stays null because the lookup
        // was by originId.
        ResourceRecord resourceRecord = new ResourceRecord();
        resourceRecord.setDataVersion(values.getDataVersion());
        resourceRecord.setOriginId(resMetaQueryValue.getOriginId());
        resourceRecord.setResPath(resMetaQueryValue.getResPath());
        return Optional.of(resourceRecord);
    }

    /**
     * 查询IDS并解析数据
     *
     * @param resId 业务ID
     * @return List<ResourceRecord>
     */
    public static List<ResourceRecord> queryResourcesByResId(String resId) {
        if (TextUtils.isEmpty(resId)) {
            Logger.warn(TAG, "resId is empty when queryResourcesByResId");
            return Collections.emptyList();
        }
        List<ResMetaDataValues> dataValuesList = new EntitiesResMetaDataBuilder.LocalQueryBuilder()
            .setCallingUid("com.huawei.recsys")
            .setResId(resId)
            .build()
            .execute(HwRecSysApp.getInstance());

        if (dataValuesList == null || dataValuesList.isEmpty()) {
            return Collections.emptyList();
        }

        // Null rows and rows without query metadata are skipped, so the result can be shorter than
        // the raw list; for example, three rows with one null give two records.
        List<ResourceRecord> resourceRecordList = new ArrayList<>(dataValuesList.size());
        for (ResMetaDataValues values : dataValuesList) {
            if (values == null || values.getResMetaQueryValue() == null) {
                continue;
            }
            ResourceRecord resourceRecord = new ResourceRecord();
            // resId is copied from the argument, not read from the row.
            resourceRecord.setResId(resId);
            resourceRecord.setDataVersion(values.getDataVersion());
            ResMetaQueryValue resMetaQueryValue = values.getResMetaQueryValue();
            resourceRecord.setResPath(resMetaQueryValue.getResPath());
            resourceRecord.setOriginId(resMetaQueryValue.getOriginId());
            resourceRecordList.add(resourceRecord);
        }

        return resourceRecordList;
    }

    /**
     * 查询IDS并解析数据
     * 
     * @param resId 业务ID
     * @return 注册的资源
     */
    public static Optional<RegisterRecord> queryRegisterRecordByResId(String resId) {
        if (TextUtils.isEmpty(resId)) {
            Logger.warn(TAG, "resId is null when queryRegisterRecordByResId");
            return Optional.empty();
        }
        // Queries the package registration entries rather than the resource metadata, so the
        // result carries the registered value and its version.
        List<IdsMainData.IdsDataValues> dataValuesList = new EntitiesResPackagesBuilder.LocalQueryBuilder()
            .setCallingUid("com.huawei.recsys")
            .setResId(resId)
            .build()
            .execute(HwRecSysApp.getInstance());

        if (dataValuesList == null || dataValuesList.isEmpty()) {
            Logger.info(TAG, "ids has no %s", resId);
            return Optional.empty();
        }

        // As with originId lookups, more than one registration for a resId is treated as abnormal
        // and gives an empty result.
        if (dataValuesList.size() != 1) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "%s has not only one register record, ids is abnormal",
                resId));
            return Optional.empty();
        }
        IdsMainData.IdsDataValues dataValues = dataValuesList.get(0);
        if (dataValues == null) {
            return Optional.empty();
        }
        // Only resId, dataVersion and value are set; type, label, category, packageName and domain
        // stay null.
        RegisterRecord registerRecord = new RegisterRecord();
        int dataVersion = dataValues.getDataVersion();
        registerRecord.setDataVersion(dataVersion);
        String value = dataValues.getValue();
        registerRecord.setResId(resId);
        registerRecord.setValue(value);
        return Optional.of(registerRecord);
    }

    /**
     * 将IDS消息注册到特定的表来作为接收IDS消息的观察者
     *
     * @param observer 观察者
     * @param resId IDS里标识的业务ID
     */
    public static void registerObserverToIds(ContentObserver observer, String resId) {
        if (observer == null || TextUtils.isEmpty(resId)) {
            Logger.warn(TAG, "input param maybe null when registerObserverToIds");
            return;
        }
        // The observer watches the resource-data table URI with resId appended as a path segment;
        // passing true for descendants also reports changes below that path.
        Uri uri = Uri.parse("content://com.huawei.deprovider.hiai/t_entities_res_datas");
        // When the provider behind the URI fails the legality check, registration is skipped
        // without any log entry.
        if (!ContentProviderUtil.isFromLegalProvider(HwRecSysApp.getInstance(), uri)) {
            return;
        }
        HwRecSysApp.getInstance()
            .getContentResolver()
            .registerContentObserver(Uri.withAppendedPath(uri, resId), true, observer);
    }

    /**
     * 注销接收IDS消息的观察者
     *
     * @param observer 观察者
     */
    public static void unregisterObserverToIds(ContentObserver observer) {
        if (observer == null) {
            return;
        }
        // Removes the observer from the app's content resolver; callers pair this with
        // registerObserverToIds.
        HwRecSysApp.getInstance().getContentResolver().unregisterContentObserver(observer);
    }
}
