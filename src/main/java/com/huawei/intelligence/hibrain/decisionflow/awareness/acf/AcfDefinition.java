/*
 * Holds the configuration of one arbitrary composed fence as a plain serializable bean that
 * AcfParser reads to build an ArbitraryComposedFence. The parser tokenizes the expression and
 * looks each name up in atomicFences, then copies the event, mode, identifier, extras, business id
 * and timeout values onto the fence. checkSanity validates the top-level fields, then delegates to
 * each nested AtomicFenceDefinition and throws on the first problem found. AtomicFenceDefinition
 * describes one named leaf fence, can be created through its chained builder, and compares all
 * four of its fields in equals and hashCode.
 */
package com.huawei.intelligence.hibrain.decisionflow.awareness.acf;

import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.util.ValidationUtil;

import java.io.Serializable;
import java.util.Map;

/**
 * Configuration for Arbitrary Composed Fence.
 * <p>
 * Arbitrary composed fence is composed of logic operators and atomic fences.
 * The available logic operators are listed below:
 * <p>
 * <ul>
 *     <li> and </li>
 *     <li> or </li>
 *     <li> before </li>
 *     <li> then </li>
 * </ul>
 * <p>
 * Atomic fences are defined in the {@code atomicFences} attribute of the
 * arbitrary composed fence.
 * <p>
 * The expression which wires the entire logic fence tree is carried by the
 * {@code expression} attribute. A valid expression consists of atomic fence
 * names, logic operators and parentheses.
 */
