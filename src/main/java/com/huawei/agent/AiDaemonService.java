/*
 * Keeps a bindable service whose onBind reads why the binding happened from the
 * service_create_type extra. When that extra marks a restart after an exception, it registers
 * context-awareness fences again. It then reports a process-start event carrying the type and the
 * current time. A null intent skips both the fence step and the report but still gets a binder.
 * Each bind returns a new DaemonBinder, through which a caller in the same process can reach this
 * service instance.
 */
package com.huawei.agent;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.huawei.atom.awareness.ca.ContextAwareness;
import com.huawei.atom.decisionflow.datareporter.HaEvent;
import com.huawei.atom.decisionflow.datareporter.HaReportHelper;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.secure.android.common.intent.SafeIntent;

import java.util.HashMap;
import java.util.Map;

/**
 * AiDaemonService, used to guard aidecision process
 */
public class AiDaemonService extends Service {
    private static final String TAG = "AiDaemonService";

    // the intent key for service create source.
    private static final String KEY_CREATE_TYPE = "service_create_type";

    // create type: unknown
    private static final int TYPE_UNKNOWN = 0;

    // create type: on boot completed
    private static final int TYPE_ON_BOOT = 1;

    // create type: on aidecision exception
    private static final int TYPE_ON_EXCEPTION = 2;

    /**
     * Local binder: getService returns the enclosing service object, so a client in the same
     * process can cast the IBinder and call the service directly.
     */
    class DaemonBinder extends Binder {
        public AiDaemonService getService() {
            return AiDaemonService.this;
        }
    }

    /**
     * onCreate
     */
    @Override
    public void onCreate() {
        Logger.info(TAG, "onCreate");
        super.onCreate();
    }

    /**
     * onBind
     *
     * @param intentObj intentObj
     * @return IBinder
     */
    @Override
    public IBinder onBind(Intent intentObj) {
        // A null intent has no extras to read, so the method returns a binder at once and sends no
        // process-start report.
        if (intentObj == null) {
            Logger.warn(TAG, "intentObj is null");
            return new DaemonBinder();
        }
        SafeIntent intent = new SafeIntent(intentObj);
        // A missing extra falls back to TYPE_UNKNOWN (0), which takes the final else branch, as
        // does any value other than 1 or 2.
        int type = intent.getIntExtra(KEY_CREATE_TYPE, TYPE_UNKNOWN);
        if (type == TYPE_ON_BOOT) {
            Logger.info(TAG, "onBind on boot, intent = " + intent.toString());
        } else if (type == TYPE_ON_EXCEPTION) {
            Logger.info(TAG, "onBind on exception, intent = " + intent.toString());
            // register the fences again after an exceptional restart
            ContextAwareness.getInstance().registerFences();
            Logger.info(TAG, "registerFences done");
        } else {
            Logger.info(TAG, "onBind on other, intent = " + intent.toString());
        }

        // Sent for every non-null bind whatever the type; for example, a bind with type 2 reports
        // JSON holding type 2 and the bind time.
        HaReportHelper.getInstance().reportHaInfo(HaEvent.PROCESS_START.getCode(), buildReportJson(type));
        return new DaemonBinder();
    }

    /**
     * onUnbind
     *
     * @param intent intent
     * @return result
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Logger.info(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    /**
     * onDestroy
     */
    @Override
    public void onDestroy() {
        Logger.info(TAG, "onDestroy");
        stopSelf();
        super.onDestroy();
    }

    /**
     * The payload is a two-key map, the create type and the wall-clock time in milliseconds, which
     * JsonUtils serialises to a JSON string.
     */
    private String buildReportJson(int type) {
        Map<String, Object> reportData = new HashMap<>();
        reportData.put("type", type);
        reportData.put("timestamp", System.currentTimeMillis());
        return JsonUtils.beanToJson(reportData);
    }
}
