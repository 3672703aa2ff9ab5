/*
 * Chooses the winning intent for one device request and, where the request lists cross devices,
 * decides whether another device should take it. singleGroupIntentDecision builds a per-request
 * vars map with setVarsValues, then picks one route: scene, TV smart-home, multiturn, trigger
 * slot, all-device slot, device-type slot or no device slot. Every route ends in decision, which
 * picks a rule implementation by device status. Cross-device routes turn each CrossDevicesInfo
 * into a RequestIntent through JSON, give it its own vars map, decide it, and attach
 * CrossDevicesDecisionResponse and GroupIntentDecisionResponse entries to the result. Flags
 * written into paramMap along the way are seen by later calls that receive the same map.
 */
package com.huawei.decision.util;

import com.google.gson.reflect.TypeToken;
import com.huawei.common.util.Logger;
import com.huawei.decision.intention.aiphone.AiPhoneGroupRuleImpl;
import com.huawei.decision.intention.base.wisdomhousekeeper.WisdomHouseKeeperRule;
import com.huawei.decision.intention.builtincar.BuiltinCarGroupRuleImpl;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.ConfidenceLevel;
import com.huawei.decision.intention.data.CrossDevicesInfo;
import com.huawei.decision.intention.data.DeviceStatus;
import com.huawei.decision.intention.data.GroupIntentDecisionResponse;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.intention.data.RequestIntent;
import com.huawei.decision.intention.data.ResultCode;
import com.huawei.decision.intention.data.ResultIntent;
import com.huawei.decision.intention.data.VarsConfig;
import com.huawei.decision.intention.hd.HdGroupRuleImpl;
import com.huawei.decision.intention.phone.PhoneGroupRuleImpl;
import com.huawei.decision.intention.speaker.SpeakerIntentDecisionRuleImpl;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 单设备决策
 */
public final class SingleDecision {
    private static final String TAG = "SingleDecision";

    /**
     * Holds only static methods, so no instance is ever created.
     */
    private SingleDecision() {
    }

    /**
     * Runs one device's decision. In suggestion mode the housekeeper filter can settle the answer
     * at once: no supported candidate sets WISDOM_HOUSE_KEEPER_NO_SUPPORT_INTENT on the
     * resultIntent passed in, and exactly one candidate is written into it; both cases return that
     * same object. With two or more filtered candidates, or outside suggestion mode, the
     * unfiltered candidateList goes to the rule implementation picked by device status. The
     * resultIntent argument is not passed to those rules.
     */
    private static ResultIntent decision(List<Candidate> candidateList, Map<String, Object> varsMap, String deviceType,
        ResultIntent resultIntent) {
        if (isSuggestionMode(varsMap)) {
            List<Candidate> candidates = WisdomHouseKeeperRule.filterHousekeeperCandidates(candidateList);
            // The negated isNotEmpty is true for both a null and an empty filtered list.
            if (!CollectionUtils.isNotEmpty(candidates)) {
                resultIntent.setResultCode(ResultCode.WISDOM_HOUSE_KEEPER_NO_SUPPORT_INTENT);
                return resultIntent;
            }
            if (candidates.size() == 1) {
                resultIntent.setCandidates(ResultIntent.buildResultCandidate(candidates));
                return resultIntent;
            }
        }
        DeviceStatus deviceStatus = DeviceStatus.getDeviceType(deviceType);
        // Every HD-like status shares HdGroupRuleImpl; speaker and robot share the speaker rule,
        // which is called through decide rather than decideIntent.
        switch (deviceStatus) {
            case STATUS_HD:
            case STATUS_HD_SPEAKER:
            case STATUS_IDEA_HUB:
            case STATUS_MOBILE_TV:
            case STATUS_HOME_PANEL:
            case STATUS_VR_GLASS:
            case STATUS_SMART_BOX_HOME:
            case STATUS_SMART_BOX_TRAVEL:
            case STATUS_PORTABLE_SMART_SCREEN:
            case STATUS_HOME_MANAGE_CENTER:
            case STATUS_SMART_DESK_LAMP:
            case STATUS_SMART_SCANNING_PEN:
                return new HdGroupRuleImpl().decideIntent(candidateList, varsMap);
            case STATUS_BUILTIN_CAR:
                return new BuiltinCarGroupRuleImpl().decideIntent(candidateList, varsMap);
            case STATUS_SPEAKER:
            case ROBOT:
                return new SpeakerIntentDecisionRuleImpl().decide(candidateList, varsMap);
            // Any other status, phones included, lands here. The AI phone rule is chosen by the
            // vtId in varsMap, not by the device type string.
            default:
                if (DeviceStatus.STATUS_AI_PHONE.getVtId().equals(VarsUtils.getDeviceVtId(varsMap))) {
                    return new AiPhoneGroupRuleImpl().decideIntent(candidateList, varsMap);
                }
                return new PhoneGroupRuleImpl().decideIntent(candidateList, varsMap);
        }
    }

