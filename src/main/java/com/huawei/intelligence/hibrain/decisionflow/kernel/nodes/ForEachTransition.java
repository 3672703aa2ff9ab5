/*
 * Defines a Transition subtype that adds four string settings: an input key, an output key, and
 * the key-variable names that pair with each. It is built only through its builder:
 * ForEachTransitionBuilder gathers the four strings and extends Transition's builder, and the
 * protected constructor passes the same builder to super so the base transition fields are set in
 * one step. The class itself offers only getters, so the settings cannot change after build().
 */
package com.huawei.intelligence.hibrain.decisionflow.kernel.nodes;

import com.huawei.intelligence.hibrain.decisionflow.kernel.nodes.executable.Transition;

public class ForEachTransition extends Transition {
    private static final long serialVersionUID = 1L;

    /**
     * The four fields are copied once from the builder and have no setters. Any of them may be
     * null if its builder method was never called.
     */
    private String inputKey;
    private String inputValueFromKeyVariable;
    private String outputKey;
    private String outputValueToKeyVariable;

    /**
     * super(b) must run first so that the base Transition fields come from the same builder before
     * the four extra fields are copied.
     */
    protected ForEachTransition(ForEachTransitionBuilder<?, ?> b) {
        super(b);
        this.inputKey = b.inputKey;
        this.inputValueFromKeyVariable = b.inputValueFromKeyVariable;
        this.outputKey = b.outputKey;
        this.outputValueToKeyVariable = b.outputValueToKeyVariable;
    }

    /**
     * Returns the concrete builder. Its self() returns the builder itself, so chained calls keep
     * the concrete builder type.
     */
    public static ForEachTransitionBuilder<?, ?> builder() {
        return new ForEachTransitionBuilderImpl();
    }

    public String getInputKey() {
        return inputKey;
    }

    public String getInputValueFromKeyVariable() {
        return inputValueFromKeyVariable;
    }

    public String getOutputKey() {
        return outputKey;
    }

    public String getOutputValueToKeyVariable() {
        return outputValueToKeyVariable;
    }

    /**
     * @see ForEachTransition
     */
    public static abstract class ForEachTransitionBuilder<C extends ForEachTransition, B extends ForEachTransitionBuilder<C, B>> extends TransitionBuilder<C, B> {
        private String inputKey;
        private String inputValueFromKeyVariable;
        private String outputKey;
        private String outputValueToKeyVariable;

        public B inputKey(String inputKey) {
            this.inputKey = inputKey;
            return self();
        }

        public B inputValueFromKeyVariable(String inputValueFromKeyVariable) {
            this.inputValueFromKeyVariable = inputValueFromKeyVariable;
            return self();
        }

        public B outputKey(String outputKey) {
            this.outputKey = outputKey;
            return self();
        }

        public B outputValueToKeyVariable(String outputValueToKeyVariable) {
            this.outputValueToKeyVariable = outputValueToKeyVariable;
            return self();
        }

        @Override
        public abstract C build();

        @Override
        protected abstract B self();

        @Override
        public String toString() {
            return "ForEachTransition.ForEachTransitionBuilder(super=" + super.toString() + ", inputKey=" + this.inputKey + ", inputValueFromKeyVariable=" + this.inputValueFromKeyVariable + ", outputKey=" + this.outputKey + ", outputValueToKeyVariable=" + this.outputValueToKeyVariable + ")";
        }
    }

    /**
     * This is the only concrete builder: build() passes the builder to the protected constructor.
     */
    private static final class ForEachTransitionBuilderImpl extends ForEachTransitionBuilder<ForEachTransition, ForEachTransitionBuilderImpl> {
        @Override
        public ForEachTransition build() {
            return new ForEachTransition(this);
        }

        @Override
        protected ForEachTransitionBuilderImpl self() {
            return this;
        }
    }
}
