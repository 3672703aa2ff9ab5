package com.huawei.schedule.executor;

import com.huawei.schedule.data.RequestEvent;

/**
 * 执行接口
 *
 */
public interface Execute {

    /**
     * 是否可以执行
     *
     * @param event 事件标识
     * @return 判断是否成功
     */
    boolean shouldHandle(RequestEvent event);

    /**
     * 执行
     *
     * @param event 事件标识
     */
    void execute(RequestEvent event);
}
