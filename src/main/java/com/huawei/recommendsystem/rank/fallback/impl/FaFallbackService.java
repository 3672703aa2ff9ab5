/*
 * Fallback for atomic services described by FaInfo. Its whitelist is always empty, so both
 * base-class fill methods return empty lists for it. The RANDOM ordering and the always-true
 * availability test take effect only with a non-empty whitelist.
 */
package com.huawei.recommendsystem.rank.fallback.impl;

import com.huawei.recommendsystem.entity.FaInfo;
import com.huawei.recommendsystem.entity.RecommendDetail;
import com.huawei.recommendsystem.rank.fallback.FallbackService;

import java.util.ArrayList;
import java.util.List;

/**
 * 原子化服务兜底服务
 */
public class FaFallbackService extends FallbackService<FaInfo> {

    @Override
    protected OperationType getOperationType() {
        return OperationType.RANDOM;
    }

    @Override
    public List<List<FaInfo>> getWhiteList() {
        // 原子化服务无白名单
        return new ArrayList<>(0);
    }

    @Override
    protected RecommendDetail toRecommendDetail(FaInfo faInfo) {
        // Copies five identifying fields into a new FaInfo and then has it compute its service id
        // from them, so the detail does not hold the whitelist's own object.
        FaInfo fa = FaInfo.builder().bundleName(faInfo.getBundleName()).moduleName(faInfo.getModuleName())
            .abilityName(faInfo.getAbilityName()).formName(faInfo.getFormName())
            .formDimension(faInfo.getFormDimension()).build();
        fa.computeServiceId();
        return RecommendDetail.builder().setFaInfo(fa).build();
    }

    @Override
    protected boolean isAvailable(FaInfo str) {
        // 原子化服务永远可用
        return true;
    }
}
