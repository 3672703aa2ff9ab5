/*
 * Starts the app under Robolectric and checks the decision-flow component. awaitStart holds each
 * case until the shipped commonrule resource is installed and its version stored. Cases then post
 * events whose results come back through one shared callback into a blocking queue. Other cases
 * reach components through the Container directly: the action registry's namespace release, and a
 * stream action that expands a service list from the service cache.
 */
package com.huawei.atom.decisionflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.huawei.atom.data.ServiceRecommend;
import com.huawei.atom.database.ServiceCache;
import com.huawei.atom.decisionflow.actions.stream.ServiceExpandAction;
import com.huawei.atom.decisionflow.kernel.event.DfEventBuilder;
import com.huawei.atom.decisionflow.kernel.event.DfEventConsumer;
import com.huawei.atom.decisionflow.util.RegistryUtil;
import com.huawei.common.service.IDecisionCallback;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.ActionRegistry;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.SortAction;
import com.huawei.intelligence.hibrain.decisionflow.persistence.ResourceInfo;
import com.huawei.intelligence.hibrain.decisionflow.persistence.ResourceInfoManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * The decision-flow component from the app's start: the shipped commonrule template is installed,
 * and events run it to the caller's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class DecisionflowTest {
    /**
     * The limit for both await and post: each waits at most 30 seconds.
     */
    private static final long TIMEOUT_SECONDS = 30;

    private final BlockingQueue<Map> results = new LinkedBlockingQueue<>();

    /**
     * One callback serves every post in a case, so results queue in the order they arrive and post
     * takes the next one.
     */
    private final IDecisionCallback callback = new IDecisionCallback.Stub() {
        @Override
        public void onResult(Map result) {
            results.add(result);
        }
    };

    /**
     * Checks condition every 100 ms and fails with the message what once 30 seconds have passed.
     * The deadline is only checked after a false reading, so a condition that already holds
     * returns at once.
     */
    private static void await(BooleanSupplier condition, String what) throws InterruptedException {
        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(TIMEOUT_SECONDS);
        while (!condition.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < deadline);
            Thread.sleep(100);
        }
    }

    /**
     * Looks up resourceId and keeps it only if its version is above zero, so a record without a
     * stored version reads as absent.
     */
    private static Optional<ResourceInfo> installed(String resourceId) {
        return Container.getInstance().getComponentByClass(ResourceInfoManager.class)
                .findResourceInfoByResourceId(resourceId).filter(info -> info.getVersion() > 0);
    }

    /**
     * Sends an event whose only field is its category, then waits for the next queued result,
     * failing with the event's name if none arrives within the timeout.
     */
    private Map post(String eventName) throws InterruptedException {
        Map<String, Object> data = new HashMap<>();
        data.put("category", eventName);
        Decisionflow.getInstance().execute(DfEventBuilder.createFromEventData(data, callback));
        Map result = results.poll(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        assertTrue(eventName + " got no result", result != null);
        return result;
    }

    /**
     * The app starts once a JVM, in the first case, and the next case gets a new application: each case
     * waits until the start has installed the assets and stored their version, so none spans two cases.
     */
    @Before
    public void awaitStart() throws InterruptedException {
        await(() -> installed("commonrule").isPresent(), "commonrule is installed");
        // the install stores the asset version, so the next start does not install again
        await(() -> !new DfEventConsumer().needsResourceUpdate(), "the installed version is stored");
    }

    @Test
    public void startInstallsTheTemplateAndEventsRunItToTheCallback() throws InterruptedException {
        // The shipped commonrule resource is at version 1 and holds the commonRuleQuery template.
        ResourceInfo info = installed("commonrule").get();
        assertEquals(1, info.getVersion());
        assertTrue(info.getAllTemplates().contains("commonRuleQuery"));

        assertEquals(1, post("CommonRuleQuery").get("count"));
        // the second event goes to the instance that waits for it
        assertEquals(true, post("CommonRuleQueryAgain").get("again"));
        // a new instance counts on in the data cache that flows share
        assertEquals(2, post("CommonRuleQuery").get("count"));
    }

    @Test
    public void releasingANamespaceLeavesTheNamespacesItPrefixes() {
        // Registers sortItems under a namespace that starts with com.example.flow. Releasing
        // com.example.flow must leave that registration in place.
        ActionRegistry actions = Container.getInstance().getComponentByClass(ActionRegistry.class);
        actions.register("com.example.flow.extra", "sortItems", SortAction.class);
        RegistryUtil.releaseNamespace("com.example.flow");
        assertEquals(SortAction.class, actions.get("com.example.flow.extra", "sortItems"));
        // Releases the longer namespace as well, undoing the registration made above.
        RegistryUtil.releaseNamespace("com.example.flow.extra");
    }

    /**
     * Builds a cache row for an FA service with the given id in package com.example.app. Every row
     * built here shares that package.
     */
    private static ContentValues service(String serviceId) {
        ContentValues service = new ContentValues();
        service.put("service_id", serviceId);
        service.put("package_name", "com.example.app");
        service.put("service_type", "FA");
        return service;
    }

    @Test
    public void serviceExpandPutsAnotherServiceOfTheSamePackageBeforeTheOrigin() {
        ServiceCache cache = Container.getInstance().getComponentByClass(ServiceCache.class);
        // Origin and sibling share a package, and only origin goes into the list the action
        // expands.
        cache.insertOrUpdate(Arrays.asList(service("origin"), service("sibling")));
        List<ServiceRecommend> services = new ArrayList<>();
        services.add(new ServiceRecommend(cache.queryByServiceId("origin").get(0)));
        ServiceExpandAction action = new ServiceExpandAction();
        action.setMapKey("services");
        // The action uses the randomExplore strategy with a ratio of 1 and works on the list
        // stored under services. The expected result has sibling inserted ahead of origin.
        action.setStrategyName("randomExplore");
        action.setConfig("{\"ratio\": 1}");
        Context context = new Context();
        context.put("services", services);
        action.execute(context);
        assertEquals(Arrays.asList("sibling", "origin"),
                services.stream().map(ServiceRecommend::getServiceId).collect(Collectors.toList()));
    }
}
