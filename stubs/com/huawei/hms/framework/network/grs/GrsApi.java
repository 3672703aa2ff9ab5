/*
 * Stand-in for the routing service SDK's com.huawei.hms.framework.network.grs.GrsApi: the country
 * code comes from the SIM's network country, else from the device locale.
 */
package com.huawei.hms.framework.network.grs;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.huawei.hms.framework.network.grs.local.model.CountryCodeBean;

import java.util.Locale;

/**
 * Works out the device's country.
 */
public class GrsApi {
    private static final String SOURCE_SIM = "SIM_COUNTRY";
    private static final String SOURCE_LOCALE = "LOCALE_INFO";

    private GrsApi() {
    }

    public static CountryCodeBean getCountryCode(Context context, boolean forceUpdate) {
        Object service = context == null ? null : context.getSystemService(Context.TELEPHONY_SERVICE);
        if (service instanceof TelephonyManager) {
            String simCountry = ((TelephonyManager) service).getNetworkCountryIso();
            if (!TextUtils.isEmpty(simCountry)) {
                return new CountryCodeBean(simCountry.toUpperCase(Locale.ROOT), SOURCE_SIM);
            }
        }
        return new CountryCodeBean(Locale.getDefault().getCountry().toUpperCase(Locale.ROOT), SOURCE_LOCALE);
    }
}