    /**
     * Handles requests whose candidates name no device type. With the destination-switch scene
     * off, this is just a local decision. With it on, the local decision is checked first, and
     * getNoSlotNameResultIntent may add cross-device responses to it. That helper returns its
     * result argument unchanged when there is no cross-device info or no cross decision, so the
     * local answer survives in those cases.
     */
    private static ResultIntent decisionNoDeviceSlotName(RequestIntent requestIntent, ResultIntent resultIntent,
        Map<String, Object> varsMap, Map<String, Object> paramMap) {
        String deviceType = VarsUtils.getDeviceType(varsMap);
        List<Candidate> candidates = requestIntent.getCandidates();
        // Starts as an empty SUCCESS result, so the cross-device helper has an object to fill when
        // no local decision has run, as with empty candidates or a whole-house device.
        ResultIntent result = new ResultIntent(ResultCode.SUCCESS);
        if (VarsUtils.isTurnOnDestinationSwitchSceneNoSlotName(varsMap)) {
            // The early local check runs only when some candidate is one of the intents listed as
            // unsupported without a device, and the group's slot is a room type.
            if (candidates.stream()
                .filter(Objects::nonNull)
                .anyMatch(e -> VarsUtils.getNoDeviceNoSupportIntents(varsMap).contains(e.getIntentId()))) {
                boolean isRoomSlotName = VarsUtils.isRoomTypeSlotName(varsMap,
                    getRequestIntentGroupId(requestIntent));
                if (isRoomSlotName) {
                    result = decision(candidates, varsMap, deviceType, resultIntent);
                    // Returns early only when the local top intent is itself in that unsupported
                    // set. Otherwise result keeps this local decision: it is recomputed at the
                    // non-whole-house step, or carried as-is into the whole-house step.
                    if (isInNoSupportIntents(result, VarsUtils.getNoDeviceNoSupportIntents(varsMap))) {
                        Optional.ofNullable(result).ifPresent(ResultIntent::initCandidateResultCode);
                        return result;
                    }
                }
            }
            // The whole-house test reads paramMap, not varsMap, and uses the group id from the
            // first candidate.
            if (!VarsUtils.isWholeHouseDevice(paramMap, getRequestIntentGroupId(requestIntent))) {
                if (CollectionUtils.isEmpty(candidates)) {
                    result = getNoSlotNameResultIntent(requestIntent, resultIntent, varsMap, paramMap, result);
                    return result;
                }
                result = decision(requestIntent.getCandidates(), varsMap, deviceType, resultIntent);
                Optional.ofNullable(result).ifPresent(ResultIntent::initCandidateResultCode);
                // An IoT audio top intent below the relatively-credible level is handed to the
                // cross devices, with the local decision as the fallback result.
                if (isLowConfidenceResultTop(result)) {
                    result = getNoSlotNameResultIntent(requestIntent, resultIntent, varsMap, paramMap, result);
                    return result;
                }
                // A top intent that is not a third-party fallback normally stays local. The two
                // home-panel volume cases below still go to the cross devices.
                if (isNoneThirdIntentResultTop(result, varsMap)) {
                    if (isLcdMusicVolumeAdjustment(varsMap, result, requestIntent)) {
                        result = getNoSlotNameResultIntent(requestIntent, resultIntent, varsMap, paramMap, result);
                        return result;
                    } else {
                        if (isLcdVolumeWithPlaying(varsMap, result, requestIntent)) {
                            result = getNoSlotNameResultIntent(requestIntent, resultIntent, varsMap, paramMap, result);
                            return result;
                        }
                    }
                    return result;
                }
                // Reached when the top is a third-party fallback intent, or when the result is
                // null or has no candidates. In every one of these cases
                // isNoneThirdIntentResultTop is false.
                result = getNoSlotNameResultIntent(requestIntent, resultIntent, varsMap, paramMap, result);
                return result;
            }
            // The cross flag comes from varsMap. It is set on the fresh SUCCESS result or on the
            // local decision from the room-slot step. setLocalGroupDevices later reads it to mark
            // a negative response.
            result.setIsCrossDevice(VarsUtils.isCrossDevice(varsMap));
            result = getNoSlotNameResultIntent(requestIntent, resultIntent, varsMap, paramMap, result);
            return result;
        }
        result = decision(candidates, varsMap, deviceType, resultIntent);
        Optional.ofNullable(result).ifPresent(ResultIntent::initCandidateResultCode);
        return result;
    }

    /**
     * Handles requests that name a device type. When the destination-switch scene is on and local
     * decision is not forced, only the first cross-device entry is decided, with speaker
     * filtering. If its top intent is in the local no-support set, the local decision wins
     * outright. If isSetCrossDevicesDecisionResult accepts it, the cross result is returned.
     * Otherwise the method falls through to a local decision, which keeps the cross flag from the
     * rejected cross result.
     */
    private static ResultIntent decisionWithDeviceSlotName(RequestIntent requestIntent, ResultIntent resultIntent,
        Map<String, Object> varsMap, Map<String, Object> paramMap) {
        List<Candidate> candidates = requestIntent.getCandidates();
        List<CrossDevicesInfo> crossDevicesInfoList = requestIntent.getCrossDevicesInfo();
        ResultIntent result = new ResultIntent(ResultCode.SUCCESS);
        String deviceType = VarsUtils.getDeviceType(varsMap);
        // The short-circuit order guards the get(0) below: isExecuteLocalDecision returns true for
        // a null or empty cross list. It may also put isSameDeviceWithRoom into paramMap, and
        // setVarsValues reads paramMap in the next step.
        if (VarsUtils.isTurnOnDestinationSwitchScene(varsMap)
            && !isExecuteLocalDecision(requestIntent, crossDevicesInfoList, deviceType, varsMap, paramMap)) {
            Optional<RequestIntent> requestIntentOptional =
                getCrossDeviceRequestIntent(crossDevicesInfoList.get(0));
            if (requestIntentOptional.isPresent()) {
                RequestIntent param = requestIntentOptional.get();
                Map<String, Object> crossParams = setVarsValues(param, paramMap);
                // Here the speaker filter is set for every cross device.
                // parseNoDeviceTypeSlotNameGroupRequest sets it only for speakers.
                crossParams.put("isSpeakerFilter", true);
                String crossDeviceType = VarsUtils.getDeviceType(crossParams);
                result = decision(param.getCandidates(), crossParams, crossDeviceType, resultIntent);
                // The no-support set comes from the local varsMap, while the decision just made
                // used crossParams.
                if (isInNoSupportIntents(result, VarsUtils.getNoSupportIntents(varsMap))) {
                    result = decision(candidates, varsMap, deviceType, resultIntent);
                    Optional.ofNullable(result).ifPresent(ResultIntent::initCandidateResultCode);
                    return result;
                }
                result.setIsCrossDevice(VarsUtils.isCrossDevice(crossParams));
                // Argument order matters: the helper's varsMap parameter receives crossParams and
                // its paramMap parameter receives the local varsMap. Its multi-intent and
                // negative-response flags are therefore read from and written to the local vars
                // map.
                if (isSetCrossDevicesDecisionResult(requestIntent, result, crossParams, varsMap)) {
                    return result;
                }
            }
        }
        // When the cross branch was skipped, this is the default flag of the fresh SUCCESS result.
        boolean isCrossDevice = result.isCrossDevice();
        if (CollectionUtils.isEmpty(candidates)) {
            result = new ResultIntent(ResultCode.SUCCESS);
            result.setIsCrossDevice(isCrossDevice);
            return result;
        }
        result = decision(candidates, varsMap, deviceType, resultIntent);
        Optional.ofNullable(result).ifPresent(ResultIntent::initCandidateResultCode);
        if (result != null) {
            result.setIsCrossDevice(isCrossDevice);
        }
        return result;
    }

