/*
 * Decision-flow action that takes a JSON message string out of the context, validates it, and
 * copies its top-level fields into the context for later actions. doExecute reads the string under
 * contentFromKey. verifyDsMessage checks that the string parses as a DsMessage and, when
 * payLoadClassVar is set, that the message passes verifyConfig for the Payload class stored in the
 * context. Failures in the message itself post an error code through IntentAnalysisCallbackUtil
 * and then throw DecisionflowException.
 */
package com.huawei.atom.decisionflow.actions.intentanalysis;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.huawei.atom.utils.IntentAnalysisCallbackUtil;
import com.huawei.common.data.DsMessage;
import com.huawei.common.data.Payload;
import com.huawei.common.util.JsonUtils;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import lombok.NonNull;

/**
 * ParseMessageAction Class
 *
 * @ClassName: ParseMessageAction
 */
public class ParseMessageAction extends AbstractAction {
    private static final String TAG = "ParseMessageAction";

    /**
     * 序列化ID
     */
    private static final long serialVersionUID = 1L;

    /**
     * 消息内容的key
     */
    private String contentFromKey = "";

    /**
     * Payload 类型在context中的key
     */
    private String payLoadClassVar = "";

    private void verifyDsMessage(Context context, String content) {
        Optional<DsMessage> dsMessageOpt = JsonUtils.jsonToBean(content, DsMessage.class);
        if (!dsMessageOpt.isPresent()) {
            IntentAnalysisCallbackUtil.postErrorCode(TAG, context, "the dsMessageOpt is empty", null);
            throw new DecisionflowException("the dsMessageOpt is empty");
        }

        // Payload checking is optional: when payLoadClassVar is left empty, the DsMessage only has
        // to parse.
        if (TextUtils.isEmpty(payLoadClassVar)) {
            return;
        }
        Object payLoadClassObj = context.get(payLoadClassVar);
        // These two configuration checks throw without posting an error code, unlike the message
        // checks before and after them.
        if (!(payLoadClassObj instanceof Class)) {
            throw new DecisionflowException("payLoadClassObj is not in Class type");
        }
        if (!Payload.class.isAssignableFrom((Class<?>) payLoadClassObj)) {
            throw new DecisionflowException("payLoadClassObj is not subClass of PayLoad");
        }
        if (!dsMessageOpt.get().verifyConfig((Class<? extends Payload>) payLoadClassObj)) {
            IntentAnalysisCallbackUtil.postErrorCode(TAG, context, "the dsMessage is invalid", null);
            throw new DecisionflowException("the dsMessage is invalid");
        }
    }

    /**
     * checkSanity
     */
    @Override
    public void checkSanity() {
        // Only the source key is mandatory; payLoadClassVar may stay empty.
        expectNonEmptyOf("contentFromKey", contentFromKey);

    }

    /**
     * execute
     *
     * @param context context
     */
    @Override
    protected void doExecute(@NonNull Context context) {
        if (Objects.isNull(context)) {
            throw new NullPointerException("context is marked non-null but is null");
        }

        // 从上下文中获取消息参数
        String content = context.getString(contentFromKey, "");
        // An absent key and an empty string are treated the same way, because the lookup defaults
        // to an empty string.
        if (TextUtils.isEmpty(content)) {
            IntentAnalysisCallbackUtil.postErrorCode(TAG, context, "the message is empty", null);
            throw new DecisionflowException("the message is empty");
        }

        // 校验dsMessage结构
        verifyDsMessage(context, content);

        // 解析content数据
        // 解析结果可能为null,过早进行排除
        Map<String, Object> map = JsonUtils.getJsonObject(content)
            .filter(JsonElement::isJsonObject)
            .map(JsonUtils::jsonObjectToMap)
            .orElse(null);

        // A message that parses but is not a JSON object, such as an array, is dropped by the
        // filter above and ends up here.
        if (Objects.isNull(map)) {
            IntentAnalysisCallbackUtil.postErrorCode(TAG, context, "requested message is illegal", null);
            throw new DecisionflowException("requested message is illegal");
        } else {
            // Example: the content {"intent":"x","extra":{}} adds the keys intent and extra to the
            // context.
            context.putAll(map);
        }
    }

    public void setContentFromKey(String contentFromKey) {
        this.contentFromKey = contentFromKey;
    }

    public void setPayLoadClassVar(String payLoadClassVar) {
        this.payLoadClassVar = payLoadClassVar;
    }
}
