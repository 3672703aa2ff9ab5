package com.huawei.hiai.pdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.framework.network.grs.GrsApi;
import com.huawei.hms.framework.network.grs.GrsBaseInfo;
import com.huawei.hms.framework.network.grs.GrsClient;
import com.huawei.hms.framework.network.grs.local.model.CountryCodeBean;

/**
 * Static helpers around the GRS library; every method returns an empty string instead of throwing
 * when the context is missing or the library classes cannot be loaded.
 */
public class GrsUtil {

    private static final String TAG = "GrsUtil";

    private GrsUtil() {
    }

    /**
     * the method is get country for grs
     * @param context the context param is not null
     * @param forceUpdate update country code with last long time
     * @return return the country with grs
     *
     */
    public static String getCountryCode(Context context, boolean forceUpdate) {
        // Empty string is the result for a null context, a null bean or a missing GRS class, so
        // callers test with isEmpty rather than null.
        String countryCode = "";
        if (context == null) {
            HiAILog.e(TAG, "context is null when getCountryCode was invoked");
            return countryCode;
        }
        try {
            CountryCodeBean countryCodeBean = GrsApi.getCountryCode(context, forceUpdate);
            if (countryCodeBean == null) {
                HiAILog.e(TAG, "countryCodeBean is null");
                return countryCode;
            }
            countryCode = countryCodeBean.getCountryCode();
            HiAILog.i(TAG, "countrySource is:" + countryCodeBean.getCountrySource() + ", countryCode is:" + countryCode);
        } catch (NoClassDefFoundError error) {
            HiAILog.e(TAG, "NoClassDefFoundError when getCountryCode was invoked");
        }
        return countryCode;
    }

    /**
     * Adopt the method of grs to query according to country and serviceName.
     * @param context Application context object
     * @param serCountry The country parameter is not null
     * @param serviceName Adaptive to the service name of GRS, it is not empty
     *
     * @return Returns the corresponding interface of the service.
     */
    public static String grsQueryBySerCountry(Context context, String serCountry, String serviceName, String interfaceName) {
        HiAILog.i(TAG, "grsQueryBySerCountry");
        String serviceInterface = "";
        if (context == null) {
            HiAILog.e(TAG, "context is null when grsQueryBySerCountry was invoked");
            return serviceInterface;
        }
        try {
            GrsBaseInfo grsBaseInfo = new GrsBaseInfo();
            // An empty or null country leaves GrsBaseInfo at its default country instead of
            // setting an empty one.
            if (!TextUtils.isEmpty(serCountry)) {
                grsBaseInfo.setSerCountry(serCountry);
            }
            // A new client is built per call, so nothing is cached between queries here.
            GrsClient grsClient = new GrsClient(context, grsBaseInfo);
            serviceInterface = grsClient.synGetGrsUrl(serviceName, interfaceName);
        } catch (NoClassDefFoundError error) {
            HiAILog.e(TAG, "NoClassDefFoundError");
        }
        return serviceInterface;
    }
}
