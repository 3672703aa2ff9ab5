/*
 * Decision-flow action that validates a session JSON string and a content JSON string taken from
 * the context. It stores the parsed Session and spreads the content's top-level fields into the
 * context. doExecute first makes sure a Map sits under contentOutputKey, then checks and stores
 * the session, then checks and merges the content. verifySession and verifyContent each parse
 * their string into a bean. When payLoadClassVar is set, each also requires a Payload subclass in
 * the context before running the bean's verifyConfig.
 */
package com.huawei.atom.decisionflow.actions.intentanalysis;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.huawei.atom.utils.IntentAnalysisCallbackUtil;
import com.huawei.common.data.CommonContent;
import com.huawei.common.data.Payload;
import com.huawei.common.data.Session;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import lombok.NonNull;

/**
 * ParseMessageCommonAction Class
 *
 * @ClassName: ParseMessageCommonAction
 */
public class ParseMessageCommonAction extends AbstractAction {
    private static final String TAG = "ParseMessageCommonAction";

    /**
     * 序列化ID
     */
    private static final long serialVersionUID = 1L;

    /**
     * session的key
     */
    private String sessionFromKey = "";

    /**
     * session输出key
     */
    private String sessionOutputKey = "";

    /**
     * 内容输出key
     */
    private String contentOutputKey = "";

    /**
     * 消息内容的key
     */
    private String contentFromKey = "";

    /**
     * Payload 类型在context中的key
     */
    private String payLoadClassVar = "";

    /**
     * Parses the content as a CommonContent bean; only this parse and the final verifyConfig post
     * an error code before throwing.
     */
    private void verifyContent(Context context, String contentFromContext) {
        Optional<CommonContent> commonContentOpt = JsonUtils.jsonToBean(contentFromContext, CommonContent.class);
        if (!commonContentOpt.isPresent()) {
            IntentAnalysisCallbackUtil.postErrorCode(TAG, context, "the commonContentOpt is empty", null);
            throw new DecisionflowException("the commonContentOpt is empty");
        }
        // When payLoadClassVar is empty, the content only has to parse, and no Payload class is
        // looked up.
        if (TextUtils.isEmpty(payLoadClassVar)) {
            return;
        }
        Object payLoadClassObj = context.get(payLoadClassVar);
        if (!(payLoadClassObj instanceof Class)) {
            throw new DecisionflowException("payLoadClassObj is not in Class type");
        }
        if (!Payload.class.isAssignableFrom((Class<?>) payLoadClassObj)) {
            throw new DecisionflowException("payLoadClassObj is not subClass of PayLoad");
        }
        if (!commonContentOpt.get().verifyConfig((Class<? extends Payload>) payLoadClassObj)) {
            IntentAnalysisCallbackUtil.postErrorCode(TAG, context, "the dsMessage is invalid", null);
            throw new DecisionflowException("the dsMessage is invalid");
        }
    }

    /**
     * Parses the session as a Session bean. Its verifyConfig takes no arguments, yet it runs only
     * when payLoadClassVar is set, after the same Class and Payload checks used for content.
     */
    private void verifySession(Context context, String sessionFromContext) {
        Optional<Session> sessionOpt = JsonUtils.jsonToBean(sessionFromContext, Session.class);
        if (!sessionOpt.isPresent()) {
            IntentAnalysisCallbackUtil.postErrorCode(TAG, context, "the sessionOpt is empty", null);
            throw new DecisionflowException("the sessionOpt is empty");
        }

        if (TextUtils.isEmpty(payLoadClassVar)) {
            return;
        }
        Object payLoadClassObj = context.get(payLoadClassVar);
        if (!(payLoadClassObj instanceof Class)) {
            throw new DecisionflowException("payLoadClassObj is not in Class type");
        }
        if (!Payload.class.isAssignableFrom((Class<?>) payLoadClassObj)) {
            throw new DecisionflowException("payLoadClassObj is not subClass of PayLoad");
        }
        Session session = sessionOpt.get();
        try {
            // verifyConfig signals a bad session by throwing IntelligenceRuntimeException, which
            // is turned into an error code and a DecisionflowException.
            session.verifyConfig();
        } catch (IntelligenceRuntimeException exception) {
            IntentAnalysisCallbackUtil.postErrorCode(TAG, context, "the session is invalid", null);
            throw new DecisionflowException("the session is invalid");
        }
    }

