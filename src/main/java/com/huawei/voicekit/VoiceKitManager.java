/*
 * Keeps one binding to the VoiceKit service and forwards intents to it. bindService asks the
 * platform to bind, and the result arrives later in the ServiceConnection callbacks, which set
 * isConnected, store the remote interface and release a semaphore permit. isVoiceKitConnected lets
 * callers wait up to ACQUIRE_TIME_OUT for that permit. sendData and unbindService then use the
 * remote interface under VOICE_SERVER_LOCK.
 */
package com.huawei.voicekit;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.huawei.common.util.Logger;
import com.huawei.common.util.SensitiveUtil;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.recsys.HwRecSysApp;
import com.huawei.ziri.service.VoiceKitServerInterface;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * VoiceKitManager管理类
 */
@DecisionflowImportable
public class VoiceKitManager {
    /**
     * Wait for a connect permit in isVoiceKitConnected, in milliseconds.
     */
    private static final long ACQUIRE_TIME_OUT = 500L;
    private static final String TAG = "VoiceKitManagerUtil";
    private static final Object VOICE_SERVER_LOCK = new Object();
    private volatile boolean isConnected = false;
    /**
     * Starts with no permits and is fair, so waiting callers get permits in arrival order. Each
     * connect adds one permit, and each disconnect or unbind drains them all.
     */
    private Semaphore semaphore = new Semaphore(0, true);
    private VoiceKitServerInterface voiceKitServer;
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.info(TAG, "onServiceConnected");
            isConnected = true;
            // isConnected is set before the permit is released, so a caller that wakes from the
            // wait already sees the flag as true.
            voiceKitServer = VoiceKitServerInterface.Stub.asInterface(service);
            semaphore.release();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.info(TAG, "onServiceDisconnected");
            // The binding is dropped when the service is lost, so reconnecting needs a new
            // bindService call.
            HwRecSysApp.getInstance().unbindService(conn);
            voiceKitServer = null;
            isConnected = false;
            int permits = semaphore.drainPermits();
            Logger.debug(TAG, "drained permits is %s", permits);
        }
    };

    private static class SingletonHolder {
        private static final VoiceKitManager INSTANCE = new VoiceKitManager();
    }

    @DecisionflowImportable
    public static VoiceKitManager getInstance() {
        return VoiceKitManager.SingletonHolder.INSTANCE;
    }

    private boolean isVoiceKitConnected() {
        if (isConnected) {
            return true;
        }
        try {
            // 尝试获取，若超时则报错
            if (semaphore.tryAcquire(ACQUIRE_TIME_OUT, TimeUnit.MILLISECONDS)) {
                return true;
            }
        } catch (InterruptedException e) {
            Logger.error(TAG, "InterruptedException in isVoiceKitConnected");
        }
        Logger.warn(TAG, "voicekit is not connect");
        return false;
    }

    /**
     * bindService
     *
     * @param pkgName 部署包名
     * @return bind结果
     */
    @DecisionflowImportable
    public boolean bindService(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            Logger.warn(TAG, "packageName is null");
            return false;
        }
        // When not yet connected, this can block for up to 500 ms before binding starts.
        if (isVoiceKitConnected()) {
            Logger.info(TAG, "service has connected");
            return true;
        }
        Logger.info(TAG, "start bindService : " + pkgName);
        Intent intent = new Intent();
        intent.setPackage(pkgName);
        intent.setAction(VoiceKitConstant.CALL_VOICE_ACTION);
        boolean bindResult = false;
        synchronized (VOICE_SERVER_LOCK) {
            // true only means the bind request was accepted; the connection itself arrives later
            // in onServiceConnected.
            bindResult = HwRecSysApp.getInstance().bindService(intent, conn, Context.BIND_AUTO_CREATE);
            Logger.info(TAG, "bind service " + (bindResult ? "success" : "fail"));
        }
        return bindResult;
    }

    /**
     * getIsConnect
     *
     * @return VoiceKitServer连接结果
     */
    public boolean getIsConnected() {
        return isConnected;
    }

    /**
     * 使用VoiceKitServer进行数据传输
     *
     * @param robotActiveIntent 传输intent
     */
    public void sendData(Intent robotActiveIntent) {
        if (robotActiveIntent == null) {
            Logger.warn(TAG, "content is null");
            return;
        }
        if (!isVoiceKitConnected()) {
            Logger.info(TAG, "voicekit is not connect");
            return;
        }
        synchronized (VOICE_SERVER_LOCK) {
            // Rechecked under the lock because the service can disconnect, or setIsConnected can
            // clear the flag, after the unlocked check above.
            if (!isConnected || voiceKitServer == null) {
                isConnected = false;
                voiceKitServer = null;
                Logger.warn(TAG, "voiceKitServer is null or disconnect");
                return;
            }
            Logger.info(TAG, "start to call voice kit");
            callVoiceKit(robotActiveIntent);
        }
    }

    private void callVoiceKit(Intent robotActiveIntent) {
        try {
            // Any exception from the remote call is logged and swallowed, so callers cannot tell
            // whether the intent was delivered.
            voiceKitServer.callVoice(robotActiveIntent);
        } catch (Exception e) {
            Logger.error(TAG, "callVoice RemoteException" + SensitiveUtil.getMessage(e));
        }
    }

    /**
     * Changes only the flag and leaves voiceKitServer and the semaphore as they are; sendData
     * clears voiceKitServer when it finds the flag false.
     */
    public void setIsConnected(boolean isConnected) {
        this.isConnected = isConnected;
    }

    /**
     * unbindService
     */
    @DecisionflowImportable
    public void unbindService() {
        // When not connected, this waits up to 500 ms first and returns without unbinding if no
        // connection arrives.
        if (!isVoiceKitConnected()) {
            Logger.info(TAG, "service has disconnected");
            return;
        }
        Logger.info(TAG, "start unbindService");
        synchronized (VOICE_SERVER_LOCK) {
            HwRecSysApp.getInstance().unbindService(conn);
            voiceKitServer = null;
            isConnected = false;
            semaphore.drainPermits();
        }
    }
}
