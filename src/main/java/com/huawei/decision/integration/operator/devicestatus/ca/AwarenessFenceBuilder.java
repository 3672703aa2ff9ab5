/*
 * Fluent builder that collects the settings for an awareness fence and turns them into either an
 * AwarenessFence or an ExtendAwarenessFence. Each setter stores its value and returns the builder
 * so calls can chain. The bundle and exclude-list setters ignore null, and the string setters
 * ignore empty input, so in both cases any earlier value is kept. Both build methods need type,
 * status and action to differ from -1; otherwise they return a shared placeholder fence built from
 * -1 values. Only the extended variant carries the registration Bundle.
 */
package com.huawei.decision.integration.operator.devicestatus.ca;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.common.util.Format;
import com.huawei.common.util.TimeUtil;
import com.huawei.hiai.awareness.service.AwarenessFence;
import com.huawei.hiai.awareness.service.ExtendAwarenessFence;

import java.util.List;

/**
 * awareness fence builder
 *
 */
public class AwarenessFenceBuilder {
    /**
     * Shared instance returned by build() whenever a required field is unset. Every such caller
     * gets this same object, so any change to it would be seen by all later callers.
     */
    private static final AwarenessFence EMPTY_FENCE = new AwarenessFence(-1, -1, -1, "");

    private static final ExtendAwarenessFence EMPTY_EXTEND_FENCE = new ExtendAwarenessFence(-1, -1, -1, "");

    private Bundle bundle;

    private String secondAction;

    private List<String> excludeAppList;

    private String startTime;

    private String endTime;

    /**
     * Stays 0 when condition() is never called, and is passed to setCondition on every real fence.
     */
    private long condition;

    /**
     * -1 means "not set". Passing -1 to type(), status() or action() also counts as unset.
     */
    private int type = -1;

    private int status = -1;

    private int action = -1;

    /**
     * Constructor.
     */
    public AwarenessFenceBuilder() {
        // empty
    }

    /**
     * 设置action.
     *
     * @param action action
     * @return 当前builder
     */
    public AwarenessFenceBuilder action(int action) {
        this.action = action;
        return this;
    }

    /**
     * build awareness fence.
     *
     * @return awareness fence
     */
    public AwarenessFence build() {
        // Example: with type 1 and status 2 but no action() call, action stays -1 and the
        // placeholder is returned.
        if (type == -1 || status == -1 || action == -1) {
            return EMPTY_FENCE;
        }
        // secondAction is still null here if secondAction() was never called or only received
        // empty strings.
        AwarenessFence awarenessFence = new AwarenessFence(type, status, action, secondAction);
        if (excludeAppList != null) {
            awarenessFence.setExcludeAppList(excludeAppList);
        }
        // The setters have already converted the times to the CA date format, so they are passed
        // through unchanged.
        if (!TextUtils.isEmpty(startTime)) {
            awarenessFence.setStartTime(startTime);
        }
        if (!TextUtils.isEmpty(endTime)) {
            awarenessFence.setEndTime(endTime);
        }
        // Set unconditionally, so a condition that was never set is sent as 0.
        awarenessFence.setCondition(condition);
        return awarenessFence;
    }

    /**
     * Build extended awareness fence.
     * 构建围栏.
     *
     * @return ExtendAwarenessFence
     */
    public ExtendAwarenessFence buildExtendFence() {
        if (type == -1 || status == -1 || action == -1) {
            return EMPTY_EXTEND_FENCE;
        }
        ExtendAwarenessFence extendAwarenessFence = new ExtendAwarenessFence(type, status, action, secondAction);
        if (excludeAppList != null) {
            extendAwarenessFence.setExcludeAppList(excludeAppList);
        }
        if (!TextUtils.isEmpty(startTime)) {
            extendAwarenessFence.setStartTime(startTime);
        }
        if (!TextUtils.isEmpty(endTime)) {
            extendAwarenessFence.setEndTime(endTime);
        }
        extendAwarenessFence.setCondition(condition);
        // Only the extended fence receives the Bundle; build() ignores it.
        if (bundle != null) {
            extendAwarenessFence.setRegisterBundle(bundle);
        }
        return extendAwarenessFence;
    }

    /**
     * 设置bundle.
     *
     * @param bundle 注册集合
     * @return 当前builder
     */
    public AwarenessFenceBuilder bundle(Bundle bundle) {
        if (bundle != null) {
            // A null bundle leaves any earlier one in place.
            this.bundle = bundle;
        }
        return this;
    }

    /**
     * 设置条件.
     *
     * @param condition condition
     * @return 当前builder
     */
    public AwarenessFenceBuilder condition(long condition) {
        this.condition = condition;
        return this;
    }

    /**
     * 设置结束时间.
     *
     * @param endTime 结束时间
     * @return 当前builder
     */
    public AwarenessFenceBuilder endTime(String endTime) {
        if (!TextUtils.isEmpty(endTime)) {
            // Converted with TimeUtil.convert2CaDateFormat using Format.FORMAT_WITHOUT_DATE when
            // stored. An empty argument keeps any earlier end time.
            this.endTime = TimeUtil.convert2CaDateFormat(endTime, Format.FORMAT_WITHOUT_DATE);
        }
        return this;
    }

    /**
     * Exclude app list.
     * 设置围栏排除app.
     *
     * @param excludeAppList excludeAppList
     * @return AwarenessFenceBuilder
     */
    public AwarenessFenceBuilder excludeAppList(List<String> excludeAppList) {
        if (excludeAppList != null) {
            // This builder stores the caller's list reference; a null argument keeps any earlier
            // list.
            this.excludeAppList = excludeAppList;
        }
        return this;
    }

    /**
     * 设置第二action.
     *
     * @param secondAction 第二action
     * @return 当前builder
     */
    public AwarenessFenceBuilder secondAction(String secondAction) {
        if (!TextUtils.isEmpty(secondAction)) {
            this.secondAction = secondAction;
        }
        return this;
    }

    /**
     * 设置开始时间.
     *
     * @param startTime 开始时间
     * @return 当前builder
     */
    public AwarenessFenceBuilder startTime(String startTime) {
        if (!TextUtils.isEmpty(startTime)) {
            // Converted the same way as endTime; an empty argument keeps any earlier start time.
            this.startTime = TimeUtil.convert2CaDateFormat(startTime, Format.FORMAT_WITHOUT_DATE);
        }
        return this;
    }

    /**
     * 设置状态.
     *
     * @param status 状态
     * @return 当前builder
     */
    public AwarenessFenceBuilder status(int status) {
        this.status = status;
        return this;
    }

    /**
     * 设置类型.
     *
     * @param type 类型
     * @return 当前builder
     */
    public AwarenessFenceBuilder type(int type) {
        this.type = type;
        return this;
    }
}
