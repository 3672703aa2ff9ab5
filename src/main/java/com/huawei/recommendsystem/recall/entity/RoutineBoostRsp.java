/*
 * Gson-mapped response of the combined routine recall. It holds a result code, three lists of
 * RoutineBoost items (general, form and app services) and a time window. Lists absent from the
 * JSON stay null, while an absent timeWindow keeps its initializer of -1.
 */
package com.huawei.recommendsystem.recall.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 吸附组合召回服务返回结构体
 */
public class RoutineBoostRsp {
    private static final String TAG = "RoutineBoostRsp";

    /**
     * resultCode is 0 when the JSON omits it, which equals RESULT_SUCCESS, so a missing code reads
     * as success.
     */
    public static final int RESULT_FAILURE = -1;

    public static final int RESULT_SUCCESS = 0;

    /**
     * 返回结果码
     */
    @SerializedName("resultCode")
    private int resultCode;

    /**
     * 服务信息列表
     */
    @SerializedName("serviceInfoList")
    private List<RoutineBoost> serviceInfoList;

    /**
     * 卡片服务信息列表
     */
    @SerializedName("formServiceInfoList")
    private List<RoutineBoost> formServiceInfoList;

    /**
     * 应用服务信息列表
     */
    @SerializedName("appServiceInfoList")
    private List<RoutineBoost> appServiceInfoList;

    /**
     * 时间窗，默认-1
     */
    @SerializedName("timeWindow")
    private int timeWindow = -1;

    public List<RoutineBoost> getAppServiceInfoList() {
        return appServiceInfoList;
    }

    public List<RoutineBoost> getFormServiceInfoList() {
        return formServiceInfoList;
    }

    public int getResultCode() {
        return resultCode;
    }

    public List<RoutineBoost> getServiceInfoList() {
        return serviceInfoList;
    }

    /**
     * Returns -1 when the key was absent, because Gson builds this class through its implicit
     * no-arg constructor and the initializer survives.
     */
    public int getTimeWindow() {
        return timeWindow;
    }

    public void setAppServiceInfoList(List<RoutineBoost> appServiceInfoList) {
        this.appServiceInfoList = appServiceInfoList;
    }

    public void setFormServiceInfoList(List<RoutineBoost> formServiceInfoList) {
        this.formServiceInfoList = formServiceInfoList;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setServiceInfoList(List<RoutineBoost> serviceInfoList) {
        this.serviceInfoList = serviceInfoList;
    }

    public void setTimeWindow(int timeWindow) {
        this.timeWindow = timeWindow;
    }
}
