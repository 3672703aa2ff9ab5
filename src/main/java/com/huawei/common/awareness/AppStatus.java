/*
 * Static pass-throughs that let decision-flow code subscribe to and unsubscribe from app and
 * activity open or close notices held by CaService. There are two families of methods. The first
 * takes a ticket plus a feature id, activity or business id, and the second takes only a business
 * id or a name. The single-package forms of subAppOpen and subAppClose wrap the name in a list and
 * forward to the two-argument overloads. No method adds any logic beyond this forwarding.
 */
package com.huawei.common.awareness;

import com.huawei.decision.integration.operator.devicestatus.ca.CaService;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Client wrap CaService.
 *
 */
@DecisionflowImportable
public class AppStatus {

    // 是否有效
    @DecisionflowImportable
    public static boolean isReady() {
        // Readiness comes straight from CaService, and nothing here is cached.
        return CaService.isReady();
    }

    // 增加app广播订阅接口 --------
    /**
     * 增加app广播订阅接口
     *
     * @param packages   包名
     * @param featureId  id
     * @param ticket     fence
     * @param businessId task
     */
    @DecisionflowImportable
    public static void subAppOpen(List<String> packages, String featureId, String ticket, String businessId) {
        // Subscription takes a list of packages, but the matching unsubscribe takes a single
        // package name, so removal is done one package at a time.
        CaService.registerAppOpen(packages, featureId, ticket, businessId);
    }

    // 取消app广播订阅接口 --------
    @DecisionflowImportable
    public static void unSubAppOpen(String packageName, String featureId, String ticket) {
        // Matched by package, feature id and ticket, and no business id is passed.
        CaService.unRegisterAppOpen(packageName, featureId, ticket);
    }

    @DecisionflowImportable
    public static void subAppClose(List<String> packages, String featureId, String ticket, String businessId) {
        CaService.registerAppClose(packages, featureId, ticket, businessId);
    }

    @DecisionflowImportable
    public static void unSubAppClose(String packageName, String featureId, String ticket) {
        CaService.unRegisterAppClose(packageName, featureId, ticket);
    }

    // 增加activity广播订阅接口 --------
    @DecisionflowImportable
    public static void subActivityOpen(List<String> packages, String activity, String ticket, String businessId) {
        CaService.registerActivityOpen(packages, activity, ticket, businessId);
    }

    @DecisionflowImportable
    public static void unSubActivityOpen(String activity, String ticket, String businessId) {
        // Activity unsubscribe is keyed by activity, ticket and business id, whereas app
        // unsubscribe is keyed by package, feature id and ticket.
        CaService.unRegisterActivityOpen(activity, ticket, businessId);
    }

    @DecisionflowImportable
    public static void subActivityClose(List<String> packages, String activity, String ticket, String businessId) {
        CaService.registerActivityClose(packages, activity, ticket, businessId);
    }

    public static void unSubActivityClose(String activity, String ticket, String businessId) {
        CaService.unRegisterActivityClose(activity, ticket, businessId);
    }

    // 增加app广播订阅接口 --------
    @DecisionflowImportable
    public static void subAppOpen(String packages, String featureId) {
        // Wraps the one name in a mutable one-element list and forwards it to the two-argument
        // overload, whose second parameter is the business id.
        List<String> packageList = new ArrayList<>();
        packageList.add(packages);
        subAppOpen(packageList, featureId);
    }

    @DecisionflowImportable
    public static void subAppOpen(List<String> packages, String businessId) {
        // Registers with a business id only, without a feature id or ticket.
        CaService.registerAppOpen(packages, businessId);
    }

    // 取消app广播订阅接口 --------
    @DecisionflowImportable
    public static void unSubAppOpen(String packageName) {
        // Removes by package name alone.
        CaService.unRegisterAppOpen(packageName);
    }

    public static void subAppClose(String packages, String businessId) {
        // Builds an immutable one-element list, unlike the ArrayList that subAppOpen(String,
        // String) builds.
        List<String> packageList = Collections.singletonList(packages);
        subAppClose(packageList, businessId);
    }

    @DecisionflowImportable
    public static void subAppClose(List<String> packages, String businessId) {
        CaService.registerAppClose(packages, businessId);
    }

    @DecisionflowImportable
    public static void unSubAppClose(String packageName) {
        CaService.unRegisterAppClose(packageName);
    }

    // 增加activity广播订阅接口 --------
    @DecisionflowImportable
    public static void subActivityOpen(List<String> packages, String businessId) {
        CaService.registerActivityOpen(packages, businessId);
    }

    @DecisionflowImportable
    public static void unSubActivityOpen(String activity) {
        // Removes by activity name alone.
        CaService.unRegisterActivityOpen(activity);
    }

    @DecisionflowImportable
    public static void subActivityClose(List<String> packages, String businessId) {
        CaService.registerActivityClose(packages, businessId);
    }

    public static void unSubActivityClose(String activity) {
        // Removes by activity name alone.
        CaService.unRegisterActivityClose(activity);
    }

}
