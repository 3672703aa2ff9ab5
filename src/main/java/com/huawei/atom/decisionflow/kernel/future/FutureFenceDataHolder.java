/*
 * Collects fence records and has each one settle its future result, either on request or while
 * building a text summary. addFenceInfo appends to one list, and the other methods all read that
 * list. dealFenceRegisterResult and getFenceResult both call dealFutureResult on every entry.
 * getFenceResult then formats each entry as type_identifier_code and joins them as [a,b].
 * getFenceInfoList hands out the live list itself.
 */
package com.huawei.atom.decisionflow.kernel.future;

import com.huawei.atom.awareness.ca.trace.RegisterTraceInfo;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

@DecisionflowImportable
public class FutureFenceDataHolder extends FutureSuccessStateHolder {

    private static final String TAG = "FutureFenceDataHolder";

    private final List<RegisterTraceInfo.FenceInfo> fenceInfoList = new ArrayList<>();

    @DecisionflowImportable
    public void addFenceInfo(RegisterTraceInfo.FenceInfo fenceInfo) {
        fenceInfoList.add(fenceInfo);
    }


    /**
     * 调用此方法处理围栏是否注册成功
     */
    @DecisionflowImportable
    public void dealFenceRegisterResult() {
        if (CollectionUtils.isEmpty(fenceInfoList)) {
            return;
        }
        // Each entry settles its own result. Nothing is collected here, so callers read the
        // outcome from the entries afterwards.
        for (RegisterTraceInfo.FenceInfo fenceInfo : fenceInfoList) {
            fenceInfo.dealFutureResult();
        }
    }

    @DecisionflowImportable
    public List<RegisterTraceInfo.FenceInfo> getFenceInfoList() {
        return fenceInfoList;
    }

    @DecisionflowImportable
    public String getFenceResult() {
        // An empty list gives "", not "[]".
        if (CollectionUtils.isEmpty(fenceInfoList)) {
            return "";
        }
        // Settles each entry before reading its code. For two entries the text is
        // [type_identifier_code,type_identifier_code].
        String result =  fenceInfoList.stream().map(e -> {
            e.dealFutureResult();
            return e.getFenceType() + "_" + e.getFenceIdentifier() + "_" + e.getResultCode();
        }).collect(Collectors.joining(",", "[", "]"));
        return result;
    }

    @DecisionflowImportable
    public boolean isExistFenceInfo() {
        return CollectionUtils.isNotEmpty(fenceInfoList);
    }

}
