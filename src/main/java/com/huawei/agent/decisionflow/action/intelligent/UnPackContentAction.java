/*
 * Reads a JSON request string from the context, validates it and, if it is valid, merges its
 * top-level fields into the context. doExecute parses the string twice: once into a generic map,
 * which is what gets copied, and once into a RequestContent bean, which is used only for
 * validation. Every failure reports a callback with CALLBACK_CODE through CallbackUtil and then
 * throws DecisionflowException, so nothing is written unless both parses and the check succeed.
 */
package com.huawei.agent.decisionflow.action.intelligent;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.huawei.agent.data.RequestContent;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;

import java.util.Map;

import lombok.NonNull;

/**
 * 解析Request字符串，提取命令参数到context中。
 */
public class UnPackContentAction extends AbstractAction {
    // 日志TAG名
    private static final String logTag = "UnPackContentAction";

    private static final long serialVersionUID = 1L;

    /**
     * 调用未成功时的回调码
     */
    private static final int CALLBACK_CODE = 200;

    /**
     * 包含命令请求内容的字符串的参数名称
     */
    private String contentFromKey = "";

    /**
     * 对request内容进行格式验证，字段错误抛出异常，校验成功返回true
     */
    private boolean parseAndVerify(final Context context, @NonNull final String content) {
        // An empty Optional from jsonToBean, for text that cannot be bound to RequestContent, maps
        // to false; a bean that fails verification never reaches false because checkRequestContent
        // throws.
        return JsonUtils.jsonToBean(content, RequestContent.class).map(entity -> checkRequestContent(context, entity))
                .orElse(false);
    }

    /**
     * Reports the verifier's message to the callback before throwing, so on this path the caller's
     * own "requested content is illegal" report is not sent.
     */
    private static Boolean checkRequestContent(Context context, RequestContent entity) {
        try {
            RequestContent.verifyRequestContent(entity);
        } catch (IllegalArgumentException e) {
            CallbackUtil.reportFailure(logTag, context, "the request parameter is invalid", e.getMessage(),
                    CALLBACK_CODE);
            throw new DecisionflowException("the request parameter is invalid");
        }
        return true;
    }

    /**
     * 检查action初始化后参数是否合法
     */
    @Override
    public void checkSanity() {
        expectNonEmptyOf("contentFromKey", this.contentFromKey);
    }

    /**
     * 将command参数写入context参数池中
     *
     * @param context 运行决策流的context环境
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void doExecute(@NonNull final Context context) {
        // Reads the request string from the key configured in contentFromKey.
        String request = context.getString(this.contentFromKey, "");
        if (TextUtils.isEmpty(request)) {
            CallbackUtil.reportFailure(logTag, context, "the event is invalid, no content found", null, CALLBACK_CODE);
            throw new DecisionflowException("the event is invalid, no content found");
        }

        // 将request的内容解析到map中。
        Map<String, Object> requestMap = JsonUtils.getJsonObject(request)
                .filter(JsonElement::isJsonObject)
                .map(JsonUtils::jsonObjectToMap)
                .orElse(null);

        // String转Map格式正确，不代表request内容正确。校验不通过的request，不写入context
        if (requestMap == null || !(this.parseAndVerify(context, request))) {
            CallbackUtil.reportFailure(logTag, context, "requested content is illegal", null, CALLBACK_CODE);
            throw new DecisionflowException("requested content is illegal");
        }
        Logger.debug(logTag, "request content = %s", requestMap);
        // Keys of the request become top-level context keys, so a request {"a":1} makes "a"
        // readable by later actions.
        context.putAll(requestMap);
    }

    public void setContentFromKey(final String contentFromKey) {
        this.contentFromKey = contentFromKey;
    }
}
