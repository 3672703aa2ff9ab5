/*
 * Turns Service entities into ServiceRecommend cards and checks whether a card has the fields its
 * service type needs. The converter copies fields one to one and stamps every card with the same
 * source. The validator then decides, card by card, from serviceType alone which other fields must
 * be non-empty.
 */
package com.huawei.atom.utils;

import android.text.TextUtils;

import com.huawei.atom.data.Service;
import com.huawei.atom.data.ServiceRecommend;
import com.huawei.common.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 服务推荐结果处理
 *
 */
public class FormatServiceRecommendUtils {
    private static final String TAG = "FormatServiceRecommendUtils";
    private static final int INIT_SIZE = 0;

    private FormatServiceRecommendUtils() {
    }

    /**
     * 服务实体映射成服务卡片工具类
     *
     * @param serviceList Service类的List
     * @param sourceType Service的来源
     * @return List of ServiceRecommend
     */
    public static List<ServiceRecommend> convertServiceToServiceRecommend(List<Service> serviceList, String sourceType) {
        // An empty source, or a null or empty list, returns an immutable empty list.
        if (TextUtils.isEmpty(sourceType) || serviceList == null || serviceList.isEmpty()) {
            Logger.warn(TAG, "sourceType or services list is empty");
            return Collections.emptyList();
        }

        List<ServiceRecommend> serviceRecommendList = new ArrayList<>(INIT_SIZE);
        // Elements must be non-null, because each one is read without a check.
        for (Service service : serviceList) {
            ServiceRecommend serviceRecommend = new ServiceRecommend();
            // Every card gets the same source, taken from sourceType and not from the Service.
            serviceRecommend.setSource(sourceType);
            serviceRecommend.setServiceId(service.getServiceId());
            serviceRecommend.setServiceName(service.getServiceName());
            serviceRecommend.setServiceType(service.getServiceType());
            serviceRecommend.setPackageName(service.getPackageName());
            serviceRecommend.setActivityName(service.getActivityName());
            serviceRecommend.setAbilityName(service.getAbilityName());
            serviceRecommend.setModuleName(service.getModuleName());
            serviceRecommend.setDimension(service.getDimension());
            serviceRecommend.setFormName(service.getFormName());
            serviceRecommend.setShortCutId(service.getShortcutId());
            serviceRecommend.setDeepLink(service.getDeepLink());
            serviceRecommend.setContentId(service.getContentId());
            serviceRecommendList.add(serviceRecommend);
        }

        return serviceRecommendList;
    }

    /**
     * Check if it is a valid service
     *
     * @param serviceRecommend service
     * @return boolean
     */
    public static boolean isValidService(ServiceRecommend serviceRecommend) {
        // The card itself must be non-null, and an empty service type is always invalid.
        if (TextUtils.isEmpty(serviceRecommend.getServiceType())) {
            return false;
        }

        // A DirectService card needs a dimension and an activity name, plus at least one launch
        // target: a shortcut id or a deep link.
        if ("DirectService".equals(serviceRecommend.getServiceType())) {
            return !TextUtils.isEmpty(serviceRecommend.getDimension()) &&
                    !TextUtils.isEmpty(serviceRecommend.getActivityName()) &&
                    (!TextUtils.isEmpty(serviceRecommend.getShortCutId()) ||
                            !TextUtils.isEmpty(serviceRecommend.getDeepLink()));
        }

        // A form card needs a non-empty dimension, ability name, form name and module name.
        if ("form".equals(serviceRecommend.getServiceType())) {
            return !TextUtils.isEmpty(serviceRecommend.getDimension()) &&
                    !TextUtils.isEmpty(serviceRecommend.getAbilityName()) &&
                    !TextUtils.isEmpty(serviceRecommend.getFormName()) &&
                    !TextUtils.isEmpty(serviceRecommend.getModuleName());
        }

        // Any other non-empty service type is accepted without further field checks.
        return true;
    }
}
