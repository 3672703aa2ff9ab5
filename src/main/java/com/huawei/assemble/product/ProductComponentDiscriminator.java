/*
 * Decides which components to assemble, based on the settings the loader last published. Each
 * entry is kept only if the current device form, from ProductRatGenerator, matches one of its
 * product entries, and if the process rule allows it. It is then mapped to the ComponentName
 * constant whose value equals its class string. The result follows the loader's map order and
 * holds no duplicates.
 */
package com.huawei.assemble.product;

import android.text.TextUtils;

import com.huawei.assemble.AssembleException;
import com.huawei.assemble.config.ComponentConfig;
import com.huawei.assemble.config.ComponentConfigLoader;
import com.huawei.common.util.Logger;
import com.huawei.component.ComponentName;
import com.huawei.recsys.HwRecSysApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;

/**
 * 根据传入形态，区分组件工厂List
 */
public class ProductComponentDiscriminator {
    private static final String TAG = "ProductComponentDiscriminator";

    private ProductComponentDiscriminator() {
    }

    /**
     * 整机装配的Component
     *
     * @return List of ComponentName
     */
    public static List<ComponentName> discriminateAssembleComponents() {
        // Empty when the loader has not run or found no files, which gives an empty result.
        Map<String, ComponentConfig> configs = ComponentConfigLoader.getInstance()
            .getConfigs();
        List<ComponentName> componentNameList = new ArrayList<>(ComponentConfigLoader.NUM_COMPONENT);
        Iterator<Entry<String, ComponentConfig>> iterator = configs.entrySet()
            .iterator();
        while (iterator.hasNext()) {
            Entry<String, ComponentConfig> entry = iterator.next();
            ComponentConfig value = entry.getValue();
            // Rejected entries are skipped before any class lookup.
            if (!shouldComponentAssemble(value)) {
                continue;
            }

            try {
                final ComponentName component = getComponentFromConfig(value);
                // When two names point to the same class, only the first is kept and the later
                // name is logged.
                if (!componentNameList.contains(component)) {
                    componentNameList.add(component);
                } else {
                    Logger.warn(TAG, "config %s impl class exist error, pls check.", entry.getKey());
                }
            } catch (AssembleException e) {
                Logger.error(TAG, "NOT find component : %s", e.getMessage());
            }
        }
        return componentNameList;
    }

    private static ComponentName getComponentFromConfig(ComponentConfig value) {
        String className = value.getComponentClass();
        // Exact, case-sensitive string comparison with each constant's value.
        for (ComponentName component : ComponentName.values()) {
            if (component.getValue()
                    .equals(className)) {
                return component;
            }
        }
        throw new AssembleException(className + " not find");
    }

    /**
     * Determine whether the product is in list.
     *
     * @param products The configured production list.
     * @param current The current running products.
     * @return True if product is in list
     */
    public static boolean isInProducts(List<Product> products, Product current) {
        // A component with no product children has a null list and is therefore never assembled.
        if (products == null || current == null) {
            Logger.warn(TAG, "isInProducts input empty.");
            return false;
        }
        final String currentDevice = current.getDevice();
        final String currentRegion = current.getRegion();

        for (Product product : products) {
            if (Objects.equals(product.getDevice(), currentDevice)) {
                String configuredRegion = product.getRegion();
                // An empty or null configured region matches any region. For example, device "pad"
                // with no region matches current [pad - oversea], while [pad - china] does not.
                if (TextUtils.isEmpty(configuredRegion) || Objects.equals(configuredRegion, currentRegion)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean shouldComponentAssemble(ComponentConfig value) {
        List<Product> products = value.getProducts();
        // Never null: the generator builds a new product when its cache is empty.
        Product product = ProductRatGenerator.getProductRat();
        boolean should = isInProducts(products, product);

        if (!should) {
            Logger.warn(TAG, "component %s NOT config in [%s - %s]", value.getComponentName(), product.getDevice(),
                product.getRegion());
        }

        // Outside the main process, a component also needs isMountInSubProcess. In the main
        // process, only the product match decides.
        return !(!HwRecSysApp.getInstance()
            .isMainProcess() && !value.isMountInSubProcess()) && should;
    }
}
