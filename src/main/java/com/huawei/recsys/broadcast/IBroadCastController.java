package com.huawei.recsys.broadcast;

/**
 * 接收指定广播接口
 *
 */
public interface IBroadCastController {
    /**
     * 设置广播Controller
     *
     * @param broadCastManager 广播Controller
     */
    void setControllerManager(BroadCastManager broadCastManager);

    /**
     * 注册广播Controller，需要在注册之前设置BroadCastManager
     *
     * @see IBroadCastController#setControllerManager(BroadCastManager)
     */
    void register();

    /**
     * 注销广播Controller
     */
    void unRegister();
}
