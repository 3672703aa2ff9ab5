package com.huawei.atom.loader.up;

import com.huawei.assemble.product.HwDeviceType;
import com.huawei.assemble.product.ProductRatGenerator;

/**
 * proxy of getting up data code flow
 *
 */
public class UpAbilityProxy {
    /**
     * Chosen once when the class loads and never changed afterwards; a device switch needs a
     * process restart.
     */
    private static UpAbility ability;

    static {
        // Only an exact match with the car type name selects the car path; every other device,
        // including an unknown one, uses the phone path.
        if (HwDeviceType.HW_CAR.getTypeName().equals(ProductRatGenerator.getProductRat().getDevice())) {
            ability = new UpAbilityCar();
        } else {
            ability = new UpAbilityOther();
        }
    }

    /**
     * query different json data by type
     *
     * @param type load tag
     * @return json format string of the type
     */
    public static String getUpJson(String type) {
        return ability.getUpJson(type);
    }
}
