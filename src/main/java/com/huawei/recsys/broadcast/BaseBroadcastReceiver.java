/*
 * Gives empty implementations of onReceive and of every controller callback, so subclasses
 * override only the hooks they use.
 */
package com.huawei.recsys.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 *广播前端controller的父类
 *
 */
public abstract class BaseBroadcastReceiver extends BroadcastReceiver implements IBroadCastController {

    @Override
    public void setControllerManager(BroadCastManager broadCastManager) {

    }

    @Override
    public void onReceive(Context context, Intent intent) {

    }

    @Override
    public void register() {

    }

    @Override
    public void unRegister() {

    }

}
