/*
 * Data holder for one routine entry: an app intent, a package name, a learning key, a second-level
 * label name and key, and a learning score.
 */
package com.huawei.servicesrecommend.recall.intentrecall;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Lombok generates getters, setters, a builder and both constructors; the all-args constructor
 * takes the fields in declaration order.
 */
@AllArgsConstructor
@NoArgsConstructor
@Setter
@Getter
@Builder
public class ServiceRoutineInfo {
    /**
     * app意图
     */
    private String appIntent;

    /**
     * 包名
     */
    private String packageName;

    /**
     * 自学习key
     */
    private String learningKey;

    /**
     * 二级标签名字
     */
    private String labelName;

    /**
     * 二级标签key
     */
    private String domainId;

    /**
     * 自学习分数
     */
    private double score;
}
