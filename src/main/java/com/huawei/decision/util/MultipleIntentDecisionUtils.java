/*
 * Splits a multi-intent request into one request per intent group, rebuilds a single request from
 * the per-group selection results, and picks the final result from the per-group decisions.
 * parseGroupRequest clones the request once per group ID and keeps only that group's local and
 * cross-device candidates. buildMultipleGroupSelectRequest pairs each group result with the
 * request at the same index and keeps the request candidates that match each result's top
 * candidate. finalMultipleGroupIntentDecision drops group-0 results and may append second-group
 * "connect" intents to the first remaining result, for local or cross-device decisions. The class
 * holds no mutable static state, but several methods change the lists and result objects they are
 * given in place.
 */
package com.huawei.decision.util;

import com.huawei.common.util.Logger;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.CrossDevicesInfo;
import com.huawei.decision.intention.data.DeviceStatus;
import com.huawei.decision.intention.data.GroupIntentDecisionResponse;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.intention.data.RequestIntent;
import com.huawei.decision.intention.data.ResultIntent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 多意图选择工具类
 *
 */
public final class MultipleIntentDecisionUtils {
    /**
     * Used in two ways: as the group ID that setConnectIntentPriority reads as the second group,
     * and as the size threshold in getFinalResultIntents above which a group-0 top result is
     * removed.
     */
    private static final int SECOND_GROUP = 2;

    /**
     * Log tag passed to Logger.e when a clone fails.
     */
    private static final String TAG = "MultipleIntentDecisionUtils";

    private MultipleIntentDecisionUtils() {
    }

    /**
     * 使用多选一结果进行群聚解析
     *
     * @param requestIntent 群聚请求
     * @param requestIntents requestIntents
     * @param groupResultIntents groupResultIntents
     * @return Optional<RequestIntent>对象
     */
    public static Optional<RequestIntent> buildMultipleGroupSelectRequest(RequestIntent requestIntent,
        List<RequestIntent> requestIntents, List<ResultIntent> groupResultIntents) {
        // A null request or an empty input list yields an empty Optional, so callers never get a
        // request with nothing selected.
        if (requestIntent == null || CollectionUtils.isEmpty(requestIntents) || CollectionUtils.isEmpty(groupResultIntents)) {
            return Optional.empty();
        }
        // Collects, for each group result, at most one request candidate that matches that
        // result's top local candidate.
        List<Candidate> callList = new ArrayList<>(groupResultIntents.size());
        // Keyed by device formation; each value gathers the request's cross-device candidates that
        // match the top candidate of each cross-device response for that formation.
        Map<String, List<Candidate>> crossDevicesMap = new HashMap<>();
        for (int i = 0; i < groupResultIntents.size(); i++) {
            ResultIntent resultIntent = groupResultIntents.get(i);
            if (Objects.isNull(resultIntent)) {
                continue;
            }
            // Results and requests are paired by position; if there are fewer requests than
            // results, an empty RequestIntent is used, so no local or cross-device candidate can
            // be matched for that result.
            RequestIntent intent = new RequestIntent();
            if (requestIntents.size() > i) {
                intent = requestIntents.get(i);
            }
            // Only the first local candidate of each group result is used; if there is none, a
            // blank candidate is returned, and the intent ID check below skips matching for it.
            ResultIntent.ResultCandidate resultCandidate = getResultCandidateTop(resultIntent);
            if (!TextUtils.isEmpty(resultCandidate.getIntentId())) {
                compareToSetCandidate(intent, callList, resultCandidate);
            }

            List<ResultIntent.CrossDevicesDecisionResponse> crossDevicesDecisionResponse =
                resultIntent.getCrossDevicesDecisionResponse();
            // Cross-device matching runs even when the local top candidate matched nothing, so a
            // group can contribute only cross-device candidates.
            if (Objects.nonNull(crossDevicesDecisionResponse)) {
                setCrossDeviceIntentsTop(crossDevicesMap, crossDevicesDecisionResponse, intent);
            }
        }

        // If neither a local nor a cross-device candidate matched, no request is built.
        if (CollectionUtils.isEmpty(callList) && MapUtils.isEmpty(crossDevicesMap)) {
            return Optional.empty();
        }
        try {
            // The clone keeps the caller's request unchanged; only the copy gets the selected
            // candidates.
            Optional<RequestIntent> clone = requestIntent.clone();
            if (clone.isPresent()) {
                RequestIntent result = clone.get();
                result.setCandidates(callList);
                // The clone's cross-device entries are replaced only when it already has some;
                // entries whose device formation has no key in crossDevicesMap are dropped by
                // parseCrossDeviceInfos.
                if (Objects.nonNull(result.getCrossDevicesInfo())) {
                    result.setCrossDevicesInfo(
                        parseCrossDeviceInfos(result.getCrossDevicesInfo(), crossDevicesMap));
                }
                return Optional.of(result);
            }
        } catch (CloneNotSupportedException e) {
            Logger.e(TAG, "requestIntent clone failed");
            return Optional.empty();
        }

        // Reached when clone returns an empty Optional.
        return Optional.empty();
    }

    /**
     * Appends the first request candidate whose intent ID, task model ID and decision priority all
     * equal the result candidate's. A null task model ID or priority on the result side is
     * compared as "". A null priority on the request side is also read as "", but a null task
     * model ID there never matches. Requires a non-null intent ID on the result candidate, which
     * the caller checks.
     */
    private static void compareToSetCandidate(RequestIntent intent, List<Candidate> candidateList,
        ResultIntent.ResultCandidate resultCandidate) {
        Optional.ofNullable(intent).map(RequestIntent::getCandidates).orElse(Collections.emptyList()).stream()
            .filter(candidate -> resultCandidate.getIntentId().equals(candidate.getIntentId()))
            .filter(candidate -> Optional.of(resultCandidate).map(ResultIntent.ResultCandidate::getTaskModelId)
                .orElse("").equals(candidate.getTaskModelId()))
            .filter(candidate -> Optional.of(resultCandidate).map(ResultIntent.ResultCandidate::getDecisionPriority)
                .orElse("").equals(
                    Objects.isNull(candidate.getDecisionPriority()) ? "" : candidate.getDecisionPriority()))
            .findFirst().ifPresent(candidateList::add);
    }

