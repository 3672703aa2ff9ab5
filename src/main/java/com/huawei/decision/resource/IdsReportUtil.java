/*
 * Reports the outcome of resource operations as events through HaReportHelper. The three public
 * methods fix the result code and, for failures, the operation code. All of them then pass through
 * reportHa, which logs the call and builds the report bean before sending it.
 */
package com.huawei.decision.resource;

import com.huawei.atom.decisionflow.datareporter.HaEvent;
import com.huawei.atom.decisionflow.datareporter.HaReportHelper;
import com.huawei.atom.decisionflow.datareporter.ReportInfoBean;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.decision.util.ResourceConstants;
import com.huawei.polymeric.idschannel.bean.IdsReportBean;

/**
 * ids资源操作结果上报ha
 */
public class IdsReportUtil {
    private static final String TAG = "IdsReportUtil";

    /**
     * Builds an IdsReportBean with version and timestamp as strings and serializes it to JSON as
     * the extras of a report tagged with the resource event id. The two currentTimeMillis calls
     * are separate, so the inner and outer timestamps can differ slightly.
     */
    private static ReportInfoBean buildReportInfo(String resourceId, int version, String operateType, String result,
        String failReason) {
        IdsReportBean idsReportBean = IdsReportBean.builder()
            .resourceId(resourceId)
            .operateType(operateType)
            .version(String.valueOf(version))
            .result(result)
            .failReason(failReason)
            .timestamp(String.valueOf(System.currentTimeMillis()))
            .build();
        return ReportInfoBean.builder()
            .timeStamp(System.currentTimeMillis())
            .eventId(HaEvent.IDS_RESOURCE_EVENT.getCode())
            .extras(JsonUtils.beanToJson(idsReportBean))
            .build();
    }

    /**
     * 同步资源升级信息上报到ha
     *
     * @param resourceId 资源id
     * @param version 资源版本
     * @param operateType 操作类型，如：注册，更新等
     * @param failReason 失败原因
     * @param result 结果
     * */
    private static void reportHa(String resourceId, int version, String operateType, String result, String failReason) {
        // The debug log leaves out failReason; only the reported event carries it.
        Logger.debug(TAG,
            "ids report ha, resourceId:" + resourceId + ", version:" + version + ", operateType:" + operateType
                + ", result:" + result);
        ReportInfoBean reportInfoBean =
            buildReportInfo(resourceId, version, operateType, result, failReason);
        // 上报ha
        HaReportHelper.getInstance().reportHaInfo(reportInfoBean);
    }

    /**
     * 注册失败进行上报
     *
     * @param resourceId 资源ID
     * @param version 资源版本
     */
    public static void reportRegisterFail(String resourceId, int version) {
        // Register failures always send an empty failure reason.
        reportHa(resourceId, version, ResourceConstants.OperateType.REGISTER_TYPE.getCode(),
            ResourceConstants.Result.FAIL.getCode(), "");
    }

    /**
     * 上报成功
     *
     * @param resourceId 资源ID
     * @param version 资源版本
     * @param operateType 操作类型
     */
    public static void reportSuccess(String resourceId, int version, String operateType) {
        // The operation type comes from the caller, so this one method covers successes of any
        // operation.
        reportHa(resourceId, version, operateType, ResourceConstants.Result.SUCCESS.getCode(), "");
    }

    /**
     * 上报失败
     *
     * @param resourceId 资源ID
     * @param version 资源版本
     * @param failReason 失败原因
     */
    public static void reportUpdateFail(String resourceId, int version, String failReason) {
        // Update failures are the only reports that carry a caller-supplied reason.
        reportHa(resourceId, version, ResourceConstants.OperateType.UPDATE_TYPE.getCode(),
            ResourceConstants.Result.FAIL.getCode(), failReason);
    }

}
