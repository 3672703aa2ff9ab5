package com.huawei.atom.loader;

import java.util.Map;

/**
 * loader接口
 */
public interface LoaderOperator {
    /**
     * 取数据的接口
     *
     * @param dataId 标识
     * @return 数据结果
     */
    String get(String dataId);

    /**
     * 取数据的接口。带参数dataArgs
     *
     * @param dataId 标识
     * @param dataArgs 数据参数
     * @return 数据结果
     */
    String getWithArgs(String dataId, String dataArgs);

    /**
     * 取数据的接口，不走短期记忆
     *
     * @param dataId 标识
     * @return 数据结果
     */
    String query(String dataId);

    /**
     * 查询+参数
     *
     * @param dataId 标识
     * @param dataArgs 数据参数
     * @return 数据结果
     */
    String queryWithArgs(String dataId, String dataArgs);

    /**
     * 更新
     *
     * @param dataId 标识
     */
    void update(String dataId);

    /**
     * 取数据的接口，带参数和超时时间
     *
     * @param dataId 标识
     * @param dataArgs 数据参数
     * @param timeOut 超时时间
     * @return 数据结果
     */
    String getWithArgs(String dataId, String dataArgs, long timeOut);

    /**
     * 删除
     *
     * @param dataId 标识
     */
    void delete(String dataId);

    /**
     * Get with map args
     *
     * @param dataId 标识
     * @param dataArgs 数据参数
     * @return 数据结果
     */
    default String getWithMapArgs(String dataId, Map<String, Object> dataArgs) {
        // Returns an empty string by default, the same result the loaders here give for calls they
        // do not support.
        return "";
    }
}
