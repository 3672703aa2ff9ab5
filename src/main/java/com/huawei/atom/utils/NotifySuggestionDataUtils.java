package com.huawei.atom.utils;

import com.huawei.atom.awareness.ca.trace.TraceReportCode;
import com.huawei.atom.data.jsondata.Scenes;
import com.huawei.atom.data.resultdata.RegisterScenesResult;
import com.huawei.atom.data.resultdata.RegisterScenesResultPayload;
import com.huawei.atom.data.resultdata.SubscribeEventResult;
import com.huawei.atom.data.resultdata.SubscribeEventResultPayLoad;
import com.huawei.common.data.Header;
import com.huawei.common.data.Session;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.List;

/**
 * 通知消息构建
 *
 */
@DecisionflowImportable
public class NotifySuggestionDataUtils {
    /**
     * Holds static builders only and is never instantiated.
     */
    private NotifySuggestionDataUtils() {
    }

    /**
     * 构建Header
     *
     * @param namespace  命名空间
     * @param messageName 消息名称
     * @return Header
     */
    public static Header buildHeader(String namespace, String messageName) {
        return Header.builder()
            .name(messageName)
            .namespace(namespace)
            .build();
    }

    /**
     * 构建Session
     *
     * @param messageName 消息型号
     * @param sender 发送方
     * @param receiver 接收方
     * @param sessionId traceid
     * @param version session协议
     * @return Session
     */
    public static Session buildSession(String messageName, String sender, String receiver, String sessionId,
        String version) {
        return Session.builder()
            .messageName(messageName)
            .sender(sender)
            .receiver(receiver)
            .sessionId(sessionId)
            .version(version)
            .build();
    }

    @DecisionflowImportable
    public static RegisterScenesResult buildRegisterScenesResult(String sceneId, int reason) {
        // Sets only sceneId and errorCode; traceId, resultCode and errorLevel stay unset, unlike
        // buildRegisterScenesResultByScene.
        return RegisterScenesResult.builder().sceneId(sceneId).errorCode(reason).build();
    }

    /**
     * 构建Result对象
     *
     * @param event 事件名称
     * @param reason 失败原因
     * @return result
     */
    @DecisionflowImportable
    public static SubscribeEventResult buildResult(String event, int reason) {
        // The failure reason goes into errorCode; the event name identifies which subscription it
        // belongs to.
        return SubscribeEventResult.builder().event(event).errorCode(reason).build();
    }

    /**
     * 根据决策流构建注册结果
     *
     * @param scene 决策流
     * @param reason 失败原因
     * @param code 上报结果码
     * @return 注册结果
     */
    @DecisionflowImportable
    public static RegisterScenesResult buildRegisterScenesResultByScene(Scenes scene, int reason, TraceReportCode code) {
        // scene and code must be non-null; resultCode and errorLevel both come from the same
        // TraceReportCode, so they always stay consistent.
        return RegisterScenesResult.builder().sceneId(scene.getSceneId())
                .traceId(scene.getTraceId()).errorCode(reason).resultCode(code.getCode())
                .errorLevel(code.getErrorLevel()).build();
    }

    /**
     * 构建PayLoad体
     *
     * @param resultCode  结果码
     * @param resultData 结果
     * @return SubscribeEventResultPayLoad
     */
    public static SubscribeEventResultPayLoad buildResultPayLoad(int resultCode,
        List<SubscribeEventResult> resultData) {
        // Builder call order does not matter; resultData is passed as given.
        return SubscribeEventResultPayLoad.builder()
            .resultCode(resultCode)
            .resultData(resultData)
            .build();
    }

    /**
     * 构建PayLoad体
     *
     * @param resultCode  结果码
     * @param resultData 结果
     * @return RegisterScenesResultPayload
     */
    public static RegisterScenesResultPayload buildSceneResultPayLoad(int resultCode,
        List<RegisterScenesResult> resultData) {
        // Mirrors buildResultPayLoad for scene registration results.
        return RegisterScenesResultPayload.builder()
            .resultData(resultData)
            .resultCode(resultCode)
            .build();
    }
}
