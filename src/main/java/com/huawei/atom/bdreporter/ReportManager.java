/*
 * Queues telemetry events onto one background thread and hands each one to SendReporter for
 * delivery. Each public reporter method builds an ordered key/value map for one event id, wraps it
 * with the id in a ReporterRun, and posts it as an EXECUTE_SEND message. The handler thread later
 * runs it, so callers return at once and events are processed in posting order. The private
 * constructor creates and starts that thread when the singleton holder is first loaded, and every
 * reporter method posts through the handler it creates.
 */
package com.huawei.atom.bdreporter;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.huawei.common.util.Logger;
import com.huawei.common.util.SystemUtil;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.LinkedHashMap;

/**
 * report class
 */

 @DecisionflowImportable
public class ReportManager {
     private static final String TAG = "ReportManager";
     /**
      * Message code that ReportHandler acts on; messages with any other code are ignored.
      */
     private static final int EXECUTE_SEND = 1;

     /**
      * Bound to the background thread's looper; it is assigned only in the constructor and only
      * when that looper is available.
      */
     private ReportHandler reportHandler;

     @DecisionflowImportable
     public static ReportManager getInstance() {
         return InstanceHolder.instance;
     }

     /**
      * 异常报送接口
      *
      * @param type 报送类型
      * @param message 报送内容
      * @deprecated
      */
     @Deprecated
     public void exceptionReporter(final String type, final String message) {
         LinkedHashMap<String, String> eventDataMap = new LinkedHashMap<>();
         // The timestamp is taken on the calling thread when the event is queued, not when the
         // handler thread sends it.
         eventDataMap.put("time", String.valueOf(System.currentTimeMillis()));
         eventDataMap.put("type", type);
         eventDataMap.put("message", message);
         // Message.obtain takes a pooled message that targets reportHandler and carries the
         // ReporterRun as obj.
         Message msg = Message
                 .obtain(reportHandler, EXECUTE_SEND, new ReporterRun(EventID.EXCEPTION_INFO_INTERFACE.getValue(),
                         eventDataMap));
         reportHandler.sendMessage(msg);
     }

     /**
      * 外部接口日志
      *
      * @param cPkg 调用包
      * @param intf   接口
      * @param cost   耗时(ms)
      * @param res    返回值
      */
     public void externalReporter(final String cPkg, final String intf, final long cost, final String res) {
         LinkedHashMap<String, String> eventDataMap = new LinkedHashMap<>();
         eventDataMap.put("cPkg", cPkg);
        // The version name is read on the calling thread when the event is queued.
        eventDataMap.put("ver", SystemUtil.getVersionName());
         eventDataMap.put("intf", intf);
         eventDataMap.put("res", res);
         // A cost equal to DEFAULT_TIME (0) counts as not measured and the key is left out. For
         // example, cost 0 sends only cPkg, ver, intf and res, while cost 12 adds "cost" with the
         // value "12".
         if (cost != ReportConstants.DEFAULT_TIME) {
             eventDataMap.put("cost", String.valueOf(cost));
         }
         Message msg = Message
                 .obtain(reportHandler, EXECUTE_SEND, new ReporterRun(EventID.DATA_EXTERNAL_INTERFACE.getValue(),
                         eventDataMap));
         reportHandler.sendMessage(msg);
     }

     /**
      * 推荐原子日志
      *
      * @param featureId featureId
      * @param type 返回是否成功
      * @param result 报错原因
      */
     @DecisionflowImportable
     public void ruleReporter(final String featureId, final String type, final String result) {
         LinkedHashMap<String, String> eventDataMap = new LinkedHashMap<>();
         eventDataMap.put(ReportConstants.STR_FEATURE_ID, featureId);
         eventDataMap.put(ReportConstants.STR_TYPE, type);
         eventDataMap.put(ReportConstants.STR_RESULT, result);
         Message msg = Message
                 .obtain(reportHandler, EXECUTE_SEND, new ReporterRun(EventID.DATA_RECOMMENDED.getValue(),
                         eventDataMap));
         reportHandler.sendMessage(msg);
     }

     /**
      * 场景触发日志
      *
      * @param scns 场景触发原因
      * @param cost 耗时
      */
     public void sceneExceptionReporter(final String scns, final String cost) {
         LinkedHashMap<String, String> eventDataMap = new LinkedHashMap<>();
         eventDataMap.put("scns", scns);
         eventDataMap.put("ver", SystemUtil.getVersionName());
         // Unlike sceneReporter, cost arrives as text and is always put, with no zero check.
         eventDataMap.put("cost", cost);
         Message msg = Message
                 .obtain(reportHandler, EXECUTE_SEND, new ReporterRun(EventID.DATA_SCENE_INTERFACE.getValue(),
                         eventDataMap));
         reportHandler.sendMessage(msg);
     }

     /**
      * 场景触发日志
      *
      * @param scns 场景触发原因
      * @param cost 耗时
      */
     public void sceneReporter(final String scns, final long cost) {
         LinkedHashMap<String, String> eventDataMap = new LinkedHashMap<>();
         eventDataMap.put("scns", scns);
         eventDataMap.put("ver", SystemUtil.getVersionName());
         // Same zero rule as externalReporter: a cost of 0 leaves the "cost" key out of the event.
         if (cost != ReportConstants.DEFAULT_TIME) {
             eventDataMap.put("cost", String.valueOf(cost));
         }
         Message msg = Message
                 .obtain(reportHandler, EXECUTE_SEND, new ReporterRun(EventID.DATA_SCENE_INTERFACE.getValue(),
                         eventDataMap));
         reportHandler.sendMessage(msg);
     }


     private ReportManager() {
         // HandlerThread runs its own looper. getLooper blocks until that looper is ready and
         // returns null if the thread is not alive.
         HandlerThread thread = new HandlerThread("ReportManager");
         thread.start();
         Looper looper = thread.getLooper();
         // Without a looper no handler is created, and reportHandler stays null.
         if (looper == null) {
             Logger.error(TAG, "Schedule thread is not running");
             return;
         }
         reportHandler = new ReportHandler(looper);
     }

     /**
      * instance holder
      */
     private static class InstanceHolder {
         private static final ReportManager instance = new ReportManager();
     }

     /**
      * Runnable payload carried in message.obj. It pairs an event id with its data map and runs on
      * the handler thread.
      */
     private static class ReporterRun implements Runnable {
         int eventId;

         LinkedHashMap data;

         @Override
         public void run() {
             SendReporter.repoterJson(eventId, data);
         }

         private ReporterRun(final int eventId, final LinkedHashMap data) {
             this.eventId = eventId;
             this.data = data;
         }
     }


     private static class ReportHandler extends Handler {

         ReportHandler(final Looper looper) {
             super(looper);
         }

         @Override
         public void handleMessage(final Message message) {
             // Only EXECUTE_SEND messages whose obj is a Runnable are executed. Each runs
             // synchronously on this looper, so a slow send delays the next queued event.
             if (message.what == EXECUTE_SEND) {
                 Object object = message.obj;
                 if (object instanceof Runnable) {
                     ((Runnable) object).run();
                 }
             }
         }
     }

}
