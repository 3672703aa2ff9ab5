/*
 * Intent recall fills the caller's service and app list in place by handing it to a user routine
 * recall.
 */
package com.huawei.servicesrecommend.recall.intentrecall;

import com.huawei.servicesrecommend.common.ServiceRecInfo;
import com.huawei.servicesrecommend.recall.BaseRecall;

import java.util.List;

/**
 * 意图召回类
 *
 */
public class IntentRecall extends BaseRecall {
    /**
     * 实现abstract方法
     * 根据意图信息，取相应的服务和应用数据，封装成ServiceRecInfo对象
     *
     * @param serviceAndAppList  serviceAndAppList   服务/应用推荐数据列表
     */
    @Override
    public void recall(List<ServiceRecInfo> serviceAndAppList) {
        // A new instance is made on each call, so nothing is kept between recalls here.
        UserRoutineRecall userRoutineRecall = new UserRoutineRecall();
        userRoutineRecall.recall(serviceAndAppList);
    }
}
