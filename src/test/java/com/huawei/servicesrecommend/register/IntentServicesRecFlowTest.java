/*
 * Robolectric test of the services recommendation start-up. It waits until the intentservices_rec
 * resource is installed, checks the versions the decision engine records for the search config and
 * the intent recall rules, and checks that ConfigModule loaded the recall parameters. It then
 * checks that both data syncs stored a retry time in the key-value store. Every check depends on
 * the install having run, so the install wait comes first.
 */
package com.huawei.servicesrecommend.register;

import static com.huawei.ppsrecommend.PpsRerankTest.await;
import static com.huawei.ppsrecommend.PpsRerankTest.installed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.text.TextUtils;

import com.huawei.atom.database.DecisionflowKeyValueHelper;
import com.huawei.decision.resource.local.DecisionEngineResourceAs;
import com.huawei.servicesrecommend.config.ConfigModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The services recommendation flow at the main process start: resource registration and the data syncs.
 */
@RunWith(RobolectricTestRunner.class)
public class IntentServicesRecFlowTest {
    @Test
    public void startRegistersTheResourcesAndSyncsTheData() throws Exception {
        // Everything below reads state written while this resource installs, so the test waits
        // here before any assertion.
        await(() -> installed("intentservices_rec"), "intentservices_rec is installed");
        // the shipped search config, above the registration floor of 1000, is written to the database
        await(() -> DecisionEngineResourceAs.getResourceVersion("recSysResource") == 1001, "search config is synced");
        // the intent recall rules are registered under their preset version
        assertEquals(1000, DecisionEngineResourceAs.getResourceVersion("ds_intent_recall_rule_config"));
        // Exactly one recall parameter bean is expected from the registered rule config.
        assertEquals(1, ConfigModule.getInstance().getIntentRecallParamBeans().size());
        // the profile answers no labels here, so the search data sync asks for its one retry of the day
        await(() -> !TextUtils.isEmpty(DecisionflowKeyValueHelper.query("syncRecRoutineDataRetryTime")),
            "a retry is scheduled");
        // This key is read once, right after the wait on the other retry key, so the test requires
        // the routine data sync to have stored its retry time by then.
        assertFalse(TextUtils.isEmpty(DecisionflowKeyValueHelper.query("syncRoutineDataRetryTime")));
    }
}
