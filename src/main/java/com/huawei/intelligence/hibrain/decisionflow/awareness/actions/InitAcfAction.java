/*
 * Builds an ACF from a JSON definition held in the Context. The JSON is parsed into an
 * AcfDefinition and validated, and AcfParser turns it into a fence tree. The classes the
 * definition lists are loaded into the Context, the context is attached to the ACF, and the ACF is
 * fired so that conditions already met propagate upward. Only after that is the ACF stored under
 * outputKey and the raw definition removed.
 */
package com.huawei.intelligence.hibrain.decisionflow.awareness.actions;

import com.huawei.intelligence.hibrain.decisionflow.awareness.acf.AcfDefinition;
import com.huawei.intelligence.hibrain.decisionflow.awareness.acf.AcfParser;
import com.huawei.intelligence.hibrain.decisionflow.awareness.acf.ArbitraryComposedFence;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;
import com.huawei.intelligence.hibrain.decisionflow.util.JsonUtils;
import com.huawei.intelligence.hibrain.decisionflow.util.TextUtils;

import java.util.Map;
import java.util.Optional;

import lombok.NonNull;

/**
 * 根据Acf配置构建出ACF对象的动作。
 * 通过输入一个ACF的定义构建出ACF，并激活ACF，
 * 构建出来的ACF有可能包含一部分条件已满足的节点，通过激活ACF，就可触发这部分条件。
 */
public class InitAcfAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    /**
     * 表示从哪儿读取ACF定义的Key。
     */
    private String definitionKey = "";

    /**
     * 输出ACF对象的Key
     */
    private String outputKey = "";

    /**
     * 加载配置中导入的类，并以配置的Key放入context中。
     */
    private void importClasses(Context context, Map<String, String> importClasses) {
        // A definition without imports is allowed and adds nothing to the Context.
        if ( importClasses == null || importClasses.isEmpty() )
            return;

        for( Map.Entry<String, String> eachEntry : importClasses.entrySet() ) {
            // Both the key and the class name must be non-empty; the first bad entry stops the
            // loop, and entries before it stay in the Context.
            if ( TextUtils.isEmpty(eachEntry.getKey()) || TextUtils.isEmpty(eachEntry.getValue()) )
                throw new DecisionflowException("import class key : %s, value : %s should not be empty.",
                        eachEntry.getKey(), eachEntry.getValue());

            // The stored value is the Class object itself, under the configured key.
            context.put(eachEntry.getKey(), loadClassByName(eachEntry.getValue()));
        }
    }

    private Class<?> loadClassByName(@NonNull String className) {
        try {
            // Class.forName resolves the name through this class's loader and initializes the
            // class.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // The checked exception is wrapped with its cause kept, so a missing class aborts the
            // whole action.
            throw new DecisionflowException(e, "class not found when import class : %s.", className);
        }
    }

    /**
     * 参数校验
     */
    @Override
    public void checkSanity() {
        expectNonEmptyOf("definitionKey", definitionKey);
        expectNonEmptyOf("outputKey", outputKey);
    }

    /**
     * 将ACF定义解析成ACF。
     */
    @Override
    protected void doExecute(@NonNull Context context) {
        // Done before the definition lookup, so the read below works on the moved data.
        context.takeEventDataToLocalData();
        Optional<AcfDefinition> definitionOpt =
                JsonUtils.jsonToBean(context.getString(definitionKey, ""), AcfDefinition.class);
        if ( !definitionOpt.isPresent() )
            throw new DecisionflowException("acf config json is invalid.");

        AcfDefinition definition = definitionOpt.get();
        // Validates the definition before AcfParser sees it.
        definition.checkSanity();

        AcfParser parser = new AcfParser(definition);
        ArbitraryComposedFence acf = parser.buildFence();

        // Imports come after building but before firing, so the imported classes are already in
        // the Context when fire runs.
        importClasses(context, definition.getImportClasses());

        // The context is attached before fire, so the fence already holds it when satisfied nodes
        // start to propagate.
        acf.setContext(context);

        // Acf的激活，会导致可以立即满足的结点，向上传播
        acf.fire();

        // Reached only if every step above succeeded; on any exception outputKey stays unset and
        // the definition stays in the Context.
        context.put(outputKey, acf);
        context.remove(definitionKey);
    }

    /**
     * 从EventData中获取ACF定义的Key。
     */
    public void setDefinitionKey(final String definitionKey) {
        this.definitionKey = definitionKey;
    }

    /**
     * 输出ACF对象的Key
     */
    public void setOutputKey(final String outputKey) {
        this.outputKey = outputKey;
    }
}
