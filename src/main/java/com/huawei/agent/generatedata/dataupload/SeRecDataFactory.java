/*
 * Runs data producers either directly or on one background HandlerThread created along with the
 * singleton. produceData calls the order on the caller's thread and returns its result.
 * submitOrder and submitTask wrap an order or a runnable in a Message that FactoryHandler later
 * handles on the background thread, one message at a time in sending order. For a queued order
 * only prepare is called; the handler does not run its produceData.
 */
package com.huawei.agent.generatedata.dataupload;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.huawei.agent.generatedata.dataupload.data.SeRecData;
import com.huawei.common.util.Logger;

/**
 * SeRecData 数据生成工厂. 负责数据生成器执行，不进行数据冗余管理。
 *
 *
 */

public class SeRecDataFactory {
    private static final String logTag = "SeRecDataFactory";
    /**
     * Message what codes that FactoryHandler switches on to tell orders from tasks.
     */
    private static final int orderMessageWhat = 1;
    private static final int taskMessageWhat = 2;
    private Handler handler;

    public SeRecDataFactory() {
        HandlerThread handlerThread = new HandlerThread("SeRecDataFactory");
        // The thread must be started before its looper is read, since getLooper returns null for a
        // thread that is not alive and waits until the looper exists.
        handlerThread.start();
        this.handler = new FactoryHandler(handlerThread.getLooper());
    }

    /**
     * SeRecDataFactory的简化单例实现，简单需求的单例实现.
     */
    private static class SingletonHolder {
        /**
         * Created on the first getInstance call through class initialization, which the JVM runs
         * once and thread-safely.
         */
        private static final SeRecDataFactory INSTANCE = new SeRecDataFactory();
    }

    public static SeRecDataFactory getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 执行数据生成器生产数据.
     *
     * @param dataProduceOrder produce data.
     * @return data.
     */
    public SeRecData produceData(DataProduceOrder dataProduceOrder) {
        if (dataProduceOrder == null) {
            // A null order yields the shared empty data rather than null.
            return SeRecData.empty;
        }
        Logger.debug(logTag, "produce data %s", dataProduceOrder.getName());
        return dataProduceOrder.produceData();
    }

    /**
     * 提交数据生成命令.
     *
     * @param produceOrder produce order.
     * @return reception of data.
     */
    public boolean submitOrder(DataProduceOrder produceOrder) {
        if (produceOrder == null) {
            return false;
        }
        Logger.debug(logTag, "submit an Order for data %s", produceOrder.getName());
        if (this.handler == null) {
            return false;
        }
        Message msg = Message.obtain(this.handler, orderMessageWhat, produceOrder);
        // sendMessage returns false if the looper is quitting, so true only means the message was
        // queued, not that the order ran.
        return this.handler.sendMessage(msg);
    }

    /**
     * 提交数据后处理功能.
     *
     * @param task runnable task.
     * @return reception of task.
     */
    public boolean submitTask(Runnable task) {
        Logger.debug(logTag, "submit a Task");
        if (task == null) {
            return false;
        }
        if (this.handler == null) {
            return false;
        }
        Message msg = Message.obtain(this.handler, taskMessageWhat, task);
        return this.handler.sendMessage(msg);
    }

    private static final class FactoryHandler extends Handler {
        FactoryHandler(@NonNull Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            // Runs on the background thread; a message whose obj does not match its what code is
            // ignored without a log.
            switch (msg.what) {
                case orderMessageWhat:
                    if (msg.obj instanceof DataProduceOrder) {
                        DataProduceOrder order = (DataProduceOrder) msg.obj;
                        // Only prepare runs here; a queued order's data has to be produced through
                        // produceData separately.
                        order.prepare();
                    }
                    break;
                case taskMessageWhat:
                    if (msg.obj instanceof Runnable) {
                        Runnable task = (Runnable) msg.obj;
                        // Tasks share the thread with queued orders, so a task submitted after an
                        // order runs after that order's prepare.
                        task.run();
                    }
                    break;
                default:
                    Logger.warn(logTag, "unexpected msg type.");
                    break;
            }
        }
    }
}
