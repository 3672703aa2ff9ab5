package com.huawei.servicesrecommend.recall;

import com.huawei.servicesrecommend.common.ServiceRecInfo;

import java.util.List;

/**
 * BaseRecall
 */
public abstract class BaseRecall {
    /**
     * 获取召回结果
     *
     * @param serviceInfoList 服务召回结果
     */
    public abstract void recall(List<ServiceRecInfo> serviceInfoList);
}
