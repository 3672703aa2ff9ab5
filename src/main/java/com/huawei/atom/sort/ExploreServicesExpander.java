/*
 * Expands a service recommendation list by inserting, before each of its first two entries,
 * another service from the same package, and does so only on a random fraction of calls.
 * instantiate reads that fraction from a JSON config. expendServicesInList draws a random number
 * against it and then calls doServiceExpand, which asks expandService for a candidate from the
 * service cache for each entry.
 */
package com.huawei.atom.sort;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.atom.data.ServiceRecommend;
import com.huawei.atom.database.ServiceCache;
import com.huawei.atom.utils.FormatServiceRecommendUtils;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.component.Container;

import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.stream.Collectors;

import lombok.NonNull;

/**
 * A class to expand service recommend
 * by inserting a different service of the same package before the origin service
 */
public class ExploreServicesExpander extends ServiceExpander {
    private static final String RATIO_KEY = "ratio";

    private static final String TAG = "ExploreServicesExpander";

    private Random random = new Random();

    /**
     * probability that the services are expanded
     */
    private float ratio = 0.0F;

    /**
     * Changes the list in place, so it must be mutable. Example: with [A, B, C] where A expands to
     * A2, the list becomes [A2, A, B, C]; i then skips A and endIdx grows to 3, so B at index 2 is
     * still tried and C never is.
     */
    private void doServiceExpand(@NonNull List services) {
        // try to expand 1st and 2nd service for services priority
        int endIdx = Math.min(services.size(), 2);
        for (int i = 0; i < endIdx; i++) {
            Object origin = services.get(i);
            if (!(origin instanceof ServiceRecommend)) {
                Logger.warn(TAG, "the %d-th element in services is not type of ServiceRecommend", i);
                continue;
            }
            ServiceRecommend raw = (ServiceRecommend) origin;
            ServiceRecommend target = expandService(raw.getPackageName(), raw.getServiceId());
            if (target != null) {
                Logger.info(TAG, "Service %s is expanded", target.toString());
                // The inserted service takes the origin's order score and source, so later
                // ordering treats it like the origin.
                target.setOrderScore(raw.getOrderScore());
                target.setSource(raw.getSource());
                services.add(i, target);
                // skip the origin service, which moved behind the inserted one
                ++i;
                ++endIdx;
            }
        }
    }

    /**
     * Returns null when the package has no valid non-AndroidApp service other than the origin,
     * leaving the list unchanged.
     */
    private ServiceRecommend expandService(String originPackageName, String originServiceId) {
        Logger.debug(TAG, "try to expand service for %s", originPackageName);
        List<ServiceRecommend> services = Container.getInstance().getComponentByClass(ServiceCache.class).queryByPackageName(originPackageName)
            .stream()
            .filter(Objects::nonNull)
            .map(ServiceRecommend::new)
            .filter(FormatServiceRecommendUtils::isValidService)
            .filter(service -> !"AndroidApp".equals(service.getServiceType()))
            .filter(service -> !Objects.equals(originServiceId, service.getServiceId()))
            .collect(Collectors.toList());
        if (services.isEmpty()) {
            return null;
        }
        // A single candidate is returned directly; with more, the index comes from nextInt(size -
        // 1), so three candidates give index 0 or 1.
        if (1 == services.size()) {
            return services.get(0);
        } else {
            return services.get(random.nextInt(services.size() - 1));
        }
    }

    @Override
    public void expendServicesInList(List services) {
        if (services == null) {
            return;
        }

        // nextFloat lies in [0, 1), so expansion happens on about a ratio share of calls, e.g. 0.3
        // expands roughly three calls in ten.
        if (random.nextFloat() > ratio) {
            Logger.info(TAG, "Services is not explored this time");
            return;
        }

        doServiceExpand(services);
    }

    @Override
    public void instantiate(String config) {
        // An empty config leaves the previous ratio in place.
        if (TextUtils.isEmpty(config)) {
            return;
        }
        // A config without a ratio key yields an empty Optional and resets ratio to 0.
        ratio = JsonUtils.getJsonObject(config)
            .map(obj -> obj.get(RATIO_KEY))
            .map(JsonElement::getAsFloat)
            .orElse(0F);
    }
}