    /**
     * Same three-field match as compareToSetCandidate, run over each cross-device entry of the
     * request. It adds at most one candidate per entry, so one response can yield several
     * candidates when the request has several entries.
     */
    private static void compareToSetCrossDeviceCandidate(RequestIntent intent, List<Candidate> candidateList,
        ResultIntent.ResultCandidate resultCandidate) {
        Optional.ofNullable(intent).map(RequestIntent::getCrossDevicesInfo).orElse(Collections.emptyList())
            .forEach(crossDevicesInfo -> Optional.ofNullable(crossDevicesInfo.getCandidates())
                .orElse(Collections.emptyList()).stream()
                .filter(candidate -> resultCandidate.getIntentId().equals(candidate.getIntentId()))
                .filter(candidate -> Optional.of(resultCandidate).map(ResultIntent.ResultCandidate::getTaskModelId)
                    .orElse("").equals(candidate.getTaskModelId()))
                .filter(candidate -> Optional.of(resultCandidate)
                    .map(ResultIntent.ResultCandidate::getDecisionPriority).orElse("")
                    .equals(Objects.isNull(candidate.getDecisionPriority()) ? "" : candidate.getDecisionPriority()))
                .findFirst().ifPresent(candidateList::add));
    }

    /**
     * 选取意图群聚多选一结果
     *
     * @param intentDecisionList 功能群聚多选一生成的列表
     * @param selectResultIntent 功能多选一结果
     * @param requestIntent 多意图群聚请求
     * @param connectIntentDeviceMap intentInfoMap
     * @return ResultIntent
     */
    public static Optional<ResultIntent> finalMultipleGroupIntentDecision(
        List<ResultIntent> intentDecisionList, ResultIntent selectResultIntent, RequestIntent requestIntent,
        Map<String, Object> connectIntentDeviceMap) {
        // With no decisions there is nothing to choose from.
        if (CollectionUtils.isEmpty(intentDecisionList)) {
            return Optional.empty();
        }
        // If the selection result's top candidate is in group 0, or the selection is null or has
        // no candidates (both read as 0), the first decision is returned as is, without filtering
        // or merging.
        if (getFinalGroupId(selectResultIntent) == 0) {
            return Optional.of(intentDecisionList.get(0));
        }
        // getFinalResultIntents removes entries from intentDecisionList itself, so after this call
        // the caller's list holds only the remaining results.
        List<ResultIntent> resultIntents = getFinalResultIntents(intentDecisionList);
        if (CollectionUtils.isEmpty(resultIntents)) {
            return Optional.empty();
        }
        // A single remaining result needs no merging.
        if (resultIntents.size() == 1) {
            return Optional.of(resultIntents.get(0));
        }

        // 二团中与一团意图相同的链接意图赋值给一团
        Optional<ResultIntent> connectIntent = setConnectIntentPriority(resultIntents, requestIntent,
            connectIntentDeviceMap);
        // A local connect-intent match takes precedence over the cross-device check below; each
        // returns the first remaining result after changing it in place.
        if (connectIntent.isPresent()) {
            return connectIntent;
        }
        // 如果跨端上报链接意图，将二团的链接意图赋值为一团
        Optional<ResultIntent> connectCrossIntent = setConnectCrossIntentPriority(resultIntents, requestIntent,
            connectIntentDeviceMap);
        if (connectCrossIntent.isPresent()) {
            return connectCrossIntent;
        }

        // Fallback: the first remaining result absorbs the candidates of every remaining result,
        // its own first, in list order. Results with null or empty candidate lists are skipped.
        ResultIntent resultIntent = resultIntents.get(0);
        List<ResultIntent.ResultCandidate> resultCandidates = new ArrayList<>();
        resultIntents.stream().map(ResultIntent::getCandidates).filter(CollectionUtils::isNotEmpty).forEach(
            resultCandidates::addAll);
        resultIntent.setCandidates(resultCandidates);
        // The group decision responses are merged only when VarsUtils reports the multi-intent
        // switch scene for these parameters.
        if (VarsUtils.isMultiIntentSwitchSceneByParam(connectIntentDeviceMap)) {
            setGroupIntentDecisionResponse(resultIntents);
        }
        return Optional.of(resultIntent);
    }

    /**
     * Builds cross-device result candidates from the given candidates whose connect intent name
     * equals connectIntentName. The group ID is not checked here. The HD formation accepts the
     * seven intents of getHdConnectCrossDeviceIntents, and the speaker formation accepts the four
     * of getSpeakerConnectCrossDeviceIntents.
     */
    private static List<ResultIntent.ResultCandidate> getConnectCandidatesSecond(String deviceFormation,
        List<Candidate> secondCandidate, String connectIntentName) {
        List<ResultIntent.ResultCandidate> candidate = new ArrayList<>();
        secondCandidate.forEach(second -> {
            // Null candidates and candidates without a connect intent are skipped, which also
            // keeps the name comparison below from reading a null connect intent.
            if (Objects.isNull(second)) {
                return;
            }
            if (Objects.isNull(second.getConnectIntent())) {
                return;
            }
            // 将二团内链接唤醒意图对应的多意图跨端结果赋值给一团链接唤醒
            if (connectIntentName.equals(second.getConnectIntent().getIntentName())) {
                // Both checks compare against the same deviceFormation argument, so at most one of
                // the two branches adds for any candidate.
                if (DeviceStatus.STATUS_HD.getDeviceFormation().equals(deviceFormation)
                    && getHdConnectCrossDeviceIntents().contains(second.getIntentId())) {
                    ResultIntent.ResultCandidate resultCandidateT2 = setCrossResultCandidate(second);
                    candidate.add(resultCandidateT2);
                }
                if (DeviceStatus.STATUS_SPEAKER.getDeviceFormation().equals(deviceFormation)
                    && getSpeakerConnectCrossDeviceIntents().contains(second.getIntentId())) {
                    ResultIntent.ResultCandidate resultCandidateL2 = setCrossResultCandidate(second);
                    candidate.add(resultCandidateL2);
                }
            }
        });
        return candidate;
    }

