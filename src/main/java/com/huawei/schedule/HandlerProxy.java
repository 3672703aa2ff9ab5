package com.huawei.schedule;

import android.os.Handler;

/**
 * handler proxy interface
 */
public interface HandlerProxy {
    /**
     * 获取真实的handler
     * @param handler handler
     * @return handler
     */
    Handler getRealHandler(Handler handler);
}
