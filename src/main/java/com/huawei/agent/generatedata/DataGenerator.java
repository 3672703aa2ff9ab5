/*
 * Base class for producers of upload data: a subclass supplies a label and a DataOrder, and
 * getSeRecData turns that order into SeRecData through the SeRecDataFactory singleton. Related
 * data from other generators can be attached with addDependency before the first getSeRecData
 * call; the map is handed to the order through setDataMap. The result is built once and then
 * reused.
 */
package com.huawei.agent.generatedata;

import android.text.TextUtils;

import com.huawei.agent.generatedata.dataupload.DataOrder;
import com.huawei.agent.generatedata.dataupload.SeRecDataFactory;
import com.huawei.agent.generatedata.dataupload.data.SeRecData;
import com.huawei.common.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据生成抽象类
 */
public abstract class DataGenerator {
    private static final String TAG = "DataGenerator";

    /**
     * 上报日志标签名称
     *
     * @return 标签名称
     */
    public abstract String getLabelName();

    /**
     * 构建数据单，由实现类完成
     *
     * @return 数据单
     */
    public abstract DataOrder createDataOrder();

    /**
     * Last order built by getSeRecData; stays null until the first call.
     */
    protected DataOrder order;
    private SeRecData seRecData;
    /**
     * Created lazily on the first valid dependency; a second put with the same tab name replaces
     * the earlier data.
     */
    private Map<String, SeRecData> dependencyData;

    /**
     * 添加关联订单
     *
     * @param tabName 被关联的label名称
     * @param seRecData 被关联的订单数据
     */
    public void addDependency(String tabName, SeRecData seRecData) {
        Logger.debug(TAG, "current order dependent %s", tabName);
        if (TextUtils.isEmpty(tabName)) {
            Logger.warn(TAG, "tabName is null!");
            return;
        }
        if (seRecData == null) {
            Logger.warn(TAG, "dependencyData is null!");
            return;
        }
        if (dependencyData == null) {
            dependencyData = new HashMap<>();
        }
        dependencyData.put(tabName, seRecData);
    }

    /**
     * 根据数据单生成数据，结果会被缓存
     *
     * @return 生成的数据
     */
    public SeRecData getSeRecData() {
        // Null means not yet built, so dependencies added after a successful first call never
        // reach the cached result; a null result from the factory is rebuilt on the next call.
        if (seRecData == null) {
            order = createDataOrder();
            if (dependencyData != null) {
                order.setDataMap(dependencyData);
            }
            seRecData = SeRecDataFactory.getInstance().produceData(order);
        }
        Logger.debug(TAG, "has dataCache,use cache");
        return seRecData;
    }
}
