/*
 * A Registry specialised to hold DataLoader instances.
 */
package com.huawei.intelligence.hibrain.decisionflow.kernel.dataloader;

import com.huawei.intelligence.hibrain.decisionflow.kernel.Registry;

public class DataLoaderRegistry extends Registry<DataLoader> {

}