    /**
     * Returns connect candidates for deviceFormation only when the request has a cross-device
     * entry for that formation. An empty intent name means no cross-device decision named one, so
     * nothing is searched.
     */
    private static List<ResultIntent.ResultCandidate> getConnectCrossCandidatesSecond(RequestIntent requestIntent,
        String deviceFormation, String connectIntentName) {
        if (Objects.isNull(requestIntent)) {
            return Collections.emptyList();
        }
        if (TextUtils.isEmpty(connectIntentName)) {
            return Collections.emptyList();
        }
        List<CrossDevicesInfo> crossDevicesInfo = requestIntent.getCrossDevicesInfo();
        if (Objects.isNull(crossDevicesInfo)) {
            return Collections.emptyList();
        }
        // Entries without a device are skipped, and the first entry whose formation matches ends
        // the search.
        for (CrossDevicesInfo devicesInfo : crossDevicesInfo) {
            RequestIntent.Device device = devicesInfo.getDevice();
            if (Objects.isNull(device)) {
                continue;
            }
            // 找到已决策跨端的device，对应的二团内唤醒意图，赋值到本端
            if (deviceFormation.equals(device.getDeviceFormation())) {
                // The request's local candidates are searched, not the matching entry's
                // cross-device candidates.
                return getConnectCandidatesSecond(deviceFormation, requestIntent.getCandidates(), connectIntentName);
            }
        }
        return Collections.emptyList();
    }

    /**
     * Returns the intent name of the first non-null candidate of the first response whose device
     * formation matches, or "" when no response matches or it has no usable candidate.
     */
    private static String getCrossDeviceDecisionIntentName(String deviceFormation,
        List<ResultIntent.CrossDevicesDecisionResponse> crossDevicesDecisionResponse) {
        for (ResultIntent.CrossDevicesDecisionResponse response : crossDevicesDecisionResponse) {
            RequestIntent.Device device = response.getDevice();
            if (Objects.isNull(device)) {
                continue;
            }
            if (deviceFormation.equals(device.getDeviceFormation())) {
                // Requires the matched response's candidate list to be non-null.
                return response.getCandidates().stream().filter(Objects::nonNull).findFirst().map(
                    ResultIntent.ResultCandidate::getIntentName).orElse("");
            }
        }
        return "";
    }

    /**
     * 获取跨端的groupIds
     *
     * @param crossDevicesInfos crossDevicesInfos
     * @return TreeSet<Integer>
     */
    private static TreeSet<Integer> getCrossDeviceGroupIntentIds(List<CrossDevicesInfo> crossDevicesInfos) {
        // A TreeSet keeps the group IDs distinct and in ascending order; for example, candidates
        // in groups 3, 1, 3 give {1, 3}.
        TreeSet<Integer> integerSet = new TreeSet<>();
        if (CollectionUtils.isEmpty(crossDevicesInfos)) {
            return integerSet;
        }
        for (CrossDevicesInfo crossDevicesInfo : crossDevicesInfos) {
            if (crossDevicesInfo == null) {
                continue;
            }
            Collection<Candidate> crossCandidate = crossDevicesInfo.getCandidates();
            if (CollectionUtils.isEmpty(crossCandidate)) {
                continue;
            }
            // Null candidates are skipped; every other candidate adds its group ID.
            crossCandidate.stream().filter(Objects::nonNull)
                .forEach(candidate -> integerSet.add(candidate.getGroupId()));
        }
        return integerSet;
    }

    /**
     * For a cross-device result, returns the devices list of its first group decision response.
     * Otherwise, or when that list is null or empty, it returns a new empty list that the caller
     * may add to.
     */
    private static List<GroupIntentDecisionResponse.Devices> getDevice(ResultIntent resultIntent) {
        if (resultIntent.isCrossDevice()) {
            List<GroupIntentDecisionResponse.Devices> devices = Optional.of(resultIntent)
                .map(ResultIntent::getGroupIntentDecisionResponse).orElse(new ArrayList<>()).stream().findFirst()
                .map(GroupIntentDecisionResponse::getDevices).orElse(new ArrayList<>());
            // A non-empty list is returned as is, not copied, so adding to it changes the response
            // it came from.
            return CollectionUtils.isEmpty(devices) ? new ArrayList<>() : devices;
        }
        return new ArrayList<>();
    }

    /**
     * 获取最终的GroupId
     *
     * @param resultIntent resultIntent
     * @return int
     */
    public static int getFinalGroupId(ResultIntent resultIntent) {
        // For a cross-device result, the group ID comes from the first candidate of the first
        // cross-device response and ignores local candidates. Any missing step along the chain
        // gives 0.
        if (Objects.nonNull(resultIntent) && resultIntent.isCrossDevice()) {
            return Optional.of(resultIntent).map(ResultIntent::getCrossDevicesDecisionResponse).orElse(
                Collections.emptyList()).stream().findFirst().map(ResultIntent.CrossDevicesDecisionResponse::getCandidates)
                .orElse(Collections.emptyList()).stream().findFirst()
                .map(ResultIntent.ResultCandidate::getGroupId).orElse(0);
        }
        // For a local result, or a null one, the group ID comes from the first local candidate,
        // again with 0 as the default.
        return Optional.ofNullable(resultIntent).map(ResultIntent::getCandidates).orElse(Collections.emptyList())
            .stream().findFirst().map(ResultIntent.ResultCandidate::getGroupId).orElse(0);
    }

