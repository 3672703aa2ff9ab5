/*
 * Decision-flow action that builds a DecisionflowEvent from context values and hands it to the
 * DecisionflowActivator without waiting for it. checkSanity requires templateIdKey and eventName
 * to be configured. doExecute reads the template id and the optional instance id from the context
 * under those keys, copies the listed inputs, and activates. Lombok @Setter supplies the setters
 * for every configuration field.
 */
package com.huawei.atom.actions;

import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowActivator;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowEvent;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;
import com.huawei.intelligence.hibrain.decisionflow.util.TextUtils;

import java.util.HashMap;
import java.util.Map;

import lombok.NonNull;
import lombok.Setter;

/**
 * 激活一个DecisionFlow且不等待其结束：被激活的流（如场景流）常驻等待后续事件，
 * 输入键在上下文中不存在时跳过
 */
@Setter
public class ActivateDecisionflowExAction extends AbstractAction {
    private static final long serialVersionUID = 1L;
    private static final String INPUT_KEY_SEPARATOR = ";";

    private String eventName;

    /**
     * Context keys separated by ";", for example "a;b"; see collectInputs.
     */
    private String inputKeys;

    private String queueName;

    private String specifiedInstanceIdKey;

    private String templateIdKey;

    /**
     * Splits inputKeys on ";" and copies only the keys the context contains, so "a;b" with only a
     * present yields {a=value of a}. A null or empty inputKeys gives an empty map, never null.
     */
    private Map<String, Object> collectInputs(Context context) {
        Map<String, Object> inputs = new HashMap<>();
        if (TextUtils.isEmpty(inputKeys)) {
            return inputs;
        }
        for (String key : inputKeys.split(INPUT_KEY_SEPARATOR)) {
            if (context.containsKey(key)) {
                inputs.put(key, context.get(key));
            }
        }
        return inputs;
    }

    @Override
    public void checkSanity() {
        expectNonEmptyOf("templateIdKey", templateIdKey);
        expectNonEmptyOf("eventName", eventName);
    }

    @Override
    protected void doExecute(@NonNull Context context) {
        String templateId = context.getString(templateIdKey, "");
        // Checked again at run time because the key can be configured while the context holds no
        // value for it; the "" default then fails here.
        expectNonEmptyOf("templateId", templateId);
        // The instance id is optional and defaults to "". An empty id turns off both dispatch to
        // active instances and activation with a specified id; any non-empty id turns both on.
        String instanceId = context.getString(specifiedInstanceIdKey, "");
        DecisionflowEvent event = DecisionflowEvent.builder()
            .templateId(templateId)
            .instanceId(instanceId)
            .name(eventName)
            .queueName(queueName)
            .shouldBeDispatchedToActiveInstances(!TextUtils.isEmpty(instanceId))
            .activatingInstanceWithSpecifiedId(!TextUtils.isEmpty(instanceId))
            .data(collectInputs(context))
            .build();
        Container.getInstance().getComponentByClass(DecisionflowActivator.class).activate(event);
    }
}
