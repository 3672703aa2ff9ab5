/*
 * Binder implementation of the DIS interface. Every incoming transaction first passes onTransact,
 * which rejects callers that AccessGuardUtil does not allow, and only then reaches sendCommand,
 * getVersionCode or log. sendCommand turns the integer type into a Directive and answers through
 * Dis when the service switch is off or the type is unknown. It runs a fresh QueryNearFieldDevices
 * for type 0 and otherwise passes the request to the handler Dis holds for that directive. Each
 * public method records the caller's package with BusCallInfoManager.
 */
package com.huawei.dis.service;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.agent.SwitchAgent;
import com.huawei.atom.decisionflow.buscallreporter.BusCallInfoManager;
import com.huawei.common.util.Logger;
import com.huawei.dis.Dis;
import com.huawei.dis.directive.BaseDirectiveHandler;
import com.huawei.dis.directive.Directive;
import com.huawei.dis.nearfield.QueryNearFieldDevices;
import com.huawei.dis.upload.DisDataLoop;
import com.huawei.recsys.HwRecSysApp;

/**
 * 指令交互服务的接口实现
 *
 */
public class DirectiveInteractionServiceImpl extends IDirectiveInteractionService.Stub {
    private static final String TAG = "DirectiveInteractionServiceImpl";

    /**
     * Permission a non-system caller must hold, on top of being in the allowed-package list.
     */
    private static final String DIS_ACCESS_PERMISSION = "com.huawei.recsys.permission.DIS_ACCESS_PERMISSION";

    private String getCallingPackageName() {
        // null when the app or its PackageManager is unavailable; Binder.getCallingUid gives the
        // remote uid only on the thread handling the binder call.
        return HwRecSysApp.getInstance() == null
            || HwRecSysApp.getInstance().getPackageManager() == null
            ? null
            : HwRecSysApp.getInstance().getPackageManager().getNameForUid(Binder.getCallingUid());
    }

    private static void handleDirective(String dataString, IDisCallback callback, BaseDirectiveHandler handler) {
        handler.handleRequest(dataString, callback);
    }

    /**
     * 向recsys下发指令.
     *
     * @param typeInfo   请求的指令
     * @param strRequest 请求json串
     * @param callback   回调函数
     */
    @Override
    public int sendCommand(int typeInfo, String strRequest, IDisCallback callback) throws RemoteException {
        Logger.info(TAG, "[time delay] command type = %d", typeInfo);
        BusCallInfoManager.recordBusCall("sendCommand", getCallingPackageName());
        // Computed before the switch check so the disabled result can still name the directive.
        Directive directive = Directive.valueOf(typeInfo);
        if (!SwitchAgent.isDisEnabled()) {
            Logger.info(TAG, "sendCommand fail, switch is close or oversea device");
            Dis.getInstance().handleResult(directive, Dis.Result.DIS_SERVICE_DISABLED, callback);
            return -1;
        }

        // Order matters: with the switch off, even an unknown type is answered with
        // DIS_SERVICE_DISABLED, and both paths return -1.
        if (directive == Directive.UNKNOWN) {
            Logger.warn(TAG, "unknown directive");
            Dis.getInstance().handleResult(directive, Dis.Result.DIS_PARAMS_ERROR, callback);
            return -1;
        }

        // Type 0 is routed by its raw value rather than through a registered handler. A new
        // instance per call keeps one query's fields apart from another's. Returning 0 means only
        // that the query was started.
        if (typeInfo == 0) {
            QueryNearFieldDevices devices = new QueryNearFieldDevices();
            devices.handleCommand(strRequest, callback);
            return 0;
        }
        // If Dis has no handler for the directive, the callback is never called and 0 is still
        // returned.
        Dis.getInstance().getDirectiveHandler(directive).ifPresent(
            commandProcess -> handleDirective(strRequest, callback, commandProcess)
        );
        return 0;
    }

    /**
     * 查询recsys的版本号
     *
     * @return 版本号
     */
    @Override
    public int getVersionCode() throws RemoteException {
        Logger.debug(TAG, "[time delay] getVersionCode.");
        BusCallInfoManager.recordBusCall("getVersionCode", getCallingPackageName());
        // Same literal as in DisProvider; keep them equal.
        return 101005;
    }

    /**
     * Tries logSave first and calls logReport only when saving returns false; -1 means both
     * returned false.
     */
    @Override
    public int log(String dataString) throws RemoteException {
        Logger.info(TAG, "[time delay] log start");
        BusCallInfoManager.recordBusCall("log", getCallingPackageName());
        if (DisDataLoop.getInstance().logSave(dataString)) {
            Logger.debug(TAG, "log logSave into odmf");
            return 0;
        }

        Logger.debug(TAG, "log should do logReport");
        if (DisDataLoop.getInstance().logReport(dataString)) {
            Logger.debug(TAG, "[time delay] log end");
            return 0;
        }

        Logger.debug(TAG, "log fail.data = %s", dataString);
        return -1;
    }

    /**
     * 拦截onTransact请求进行权限校验
     *
     * @param code     功能号
     * @param data     请求包
     * @param reply    回复包
     * @param flags    标记
     * @return 是否允许访问
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        Logger.debug(TAG, "onTransact.");
        // Returning false here rejects the transaction before any interface method runs.
        if (!AccessGuardUtil.getInstance().allowAccess(HwRecSysApp.getInstance().getApplicationContext(),
            Binder.getCallingUid(), DIS_ACCESS_PERMISSION)) {
            Logger.warn(TAG, "onTransact access fail.");
            return false;
        }
        return super.onTransact(code, data, reply, flags);
    }
}
