/*
 * Narrows remote-control candidates to one by matching them against the supported intents of
 * visible recognitions. apply proceeds only for car, home panel and IdeaHub device types, at least
 * two candidates with a remote intent ID, and non-empty visible recognitions from vars. It then
 * walks the recognitions, their support intent IDs and the candidates, each in order, and keeps
 * the first candidate whose mapped remote key equals a support intent ID. The three addMatching
 * helpers share filterCandidates, and each returns once it holds a candidate. The result is
 * therefore a single-element list, or the original list when nothing matches.
 */
package com.huawei.decision.intention.base.selectchain;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.DeviceStatus;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.intention.data.RequestIntent;
import com.huawei.decision.util.SlotUtils;
import com.huawei.decision.util.VarsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 在车机/panel/IdeaHub设备中，候选里有多个遥控类意图（上下左右/确认/翻页/滑动）时，
 * 按可见识别结果中支持的意图顺序匹配候选，只保留第一个匹配的候选
 */
public class RemoteMoveUpAndScrollPageRule implements SelectOperation<Candidate> {

    /**
     * Joins the scroll intent name and its scrollPageType value into one map key.
     */
    private static final String KEY_SEPARATOR = "_";

    /**
     * Sized for the fifteen entries put in buildRemoteKeyMap.
     */
    private static final int INITIAL_CAPACITY = 15;

    @Override
    public List<Candidate> apply(List<Candidate> candidates, Map<String, Object> vars) {
        if (CollectionUtils.isEmpty(candidates)) {
            return candidates;
        }
        if (MapUtils.isEmpty(vars)) {
            return candidates;
        }
        //只有Panel和IdeaHub、车机设备才处理，不处理其他设备
        List<String> remoteIntentDevices = remoteDeviceTypes();
        // The device type from vars must equal one of the three device formations exactly.
        String deviceType = VarsUtils.getDeviceType(vars);
        if (!remoteIntentDevices.contains(deviceType)) {
            return candidates;
        }
        //候选结果中遥控类意图少于两个，则不处理
        int remoteIntentCount = countRemoteIntents(candidates);
        // A single remote candidate needs no choosing.
        if (remoteIntentCount < 2) {
            return candidates;
        }
        //只有存在视布结果才继续操作
        Collection<RequestIntent.VisibleRecognitions> inputVisibleRecognitions
                = VarsUtils.getVisibleRecognitions(vars);
        if (CollectionUtils.isEmpty(inputVisibleRecognitions)) {
            return candidates;
        }
        //获取支持指令遥控底层存储的key
        Map<String, String> remoteActionMap = buildRemoteKeyMap();
        // Collects at most one candidate.
        List<Candidate> filterCandidates = new ArrayList<>();
        //如果都不符合，则不处理
        inputVisibleRecognitions.stream()
                .filter(Objects::nonNull)
                .forEach(visibles -> addMatchingFromRecognitions(filterCandidates, candidates, remoteActionMap, visibles));
        if (filterCandidates.isEmpty()) {
            return candidates;
        }
        // The returned list replaces all candidates, including any non-remote ones.
        return filterCandidates;
    }

    /**
     * Counts by intent ID, while the later matching uses intent names through buildRemoteKeyMap.
     */
    private int countRemoteIntents(List<Candidate> candidates) {
        List<String> remoteIntentIds = remoteIntentIds();
        return (int) candidates.stream()
                .filter(Objects::nonNull)
                .filter(candidate -> containsIntentId(remoteIntentIds, candidate))
                .count();
    }

    /**
     * Maps intent names to visible support intent IDs. Scroll page gets one key per direction; for
     * example, its name plus _scrollUp maps to sys.slideUp.
     */
    private Map<String, String> buildRemoteKeyMap() {
        return new HashMap<String, String>(INITIAL_CAPACITY) {
            {
                put(Intention.REMOTE_MOVE_UP.getIntentName(), "sys.remoteUp");
                put(Intention.REMOTE_MOVE_DOWN.getIntentName(), "sys.remoteDown");
                put(Intention.REMOTE_MOVE_LEFT.getIntentName(), "sys.remoteLeft");
                put(Intention.REMOTE_MOVE_RIGHT.getIntentName(), "sys.remoteRight");
                put(Intention.CLICK_CONFIRM_BUTTON.getIntentName(), "sys.remoteConfirm");
                put(Intention.BACK_PAGE.getIntentName(), "sys.previousPage");
                put(Intention.NEXT_PAGE.getIntentName(), "sys.nextPage");
                put(Intention.PAGE_LEFT.getIntentName(), "sys.leftPage");
                put(Intention.PAGE_RIGHT.getIntentName(), "sys.rightPage");
                put(Intention.PREVIOUS.getIntentName(), "sys.previous");
                put(Intention.NEXT.getIntentName(), "sys.next");
                //左滑
                put(Intention.SCROLL_PAGE.getIntentName() + KEY_SEPARATOR + "scrollLeft", "sys.slideLeft");
                //右滑
                put(Intention.SCROLL_PAGE.getIntentName() + KEY_SEPARATOR + "scrollRight", "sys.slideRight");
                //上滑
                put(Intention.SCROLL_PAGE.getIntentName() + KEY_SEPARATOR + "scrollUp", "sys.slideUp");
                //下滑
                put(Intention.SCROLL_PAGE.getIntentName() + KEY_SEPARATOR + "scrollDown", "sys.slideDown");
            }
        };
    }

