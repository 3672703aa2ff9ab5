/*
 * Holds the configuration of a for-each node on top of the base node template. The input comes
 * either from an explicit list of input keys or from one key that names an input list. The output
 * may go to an explicit list of output keys or to one key that names an output list. The builder
 * chain supplies every field, and the protected constructor copies the builder's key lists into
 * unmodifiable lists. createInstance runs checkSanity first, so an invalid pairing of input and
 * output settings is rejected only when an instance is requested, not when build() runs.
 */
package com.huawei.intelligence.hibrain.decisionflow.kernel.nodes;

import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.util.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class ForEachNodeTemplate extends NodeTemplate {
    private static final String templateKey = "ForEachNodeTemplate";
    private static final long serialVersionUID = 1L;

    private String inputKeyVariable;

    /**
     * Explicit input keys. When the template is built by the builder this is never null: a missing
     * list becomes an empty list. checkSanity requires it to be non-empty exactly when
     * inputListFromKey is empty.
     */
    private List<String> inputKeyList;

    private String outputKeyVariable;
    private List<String> outputKeyList;

    /**
     * An input source that is the other choice to inputKeyList. isInputListFromKey treats null and
     * "" alike as "not set".
     */
    private String inputListFromKey;

    private String outputListToKey;

    @Override
    public ForEachNodeInstance createInstance() {
        // Validation happens on each call, so a template built with both input sources, or with
        // neither, still builds but fails here with a DecisionflowException.
        checkSanity();
        return new ForEachNodeInstance(this);
    }

    protected ForEachNodeTemplate(ForEachNodeTemplateBuilder<?, ?> b) {
        super(b);
        this.inputKeyVariable = b.inputKeyVariable;
        // Snapshots the builder's list so that later add or clear calls on the builder cannot
        // change this template. A null or empty list maps to the shared empty list, one element to
        // a singleton, and more to an unmodifiable copy; in every case the result is read-only.
        switch (b.inputKeyList == null ? 0 : b.inputKeyList.size()) {
            case 0:
                this.inputKeyList = Collections.emptyList();
                break;
            case 1:
                this.inputKeyList = Collections.singletonList(b.inputKeyList.get(0));
                break;
            default:
                this.inputKeyList = Collections.unmodifiableList(new ArrayList<>(b.inputKeyList));
        }
        this.outputKeyVariable = b.outputKeyVariable;
        switch (b.outputKeyList == null ? 0 : b.outputKeyList.size()) {
            case 0:
                this.outputKeyList = Collections.emptyList();
                break;
            case 1:
                this.outputKeyList = Collections.singletonList(b.outputKeyList.get(0));
                break;
            default:
                this.outputKeyList = Collections.unmodifiableList(new ArrayList<>(b.outputKeyList));
        }
        this.inputListFromKey = b.inputListFromKey;
        this.outputListToKey = b.outputListToKey;
    }

    private void checkSanity() {
        // This is an exclusive-or check. With no key and an empty list, both sides are true and it
        // throws; with key "items" and keys ["a"], both sides are false and it throws; only one of
        // the two being set passes.
        if (TextUtils.isEmpty(inputListFromKey) == inputKeyList.isEmpty()) {
            throw new DecisionflowException("There must be either inputKeyList or inputListFromKey");
        }
        // The output side may have neither setting, but not both. An outputListToKey of "out"
        // together with any output key throws.
        if (!TextUtils.isEmpty(outputListToKey) && !outputKeyList.isEmpty()) {
            throw new DecisionflowException("outputListFromKey and outputKeyList must not be used at the same time");
        }
    }

    /**
     * This constructor sets none of the key fields, so both key lists stay null here, unlike the
     * builder path.
     */
    public ForEachNodeTemplate() {
    }

    @Override
    protected boolean canEqual(final Object other) {
        return other instanceof ForEachNodeTemplate;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ForEachNodeTemplate)) {
            return false;
        }
        // The reverse canEqual call keeps equality symmetric: a plain NodeTemplate compared with
        // this type fails here, because this class's canEqual accepts only ForEachNodeTemplate.
        if (!((ForEachNodeTemplate) o).canEqual(this)) {
            return false;
        }
        // Equality then falls to the base class, so two for-each templates with the same nodeId
        // are equal whatever their key settings; hashCode matches by delegating as well.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public boolean isInputListFromKey() {
        return !TextUtils.isEmpty(inputListFromKey);
    }

    public boolean isOutputListToKey() {
        return !TextUtils.isEmpty(outputListToKey);
    }

    public String getInputKeyVariable() {
        return inputKeyVariable;
    }

    public void setInputKeyVariable(String inputKeyVariable) {
        this.inputKeyVariable = inputKeyVariable;
    }

    public List<String> getInputKeyList() {
        return inputKeyList;
    }

    public String getOutputKeyVariable() {
        return outputKeyVariable;
    }

    public void setOutputKeyVariable(String outputKeyVariable) {
        this.outputKeyVariable = outputKeyVariable;
    }

    public List<String> getOutputKeyList() {
        return outputKeyList;
    }

    public String getInputListFromKey() {
        return inputListFromKey;
    }

    public String getOutputListToKey() {
        return outputListToKey;
    }

    /**
     * Returns the concrete builder, whose self-typed generics let the setters from this class and
     * from NodeTemplateBuilder chain in any order.
     */
    public static ForEachNodeTemplateBuilder<?, ?> builder() {
        return new ForEachNodeTemplateBuilderImpl();
    }

    /**
     * @see ForEachNodeTemplate
     */
    public static abstract class ForEachNodeTemplateBuilder<C extends ForEachNodeTemplate, B extends ForEachNodeTemplateBuilder<C, B>> extends NodeTemplateBuilder<C, B> {
        private String inputKeyVariable;
        /**
         * Created lazily on the first add, so a builder that never adds keys passes null. The
         * constructor turns that into an empty list.
         */
        private ArrayList<String> inputKeyList;
        private String outputKeyVariable;
        private ArrayList<String> outputKeyList;
        private String inputListFromKey;
        private String outputListToKey;

        public B inputKeyVariable(String inputKeyVariable) {
            this.inputKeyVariable = inputKeyVariable;
            return self();
        }

        public B inputListFromKey(String inputListFromKey) {
            this.inputListFromKey = inputListFromKey;
            return self();
        }

        public B outputKeyVariable(String outputKeyVariable) {
            this.outputKeyVariable = outputKeyVariable;
            return self();
        }

        public B outputListToKey(String outputListToKey) {
            this.outputListToKey = outputListToKey;
            return self();
        }

        public B addInputKey(String inputKey) {
            if (this.inputKeyList == null) {
                this.inputKeyList = new ArrayList<>();
            }
            this.inputKeyList.add(inputKey);
            return self();
        }

        /**
         * Rejects a null collection but not null elements, and appends to any keys added before.
         */
        public B addInputKeys(Collection<? extends String> inputKeys) {
            Objects.requireNonNull(inputKeys, "inputKeyList cannot be null");
            if (this.inputKeyList == null) {
                this.inputKeyList = new ArrayList<>();
            }
            this.inputKeyList.addAll(inputKeys);
            return self();
        }

        /**
         * Empties the list but keeps the object, so later adds reuse it.
         */
        public B clearInputKeys() {
            if (this.inputKeyList != null) {
                this.inputKeyList.clear();
            }
            return self();
        }

        public B addOutputKey(String outputKey) {
            if (this.outputKeyList == null) {
                this.outputKeyList = new ArrayList<>();
            }
            this.outputKeyList.add(outputKey);
            return self();
        }

        public B addOutputKeys(Collection<? extends String> outputKeys) {
            Objects.requireNonNull(outputKeys, "outputKeyList cannot be null");
            if (this.outputKeyList == null) {
                this.outputKeyList = new ArrayList<>();
            }
            this.outputKeyList.addAll(outputKeys);
            return self();
        }

        public B clearOutputKeys() {
            if (this.outputKeyList != null) {
                this.outputKeyList.clear();
            }
            return self();
        }

        @Override
        public abstract C build();

        @Override
        protected abstract B self();

        @Override
        public String toString() {
            return "ForEachNodeTemplate.ForEachNodeTemplateBuilder(super=" + super.toString() + ", inputKeyVariable=" + this.inputKeyVariable + ", inputKeyList=" + this.inputKeyList + ", outputKeyVariable=" + this.outputKeyVariable + ", outputKeyList=" + this.outputKeyList + ", inputListFromKey=" + this.inputListFromKey + ", outputListToKey=" + this.outputListToKey + ")";
        }
    }

    /**
     * This is the only concrete builder: build() hands the builder itself to the protected
     * constructor, which reads its private fields directly.
     */
    private static final class ForEachNodeTemplateBuilderImpl extends ForEachNodeTemplateBuilder<ForEachNodeTemplate, ForEachNodeTemplateBuilderImpl> {
        @Override
        public ForEachNodeTemplate build() {
            return new ForEachNodeTemplate(this);
        }

        @Override
        protected ForEachNodeTemplateBuilderImpl self() {
            return this;
        }
    }
}
