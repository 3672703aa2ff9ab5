package com.huawei.intelligence.hibrain.decisionflow.idschannel;

/**
 * 类IntelligenceDataService的功能说明.
 * IntelligenceDataService用来管理idschannel智能数据的状态，如处理“是否正在下载”，“是否已加载”等问题
 */
public interface IntelligenceDataService {
    /** 无效值 */
    int INVALID_VALUE = -1;

    /**
     * 清除资源状态
     *
     * @param resourceId 资源id
     */
    void clear(String resourceId);

    /**
     * 锁定资源
     *
     * @param resourceId 资源id
     * @param holderId 持有人id
     * @return 是否锁成功
     */
    boolean tryLock(String resourceId, int holderId);

    /**
     * 尝试获取资源，返回获取的可能性
     *
     * @param resourceId 资源id
     * @param holderId 持有人id
     * @return 是否有获取的可能性
     */
    boolean tryAcquire(String resourceId, int holderId);

    /**
     * 保存资源，并标识资源已经加载好
     *
     * @param resourceId 资源id
     * @param value 资源具体内容
     */
    void save(String resourceId, int value);

    /**
     * 判断资源是否已经加载
     *
     * @param resourceId 资源id
     * @return 是否已经加载
     */
    boolean isLoaded(String resourceId);

    /**
     * 获取资源状态
     *
     * @param resourceId 资源id
     * @return 返回资源状态
     */
    int getState(String resourceId);

    /**
     * 释放资源锁
     *
     * @param resourceId 资源id
     */
    void release(String resourceId);
}