    /**
     * checkSanity
     */
    @Override
    public void checkSanity() {
        // Both input keys are mandatory. The two output keys and payLoadClassVar may stay empty,
        // in which case outputs go under the empty-string key.
        expectNonEmptyOf("sessionFromKey", sessionFromKey);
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
        // 新建Map用于存放参数
        if (context.get(contentOutputKey) == null || !(context.get(contentOutputKey) instanceof Map)) {
            // A missing value, or any non-Map value, under contentOutputKey is replaced by a new
            // empty HashMap; an existing Map is kept as it is.
            HashMap<String, Object> stringStringHashMap = new HashMap<>();
            context.put(contentOutputKey, stringStringHashMap);
        }
        // 从上下文中获取session参数
        String sessionFromContext = context.getString(sessionFromKey, "");
        // A missing session key and an empty string are handled the same way, because the lookup
        // defaults to an empty string.
        if (TextUtils.isEmpty(sessionFromContext)) {
            IntentAnalysisCallbackUtil.postErrorCode(TAG, context, "the session is empty", null);
            throw new DecisionflowException("the session is empty");
        }
        Logger.debug(TAG, "requested session = %s", sessionFromContext);
        verifySession(context, sessionFromContext);
        // The string is parsed a second time here; verifySession has already thrown if it did not
        // parse, so get() finds a value.
        Session session = JsonUtils.jsonToBean(sessionFromContext, Session.class).get();
        // The session is stored before the content is read, so a later content failure still
        // leaves the parsed Session in the context.
        context.put(sessionOutputKey, session);

        String contentFromContext = context.getString(contentFromKey, "");
        if (TextUtils.isEmpty(contentFromContext)) {
            IntentAnalysisCallbackUtil.postErrorCode(TAG, context, "the content is empty", null);
            throw new DecisionflowException("the content is empty");
        }
        Logger.debug(TAG, "requested content = %s", contentFromContext);
        // Content is validated before it is converted to a map, so content that fails
        // CommonContent parsing never reaches the context.
        verifyContent(context, contentFromContext);

        // 解析content数据
        // 解析结果可能为null,过早进行排除
        Map<String, Object> map = JsonUtils.getJsonObject(contentFromContext)
            .filter(JsonElement::isJsonObject)
            .map(JsonUtils::jsonObjectToMap)
            .orElse(null);

        // Content that parses but is not a JSON object, such as an array, is dropped by the filter
        // above and reported here.
        if (Objects.isNull(map)) {
            IntentAnalysisCallbackUtil.postErrorCode(TAG, context, "requested message is illegal", null);
            throw new DecisionflowException("requested message is illegal");
        } else {
            Logger.info(TAG, "message verification PASS.");
            // Top-level content fields go into the context itself, not into the map prepared under
            // contentOutputKey; for example, {"a":1} adds the key a.
            context.putAll(map);
        }
    }

    public void setContentFromKey(String contentFromKey) {
        this.contentFromKey = contentFromKey;
    }

    public void setContentOutputKey(String contentOutputKey) {
        this.contentOutputKey = contentOutputKey;
    }

    public void setPayLoadClassVar(String payLoadClassVar) {
        this.payLoadClassVar = payLoadClassVar;
    }

    public void setSessionFromKey(String sessionFromKey) {
        this.sessionFromKey = sessionFromKey;
    }

    public void setSessionOutputKey(String sessionOutputKey) {
        this.sessionOutputKey = sessionOutputKey;
    }
}
