/*
 * Holds one ranked recommendation, a RecommendDetail, together with the list of source names that
 * produced it, and turns it into the output shapes. mergeFirstCandidate folds another collection's
 * leading source name into this one's list, and each build method passes the candidates list as
 * the sources of the CardInfo or ServiceInfo it produces. When the detail has no FaInfo or
 * AppInfo, the build methods use an empty built one, so fields taken from it come from the
 * builder's defaults rather than failing on null.
 */
package com.huawei.recommendsystem.rank.entity;

import android.text.TextUtils;

import com.huawei.recommendsystem.entity.AppInfo;
import com.huawei.recommendsystem.entity.CardInfo;
import com.huawei.recommendsystem.entity.FaInfo;
import com.huawei.recommendsystem.entity.RecommendDetail;
import com.huawei.recommendsystem.entity.ServiceInfo;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class RankCollection {
    private RecommendDetail recommendDetail;

    private List<String> candidates;

    public RankCollection(RecommendDetail recommendDetail, List<String> candidates) {
        this.recommendDetail = recommendDetail;
        this.candidates = candidates;
    }

    /**
     * Returns the empty string both when the list is null or empty and when its first entry is
     * empty, so callers always get a non-null name.
     */
    private String firstCandidate() {
        List<String> candidates = getCandidates();
        if (CollectionUtils.isEmpty(candidates) || TextUtils.isEmpty(candidates.get(0))) {
            return "";
        }
        return candidates.get(0);
    }

    public RecommendDetail getRecommendDetail() {
        return recommendDetail;
    }

    public List<String> getCandidates() {
        return candidates;
    }

    /**
     * Appends only the other collection's first source and only if it is not already present, so
     * repeated merges add no duplicates; this collection's candidates must be non-null and must
     * support add.
     */
    public void mergeFirstCandidate(RankCollection rankCollection) {
        if (CollectionUtils.isNotEmpty(rankCollection.getCandidates())) {
            String candidate = rankCollection.firstCandidate();
            if (!candidates.contains(candidate)) {
                candidates.add(candidate);
            }
        }
    }

    public void setRecommendDetail(RecommendDetail recommendDetail) {
        this.recommendDetail = recommendDetail;
    }

    public void setCandidates(List<String> candidates) {
        this.candidates = candidates;
    }

    /**
     * Lets FaInfo build the card itself and then replaces its sources with this collection's
     * candidates.
     */
    public CardInfo buildCardInfo() {
        FaInfo faInfo = recommendDetail.getFaInfo();
        if (faInfo == null) {
            faInfo = FaInfo.builder().build();
        }
        CardInfo cardInfo = faInfo.toCardInfo();
        cardInfo.setSources(candidates);
        return cardInfo;
    }

    /**
     * Unlike buildCardInfo, copies only the bundle and module names from the FaInfo into a fresh
     * card.
     */
    public CardInfo buildCardInfoFromFa() {
        FaInfo faInfo = recommendDetail.getFaInfo();
        if (faInfo == null) {
            faInfo = FaInfo.builder().build();
        }
        return CardInfo.builder().bundleName(faInfo.getBundleName()).moduleName(faInfo.getModuleName())
            .sources(candidates).build();
    }

    public ServiceInfo buildServiceInfo() {
        AppInfo appInfo = recommendDetail.getAppInfo();
        if (appInfo == null) {
            appInfo = AppInfo.builder().build();
        }
        // The numeric service type is carried as text through String.valueOf.
        return ServiceInfo.builder().setPackageName(appInfo.getPackageName()).setUid(appInfo.getUid())
            .setServiceId(appInfo.getServiceId()).setServiceType(String.valueOf(recommendDetail.getServiceType()))
            .setSources(candidates).build();
    }

    /**
     * Fills in only the package name and sources; uid, service id and service type are left unset.
     */
    public ServiceInfo buildServiceInfoLite() {
        AppInfo appInfo = recommendDetail.getAppInfo();
        if (appInfo == null) {
            appInfo = AppInfo.builder().build();
        }
        return ServiceInfo.builder().setPackageName(appInfo.getPackageName()).setSources(candidates).build();
    }
}
