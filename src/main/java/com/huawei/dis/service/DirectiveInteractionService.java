/*
 * Bound service that hands every client the same DirectiveInteractionServiceImpl binder, created
 * along with the service. onBind publishes the Hicom service and ensures the soft-bus session
 * server before returning the binder. onCreate and onDestroy report connection changes to
 * AdapterUtil, and onDestroy also releases memory.
 */
package com.huawei.dis.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.huawei.common.AdapterUtil;
import com.huawei.common.MemoryManager;
import com.huawei.common.util.Logger;
import com.huawei.dis.communication.hicom.Hicom;
import com.huawei.dis.communication.softbus.SoftBusManager;

/**
 * 指令交互服务
 *
 */
public class DirectiveInteractionService extends Service {
    private DirectiveInteractionServiceImpl serviceImpl;

    private static final String TAG = "DirectiveInteractionService";

    /**
     * 构造函数
     */
    public DirectiveInteractionService() {
        // One binder per service instance; access checks happen per transaction in its onTransact,
        // not here.
        serviceImpl = new DirectiveInteractionServiceImpl();
    }

    /**
     * 启动service时，接受IBinder进行初始化
     *
     * @param intent 启动参数
     * @return IBinder通道，包含客户端调用的Proxy及内部实现
     */
    @Override
    public IBinder onBind(Intent intent) {
        Logger.debug(TAG, "onBind.");
        // Both run before the binder is returned, so they are in place before a client can send a
        // call.
        Hicom.publishService();
        SoftBusManager.getInstance().ensureSessionServer();
        return serviceImpl;
    }

    /**
     * 创建service时，进行初始化
     */
    @Override
    public void onCreate() {
        super.onCreate();
        AdapterUtil.disServiceConnected();
        Logger.debug(TAG, "onCreate.");
    }

    /**
     * 销毁service时，进行资源回收
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AdapterUtil.disServiceDisconnected();
        MemoryManager.releaseMemory();
        Logger.debug(TAG, "onDestroy.");
    }

    /**
     * 解绑service时调用
     *
     * @param intent 启动参数
     * @return 如果使用BindService()重新绑定，返回true.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        // Keeps the default result, so onRebind is not requested for later binds.
        return super.onUnbind(intent);
    }
}
