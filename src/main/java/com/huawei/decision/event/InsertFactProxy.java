/*
 * Forwards facts to an insertFact(Fact) method that is looked up by reflection on a class named at
 * runtime. The singleton resolves the method once, when it is first created. If the class or
 * method is missing, insertFact does nothing. A failed call is retried once after five seconds,
 * and a second failure is only logged.
 */
package com.huawei.decision.event;

import com.huawei.common.util.Logger;
import com.huawei.decision.engine.framework.data.Fact;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@DecisionflowImportable
public class InsertFactProxy{

    private static final String TAG = "InsertFactProxy";

    /**
     * Stays null when the constructor's lookup fails, which turns insertFact into a no-op.
     */
    private Method executeEventMethod = null;

    @DecisionflowImportable
    public static InsertFactProxy getInstance() {
        // The holder class is loaded on first call, so the instance and its reflective lookup are
        // created lazily and only once.
        return InsertFactProxySingletonHolder.INSTANCE;
    }
    
    private static class InsertFactProxySingletonHolder {
        private static final InsertFactProxy INSTANCE = new InsertFactProxy();
    }
    
    @DecisionflowImportable
    public void insertFact(Fact fact) {
        if (executeEventMethod == null) {
            return;
        }
        
        try {
            executeEventMethod.invoke(null, fact);
        }
        catch (IllegalAccessException|InvocationTargetException e) {
            try {
                // 等待五秒后重试一次
                Thread.sleep(5000);
                executeEventMethod.invoke(null, fact);
            }
            catch (IllegalAccessException|InvocationTargetException|InterruptedException e1) {
                Logger.warn(TAG, "insertFact execute failed");
            }
        }
    }

    private InsertFactProxy(){
        try {
            Class executorClass = Class.forName("com.huawei.decision.integration.operator.Executor");
            executeEventMethod = executorClass.getMethod("insertFact", Fact.class);
        }
        catch (NoSuchMethodException | ClassNotFoundException e) {
            Logger.warn(TAG, "Executor is not loaded");
        }

    }

}
