/*
 * Turns a plain NodeTemplate into one whose createInstance produces SequenceNodeInstance objects.
 * It adds no state of its own. Templates are made either with the public no-arg constructor or
 * through builder(), whose concrete builder passes itself to the protected constructor so the
 * superclass can read the inherited builder fields.
 */
package com.huawei.intelligence.hibrain.decisionflow.kernel.nodes;

public final class SequenceNodeTemplate extends NodeTemplate {
    private static final long serialVersionUID = 1L;

    protected SequenceNodeTemplate(final SequenceNodeTemplateBuilder<?, ?> builder) {
        super(builder);
    }

    public SequenceNodeTemplate() {}

    public static SequenceNodeTemplateBuilder<?, ?> builder() {
        return new SequenceNodeTemplateBuilderImpl();
    }

    @Override
    public SequenceNodeInstance createInstance() {
        return new SequenceNodeInstance(this);
    }

    /**
     * The self-typed parameters C and B let setters inherited from NodeTemplateBuilder return the
     * concrete builder type, so chained calls keep their subclass type.
     */
    public static abstract class SequenceNodeTemplateBuilder<C extends SequenceNodeTemplate, B extends SequenceNodeTemplateBuilder<C, B>> extends NodeTemplateBuilder<C, B> {
        @Override
        public String toString() {
            return "SequenceNodeTemplate.SequenceNodeTemplateBuilder(super=" + super.toString() + ")";
        }

        @Override
        public abstract C build();

        @Override
        protected abstract B self();
    }

    /**
     * builder() hands out only this implementation, so build() always yields a
     * SequenceNodeTemplate.
     */
    private static final class SequenceNodeTemplateBuilderImpl extends SequenceNodeTemplateBuilder<SequenceNodeTemplate, SequenceNodeTemplateBuilderImpl> {

        @Override
        public SequenceNodeTemplate build() {
            return new SequenceNodeTemplate(this);
        }

        @Override
        protected SequenceNodeTemplateBuilderImpl self() {
            return this;
        }
    }
}