    /**
     * Drops BOOT and SHUTDOWN candidates only when smart-home switch on or off candidates are also
     * present. For example, [BOOT, SMARTHOME_SWITCH_ON] becomes [SMARTHOME_SWITCH_ON], while
     * [BOOT] alone or [SMARTHOME_SWITCH_OFF] alone is left unchanged. The list returned by
     * getCandidates is changed in place and then set back on the request.
     */
    private static void filterTvSmartHomeSceneCandidates(RequestIntent requestIntent) {
        List<Candidate> candidates = requestIntent.getCandidates();
        List<Candidate> rebootCandidates =
            candidates.stream().filter(Objects::nonNull).filter(e -> Intention.BOOT.getIntentId()
                    .equals(e.getIntentId()) || Intention.SHUTDOWN.getIntentId().equals(e.getIntentId()))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(rebootCandidates)) {
            return;
        }
        List<Candidate> onAndOffCandidates =
            candidates.stream().filter(Objects::nonNull).filter(e -> Intention.SMARTHOME_SWITCH_ON.getIntentId()
                    .equals(e.getIntentId()) || Intention.SMARTHOME_SWITCH_OFF.getIntentId().equals(e.getIntentId()))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(onAndOffCandidates)) {
            return;
        }
        candidates.removeAll(rebootCandidates);
        requestIntent.setCandidates(candidates);
    }

    /**
     * Converts through JSON, so only fields whose JSON form matches RequestIntent carry over.
     * Callers skip the device when the Optional is empty.
     */
    private static Optional<RequestIntent> getCrossDeviceRequestIntent(CrossDevicesInfo param) {
        return JsonUtils.jsonToBean(JsonUtils.beanToJson(param), RequestIntent.class);
    }

    /**
     * Decides every cross device and keeps those whose top intent is not a third-party fallback
     * and is in that device's allowed intent list. Each kept device adds a
     * CrossDevicesDecisionResponse and flags both results as cross-device. In the multi-intent
     * switch scene, each kept device also adds a group device entry. If no device was kept, a
     * fresh local decision is added as the single local group entry. The response list is set even
     * when it is empty.
     */
    private static ResultIntent getNoSlotNameResultIntent(RequestIntent requestIntent, ResultIntent resultIntent,
        Map<String, Object> varsMap, Map<String, Object> paramMap, ResultIntent result) {
        List<CrossDevicesInfo> crossDevicesInfoList = requestIntent.getCrossDevicesInfo();
        if (CollectionUtils.isEmpty(crossDevicesInfoList)) {
            return result;
        }
        // Keys are per-device vars maps, and HashMap compares map keys by content, so two entries
        // with equal vars maps collapse into one. Iteration follows hash order, not the order of
        // crossDevicesInfoList.
        Map<Map<String, Object>, ResultIntent> crossDeviceIntentResultMap =
            parseNoDeviceTypeSlotNameGroupRequest(crossDevicesInfoList, paramMap, resultIntent);
        if (MapUtils.isEmpty(crossDeviceIntentResultMap)) {
            return result;
        }
        // The 10 is only an initial capacity, not a limit on devices.
        List<ResultIntent.CrossDevicesDecisionResponse> crossDevices = new ArrayList<>(10);
        List<GroupIntentDecisionResponse> groupIntentDecisionResponses = new ArrayList<>();
        // One group response is shared by all devices; each kept device overwrites its group id
        // and error fields.
        GroupIntentDecisionResponse groupIntentDecisionResponse = new GroupIntentDecisionResponse();
        List<GroupIntentDecisionResponse.Devices> crossDevicesList = new ArrayList<>();
        crossDeviceIntentResultMap.forEach((key, value) -> {
            RequestIntent.Device dev = VarsUtils.getDevice(key);
            if (isNoneThirdIntentResultTop(value, varsMap) && isContainDistributionIntent(key, varsMap, value,
                requestIntent)) {
                result.setIsCrossDevice(VarsUtils.isCrossDevice(varsMap));
                value.setIsCrossDevice(VarsUtils.isCrossDevice(varsMap));
                RequestIntent.Device device = VarsUtils.getDevice(key);
                ResultIntent.CrossDevicesDecisionResponse crossDevice = new ResultIntent.CrossDevicesDecisionResponse();
                isSetCrossDevicesDecisionResults(value, device, crossDevice);
                crossDevices.add(crossDevice);
                if (VarsUtils.isMultiIntentSwitchScene(varsMap)) {
                    setCrossGroupDevices(crossDevicesList, value, dev, requestIntent, groupIntentDecisionResponse);
                }
            }
        });
        // When crossDevices is empty, crossDevicesList is empty too, because group entries are
        // added only for kept devices. The empty-list condition in setLocalGroupDevices therefore
        // holds.
        if (VarsUtils.isMultiIntentSwitchScene(varsMap)) {
            if (CollectionUtils.isEmpty(crossDevices)) {
                String deviceType = VarsUtils.getDeviceType(varsMap);
                // This local decision goes only into the group response; result itself is not
                // replaced by it.
                ResultIntent resultIntent1 = decision(requestIntent.getCandidates(), varsMap, deviceType, resultIntent);
                setLocalGroupDevices(crossDevicesList, resultIntent1, groupIntentDecisionResponse, requestIntent,
                    result);
            }
            groupIntentDecisionResponses.add(groupIntentDecisionResponse);
            result.setGroupIntentDecisionResponse(groupIntentDecisionResponses);
        }
        result.setCrossDevicesDecisionResponse(crossDevices);
        Optional.of(result).ifPresent(ResultIntent::initCandidateResultCode);
        return result;
    }

    /**
     * 获取最终决策候选集群id
     *
     * @param requestIntent 最终决策候选集
     * @return 候选集群id
     */
    public static int getRequestIntentGroupId(RequestIntent requestIntent) {
        // A null request gives 0. Otherwise the group id comes from the first local candidate.
        // With no local candidates, it comes from the first candidate of the first cross-device
        // entry; 0 is returned when that is also missing.
        if (Objects.isNull(requestIntent)) {
            return 0;
        }
        List<Candidate> candidates = Optional.of(requestIntent)
            .map(RequestIntent::getCandidates)
            .orElse(new ArrayList<>());
        if (CollectionUtils.isNotEmpty(candidates)) {
            return candidates.stream()
                .findFirst()
                .map(Candidate::getGroupId)
                .orElse(0);
        }
        List<CrossDevicesInfo> crossDevicesInfoList = Optional.of(requestIntent)
            .map(RequestIntent::getCrossDevicesInfo)
            .orElse(new ArrayList<>());
        if (CollectionUtils.isEmpty(crossDevicesInfoList)) {
            return 0;
        }
        List<Candidate> crossDeviceCandidates = crossDevicesInfoList.get(0).getCandidates();
        if (CollectionUtils.isEmpty(crossDeviceCandidates)) {
            return 0;
        }
        return crossDeviceCandidates.stream()
            .findFirst()
            .map(Candidate::getGroupId)
            .orElse(0);
    }

    // 获取结果候选集适配ResultCandidate类型
    private static List<ResultIntent.ResultCandidate> getResultCandidates(ResultIntent result) {
        // TypeToken keeps the generic list type for JSON parsing. The candidates are serialized
        // and read back as ResultCandidate, and the original list is used when parsing yields
        // nothing.
        Type type = new TypeToken<List<ResultIntent.ResultCandidate>>() {
        }.getType();
        return JsonUtils.<List<ResultIntent.ResultCandidate>>jsonToBean(JsonUtils.beanToJson(result.getCandidates()), type)
            .orElseGet(result::getCandidates);
    }

    /**
     * Plain local decision using the device type from varsMap, followed by
     * initCandidateResultCode. It is shared by every direct route in singleGroupIntentDecision.
     */
    private static ResultIntent getResultIntent(RequestIntent requestIntent, ResultIntent resultIntent,
        Map<String, Object> varsMap) {
        ResultIntent result;
        result = decision(requestIntent.getCandidates(), varsMap, VarsUtils.getDeviceType(varsMap), resultIntent);
        Optional.ofNullable(result).ifPresent(ResultIntent::initCandidateResultCode);
        return result;
    }

    private static List<String> getVolumeAdjustmentIntents() {
        return Arrays.asList(Intention.TURN_UP_VOLUME.getIntentId(), Intention.TURN_DOWN_VOLUME.getIntentId(),
            Intention.SET_VOLUME.getIntentId());
    }

    /**
     * Same as the volume list above plus mute and unmute, for the home-panel distribute scene.
     */
    private static List<String> getVolumeAdjustmentIntentsWithPlaying() {
        return Arrays.asList(Intention.TURN_UP_VOLUME.getIntentId(), Intention.TURN_DOWN_VOLUME.getIntentId(),
            Intention.SET_VOLUME.getIntentId(), Intention.QUIET_VOLUME.getIntentId(), Intention.UNMUTE.getIntentId());
    }

    /**
     * True only when the first candidate of the device's result is in the intent list VarsUtils
     * gives for that device's vars map. A null result or empty candidates give false.
     */
    private static boolean isContainDistributionIntent(Map<String, Object> key, Map<String, Object> varsMap,
        ResultIntent value, RequestIntent requestIntent) {
        return Optional.ofNullable(value)
            .map(ResultIntent::getCandidates)
            .orElse(Collections.emptyList())
            .stream()
            .findFirst()
            .filter(e -> VarsUtils.getIntentListByDevice(key, varsMap, requestIntent).contains(e.getIntentId()))
            .isPresent();
    }

    private static boolean isContainSceneIntent(List<Candidate> candidates, Map<String, Object> varsMap) {
        return candidates.stream()
            .filter(Objects::nonNull)
            .anyMatch(e -> VarsUtils.getSceneIntents(varsMap).contains(e.getIntentId()));
    }

    /**
     * Returns true to keep the decision local. That happens with no cross devices at all, or when
     * some cross device has the local formation and the slot is not a room type. When the
     * formation matches and the slot is a room type, it marks isSameDeviceWithRoom in paramMap and
     * continues. The final answer is then whether any local candidate is a continue intent.
     */
    private static boolean isExecuteLocalDecision(RequestIntent requestIntent,
        List<CrossDevicesInfo> crossDevicesInfoList, String deviceType, Map<String, Object> varsMap,
        Map<String, Object> paramMap) {
        if (CollectionUtils.isEmpty(crossDevicesInfoList)) {
            return true;
        }
        boolean isExistDeviceType = crossDevicesInfoList.stream()
            .anyMatch(e -> deviceType.equals(Optional.ofNullable(e)
                .map(CrossDevicesInfo::getDevice)
                .map(RequestIntent.Device::getDeviceFormation)
                .orElse(deviceType)));
        if (isExistDeviceType && !VarsUtils.isRoomTypeSlotName(varsMap, getRequestIntentGroupId(requestIntent))) {
            return true;
        }
        if (isExistDeviceType && VarsUtils.isRoomTypeSlotName(varsMap, getRequestIntentGroupId(requestIntent))) {
            paramMap.put("isSameDeviceWithRoom", true);
        }
        return requestIntent.getCandidates()
            .stream()
            .filter(Objects::nonNull)
            .anyMatch(e -> IntentDecisionUtils.getContinueIntents().contains(e.getIntentId()));
    }

    /**
     * True when any candidate's task type is FOLLOWUP or MULTITURN; the entry method then skips
     * all cross-device handling.
     */
    private static boolean isExitMultiturnIntents(List<Candidate> candidates) {
        return candidates.stream()
            .anyMatch(e -> "FOLLOWUP".equals(e.getTaskType())
                || "MULTITURN".equals(e.getTaskType()));
    }

    /**
     * Only the first candidate of the result is checked. A null result or empty candidates give
     * false.
     */
    private static boolean isInNoSupportIntents(ResultIntent result, Set<String> noSupportIntents) {
        return Optional.ofNullable(result)
            .map(ResultIntent::getCandidates)
            .orElse(Collections.emptyList())
            .stream()
            .findFirst()
            .filter(e -> noSupportIntents.contains(e.getIntentId()))
            .isPresent();
    }

    /**
     * All four conditions must hold. The local device is a home panel; the request has up, down or
     * set volume candidates; the type slot read from those candidates is Media; and the decided
     * top intent is one of those volume intents. A true result sends the request to the cross
     * devices.
     */
    private static boolean isLcdMusicVolumeAdjustment(Map<String, Object> varsMap, ResultIntent resultIntent,
        RequestIntent requestIntent) {
        if (!DeviceStatus.STATUS_HOME_PANEL.getDeviceFormation().equals(VarsUtils.getDeviceType(varsMap))) {
            return false;
        }
        List<Candidate> candidates = requestIntent.getCandidates();
        if (CollectionUtils.isEmpty(candidates)) {
            return false;
        }
        List<Candidate> candidateList =
            candidates.stream().filter(Objects::nonNull).filter(e -> getVolumeAdjustmentIntents().contains(e
                .getIntentId())).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(candidateList)) {
            return false;
        }
        // The slot value is read only from the volume candidates filtered above, not from all
        // candidates.
        String instance = SlotUtils.getNormalValueByCandidates(candidateList, "type");
        if (!"Media".equals(instance)) {
            return false;
        }
        return Optional.ofNullable(resultIntent)
            .map(ResultIntent::getCandidates)
            .orElse(Collections.emptyList())
            .stream()
            .findFirst()
            .filter(e -> getVolumeAdjustmentIntents().contains(e.getIntentId()))
            .isPresent();
    }

    /**
     * Like the music check, but it needs the distribute-scene flag instead of the Media type slot
     * and also accepts mute and unmute.
     */
    private static boolean isLcdVolumeWithPlaying(Map<String, Object> varsMap, ResultIntent resultIntent,
        RequestIntent requestIntent) {
        if (!DeviceStatus.STATUS_HOME_PANEL.getDeviceFormation().equals(VarsUtils.getDeviceType(varsMap))) {
            return false;
        }
        if (!VarsUtils.isLcdVolumeSetDistributeScene(varsMap)) {
            return false;
        }
        List<Candidate> candidates = requestIntent.getCandidates();
        if (CollectionUtils.isEmpty(candidates)) {
            return false;
        }
        List<Candidate> candidateList =
            candidates.stream().filter(Objects::nonNull).filter(e -> getVolumeAdjustmentIntentsWithPlaying().contains(e
                .getIntentId())).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(candidateList)) {
            return false;
        }
        return Optional.ofNullable(resultIntent)
            .map(ResultIntent::getCandidates)
            .orElse(Collections.emptyList())
            .stream()
            .findFirst()
            .filter(e -> getVolumeAdjustmentIntentsWithPlaying().contains(e.getIntentId()))
            .isPresent();
    }

    /**
     * Matches the IoT audio intent by name, not id. The confidence level must be strictly lower,
     * so a candidate at exactly the relatively-credible level is not low.
     */
    private static boolean isLowConfidenceResultTop(ResultIntent resultIntent) {
        return Optional.ofNullable(resultIntent)
            .map(ResultIntent::getCandidates)
            .orElse(Collections.emptyList())
            .stream()
            .findFirst()
            .filter(e -> Intention.IOT_AUDIO_INTENT.getIntentName().equals(e.getIntentName()))
            .filter(e -> ConfidenceLevel.RELATIVELY_CREDIBLE_LEVEL.getLevel() > e.getConfidenceLevel())
            .isPresent();
    }

    /**
     * False for a null result or no candidates. Callers therefore treat an empty decision like a
     * third-party fallback top.
     */
    private static boolean isNoneThirdIntentResultTop(ResultIntent resultIntent, Map<String, Object> varsMap) {
        return Optional.ofNullable(resultIntent)
            .map(ResultIntent::getCandidates)
            .orElse(Collections.emptyList())
            .stream()
            .findFirst()
            .filter(e -> !VarsUtils.getThirdFallBackIntents(varsMap).contains(e.getIntentId()))
            .isPresent();
    }

    /**
     * Accepts the cross result when its top intent is allowed for the destination. It then builds
     * a single CrossDevicesDecisionResponse for the first cross device and, in the multi-intent
     * scene, a group result, and returns true. On rejection in the multi-intent scene, it marks
     * isNegativeResponseKey in the map before building the group result, so the group is flagged
     * negative. Both outcomes run initCandidateResultCode.
     */
    private static boolean isSetCrossDevicesDecisionResult(RequestIntent requestIntent, ResultIntent result,
        Map<String, Object> varsMap, Map<String, Object> paramMap) {
        boolean isSupportDestination = isSupportDestination(result, varsMap, paramMap, requestIntent);
        if (isSupportDestination) {
            ResultIntent.CrossDevicesDecisionResponse crossDevicesDecisionResponse =
                new ResultIntent.CrossDevicesDecisionResponse();
            if (result != null) {
                crossDevicesDecisionResponse.setErrorCode(result.getErrorCode());
                crossDevicesDecisionResponse.setErrorMsg(result.getErrorMsg());
                // Index 0 is the same cross entry the caller decided, and the caller reaches here
                // only with a non-empty list.
                crossDevicesDecisionResponse.setDevice(requestIntent.getCrossDevicesInfo().get(0).getDevice());
                crossDevicesDecisionResponse.setDecisionInfo(result.getDecisionInfo());
                // The cross-device flag is set before getResultCandidates copies the candidates
                // through JSON, so the copy carries it.
                if (result.isCrossDevice() && CollectionUtils.isNotEmpty(result.getCandidates())) {
                    result.getCandidates()
                        .stream()
                        .filter(Objects::nonNull)
                        .forEach(it -> it.setIsCrossDeviceIntent(true));
                }
                crossDevicesDecisionResponse.setCandidates(getResultCandidates(result));
                List<ResultIntent.CrossDevicesDecisionResponse> crossDevicesDecisionResponses =
                    new ArrayList<>(10);
                crossDevicesDecisionResponses.add(crossDevicesDecisionResponse);
                result.setCrossDevicesDecisionResponse(crossDevicesDecisionResponses);
                if (VarsUtils.isMultiIntentSwitchScene(paramMap)) {
                    setWithDeviceGroupResult(requestIntent, result, paramMap);
                }
            }
            Optional.ofNullable(result).ifPresent(ResultIntent::initCandidateResultCode);
            return true;
        }
        if (VarsUtils.isMultiIntentSwitchScene(paramMap)) {
            paramMap.put("isNegativeResponseKey", true);
            setWithDeviceGroupResult(requestIntent, result, paramMap);
        }
        Optional.ofNullable(result).ifPresent(ResultIntent::initCandidateResultCode);
        return false;
    }

    /**
     * Copies error code, message, decision info and candidates from value into crossDevice for the
     * given device, and returns nothing. A null value leaves crossDevice unfilled.
     */
    private static void isSetCrossDevicesDecisionResults(ResultIntent value,
        RequestIntent.Device device, ResultIntent.CrossDevicesDecisionResponse crossDevice) {
        if (value != null) {
            crossDevice.setErrorCode(value.getErrorCode());
            crossDevice.setErrorMsg(value.getErrorMsg());
            crossDevice.setDevice(device);
            crossDevice.setDecisionInfo(value.getDecisionInfo());
            // As in the single-device case, candidates are flagged before the JSON copy so the
            // response candidates carry the flag.
            if (value.isCrossDevice() && CollectionUtils.isNotEmpty(value.getCandidates())) {
                value.getCandidates()
                    .stream()
                    .filter(Objects::nonNull)
                    .forEach(it -> it.setIsCrossDeviceIntent(true));
            }
            crossDevice.setCandidates(getResultCandidates(value));
        }
    }

    /**
     * Reads clientContext from the vars map. An empty map, a missing value or a value of another
     * type gives false.
     */
    private static boolean isSuggestionMode(Map<String, Object> varsMap) {
        if (MapUtils.isEmpty(varsMap)) {
            return false;
        }
        Object clientContext = varsMap.get("clientContext");
        if (!(clientContext instanceof RequestIntent.ClientContext)) {
            return false;
        }
        return ((RequestIntent.ClientContext) clientContext).isSuggestionMode();
    }

    /**
     * Compares the top intent id of the result with the intent list VarsUtils gives for these maps
     * and the request. An empty string stands in for the id when there is no candidate, and a null
     * or empty list gives false.
     */
    private static boolean isSupportDestination(ResultIntent result, Map<String, Object> varsMap,
        Map<String, Object> paramMap, RequestIntent requestIntent) {
        String intentId = Optional.ofNullable(result)
            .map(ResultIntent::getCandidates)
            .orElse(Collections.emptyList())
            .stream()
            .findFirst()
            .map(ResultIntent.ResultCandidate::getIntentId)
            .orElse("");
        List<String> intentList = VarsUtils.getIntentListByDevice(varsMap, paramMap, requestIntent);
        if (CollectionUtils.isEmpty(intentList)) {
            return false;
        }
        return intentList.contains(intentId);
    }

    /**
     * Adds one group device entry for dev and refreshes the shared group's id, error code and
     * message from value. A null dev adds nothing. Since every call overwrites the group error
     * fields, they end up holding the last kept device in map iteration order.
     */
    private static void setCrossGroupDevices(List<GroupIntentDecisionResponse.Devices> crossDevices,
        ResultIntent value, RequestIntent.Device dev, RequestIntent requestIntent,
        GroupIntentDecisionResponse groupIntentDecisionResponse) {
        GroupIntentDecisionResponse.Devices crossGroup;
        crossGroup = new GroupIntentDecisionResponse.Devices();
        if (Objects.nonNull(dev)) {
            crossGroup.setErrorCode(value.getErrorCode());
            crossGroup.setErrorMsg(value.getErrorMsg());
            crossGroup.setDevice(dev);
            crossGroup.setCandidates(value.getCandidates());
            crossDevices.add(crossGroup);
            groupIntentDecisionResponse.setGroupId(getRequestIntentGroupId(requestIntent));
            groupIntentDecisionResponse.setErrorCode(Optional.of(value)
                .map(ResultIntent::getErrorCode)
                .orElse(""));
            groupIntentDecisionResponse.setErrorMsg(Optional.of(value)
                .map(ResultIntent::getErrorMsg)
                .orElse(""));
            groupIntentDecisionResponse.setDevices(crossDevices);
        }
    }

    /**
     * Runs one decision per cross device using that device's own formation and vars map. Entries
     * whose JSON conversion fails are skipped. A later entry whose vars map equals an earlier key
     * replaces that earlier result.
     */
    private static Map<Map<String, Object>, ResultIntent> parseNoDeviceTypeSlotNameGroupRequest(
        List<CrossDevicesInfo> crossDevicesInfoList, Map<String, Object> paramMap, ResultIntent resultIntent) {
        Map<Map<String, Object>, ResultIntent> crossDeviceIntentResultMap = new HashMap<>(16);
        crossDevicesInfoList.forEach(cross -> {
            Optional<RequestIntent> requestIntentOptional = getCrossDeviceRequestIntent(cross);
            if (requestIntentOptional.isPresent()) {
                RequestIntent param = requestIntentOptional.get();
                Map<String, Object> crossParams = setVarsValues(param, paramMap);
                RequestIntent.Device device = VarsUtils.getDevice(crossParams);
                String deviceType = device.getDeviceFormation();
                // Only speaker devices get the speaker filter on this path.
                if (DeviceStatus.STATUS_SPEAKER.getDeviceFormation().equals(deviceType)) {
                    crossParams.put("isSpeakerFilter", true);
                }
                if (MapUtils.isNotEmpty(crossParams)) {
                    ResultIntent crossResult = decision(param.getCandidates(), crossParams, device
                        .getDeviceFormation(), resultIntent);
                    crossDeviceIntentResultMap.put(crossParams, crossResult);
                }
            }
        });
        return crossDeviceIntentResultMap;
    }

    /**
     * Adds the local device as the only group entry, and only when no cross device was added. The
     * device uses the request's formation, or an empty string, and is marked local. A negative
     * response is flagged when the caller had already marked result as cross-device, as the
     * whole-house path does.
     */
    private static void setLocalGroupDevices(List<GroupIntentDecisionResponse.Devices> crossDevices,
        ResultIntent value, GroupIntentDecisionResponse groupIntentDecisionResponse, RequestIntent requestIntent,
        ResultIntent result) {
        GroupIntentDecisionResponse.Devices crossGroup;
        crossGroup = new GroupIntentDecisionResponse.Devices();
        if (CollectionUtils.isEmpty(crossDevices)) {
            groupIntentDecisionResponse.setGroupId(getRequestIntentGroupId(requestIntent));
            groupIntentDecisionResponse.setErrorCode(Optional.of(value)
                .map(ResultIntent::getErrorCode)
                .orElse(""));
            groupIntentDecisionResponse.setErrorMsg(Optional.of(value)
                .map(ResultIntent::getErrorMsg)
                .orElse(""));
            if (result.isCrossDevice()) {
                groupIntentDecisionResponse.setNegativeResponse(true);
            }
            String deviceType = Optional.of(requestIntent)
                .map(RequestIntent::getDevice)
                .map(RequestIntent.Device::getDeviceFormation)
                .orElse("");
            RequestIntent.Device device = new RequestIntent.Device();
            device.setDeviceFormation(deviceType);
            device.setLocalDevice(true);
            crossGroup.setCandidates(Optional.of(value)
                .map(ResultIntent::getCandidates)
                .orElse(new ArrayList<>()));
            crossGroup.setDevice(device);
            crossGroup.setErrorMsg(Optional.of(value)
                .map(ResultIntent::getErrorMsg)
                .orElse(""));
            crossGroup.setErrorCode(Optional.of(value)
                .map(ResultIntent::getErrorCode)
                .orElse(""));
            crossDevices.add(crossGroup);
            groupIntentDecisionResponse.setDevices(crossDevices);
        }
    }

    /**
     * Builds a fresh per-request vars map from the request. paramMap enters only through
     * VarsConfig and the isSameDeviceWithRoom lookup; its own keys are not copied. The three
     * bot-skill checks run before the map is built, so the anonymous subclass only captures their
     * values. The 17 is an initial capacity matching the number of keys.
     */
    private static Map<String, Object> setVarsValues(RequestIntent requestIntent, Map<String, Object> paramMap) {
        VarsConfig varsConfig = new VarsConfig(paramMap);
        boolean isStatusInBotSkill = VarsUtils.isStatusInBotSkill(requestIntent.getCandidates());
        boolean isExistMulUnknownBotSkillCandidates =
            VarsUtils.isExistMulUnknownBotSkillCandidates(requestIntent.getCandidates());
        boolean isExistGlobalSkill =
            VarsUtils.isExistMulUnknownBotThirdSkillCandidates(requestIntent.getCandidates(), varsConfig);
        return new HashMap<String, Object>(17) {
            {
                put("clientContext", requestIntent.getClientContext());
                put("foregroundPkgName", requestIntent.getForegroundPkgName());
                put("varsConfig", varsConfig);
                // A request without a device gets a phone device built from the phone formation
                // and vtId.
                put("device", Optional.of(requestIntent)
                    .map(RequestIntent::getDevice)
                    .orElse(new RequestIntent.Device(DeviceStatus.STATUS_PHONE.getDeviceFormation(),
                        DeviceStatus.STATUS_PHONE.getVtId())));
                put("isInBotSkill", isStatusInBotSkill);
                put("existMulUnknownBotSkill", isExistMulUnknownBotSkillCandidates);
                put("visionPriority", VarsUtils.isFirstRound(requestIntent.getCandidates()));
                put("isExistHdMediaClashes",
                    VarsUtils.isExistHdSearchMediaAndRandomPlay(requestIntent));
                put("isExistHdSearchMedia", VarsUtils.isExistHdSearchMediaIntent(requestIntent));
                put("isAllScene", DeviceDecisionUtils.isAllSceneDevice(requestIntent, varsConfig));
                put("isExistNext", VarsUtils.isExistNext(requestIntent));
                put("isExistPrevious", VarsUtils.isExistPrevious(requestIntent));
                put("isTurnOnChatMultiTurnScene",
                    VarsUtils.isTurnOnChatMultiTurnScene(requestIntent));
                put("isSmartHomeCarryOnScene", VarsUtils.isSmartHomeCarryOnScene(requestIntent));
                // A missing last intent is stored as an empty string rather than null.
                put("lastIntent", Optional.ofNullable(requestIntent.getLastIntent()).orElse(""));
                put("isGlobalExitThirdSkillIntent", isExistGlobalSkill);
                // Reads paramMap after isExecuteLocalDecision may have set isSameDeviceWithRoom,
                // so cross-device maps built afterwards see that flag.
                put("isSameDeviceWithRoom", VarsUtils.isSameDeviceWithRoomType(paramMap));
                put("isHasIotIntent", VarsUtils.isHasIotIntent(requestIntent));
            }
        };
    }

    /**
     * Replaces any group response on result with one group holding one device entry. The entry
     * carries the first cross device (null when none), the result's candidates and its error
     * fields. The negative flag is read from the given map, which at the call sites is the local
     * vars map.
     */
    private static void setWithDeviceGroupResult(RequestIntent requestIntent, ResultIntent result,
        Map<String, Object> varsMap) {
        GroupIntentDecisionResponse groupIntentDecisionResponse = new GroupIntentDecisionResponse();
        groupIntentDecisionResponse.setGroupId(getRequestIntentGroupId(requestIntent));
        groupIntentDecisionResponse.setErrorMsg(result.getErrorMsg());
        groupIntentDecisionResponse.setErrorCode(result.getErrorCode());
        groupIntentDecisionResponse.setNegativeResponse(VarsUtils.isNegativeResponse(varsMap));
        GroupIntentDecisionResponse.Devices crossGroup = new GroupIntentDecisionResponse.Devices();
        crossGroup.setErrorCode(result.getErrorCode());
        crossGroup.setErrorMsg(result.getErrorMsg());
        RequestIntent.Device device = Optional.of(requestIntent)
            .map(RequestIntent::getCrossDevicesInfo)
            .orElse(new ArrayList<>())
            .stream()
            .findFirst()
            .map(CrossDevicesInfo::getDevice)
            .orElse(null);
        crossGroup.setDevice(device);
        crossGroup.setCandidates(result.getCandidates());
        List<GroupIntentDecisionResponse.Devices> crossDevices = new ArrayList<>();
        crossDevices.add(crossGroup);
        groupIntentDecisionResponse.setDevices(crossDevices);
        List<GroupIntentDecisionResponse> groupIntentDecisionResponses = new ArrayList<>();
        groupIntentDecisionResponses.add(groupIntentDecisionResponse);
        result.setGroupIntentDecisionResponse(groupIntentDecisionResponses);
    }

    /**
     * 决策入口
     *
     * @param requestIntent    入参
     * @param paramMap 自定义规则入参
     * @return 决策结果
     */
    public static ResultIntent singleGroupIntentDecision(RequestIntent requestIntent,
        Map<String, Object> paramMap) {
        // A null request or paramMap is logged and returns FAILED without running any rule.
        if (requestIntent == null || paramMap == null) {
            Logger.w(TAG, "RequestIntent or paramMap should not be null");
            return new ResultIntent(ResultCode.FAILED);
        }
        ResultIntent resultIntent = new ResultIntent(ResultCode.SUCCESS);
        // The vars map is built once here and shared by every route below; cross-device routes
        // build their own maps from paramMap.
        Map<String, Object> varsMap = setVarsValues(requestIntent, paramMap);
        // Scene intents skip every later check, the TV smart-home filter included.
        if (isContainSceneIntent(requestIntent.getCandidates(), varsMap)) {
            return getResultIntent(requestIntent, resultIntent, varsMap);
        }
        // 电视场景智能家居设备需要过滤开关机
        if (VarsUtils.isTvSmartHomeScene(varsMap)) {
            filterTvSmartHomeSceneCandidates(requestIntent);
            return getResultIntent(requestIntent, resultIntent, varsMap);
        }
        // The first matching condition wins. Multiturn and trigger-slot requests stay local, and
        // so do all-device-slot requests unless the smart-home cross-device scene is on. After
        // those come the device-type-slot route and, last, the no-slot route.
        ResultIntent rst;
        if (isExitMultiturnIntents(requestIntent.getCandidates())) {
            rst = getResultIntent(requestIntent, resultIntent, varsMap);
        } else if (SlotUtils.isWithTriggerSlotName(requestIntent.getCandidates())) {
            rst = getResultIntent(requestIntent, resultIntent, varsMap);
        } else if (SlotUtils.isAllDeviceSlotName(requestIntent.getCandidates()) && !VarsUtils
            .isSmartHomeSupportCrossDeviceScene(varsMap)) {
            rst = getResultIntent(requestIntent, resultIntent, varsMap);
        } else if (VarsUtils.isDeviceTypeSlotName(varsMap, getRequestIntentGroupId(requestIntent))) {
            rst = decisionWithDeviceSlotName(requestIntent, resultIntent, varsMap, paramMap);
        } else {
            rst = decisionNoDeviceSlotName(requestIntent, resultIntent, varsMap, paramMap);
        }
        // In the speaker cut-receive case, the original IoT NLU results from the client context
        // are copied into the decision info. A new DecisionInfo is created when the result has
        // none.
        if (VarsUtils.isSpeakerMatchCutReceive(varsMap)) {
            if (rst.getDecisionInfo() == null) {
                rst.setDecisionInfo(new ResultIntent.DecisionInfo(requestIntent.getClientContext()
                    .getOriIotNluResults()));
            } else {
                rst.getDecisionInfo().setOriIotNluResults(requestIntent.getClientContext().getOriIotNluResults());
            }
        }
        return rst;
    }
}
