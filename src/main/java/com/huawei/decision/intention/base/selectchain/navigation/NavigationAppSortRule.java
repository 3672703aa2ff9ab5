/*
 * Chooses between edog candidates and open/close app candidates when both appear, removing the
 * losing group from the given list in place. The decision uses three checks: whether the client
 * context's navigation info holds any item with a package name, whether any app candidate is
 * marked as a hot app, and whether a navigation app is running. The helpers unwrap the untyped
 * context entry step by step inside an Optional chain, so a missing or wrong-typed entry counts as
 * no navigation.
 */
package com.huawei.decision.intention.base.selectchain.navigation;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.intention.data.RequestIntent;
import com.huawei.decision.util.SlotUtils;
import com.huawei.decision.util.TextUtils;
import com.huawei.decision.util.VarsUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public class NavigationAppSortRule implements SelectOperation<Candidate> {
    @Override
    public List<Candidate> apply(List<Candidate> candidates, Map<String, Object> contexts) {
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(contexts)) {
            return candidates;
        }

        //查询当前候选意图列表中是否存在电子狗意图
        List<Candidate> edogCandidates = candidates.stream()
            .filter(this::isEdogIntent)
            .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(edogCandidates)) {
            return candidates;
        }

        //查询当前候选意图列表中是否存在打开/关闭应用
        List<Candidate> appCandidates = candidates.stream()
            .filter(this::isAppIntent)
            .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(appCandidates)) {
            return candidates;
        }

        //判断客户端导航信息中是否有带包名的条目
        boolean hasNavigation = Optional.of(contexts)
            .map(NavigationAppSortRule::getClientContext)
            .filter(NavigationAppSortRule::isClientContext)
            .map(NavigationAppSortRule::toClientContext)
            .map(RequestIntent.ClientContext::getNavigationInfo)
            .map(RequestIntent.NavigationInfo::getItems)
            .orElse(Collections.emptyList())
            .stream()
            .filter(Objects::nonNull)
            .anyMatch(NavigationAppSortRule::hasPackageName);

        //判断应用候选是否为热门应用
        boolean hasHotApp = appCandidates.stream().anyMatch(NavigationAppSortRule::isHotApp);

        // No navigation package plus a hot app drops edog. A navigation package, a hot app and no
        // running navigation app also drops edog. Every other case drops the app candidates: any
        // case without a hot app, or navigation plus hot app with navigation running.
        if (!hasNavigation && hasHotApp) {
            candidates.removeAll(edogCandidates);
            return candidates;
        }

        boolean isForeground = VarsUtils.isRunningNavigationApp(contexts);
        if (hasNavigation && hasHotApp && !isForeground) {
            candidates.removeAll(edogCandidates);
            return candidates;
        }

        candidates.removeAll(appCandidates);
        return candidates;
    }

    private boolean isEdogIntent(Candidate candidate) {
        return openCloseEdogIntentIds().contains(candidate.getIntentId());
    }

    private boolean isAppIntent(Candidate candidate) {
        return openCloseAppIntentIds().contains(candidate.getIntentId());
    }

    /**
     * Each call builds a new two-element set through an anonymous HashSet subclass, so the set is
     * rebuilt for every candidate tested.
     */
    private Set<String> openCloseEdogIntentIds() {
        return new HashSet<String>(2) {{
            add(Intention.OPEN_EDOG.getIntentId());
            add(Intention.CLOSE_EDOG.getIntentId());
        }};
    }

    private Set<String> openCloseAppIntentIds() {
        return new HashSet<String>(2) {{
            add(Intention.OPEN_APP.getIntentId());
            add(Intention.CLOSE_APP.getIntentId());
        }};
    }

    /**
     * Takes a raw Map because it is used as a method reference on the Optional wrapping the
     * context map.
     */
    private static Object getClientContext(Map contexts) {
        return contexts.get("clientContext");
    }

    private static boolean isClientContext(Object item) {
        return item instanceof RequestIntent.ClientContext;
    }

    private static RequestIntent.ClientContext toClientContext(Object item) {
        return (RequestIntent.ClientContext) item;
    }

    private static boolean hasPackageName(RequestIntent.Items item) {
        return !TextUtils.isEmpty(item.getPackageName());
    }

    /**
     * A candidate counts as hot only when its "appName" slot has an "isHotApp" property equal to
     * the exact string "true". A null property fails the equals check.
     */
    private static boolean isHotApp(Candidate candidate) {
        return "true".equals(SlotUtils.getSlotPropertyBySlotName(candidate, "appName", "isHotApp"));
    }
}