    /**
     * Filters the decision list in place and returns that same list. Results with any group-0
     * candidate are removed, whether local or in any cross-device response. Each element must be
     * non-null for the filters below.
     */
    private static List<ResultIntent> getFinalResultIntents(List<ResultIntent> intentDecisionList) {
        // Results with at least one local candidate in group 0.
        List<ResultIntent> intentListLocal = Optional.of(intentDecisionList).orElse(Collections.emptyList()).stream()
            .filter(resultIntent -> Optional.ofNullable(resultIntent.getCandidates()).orElse(Collections.emptyList())
                .stream().anyMatch(resultCandidate -> resultCandidate.getGroupId() == 0)).collect(Collectors.toList());
        // Results with at least one cross-device candidate in group 0, searched across all
        // responses.
        List<ResultIntent> intentListCross = Optional.of(intentDecisionList).orElse(Collections.emptyList()).stream()
            .filter(resultIntent -> Optional.ofNullable(resultIntent.getCrossDevicesDecisionResponse()).orElse(
                    Collections.emptyList()).stream().anyMatch(
                    crossDevicesDecisionResponse -> Optional.ofNullable(crossDevicesDecisionResponse.getCandidates())
                        .orElse(Collections.emptyList()).stream()
                        .anyMatch(resultCandidate -> resultCandidate.getGroupId() == 0))).collect(Collectors.toList());
        // When more than two results remain and the top one's first candidate is in group 0 by
        // getFinalGroupId, the top is removed. This also covers a cross-device top with no
        // responses, which getFinalGroupId reads as 0.
        ResultIntent topResultIntent = intentDecisionList.get(0);
        if (Objects.nonNull(topResultIntent) && intentDecisionList.size() > SECOND_GROUP
            && getFinalGroupId(topResultIntent) == 0) {
            intentDecisionList.remove(topResultIntent);
        }
        // Both lists were collected before any removal, so the removals do not affect which
        // results were chosen; removeAll matches by equals.
        intentDecisionList.removeAll(intentListLocal);
        intentDecisionList.removeAll(intentListCross);
        // Example: [A in group 0, B in group 1, C in group 2] becomes [B, C].
        return intentDecisionList;
    }

    /**
     * Returns the ascending union of the local group IDs (the map keys) and the cross-device group
     * IDs, so a group that has only cross-device candidates still gets its own request.
     */
    private static Set<Integer> getGroupSet(List<CrossDevicesInfo> crossDevicesInfos,
        TreeMap<Integer, List<Candidate>> groupIntents) {
        TreeSet<Integer> integerSet = getCrossDeviceGroupIntentIds(crossDevicesInfos);
        Set<Integer> set = groupIntents.keySet();
        Set<Integer> groups = new TreeSet<>();
        groups.addAll(integerSet);
        groups.addAll(set);
        return groups;
    }

    /**
     * Each call builds a new fixed-size list of seven intent IDs used for the HD formation.
     */
    private static List<String> getHdConnectCrossDeviceIntents() {
        return Arrays.asList(Intention.BOOT.getIntentId(), Intention.SET_VOLUME.getIntentId(),
            Intention.TURN_UP_VOLUME.getIntentId(), Intention.TURN_DOWN_VOLUME.getIntentId(),
            Intention.SET_LUMINANCE.getIntentId(), Intention.TURN_UP_LUMINANCE.getIntentId(),
            Intention.TURN_DOWN_LUMINANCE.getIntentId());
    }

    /**
     * 意图群聚解析
     *
     * @param candidates candidates
     * @return TreeMap<Integer, List < Candidate>>
     */
    private static TreeMap<Integer, List<Candidate>> getIntegerListTreeMap(List<Candidate> candidates) {
        // Groups candidates by group ID into a map with ascending keys. Because the sort is
        // stable, the original order is kept within each group. For example, groups [2, 1, 2] for
        // candidates a, b, c give {1: [b], 2: [a, c]}.
        return candidates.stream().sorted(Comparator.comparingInt(Candidate::getGroupId))
            .collect(Collectors.groupingBy(Candidate::getGroupId, TreeMap::new, Collectors.toList()));
    }

    /**
     * Returns the candidates of the first device of the first group decision response for a
     * cross-device result, or the local candidates otherwise. An empty list stands in for any
     * missing step.
     */
    private static List<ResultIntent.ResultCandidate> getResultCandidate(ResultIntent resultIntent) {
        if (resultIntent.isCrossDevice()) {
            List<GroupIntentDecisionResponse.Devices> groupIntentDecisionResponse =
                Optional.of(resultIntent).map(ResultIntent::getGroupIntentDecisionResponse).orElse(
                        new ArrayList<>()).stream().findFirst().map(GroupIntentDecisionResponse::getDevices)
                    .orElse(new ArrayList<>());
            if (CollectionUtils.isEmpty(groupIntentDecisionResponse)) {
                return new ArrayList<>();
            }
            // Only the first device is read; a null first device falls through to the empty list
            // at the end.
            GroupIntentDecisionResponse.Devices devices = groupIntentDecisionResponse.get(0);
            if (Objects.nonNull(devices)) {
                return devices.getCandidates();
            }
        } else {
            return Optional.of(resultIntent).map(ResultIntent::getCandidates).orElse(new ArrayList<>());
        }
        return new ArrayList<>();
    }

    /**
     * Returns the first local candidate, or a new blank one so callers never get null. Requires a
     * non-null result, because Optional.of rejects null.
     */
    private static ResultIntent.ResultCandidate getResultCandidateTop(ResultIntent result) {
        return Optional.of(result).map(ResultIntent::getCandidates).orElse(Collections.emptyList()).stream().findFirst()
            .orElse(new ResultIntent.ResultCandidate());
    }

