/*
 * One source in the turns: a list of details with a read position, plus a quota and a weight.
 * takeDetail returns the detail at the position and advances it; once the position reaches the
 * detail count the source is exhausted and reads return an empty RecommendDetail. Rewinding is
 * done with setPosition(0), as InTurnsRankSources.reset does.
 */
package com.huawei.recommendsystem.rank.strategy.entity;

import com.huawei.recommendsystem.entity.RecommendDetail;

import java.util.List;
import java.util.Optional;

public class InTurnsSource {
    private String name;

    private List<RecommendDetail> details;

    private int quota;

    private int position;

    private int weight;

    /**
     * InTurns来源
     *
     * @param name    来源名
     * @param details 推荐详情
     * @param quota   名额
     * @param weight  权重
     */
    public InTurnsSource(String name, List<RecommendDetail> details, int quota, int weight) {
        this.name = name;
        this.details = details;
        this.quota = quota;
        this.weight = weight;
    }

    /**
     * 获取当前所指的详情
     *
     * @return 当前详情
     */
    public RecommendDetail currentDetail() {
        // A null details list counts as zero details, so it is already exhausted and get is never
        // called on it.
        if (isExhausted()) {
            return RecommendDetail.builder().build();
        }
        return getDetails().get(position);
    }

    /**
     * 取出当前的详情并将指针后移
     *
     * @return 当前详情
     */
    public RecommendDetail takeDetail() {
        // The position advances even when exhausted, e.g. with 2 details three calls return the
        // first, the second and then an empty detail, leaving position 3; isExhausted uses >= so
        // the source stays exhausted.
        RecommendDetail detail = currentDetail();
        position += 1;
        return detail;
    }

    public int getPosition() {
        return position;
    }

    public int getQuota() {
        return quota;
    }

    public List<RecommendDetail> getDetails() {
        return this.details;
    }

    public String getName() {
        return this.name;
    }

    /**
     * 获取详情数量
     *
     * @return 详情数量
     */
    public int getDetailCount() {
        return Optional.ofNullable(getDetails())
                .map(List::size)
                .orElse(0);
    }

    public int getWeight() {
        return weight;
    }

    /**
     * 判断来源是否还有剩余的详情可供采集
     *
     * @return 来源是否被消耗完
     */
    public boolean isExhausted() {
        return this.position >= getDetailCount();
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setQuota(int quota) {
        this.quota = quota;
    }

    public void setDetails(List<RecommendDetail> details) {
        this.details = details;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
