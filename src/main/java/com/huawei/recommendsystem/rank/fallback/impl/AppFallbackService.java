/*
 * Fallback for apps identified by plain string ids: the whitelist groups come from the configured
 * global whitelist and are taken in order, availability is decided by
 * RecommendUtils.isRecommendable, and each chosen id becomes an AppInfo with that id as package
 * name and service id and uid -1.
 */
package com.huawei.recommendsystem.rank.fallback.impl;

import com.huawei.recommendsystem.config.ConfigModule;
import com.huawei.recommendsystem.config.bean.RecallWhiteListAppParam;
import com.huawei.recommendsystem.entity.AppInfo;
import com.huawei.recommendsystem.entity.RecommendDetail;
import com.huawei.recommendsystem.rank.fallback.FallbackService;
import com.huawei.recommendsystem.utils.RecommendUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * 应用兜底服务
 */
public class AppFallbackService extends FallbackService<String> {

    @Override
    protected OperationType getOperationType() {
        return OperationType.IN_ORDER;
    }

    @Override
    public List<List<String>> getWhiteList() {
        // A missing parameter object or a null global list both yield an empty list, which the
        // base class treats as no whitelist.
        return Optional.ofNullable(ConfigModule.getInstance().getWhiteListAppParam())
            .map(RecallWhiteListAppParam::getGlobalWhiteList).orElse(new ArrayList<>(0));
    }

    @Override
    protected RecommendDetail toRecommendDetail(String appId) {
        return RecommendDetail.builder()
            .setAppInfo(AppInfo.builder().packageName(appId).serviceId(appId).uid(-1).build()).build();
    }

    @Override
    protected boolean isAvailable(String str) {
        return RecommendUtils.isRecommendable(str);
    }
}
