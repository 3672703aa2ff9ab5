/*
 * Delivers a service intent to PendingTrainService that reports the screen state, a charging
 * battery and a half-full level. Beforehand, six labelled rows are logged into a newly registered
 * scene. Setup binds the application and runs the rule-engine entry on the scheduler thread first,
 * so registering and logging find their setup done. startTraining clears the training timestamp,
 * handles the intent, and polls shared preferences until a new timestamp appears. Only then do the
 * tests check for the model file and, when trained, run inference on it.
 */
package com.huawei.forecast.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;

import com.huawei.decision.integration.RuleEngineEntrance;
import com.huawei.forecast.Constant;
import com.huawei.forecast.ForecastEntrance;
import com.huawei.forecast.InstanceWrapper;
import com.huawei.schedule.Scheduler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Training through the service intent: the model of an LR scene is trained when the screen is off
 * and the phone charges, and not while the screen is on.
 */
@RunWith(RobolectricTestRunner.class)
public class PendingTrainServiceTest {
    /**
     * Key that the training task writes when it ends; startTraining removes it first, so a nonzero
     * value can only come from the current run.
     */
    private static final String TRAINED_AT = "last_model_train_timestamp";

    @Before
    public void start() {
        // each test has its own application, while the process-wide wrapper keeps the first one
        InstanceWrapper.setApplication(RuntimeEnvironment.getApplication());
        // the app starts the rule engine, whose init sets up forecast's transforms, on the scheduler thread
        Scheduler.getInstance().executeOnHandlerAndWait(RuleEngineEntrance.getInstance(), 10000, () -> { });
    }

    private static void startTraining(String screen) throws InterruptedException {
        SharedPreferences sps = RuntimeEnvironment.getApplication().getSharedPreferences("forecast", Context.MODE_PRIVATE);
        // commit is synchronous, so the key is gone before the intent is handled and the poll
        // below cannot see a stale stamp.
        sps.edit().remove(TRAINED_AT).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PendingTrainService.class);
        intent.putExtra("SCREEN_STATUS", screen);
        intent.putExtra("BATTERY_STATUS", BatteryManager.BATTERY_STATUS_CHARGING);
        intent.putExtra("BATTERY_PERCENT", 0.5D);
        // handleIntent runs the service's work on the test thread; the training it starts finishes
        // elsewhere, hence the poll that follows.
        Robolectric.buildIntentService(PendingTrainService.class, intent).create().handleIntent();
        // the model task runs on the app's thread pool and stamps its end
        for (int i = 0; i < 300 && sps.getLong(TRAINED_AT, 0) == 0; i++) {
            Thread.sleep(100);
        }
        // Asserted for the screen-on case too, so the task stamps its end even when it trains no
        // model.
        assertTrue(sps.getLong(TRAINED_AT, 0) > 0);
    }

    private static File logRows(String scene) {
        Map<String, String> schema = new HashMap<>();
        schema.put("date.*", "");
        assertEquals(0, ForecastEntrance.register(scene, Constant.LRFTRL_ALGORITHM_KEY, schema, null));
        long now = System.currentTimeMillis();
        // Six rows one minute apart: row 0 is six minutes old and row 5 one minute old. Labels
        // come from i % 2 as 0,1,0,1,0,1, so both classes are present.
        for (int i = 0; i < 6; i++) {
            assertEquals(0, ForecastEntrance.log(scene, "{\"timestamp\":" + (now - 60000L * (6 - i)) + "}", i % 2));
        }
        // Only the expected model path is returned; whether it exists is checked after training.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "forecast/" + scene + "/model");
    }

    @Test
    public void screenOffWhileChargingTrainsTheModel() throws Exception {
        File model = logRows("train.on");
        startTraining("android.intent.action.SCREEN_OFF");
        assertTrue(model.exists());
        Map<Integer, Float> result = new HashMap<>();
        assertEquals(0, ForecastEntrance.infer("train.on", "{}", result));
        // Inference on an empty JSON fact must score exactly the two labels, 0 and 1, that the
        // logged rows carried.
        assertEquals(new HashSet<>(Arrays.asList(0, 1)), result.keySet());
    }

    @Test
    public void screenOnTrainsNothing() throws Exception {
        File model = logRows("train.off");
        startTraining("android.intent.action.SCREEN_ON");
        assertFalse(model.exists());
    }
}
