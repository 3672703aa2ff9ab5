/*
 * Holds one component's settings as read from a component element: its name, implementation class
 * string, whether it may mount outside the main process, and the product forms it applies to. The
 * loader fills it through the setters while parsing, and the discriminator reads it through the
 * getters.
 */
package com.huawei.assemble.config;

import com.huawei.assemble.product.Product;

import java.util.List;

/**
 * 组件配置
 */
public class ComponentConfig {

    // 实现类类路径
    private String componentClass;

    // 组件名
    private String componentName;

    // 是否子进程挂载
    private boolean isMountInSubProcess;

    // 模块生效运行的形态，由product标签存储
    private List<Product> products;

    public String getComponentClass() {
        return componentClass;
    }

    public String getComponentName() {
        return componentName;
    }

    /**
     * 获取组件生效的形态列表
     *
     * @return 组件生效的形态列表
     */
    public List<Product> getProducts() {
        // Null when the component element had no product children, because the loader only creates
        // the list when the first product is appended.
        return products;
    }

    public boolean isMountInSubProcess() {
        // False unless the attribute was literally "true".
        return isMountInSubProcess;
    }

    public void setComponentClass(String componentClass) {
        this.componentClass = componentClass;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    public void setMountInSubProcess(boolean isMountInSubProcess) {
        this.isMountInSubProcess = isMountInSubProcess;
    }

    /**
     * 设置组件生效的形态列表
     *
     * @param products 组件生效的形态列表
     */
    public void setProducts(List<Product> products) {
        this.products = products;
    }
}
