/*
 * Gives static entry points that look up the container's MaterialInfoCache on each call and delete
 * either one material entry, identified by a MaterialDetailBean, or all entries.
 */
package com.huawei.servicesrecommend.database;

import com.huawei.intelligence.component.Container;
import com.huawei.servicesrecommend.data.MaterialDetailBean;

/**
 * 访问素材缓存数据类
 *
 */
public class MaterialInfoDao {
    private MaterialInfoDao() {
    }

    /**
     * 删除一条信息素材缓存
     *
     * @param materialDetailBean 素材详情
     */
    public static void deleteMaterialInfo(MaterialDetailBean materialDetailBean) {
        // The material name is passed as the learning key, so an empty material name deletes every
        // entry with the same intent, package and label.
        Container.getInstance().getComponentByClass(MaterialInfoCache.class).deleteMaterialInfo(
                materialDetailBean.getIntentName(),
                materialDetailBean.getPackageName(),
                materialDetailBean.getLabelName(),
                materialDetailBean.getMaterialName()
        );
    }

    /**
     * 删除所有素材缓存
     */
    public static void deleteAllMaterialInfo() {
        Container.getInstance().getComponentByClass(MaterialInfoCache.class).deleteAll();
    }
}