    private List<String> remoteIntentIds() {
        return Arrays.asList(Intention.REMOTE_MOVE_UP.getIntentId(),
                Intention.REMOTE_MOVE_DOWN.getIntentId(),
                Intention.REMOTE_MOVE_LEFT.getIntentId(),
                Intention.REMOTE_MOVE_RIGHT.getIntentId(),
                Intention.CLICK_CONFIRM_BUTTON.getIntentId(),
                Intention.BACK_PAGE.getIntentId(),
                Intention.NEXT_PAGE.getIntentId(),
                Intention.PAGE_LEFT.getIntentId(),
                Intention.PAGE_RIGHT.getIntentId(),
                Intention.PREVIOUS.getIntentId(),
                Intention.NEXT.getIntentId(),
                Intention.SCROLL_PAGE.getIntentId()
        );
    }

    private List<String> remoteDeviceTypes() {
        return Arrays.asList(
                DeviceStatus.STATUS_BUILTIN_CAR.getDeviceFormation()
                , DeviceStatus.STATUS_HOME_PANEL.getDeviceFormation()
                , DeviceStatus.STATUS_IDEA_HUB.getDeviceFormation());
    }

    private static boolean containsIntentId(List<String> intentIds, Candidate candidate) {
        return intentIds.contains(candidate.getIntentId());
    }

    /**
     * Once results holds a candidate, later calls return at once, which keeps only the first
     * match. A scroll page candidate whose normalized scrollPageType is scrollLeft gets the key
     * name_scrollLeft and matches the visible ID sys.slideLeft. Intent names missing from the map
     * give null and never match.
     */
    private static void addMatchingCandidate(List<Candidate> results
            , String currentVisibleId, Map<String, String> remoteKeyMap, Candidate supportIntent
    ) {
        if (results.size() > 0) {
            return;
        }
        String actualName = supportIntent.getIntentName();
        //如果是滑动，则需要拼接槽位值，其他的意图，直接匹配
        String actualKey = Intention.SCROLL_PAGE.getIntentName().equals(actualName)
                ? actualName + KEY_SEPARATOR + SlotUtils.getNormalValueByCandidates(Collections.singletonList(supportIntent)
                , "scrollPageType") : actualName;
        if (currentVisibleId.equals(remoteKeyMap.get(actualKey))) {
            results.add(supportIntent);
        }
    }

    /**
     * Tries every non-null candidate against one visible ID, in candidate order.
     */
    private static void addMatchingFromCandidates(List<Candidate> filterCandidates
            , List<Candidate> candidates
            , Map<String, String> remoteActionMap
            , String visibleId) {
        if (filterCandidates.size() > 0) {
            return;
        }
        candidates.stream()
                .filter(Objects::nonNull)
                .forEach(c -> addMatchingCandidate(filterCandidates, visibleId, remoteActionMap, c));
    }

    /**
     * Recognitions without support intents are skipped. Support IDs are tried in their listed
     * order, so the earliest ID that any candidate matches decides the winner, and within one ID
     * the earliest candidate wins.
     */
    private static void addMatchingFromRecognitions(List<Candidate> filterCandidates
            , List<Candidate> candidates
            , Map<String, String> remoteActionMap
            , RequestIntent.VisibleRecognitions visibles) {
        if (filterCandidates.size() > 0) {
            return;
        }
        Collection<String> supportIntents = visibles.getSupportIntent();
        if (CollectionUtils.isEmpty(supportIntents)) {
            return;
        }
        supportIntents.stream()
                .filter(Objects::nonNull)
                .forEach(visibleId -> addMatchingFromCandidates(filterCandidates, candidates, remoteActionMap, visibleId));
    }
}
