/*
 * Holds a version string and a list of DsContext entries, created through the nested builder
 * because the all-fields constructor is package-private. verifyConfig checks the version and the
 * list, then passes the payload class to each entry so it can check its header and decode its
 * payload; any IntelligenceRuntimeException raised along that chain is logged and turned into
 * false.
 */
package com.huawei.common.data;

import com.huawei.common.util.Logger;
import com.huawei.common.util.SensitiveUtil;
import com.huawei.estimator.kernel.data.ConfigVerifyUtils;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

import java.util.List;

@Getter
@Setter
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class CommonContent {

    private String contentVersion;

    private List<DsContext> contentDatas;

    public static CommonContentBuilder builder() {
        return new CommonContentBuilder();
    }


    /**
     * Stops at the first IntelligenceRuntimeException and reports it as false; exceptions of other
     * types, such as a NullPointerException from a null list element, are not caught and reach the
     * caller.
     */
    public boolean verifyConfig(Class<? extends Payload> clazz) {
        try {
            ConfigVerifyUtils.checkString(contentVersion, "Content.contentVersion is empty");
            ConfigVerifyUtils.checkCollection(contentDatas, "Content.contentDatas is empty");
            // Guarded so a null list never reaches the loop, whatever checkCollection does with
            // it.
            if (contentDatas != null) {
                for (DsContext event : contentDatas) {
                    event.verifyConfig(clazz);
                }
            }
        } catch (IntelligenceRuntimeException e) {
            Logger.warn(CommonContent.class.getSimpleName(), SensitiveUtil.getMessage(e));
            return false;
        }
        return true;
    }

    public static class CommonContentBuilder {
        private String contentVersion;
        private List<DsContext> contentDatas;

        CommonContentBuilder() {
        }

        public CommonContent build() {
            return new CommonContent(this.contentVersion, this.contentDatas);
        }

        public CommonContent.CommonContentBuilder contentDatas(List<DsContext> contentDatas) {
            this.contentDatas = contentDatas;
            return this;
        }

        public CommonContent.CommonContentBuilder contentVersion(String contentVersion) {
            this.contentVersion = contentVersion;
            return this;
        }

        public String toString() {
            return "CommonContent.CommonContentBuilder(contentVersion=" + this.contentVersion + ", contentDatas=" + this.contentDatas + ")";
        }
    }
}
