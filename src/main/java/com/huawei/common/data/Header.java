/*
 * Namespace and name pair shared by DsContext and DsEvent, created through the nested builder.
 * verifyConfig checks namespace before name and lets any exception propagate; the message-level
 * verifyConfig methods catch it and return false.
 */
package com.huawei.common.data;

import com.huawei.estimator.kernel.data.ConfigVerifyUtils;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@DecisionflowImportable
public class Header {
    @DecisionflowImportable
    private String namespace;
    @DecisionflowImportable
    private String name;

    public static HeaderBuilder builder() {
        return new HeaderBuilder();
    }

    /**
     * Public and throwing rather than returning a result; DsContext calls it before comparing
     * these two values for its unsubscribe exemption.
     */
    public void verifyConfig() {
        ConfigVerifyUtils.checkString(namespace, "Header.namespace is empty");
        ConfigVerifyUtils.checkString(name, "Header.name is empty");
    }

    public static class HeaderBuilder {
        private String namespace;
        private String name;

        HeaderBuilder() {
        }

        public Header build() {
            // Arguments follow field order, namespace then name, and both are Strings, so swapping
            // them would still compile.
            return new Header(this.namespace, this.name);
        }

        public Header.HeaderBuilder name(String name) {
            this.name = name;
            return this;
        }

        public Header.HeaderBuilder namespace(String namespace) {
            this.namespace = namespace;
            return this;
        }

        public String toString() {
            return "Header.HeaderBuilder(namespace=" + this.namespace + ", name=" + this.name + ")";
        }
    }
}