    /**
     * 音箱支持跨端链接的意图
     *
     * @return list
     */
    private static List<String> getSpeakerConnectCrossDeviceIntents() {
        // Each call builds a new list of four intent IDs for the speaker formation: the same boot
        // and volume intents as the HD list, without the luminance intents.
        return Arrays.asList(Intention.BOOT.getIntentId(), Intention.SET_VOLUME.getIntentId(),
            Intention.TURN_UP_VOLUME.getIntentId(), Intention.TURN_DOWN_VOLUME.getIntentId());
    }

    /**
     * True when any non-null response has a device whose formation is HD or speaker, the only two
     * formations setCrossDeviceResults appends connect candidates for.
     */
    private static boolean isSupportCrossDeviceConnect(
        List<ResultIntent.CrossDevicesDecisionResponse> crossDevicesDecisionResponse) {
        return crossDevicesDecisionResponse.stream().filter(Objects::nonNull)
            .filter(item -> item.getDevice() != null).anyMatch(
                response -> DeviceStatus.STATUS_HD.getDeviceFormation().equals(
                    response.getDevice().getDeviceFormation()) || DeviceStatus.STATUS_SPEAKER.getDeviceFormation()
                    .equals(response.getDevice().getDeviceFormation()));
    }

    /**
     * 按GroupId对crossDevicesInfo进行意图群聚解析
     *
     * @param crossDevicesInfo crossDevicesInfo
     * @param intents intents
     * @param i 群聚id
     * @param request 群聚请求
     * @throws CloneNotSupportedException clone异常
     */
    private static void parseCrossDeviceGroupIntents(List<CrossDevicesInfo> crossDevicesInfo,
        List<RequestIntent> intents, int i, RequestIntent request) throws CloneNotSupportedException {
        // Only clones of cross-device entries that have at least one candidate in group i are
        // collected, so the source entries keep all their candidates.
        List<CrossDevicesInfo> parseResults = new ArrayList<>();
        for (CrossDevicesInfo crossDevicesIntent : crossDevicesInfo) {
            if (crossDevicesIntent == null) {
                continue;
            }
            // The entry is cloned before its candidates are checked, so a clone failure propagates
            // to parseGroupRequest, which logs it and skips this whole group.
            Optional<CrossDevicesInfo> cloneCrossDeviceRequest = crossDevicesIntent.clone();
            if (cloneCrossDeviceRequest.isPresent()) {
                CrossDevicesInfo crossDeviceRequest = cloneCrossDeviceRequest.get();
                List<Candidate> crossDeviceGroupIntents = crossDevicesIntent.getCandidates();
                if (CollectionUtils.isEmpty(crossDeviceGroupIntents)) {
                    continue;
                }
                List<Candidate> intentList = new ArrayList<>();
                // The candidate list is read from the source entry, not the clone, and filtered to
                // group i.
                for (Candidate candidate : crossDeviceGroupIntents) {
                    if (i == candidate.getGroupId()) {
                        intentList.add(candidate);
                    }
                }
                // An entry with no candidates in group i is left out rather than kept empty.
                if (CollectionUtils.isNotEmpty(intentList)) {
                    crossDeviceRequest.setCandidates(intentList);
                    parseResults.add(crossDeviceRequest);
                }
            }
        }
        // The request is always appended, even when parseResults is empty, for example for a group
        // that has only local candidates.
        request.setCrossDevicesInfo(parseResults);
        intents.add(request);
    }

    /**
     * Returns clones of the entries whose device formation is a key in crossDevicesMap, each
     * holding that key's list. A missing device is looked up as "". Entries whose formation has no
     * key are dropped.
     */
    private static List<CrossDevicesInfo> parseCrossDeviceInfos(List<CrossDevicesInfo> crossDevicesInfos,
        Map<String, List<Candidate>> crossDevicesMap) throws CloneNotSupportedException {
        List<CrossDevicesInfo> result = new ArrayList<>();
        for (CrossDevicesInfo crossDevicesIntent : crossDevicesInfos) {
            if (crossDevicesIntent == null) {
                continue;
            }
            Optional<CrossDevicesInfo> cloneCrossDeviceRequest = crossDevicesIntent.clone();
            if (cloneCrossDeviceRequest.isPresent()) {
                CrossDevicesInfo crossDeviceRequest = cloneCrossDeviceRequest.get();
                String attr = Optional.ofNullable(crossDeviceRequest.getDevice())
                    .map(RequestIntent.Device::getDeviceFormation).orElse("");
                if (crossDevicesMap.containsKey(attr)) {
                    List<Candidate> candidates = crossDevicesMap.get(attr);
                    // The list from the map is set directly rather than copied, so clones that
                    // share a formation share one list.
                    crossDeviceRequest.setCandidates(candidates);
                    result.add(crossDeviceRequest);
                }
            }
        }
        return result;
    }

