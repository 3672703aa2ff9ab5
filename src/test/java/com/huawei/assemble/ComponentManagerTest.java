/*
 * Checks which components are mounted for two product descriptions. With Robolectric's default
 * properties the product is an unknown device in the oversea region, and DIS and HOSP are both
 * assembled. The test then overrides the device category and locale region, clears the cached
 * product and rebuilds it. The rebuilt product is a tv in china, and DIS is not among the
 * discriminated components.
 */
package com.huawei.assemble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.assemble.product.Product;
import com.huawei.assemble.product.ProductComponentDiscriminator;
import com.huawei.assemble.product.ProductRatGenerator;
import com.huawei.component.ComponentName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * The start picks the components of assets/component/*.xml that are configured for this device's
 * form and region.
 */
@RunWith(RobolectricTestRunner.class)
public class ComponentManagerTest {
    @Test
    public void componentsOfTheProductAreMountedAndOthersAreNot() throws Exception {
        // a device whose form no property names, outside China
        Product product = ProductRatGenerator.getProductRat();
        assertEquals("unknown", product.getDevice());
        assertEquals("oversea", product.getRegion());
        assertTrue(ComponentManager.getInstance().isAssemble(ComponentName.DIS));
        assertTrue(ComponentManager.getInstance().isAssemble(ComponentName.HOSP));

        // a TV sold in China: no component is configured for it
        ShadowSystemProperties.override("hw_sc.build.os.devicecategory_id", "09C");
        ShadowSystemProperties.override("ro.product.locale.region", "CN");
        // Sets the static weakProductRat to an empty reference, so the next getProductRat builds
        // the product again from the overridden properties.
        Field cached = ProductRatGenerator.class.getDeclaredField("weakProductRat");
        cached.setAccessible(true);
        cached.set(null, new WeakReference<>(null));
        product = ProductRatGenerator.getProductRat();
        assertEquals("tv", product.getDevice());
        assertEquals("china", product.getRegion());
        // The tv product is checked through the discriminator's list, not through
        // ComponentManager.isAssemble.
        assertFalse(ProductComponentDiscriminator.discriminateAssembleComponents().contains(ComponentName.DIS));
    }
}
