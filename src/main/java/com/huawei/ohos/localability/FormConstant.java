package com.huawei.ohos.localability;

import com.huawei.android.os.SystemPropertiesEx;

/**
 * 服务卡片常量
 */
public class FormConstant {
    /**
     * 最大的服务卡片个数
     */
    static final int MAX_NORMAL_FORM_SIZE = LocalAbilityHelper.getValidSize(SystemPropertiesEx.getInt(
        "hw_mc.fms.max_normal_form_size", 512), 512);

    /**
     * 单个宿主最大的服务卡片个数
     */
    static final int MAX_HOST_FORM_SIZE = LocalAbilityHelper.getValidSize(SystemPropertiesEx.getInt(
        "hw_mc.fms.host_max_form_size", 256), 256);

    /**
     * 最大的临时服务卡片个数
     */
    static final int MAX_TEMP_FORM_SIZE = LocalAbilityHelper.getValidSize(SystemPropertiesEx.getInt(
            "hw_mc.fms.max_temp_form_size", 256), 256);
}