    /**
     * 意图群聚意图解析
     *
     * @param requestIntent requestIntent
     * @param candidates candidates
     * @param crossDevicesInfo crossDevicesInfo
     * @return List<RequestIntent>
     */
    public static List<RequestIntent> parseGroupRequest(RequestIntent requestIntent, List<Candidate> candidates,
        List<CrossDevicesInfo> crossDevicesInfo) {
        // An empty list is returned when there is nothing to split.
        if (requestIntent == null || (CollectionUtils.isEmpty(candidates) && CollectionUtils.isEmpty(crossDevicesInfo))) {
            return new ArrayList<>(10);
        }
        List<RequestIntent> requestIntents = new ArrayList<>();
        // When local candidates exist, the group IDs from both the local candidates and the
        // cross-device entries are walked in ascending order.
        if (CollectionUtils.isNotEmpty(candidates)) {
            TreeMap<Integer, List<Candidate>> integerListTreeMap = getIntegerListTreeMap(candidates);
            // Example: local groups {1, 2} and cross-device groups {2, 3} give requests for groups
            // 1, 2 and 3. Group 3 has an empty local list, and group 1 has an empty cross-device
            // list when crossDevicesInfo is not empty.
            Set<Integer> groups = getGroupSet(crossDevicesInfo, integerListTreeMap);
            for (Integer i : groups) {
                List<Candidate> candidateList = integerListTreeMap.get(i);
                try {
                    // A fresh clone per group keeps the groups from sharing candidate lists with
                    // one another or with the original request.
                    Optional<RequestIntent> clone = requestIntent.clone();
                    if (clone.isPresent()) {
                        // Groups that exist only on the cross-device side get an empty list rather
                        // than the original request's candidates.
                        if (CollectionUtils.isNotEmpty(candidateList)) {
                            clone.get().setCandidates(candidateList);
                        } else {
                            clone.get().setCandidates(new ArrayList<>());
                        }
                        // parseCrossDeviceGroupIntents appends the clone itself, so exactly one
                        // request is added per group in both branches.
                        if (CollectionUtils.isNotEmpty(crossDevicesInfo)) {
                            parseCrossDeviceGroupIntents(crossDevicesInfo, requestIntents, i, clone.get());
                        } else {
                            requestIntents.add(clone.get());
                        }
                    }
                } catch (CloneNotSupportedException e) {
                    // A clone failure loses only this group; later groups are still built.
                    Logger.e(TAG, "requestIntent clone failed");
                }
            }
        } else if (CollectionUtils.isEmpty(candidates) && CollectionUtils.isNotEmpty(crossDevicesInfo)) {
            // With only cross-device candidates, one request is built per cross-device group ID;
            // the clone's local candidates are left as cloned.
            Set<Integer> integerSet = getCrossDeviceGroupIntentIds(crossDevicesInfo);
            if (CollectionUtils.isNotEmpty(integerSet)) {
                for (Integer i : integerSet) {
                    try {
                        // Clones are made in ascending group order, so the result list is ordered
                        // by group ID.
                        Optional<RequestIntent> clone = requestIntent.clone();
                        if (clone.isPresent()) {
                            parseCrossDeviceGroupIntents(crossDevicesInfo, requestIntents, i, clone.get());
                        }
                    } catch (CloneNotSupportedException e) {
                        Logger.e(TAG, "requestIntent clone failed");
                    }
                }
            }
        }
        return requestIntents;
    }

    /**
     * 跨端上报的链接唤醒意图的优先级
     *
     * @param resultIntents multiple intent request intent list
     * @param requestIntent request intent
     * @param connectIntentDeviceMap intentInfoMap
     * @return Optional<ResultIntent>
     */
    private static Optional<ResultIntent> setConnectCrossIntentPriority(List<ResultIntent> resultIntents,
        RequestIntent requestIntent, Map<String, Object> connectIntentDeviceMap) {
        // Empty, single-result and null-request inputs leave nothing to merge; these checks repeat
        // the caller's.
        if (CollectionUtils.isEmpty(resultIntents)) {
            return Optional.empty();
        }
        if (resultIntents.size() == 1) {
            return Optional.empty();
        }
        if (Objects.isNull(requestIntent)) {
            return Optional.empty();
        }
        ResultIntent topResultIntent = resultIntents.get(0);
        if (Objects.isNull(topResultIntent)) {
            return Optional.empty();
        }
        // Applies only when the top remaining result is a cross-device decision.
        if (!topResultIntent.isCrossDevice()) {
            return Optional.empty();
        }
        List<ResultIntent.CrossDevicesDecisionResponse> crossDevicesDecisionResponse =
            topResultIntent.getCrossDevicesDecisionResponse();
        if (Objects.isNull(crossDevicesDecisionResponse)) {
            return Optional.empty();
        }
        // Without an HD or speaker response there is no place for setCrossDeviceResults to append
        // connect candidates.
        if (!isSupportCrossDeviceConnect(crossDevicesDecisionResponse)) {
            return Optional.empty();
        }
        // setCrossDeviceResults returns true when it found no connect candidates; when it returns
        // false it has already appended them to the top result's responses.
        if (setCrossDeviceResults(requestIntent, crossDevicesDecisionResponse)) {
            return Optional.empty();
        }
        if (VarsUtils.isMultiIntentSwitchSceneByParam(connectIntentDeviceMap)) {
            setGroupIntentDecisionResponse(resultIntents);
        }
        // The returned top result is the same object that sits first in resultIntents, now with
        // the added cross-device candidates.
        return Optional.of(topResultIntent);
    }

    /**
     * Converts each candidate into a result candidate by copying nine fields and appends it. The
     * cross-device flag is not set, unlike setCrossResultCandidate.
     */
    private static void setConnectIntent(List<Candidate> candidates,
        List<ResultIntent.ResultCandidate> resultCandidateList) {
        candidates.forEach(candidate -> {
            ResultIntent.ResultCandidate resultCandidate = new ResultIntent.ResultCandidate();
            resultCandidate.setTaskModelId(candidate.getTaskModelId());
            resultCandidate.setIntentId(candidate.getIntentId());
            resultCandidate.setIntentName(candidate.getIntentName());
            resultCandidate.setDecisionPriority(candidate.getDecisionPriority());
            resultCandidate.setGroupId(candidate.getGroupId());
            resultCandidate.setGroupPriority(candidate.getGroupPriority());
            resultCandidate.setIntentPriority(candidate.getIntentPriority());
            resultCandidate.setConfidenceLevel(candidate.getConfidenceLevel());
            resultCandidate.setIsChangedDomain(candidate.isIsChangedDomain());
            resultCandidateList.add(resultCandidate);
        });
    }

