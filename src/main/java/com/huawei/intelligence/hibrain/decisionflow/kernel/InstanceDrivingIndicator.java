/*
 * Exposes an instance's ids and its event-name check so dispatch policies can decide whether an
 * event drives it.
 */
package com.huawei.intelligence.hibrain.decisionflow.kernel;

/**
 * 该接口用于判断决策流实例是否为事件可驱动，具体的由匹配器来实现
 * 目前只有四个检查项：id(不常用)、事件名称、业务ID、模板ID
 * 具体的决策流实例的可驱动事件配置需要在模板的定义中
 */
public interface InstanceDrivingIndicator {

    // 具体的决策流实例Id，非模板Id
    String getId();

    DecisionflowTemplateId getTemplateId();

    String getBusinessId();

    boolean matchesEventName(String name);
}
