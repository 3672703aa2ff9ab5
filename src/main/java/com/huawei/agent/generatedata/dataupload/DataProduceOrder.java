/*
 * Defines a named data producer: prepare runs before querying and produceData returns the
 * processed result, both doing no work by default.
 */
package com.huawei.agent.generatedata.dataupload;

import com.huawei.agent.generatedata.dataupload.data.SeRecData;

/**
 * DataOrder 产品接口.
 *
 */
public interface DataProduceOrder {
    /**
     * 可选的实现方法，在进行实际数据查询之前的准备工作。
     */
    default void prepare() {
    }

    /**
     * 数据生成器。
     * 查询关联图得到的数据将通过数据生成器转换为可以上传的数据或用于包数据生成的数据.
     *
     * @return 加工完成后的数据.
     */
    default SeRecData produceData() {
        // Returns the shared empty instance, so callers get a non-null result.
        return SeRecData.empty;
    }

    /**
     * 当前数据生成器的名称。约定为关联图中对应的关联名称。
     *
     * @return 数据生成器的名称.
     */
    String getName();
}