    /**
     * Appends to the top local result the request candidates in group 2 whose connect intent name
     * equals the top result's first intent name. It returns that top result, or empty when any
     * precondition fails or nothing matches.
     */
    private static Optional<ResultIntent> setConnectIntentPriority(List<ResultIntent> resultIntents,
        RequestIntent requestIntent, Map<String, Object> connectIntentDeviceMap) {
        if (CollectionUtils.isEmpty(resultIntents)) {
            return Optional.empty();
        }
        if (resultIntents.size() == 1) {
            return Optional.empty();
        }
        if (Objects.isNull(requestIntent)) {
            return Optional.empty();
        }
        // Cross-device tops are handled by setConnectCrossIntentPriority instead.
        if (CollectionUtils.isNotEmpty(resultIntents) && resultIntents.get(0).isCrossDevice()) {
            return Optional.empty();
        }
        // The device formation of the request's own device decides eligibility; a missing device
        // gives "", which is not in the supported list.
        String key = Optional.of(requestIntent).map(RequestIntent::getDevice).map(RequestIntent.Device::getDeviceFormation).orElse(
            "");
        // Only the four formations of supportConnectIntentDevices take part.
        if (!supportConnectIntentDevices().contains(key)) {
            return Optional.empty();
        }
        ResultIntent topResultIntent = resultIntents.get(0);
        if (Objects.isNull(topResultIntent)) {
            return Optional.empty();
        }
        // 将链接意图与一团首个意图相同的二团意图结果赋值给一团多意图结果
        String secondConnectIntentName = Optional.of(topResultIntent).map(ResultIntent::getCandidates).orElse(
                Collections.emptyList()).stream().findFirst().map(ResultIntent.ResultCandidate::getIntentName)
            .orElse("");
        // An empty name means the top result has no usable first candidate, so there is nothing to
        // match a connect intent against.
        if (TextUtils.isEmpty(secondConnectIntentName)) {
            return Optional.empty();
        }
        // Matches need a non-null connect intent, the same name as the top's first intent, and
        // group ID SECOND_GROUP.
        List<Candidate> candidates = Optional.of(requestIntent).map(RequestIntent::getCandidates).orElse(
            Collections.emptyList()).stream().filter(
            candidate -> Objects.nonNull(candidate.getConnectIntent()) && secondConnectIntentName.equals(
                candidate.getConnectIntent().getIntentName()) && candidate.getGroupId() == SECOND_GROUP).collect(
            Collectors.toList());
        if (CollectionUtils.isEmpty(candidates)) {
            return Optional.empty();
        }
        List<ResultIntent.ResultCandidate> candidateList = topResultIntent.getCandidates();
        // The check at 590 ensures the top's candidate list is non-null and non-empty, so this
        // copy keeps its existing candidates ahead of the appended connect candidates.
        List<ResultIntent.ResultCandidate> resultCandidateList = new ArrayList<>(candidateList);
        setConnectIntent(candidates, resultCandidateList);
        topResultIntent.setCandidates(resultCandidateList);
        // Group decision responses are merged only in the multi-intent switch scene, the same rule
        // as the fallback in finalMultipleGroupIntentDecision.
        if (VarsUtils.isMultiIntentSwitchSceneByParam(connectIntentDeviceMap)) {
            setGroupIntentDecisionResponse(resultIntents);
        }
        return Optional.of(topResultIntent);
    }

    /**
     * 获取二团跨端意图用于跨端上报的一团赋值
     *
     * @param crossDeviceCandidateTop 一团跨端集合
     * @param crossDevicesDecisionResponse 二团跨端集合
     * @param intent 二团意图
     */
    private static void setCrossDeviceIntentsTop(Map<String, List<Candidate>> crossDeviceCandidateTop,
        List<ResultIntent.CrossDevicesDecisionResponse> crossDevicesDecisionResponse, RequestIntent intent) {
        // For each response with a device and candidates, its first candidate is matched against
        // the request's cross-device candidates, and any matches are appended to the map under the
        // response's device formation.
        if (Objects.isNull(crossDevicesDecisionResponse)) {
            return;
        }
        for (ResultIntent.CrossDevicesDecisionResponse response : crossDevicesDecisionResponse) {
            RequestIntent.Device intentDevice = response.getDevice();
            if (Objects.isNull(intentDevice)) {
                continue;
            }
            final Collection<ResultIntent.ResultCandidate> t2ResultCandidate = response.getCandidates();
            if (CollectionUtils.isEmpty(t2ResultCandidate)) {
                continue;
            }
            // The check above leaves the list non-empty, so only its first candidate is compared.
            ResultIntent.ResultCandidate resultCandidate = t2ResultCandidate.stream().findFirst().orElse(
                new ResultIntent.ResultCandidate());

            List<Candidate> candidateList = new ArrayList<>();
            // The search covers every cross-device entry of the request, not only the one for this
            // response's device.
            compareToSetCrossDeviceCandidate(intent, candidateList, resultCandidate);
            if (CollectionUtils.isEmpty(candidateList)) {
                continue;
            }
            // Appends to an existing list for the formation, or stores this new list. Later
            // results therefore add to the same formation's list in result order.
            if (Objects.nonNull(crossDeviceCandidateTop.get(intentDevice.getDeviceFormation()))) {
                crossDeviceCandidateTop.get(intentDevice.getDeviceFormation()).addAll(candidateList);
            } else {
                crossDeviceCandidateTop.put(intentDevice.getDeviceFormation(), candidateList);
            }
        }
    }

