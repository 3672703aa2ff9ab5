/*
 * Cuts the cloud-bound play-control candidates with task type NEW down to one preferred entry, but
 * only when the request belongs to the all-scene case. Those candidates are picked by intent id
 * and task type. DefaultPriorityByDevice then ranks them for the device type read from their
 * slots. Only the top-ranked one stays alongside the other candidates.
 */
package com.huawei.decision.intention.base.crossdevicemediasort;

import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.util.DefaultPriorityByDevice;
import com.huawei.decision.util.SlotUtils;
import com.huawei.decision.util.ToCloudIntentUtils;
import com.huawei.decision.util.VarsUtils;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 多设备多媒体播控意图排序
 *
 */
public class CrossDeviceMediaSortRule {

    private List<Candidate> filterToCloudNewTasks(List<Candidate> candidates) {
        return candidates.stream()
                .filter(t -> isToCloudNewTask(t))
                .collect(Collectors.toList());
    }

    /**
     * Both must hold: the intent id is in the to-cloud play-control list and the task type is NEW.
     */
    private static boolean isToCloudNewTask(Candidate candidate) {
        return ToCloudIntentUtils.getToCloudPlayControlList().contains(candidate.getIntentId())
                && "NEW".equals(candidate.getTaskType());
    }

    /**
     * 按照默认优先级设备排序
     *
     * @param candidates 候选列表
     * @param varsMap    参数
     * @return 重排后的候选列表
     */
    public List<Candidate> sortByDefaultPriority(List<Candidate> candidates, Map<String, Object> varsMap) {

        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(varsMap)) {
            return candidates;
        }

        if (!VarsUtils.isBelongAllScene(varsMap)) {
            return candidates;
        }

        List<Candidate> cloudCandidates = filterToCloudNewTasks(candidates);
        if (CollectionUtils.isEmpty(cloudCandidates)) {
            return candidates;
        }

        // The device type is read from the slot named deviceType across the cloud candidates.
        String deviceType = SlotUtils.getNormalValueByCandidates(cloudCandidates, "deviceType");
        List<Candidate> priorityOneCandidates = new DefaultPriorityByDevice(deviceType).sort(cloudCandidates, varsMap);

        // Edits the caller's list in place. For input [A, B, C], where B and C are cloud new tasks
        // and the ranking is [C, B], the list becomes [A, C]. If the ranking is empty, nothing is
        // removed.
        if (CollectionUtils.isNotEmpty(priorityOneCandidates)) {
            candidates.removeAll(cloudCandidates);
            candidates.add(priorityOneCandidates.get(0));
        }
        return candidates;
    }
}
