/*
 * Holds one routine entry: a start and end time, an app intent, a package name, a domain id and a
 * label name. Gson's SerializedName maps each field to a snake_case JSON key. New instances come
 * from a generic builder. builder() returns a private concrete builder whose setters store each
 * value and return self(), and build() copies all six values into a new bean through the protected
 * constructor. Lombok generates equality, hash code and the string form over all six fields.
 */
package com.huawei.servicesrecommend.data;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public class RoutineBean {
    @SerializedName("time_start")
    @Getter
    @Setter
    private int timeStart;

    @SerializedName("time_end")
    @Getter
    @Setter
    private int timeEnd;

    @SerializedName("app_intent")
    @Getter
    @Setter
    private String appIntent;

    @SerializedName("package_name")
    @Getter
    @Setter
    private String packageName;

    @SerializedName("domain_id")
    @Getter
    @Setter
    private String domainId;

    @SerializedName("label_name")
    @Getter
    @Setter
    private String labelName;

    /**
     * Protected, so instances come from a builder. It reads the builder's private fields directly,
     * which Java allows because both are nested in the same outer class.
     */
    protected RoutineBean(RoutineBeanBuilder<?, ?> b) {
        this.timeStart = b.timeStart;
        this.timeEnd = b.timeEnd;
        this.appIntent = b.appIntent;
        this.packageName = b.packageName;
        this.domainId = b.domainId;
        this.labelName = b.labelName;
    }

    public static RoutineBeanBuilder<?, ?> builder() {
        return new RoutineBeanBuilderImpl();
    }

    /**
     * C is the bean type that build() returns and B is the builder's own type. Setters chained on
     * a subclass builder therefore keep returning the subclass type.
     */
    public static abstract class RoutineBeanBuilder<C extends RoutineBean, B extends RoutineBeanBuilder<C, B>> {
        private int timeStart;
        private int timeEnd;
        private String appIntent;
        private String packageName;
        private String domainId;
        /**
         * Any value that was never set keeps its Java default, 0 for the times and null for the
         * strings, and build() passes it on unchanged.
         */
        private String labelName;

        public B timeStart(int timeStart) {
            this.timeStart = timeStart;
            return self();
        }

        public B timeEnd(int timeEnd) {
            this.timeEnd = timeEnd;
            return self();
        }

        public B appIntent(String appIntent) {
            this.appIntent = appIntent;
            return self();
        }

        public B packageName(String packageName) {
            this.packageName = packageName;
            return self();
        }

        public B domainId(String domainId) {
            this.domainId = domainId;
            return self();
        }

        public B labelName(String labelName) {
            this.labelName = labelName;
            return self();
        }

        @Override
        public String toString() {
            return "RoutineBean.RoutineBeanBuilder(timeStart=" + this.timeStart + ", timeEnd=" + this.timeEnd + ", appIntent=" + this.appIntent + ", packageName=" + this.packageName + ", domainId=" + this.domainId + ", labelName=" + this.labelName + ")";
        }

        /**
         * The concrete builder returns itself here, and every setter returns this value to allow
         * chaining.
         */
        protected abstract B self();

        public abstract C build();
    }

    private static final class RoutineBeanBuilderImpl extends RoutineBeanBuilder<RoutineBean, RoutineBeanBuilderImpl> {
        protected RoutineBeanBuilderImpl self() {
            return this;
        }

        public RoutineBean build() {
            return new RoutineBean(this);
        }
    }
}