    /**
     * Appends second-group connect candidates to the HD and speaker responses in place. It returns
     * true only when neither formation yields any, so true means nothing was changed.
     */
    private static boolean setCrossDeviceResults(RequestIntent requestIntent,
        List<ResultIntent.CrossDevicesDecisionResponse> crossDevicesDecisionResponse) {
        String hdConnectIntentName =
            getCrossDeviceDecisionIntentName(DeviceStatus.STATUS_HD.getDeviceFormation(), crossDevicesDecisionResponse);
        String speakerConnectIntentName = getCrossDeviceDecisionIntentName(
            DeviceStatus.STATUS_SPEAKER.getDeviceFormation(), crossDevicesDecisionResponse);
        List<ResultIntent.ResultCandidate> connectCandidatesHd = getConnectCrossCandidatesSecond(requestIntent,
            DeviceStatus.STATUS_HD.getDeviceFormation(), hdConnectIntentName);
        List<ResultIntent.ResultCandidate> connectCandidatesL =
            getConnectCrossCandidatesSecond(requestIntent, DeviceStatus.STATUS_SPEAKER.getDeviceFormation(),
                speakerConnectIntentName);
        // Both lookups run first, so the responses are changed only when at least one formation
        // has something to add.
        if (CollectionUtils.isEmpty(connectCandidatesHd) && CollectionUtils.isEmpty(connectCandidatesL)) {
            return true;
        }
        // Each response gets only the candidates for its own formation; responses without a device
        // are skipped. Each response's candidate list must accept additions.
        for (ResultIntent.CrossDevicesDecisionResponse response : crossDevicesDecisionResponse) {
            RequestIntent.Device intentDevice = response.getDevice();
            if (intentDevice == null) {
                continue;
            }
            if (DeviceStatus.STATUS_HD.getDeviceFormation().equals(intentDevice.getDeviceFormation())
                && CollectionUtils.isNotEmpty(connectCandidatesHd)) {
                response.getCandidates().addAll(connectCandidatesHd);
            }
            if (DeviceStatus.STATUS_SPEAKER.getDeviceFormation().equals(intentDevice.getDeviceFormation())
                && CollectionUtils.isNotEmpty(connectCandidatesL)) {
                response.getCandidates().addAll(connectCandidatesL);
            }
        }
        return false;
    }

    /**
     * Copies the same nine fields as setConnectIntent and also sets the cross-device flag, so the
     * added candidates are marked as cross-device intents.
     */
    private static ResultIntent.ResultCandidate setCrossResultCandidate(Candidate candidate) {
        ResultIntent.ResultCandidate result = new ResultIntent.ResultCandidate();
        result.setTaskModelId(candidate.getTaskModelId());
        result.setIntentId(candidate.getIntentId());
        result.setIntentName(candidate.getIntentName());
        result.setDecisionPriority(candidate.getDecisionPriority());
        result.setGroupId(candidate.getGroupId());
        result.setGroupPriority(candidate.getGroupPriority());
        result.setIntentPriority(candidate.getIntentPriority());
        result.setConfidenceLevel(candidate.getConfidenceLevel());
        result.setIsChangedDomain(candidate.isIsChangedDomain());
        result.setIsCrossDeviceIntent(true);
        return result;
    }

    /**
     * Builds the device list for the i-th decision and sets it on groupIntentDecisionResponse. For
     * a local decision it adds an entry marked as the local device, with the request device's
     * formation, the decision's error message and code, and its candidates. This requires
     * requestIntent.getDevice() to be non-null.
     */
    private static void setDeviceInfo(List<ResultIntent> intentDecisionList,
        GroupIntentDecisionResponse groupIntentDecisionResponse, int i, RequestIntent requestIntent) {
        List<GroupIntentDecisionResponse.Devices> devices = getDevice(intentDecisionList.get(i));
        List<ResultIntent.ResultCandidate> resultCandidateList = getResultCandidate(intentDecisionList.get(i));
        RequestIntent.Device localDevice = new RequestIntent.Device();
        GroupIntentDecisionResponse.Devices groupIntentDecisionResponseDevices =
            new GroupIntentDecisionResponse.Devices();
        // For a local decision getDevice returns a new empty list, so the local device entry is
        // its only element.
        if (!intentDecisionList.get(i).isCrossDevice()) {
            localDevice.setLocalDevice(true);
            localDevice.setDeviceFormation(requestIntent.getDevice().getDeviceFormation());
            groupIntentDecisionResponseDevices.setDevice(localDevice);
            groupIntentDecisionResponseDevices.setErrorMsg(intentDecisionList.get(i).getErrorMsg());
            groupIntentDecisionResponseDevices.setErrorCode(intentDecisionList.get(i).getErrorCode());
            groupIntentDecisionResponseDevices.setCandidates(resultCandidateList);
            devices.add(groupIntentDecisionResponseDevices);
            groupIntentDecisionResponse.setDevices(devices);
        } else {
            // For a cross-device decision, the device list of its first group decision response is
            // reused as is.
            groupIntentDecisionResponse.setDevices(devices);
        }
    }

    /**
     * 设置groupIntentDecisionResponse属性
     *
     * @param intentDecisionList intentDecisionList
     */
    public static void setGroupIntentDecisionResponse(List<ResultIntent> intentDecisionList) {
        // Gathers the group decision responses of all results, in list order, into a single list.
        // The list must be non-empty and each result's list non-null.
        List<GroupIntentDecisionResponse> groupIntentDecisionResponse = new ArrayList<>();
        for (int i = 0; i < intentDecisionList.size(); i++) {
            groupIntentDecisionResponse.addAll(intentDecisionList.get(i).getGroupIntentDecisionResponse());
        }
        // The first result's own responses come first in the merged list, which replaces its
        // previous list; the other results are left unchanged.
        intentDecisionList.get(0).setGroupIntentDecisionResponse(groupIntentDecisionResponse);
    }

    /**
     * Each call builds a new list of the four device formations that setConnectIntentPriority
     * accepts for the request's own device.
     */
    private static List<String> supportConnectIntentDevices() {
        return Arrays.asList(DeviceStatus.STATUS_HD.getDeviceFormation(),
            DeviceStatus.STATUS_HD_SPEAKER.getDeviceFormation(),
            DeviceStatus.STATUS_HOME_PANEL.getDeviceFormation(),
            DeviceStatus.STATUS_SPEAKER.getDeviceFormation());
    }
}