public class AcfDefinition implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Business id of the arbitrary composed fence.
     */
    private String businessId;

    /**
     * Map of imported classes.
     */
    private Map<String, String> importClasses;

    /**
     * The event that triggers the arbitrary composed fence.
     */
    private String triggeringEvent;

    /**
     * The event that denotes the failure of the arbitrary composed fence.
     */
    private String failureEvent;

    /**
     * The identifier of the fence. It is required.
     */
    private String identifier;

    /**
     * Definitions of all atomic fences used in the expression, keyed by fence name.
     */
    private Map<String, AtomicFenceDefinition> atomicFences;

    /**
     * Expression that composes the atomic fences with logic operators.
     */
    private String expression;

    /**
     * Extra key-value settings of the fence.
     */
    private Map<String, String> extras;

    /**
     * The triggering mode of the fence: {@code SEQUENTIAL}, {@code PARALLEL}
     * or {@code PREEMPTIVE}.
     */
    private String triggeringMode;

    /**
     * Starts at defaultTimeoutInMills (1000) unless setTimeoutInMills is called. checkSanity puts
     * no bound on it, and AcfParser.buildFence passes it to the fence unchanged.
     */
    private long timeoutInMills = defaultTimeoutInMills;

    /**
     * Declared below its use in timeoutInMills, which compiles because a static final long with a
     * constant initializer is a compile-time constant.
     */
    private static final long defaultTimeoutInMills = 1000L;

    private final static String configTypeName = "AcfConfig";

    public AcfDefinition() {}

    /**
     * Check the AcfDefinition is valid or not. Otherwise, DecisionflowException will be thrown.
     */
    public void checkSanity() {
        // Each required string must be non-empty, while importClasses and failureEvent are not
        // checked and may stay null. Checks run in this order and the first failure throws, so the
        // message names only that field.
        ValidationUtil.checkNotEmpty("businessId", businessId);
        ValidationUtil.checkNotEmpty("triggeringEvent", triggeringEvent);
        ValidationUtil.checkNotEmpty("triggeringMode", triggeringMode);
        ValidationUtil.checkNotEmpty("identifier", identifier);
        ValidationUtil.checkNotEmpty("expression", expression);
        // extras may be empty but not null, since AcfParser.buildFence copies it with new HashMap,
        // which would throw on null.
        ValidationUtil.checkNotNull("extras", extras);
        ValidationUtil.checkNotNull("atomicFences", atomicFences);
        // A non-null but empty map is still rejected, because an expression needs at least one
        // atomic fence to resolve its names.
        if (atomicFences.isEmpty()) {
            throw new DecisionflowException("atomic fences should not be empty.");
        }
        // Key and value are checked before delegating, so a null definition is reported by the
        // validator instead of failing on the checkSanity call. This loop does not check whether
        // each name in the expression has an entry; AcfParser.getAtomicFence does that while
        // building.
        for (Map.Entry<String, AtomicFenceDefinition> entry : atomicFences.entrySet()) {
            ValidationUtil.checkNotEmpty("fence name", entry.getKey());
            ValidationUtil.checkNotNull("atomic fence definition", entry.getValue());
            entry.getValue().checkSanity();
        }
    }

    public Map<String, AtomicFenceDefinition> getAtomicFences() {
        return atomicFences;
    }

    public String getBusinessId() {
        return businessId;
    }

    public String getExpression() {
        return expression;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public String getFailureEvent() {
        return failureEvent;
    }

    public String getIdentifier() {
        return identifier;
    }

    public Map<String, String> getImportClasses() {
        return importClasses;
    }

    public long getTimeoutInMills() {
        return timeoutInMills;
    }

    public String getTriggeringEvent() {
        return triggeringEvent;
    }

    public String getTriggeringMode() {
        return triggeringMode;
    }

    public void setAtomicFences(Map<String, AtomicFenceDefinition> atomicFences) {
        this.atomicFences = atomicFences;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    public void setFailureEvent(String failureEvent) {
        this.failureEvent = failureEvent;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setImportClasses(Map<String, String> importClasses) {
        this.importClasses = importClasses;
    }

    public void setTimeoutInMills(long timeoutInMills) {
        this.timeoutInMills = timeoutInMills;
    }

    public void setTriggeringEvent(String triggeringEvent) {
        this.triggeringEvent = triggeringEvent;
    }

    public void setTriggeringMode(String triggeringMode) {
        this.triggeringMode = triggeringMode;
    }

    /**
     * Definition of one leaf fence referenced by name from the expression; AcfParser wraps each
     * one it resolves in an AtomicFenceNode.
     */
    public static class AtomicFenceDefinition implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * The type of the atomic fence.
         */
        private String fenceType;

        /**
         * The identifier of the atomic fence.
         */
        private String identifier;

        /**
         * Volatile flag of the atomic fence.
         */
        private boolean isVolatile;

        /**
         * Other configurations of the atomic fence.
         */
        private Map<String, String> args;

        private static final String atomicFenceConfigTypeName = "AtomicFenceConfig";

        /**
         * Package-private, so code outside this package creates instances through builder() and
         * the setters.
         */
        AtomicFenceDefinition(final String fenceType, final String identifier, final boolean isVolatile, final Map<String, String> args) {
            this.fenceType = fenceType;
            this.identifier = identifier;
            this.isVolatile = isVolatile;
            this.args = args;
        }

        public static AtomicFenceDefinitionBuilder builder() {
            return new AtomicFenceDefinitionBuilder();
        }

        /**
         * Called by equals on the other object, so a subclass that overrides it can decline
         * equality in both directions.
         */
        protected boolean canEqual(final Object other) {
            return other instanceof AtomicFenceDefinition;
        }

        /**
         * isVolatile needs no check because a boolean always holds a value. args may be empty but
         * must not be null.
         */
        public void checkSanity() {
            ValidationUtil.checkNotEmpty("fenceType", fenceType);
            ValidationUtil.checkNotEmpty("identifier", identifier);
            ValidationUtil.checkNotNull("args", args);
        }

        /**
         * Two definitions are equal when fenceType, identifier and args match by value (null
         * equals only null) and isVolatile is identical.
         */
        @Override
        public boolean equals(final Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof AtomicFenceDefinition)) {
                return false;
            }
            final AtomicFenceDefinition other = (AtomicFenceDefinition) o;
            // Asking the other side as well keeps equals symmetric when a subclass narrows
            // canEqual.
            if (!other.canEqual((Object) this)) {
                return false;
            }
            final Object this$fenceType = this.getFenceType();
            final Object other$fenceType = other.getFenceType();
            if (this$fenceType == null ? other$fenceType != null : !this$fenceType.equals(other$fenceType)) {
                return false;
            }
            final Object this$identifier = this.getIdentifier();
            final Object other$identifier = other.getIdentifier();
            if (this$identifier == null ? other$identifier != null : !this$identifier.equals(other$identifier)) {
                return false;
            }
            if (this.isVolatile() != other.isVolatile()) {
                return false;
            }
            final Object this$args = this.getArgs();
            final Object other$args = other.getArgs();
            if (this$args == null ? other$args != null : !this$args.equals(other$args)) {
                return false;
            }
            return true;
        }

        public Map<String, String> getArgs() {
            return this.args;
        }

        public String getFenceType() {
            return this.fenceType;
        }

        public String getIdentifier() {
            return this.identifier;
        }

        /**
         * Folds the same four fields as equals with multiplier 59, using 43 for a null field and
         * 79 or 97 for true or false. With every field null and isVolatile false: 1*59+43=102,
         * 102*59+43=6061, 6061*59+97=357696, 357696*59+43=21104107. Every field has a setter, so
         * changing one after the object is stored as a hash key changes its hash.
         */
        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $fenceType = this.getFenceType();
            result = result * PRIME + ($fenceType == null ? 43 : $fenceType.hashCode());
            final Object $identifier = this.getIdentifier();
            result = result * PRIME + ($identifier == null ? 43 : $identifier.hashCode());
            result = result * PRIME + (this.isVolatile() ? 79 : 97);
            final Object $args = this.getArgs();
            result = result * PRIME + ($args == null ? 43 : $args.hashCode());
            return result;
        }

        public boolean isVolatile() {
            return this.isVolatile;
        }

        public void setArgs(final Map<String, String> args) {
            this.args = args;
        }

        public void setFenceType(final String fenceType) {
            this.fenceType = fenceType;
        }

        public void setIdentifier(final String identifier) {
            this.identifier = identifier;
        }

        public void setVolatile(final boolean isVolatile) {
            this.isVolatile = isVolatile;
        }

        /**
         * Chained builder in which each setter ending in 2 stores one value and returns this.
         * Unset fields stay null and isVolatile stays false.
         */
        public static class AtomicFenceDefinitionBuilder {
            private String fenceType;

            private String identifier;

            private boolean isVolatile;

            private Map<String, String> args;

            AtomicFenceDefinitionBuilder() {}

            public AtomicFenceDefinition.AtomicFenceDefinitionBuilder setArgs2(final Map<String, String> args) {
                this.args = args;
                return this;
            }

            /**
             * Passes the stored values straight to the constructor without validation; call
             * checkSanity on the result to enforce the rules.
             */
            public AtomicFenceDefinition build() {
                return new AtomicFenceDefinition(this.fenceType, this.identifier, this.isVolatile, this.args);
            }

            public AtomicFenceDefinition.AtomicFenceDefinitionBuilder setFenceType2(final String fenceType) {
                this.fenceType = fenceType;
                return this;
            }

            public AtomicFenceDefinition.AtomicFenceDefinitionBuilder setIdentifier2(final String identifier) {
                this.identifier = identifier;
                return this;
            }

            public AtomicFenceDefinition.AtomicFenceDefinitionBuilder setVolatile2(final boolean isVolatile) {
                this.isVolatile = isVolatile;
                return this;
            }

            @Override
            public String toString() {
                return "AcfDefinition.AtomicFenceDefinition.AtomicFenceDefinitionBuilder(fenceType=" + this.fenceType +
                    ", identifier=" + this.identifier + ", isVolatile=" + this.isVolatile + ", args=" + this.args + ")";
            }
        }
    }
}
