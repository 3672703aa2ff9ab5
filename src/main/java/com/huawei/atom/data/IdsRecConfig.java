/*
 * Holds a recommendation config parsed from JSON text: a resource id, a version that starts at -1,
 * and a product list.
 */
package com.huawei.atom.data;

import android.text.TextUtils;

import com.huawei.assemble.product.Product;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 *  ids推荐配置信息
 */
public class IdsRecConfig {
    private static final String TAG = "IdsRecConfig";

    /**
     * resourceId
     */
    private String resourceId;

    /**
     * version
     */
    private int version = -1;

    /**
     * products
     */
    private List<Product> products;

    /**
     * Null or empty content returns Optional.empty() with a warning and no parsing. Otherwise the
     * result is whatever JsonUtils.jsonToBean yields for the text.
     */
    public static Optional<IdsRecConfig> getPresentConfigRecFromContent(String content) {
        if (TextUtils.isEmpty(content)) {
            Logger.warn(TAG, "content is null");
            return Optional.empty();
        }
        return JsonUtils.jsonToBean(content, IdsRecConfig.class);
    }

    public List<Product> getProducts() {
        return products;
    }

    public String getResourceId() {
        return resourceId;
    }

    public int getVersion() {
        return version;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Prints only the version, e.g. "version: -1" for a config whose version was never set.
        return String.format(Locale.ENGLISH, "version: %d", version);
    }
}
