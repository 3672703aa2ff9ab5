package com.huawei.recommendsystem.database.bean;

import com.huawei.recommendsystem.entity.AppInfo;
import com.huawei.recommendsystem.entity.FaInfo;
import com.huawei.recommendsystem.entity.ServiceInfo;
import com.huawei.recommendsystem.entity.ServiceType;
import com.huawei.recommendsystem.recall.constant.RecallDataSource;

import java.util.Arrays;
import java.util.Objects;

/**
 * Usage-based bean that can be converted to FA, atomic service and app information.
 */
public interface UsageBean {
    /**
     * Obtains the source.
     *
     * @return String
     */
    String getSourceText();

    /**
     * Device usage => FA
     *
     * @return FaInfo Fast app card object
     */
    default FaInfo toFaInfo() {
        // A null source yields a FaInfo whose fields all keep their builder defaults of an empty
        // string.
        String source = this.getSourceText();
        if (Objects.isNull(source)) {
            return FaInfo.builder().build();
        }

        // Format: bundle##module##ability##form
        String[] array = source.split("##");

        // Missing parts default to an empty string.
        return FaInfo.builder()
                .bundleName(array.length > 0 ? array[0] : "")
                .moduleName(array.length > 1 ? array[1] : "")
                .abilityName(array.length > 2 ? array[2] : "")
                .formName(array.length > 3 ? array[3] : "")
                .build();
    }

    /**
     * Device usage => atomic service
     *
     * @return ServiceInfo  Atomic Service Object
     */
    default ServiceInfo toServiceInfo() {
        // The same source string serves as both package name and service ID. The uid is fixed at
        // -1, and the only source listed is HI_SEARCH_ROUTINE.
        String source = this.getSourceText();
        return ServiceInfo.builder().setPackageName(source).setServiceId(source).setUid(-1).setServiceType(ServiceType.OHOS_APP.name())
                .setSources(Arrays.asList(RecallDataSource.HI_SEARCH_ROUTINE.value())).build();
    }

    /**
     * Device usage => app
     *
     * @return AppInfo AppInfo
     */
    default AppInfo toAppInfo() {
        // Only the package name and service ID are set, both to the source string. If the source
        // is null, both end up null instead of the builder default of an empty string, and the uid
        // stays -1.
        String source = this.getSourceText();
        return AppInfo.builder()
                .packageName(source)
                .serviceId(source)
                .build();
    }
}
