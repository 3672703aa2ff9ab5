/*
 * A serializable single-method callback that fills a supplied map with data.
 */
package com.huawei.intelligence.hibrain.decisionflow.kernel.dataloader;

import java.io.Serializable;
import java.util.Map;

@FunctionalInterface
public interface DataLoader extends Serializable {
    void loadTo(Map<String, Object> data);
}
