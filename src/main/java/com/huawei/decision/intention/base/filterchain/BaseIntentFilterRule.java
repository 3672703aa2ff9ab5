/*
 * Supplies eleven candidate predicates, each wrapped in a Constraint field and exposed through a
 * getter, for subclasses that implement filterCandidates. Each predicate returns false for a null
 * candidate, and most also return false for empty vars. Each then tests the candidate's intent ID
 * or task type together with request state read from vars: a ClientContext under "clientContext",
 * a VarsConfig under "varsConfig", or VarsUtils device and scene checks. The media-search check
 * also collects the candidate's appName slots and compares them with the app set configured for
 * its subdomain. Apart from these fields there is no shared state, and getExitIntentIds builds a
 * new set on every call.
 */
package com.huawei.decision.intention.base.filterchain;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.common.util.Logger;
import com.huawei.decision.engine.rule.Constraint;
import com.huawei.decision.engine.rule.FilterRule;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.DeviceStatus;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.intention.data.IntentionDomain;
import com.huawei.decision.intention.data.RequestIntent.ClientContext;
import com.huawei.decision.intention.data.VarsConfig;
import com.huawei.decision.util.SlotUtils;
import com.huawei.decision.util.VarsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * Define some basic FilterRule.
 *
 */
public abstract class BaseIntentFilterRule extends FilterRule<Candidate> {
    /**
     * Picks the first appName slot. The slots pass through a HashSet first, so when there are
     * several, which one is picked follows hash iteration order rather than slot order.
     */
    private static final int INITIAL_INDEX = 0;

    /**
     * Slot name that collectAppSlots matches exactly and case-sensitively.
     */
    private static final String APP_NAME_SLOT = "appName";

    private static final String LOG_TAG = "IntentFilterRule";

    /**
     * Every constraint field is a lambda that forwards its (candidate, vars) pair to the private
     * predicate of matching purpose, so each getter returns that predicate's logic.
     */
    private Constraint<Candidate> openQaConstraint =
        (Candidate candidate, Map<String, Object> vars) -> isOpenQaMultiturn(candidate, vars);

    private Constraint<Candidate> continuousListeningConstraint =
        (Candidate candidate, Map<String, Object> vars) -> isNotContinuousListening(candidate, vars);

    private Constraint<Candidate> hicarCallInConstraint =
        (Candidate candidate, Map<String, Object> vars) -> isHicarCallInBlocked(candidate, vars);

    private Constraint<Candidate> coordinateConstraint =
        (Candidate candidate, Map<String, Object> vars) -> isCoordinateWakeNotFirstDialog(candidate, vars);

    private Constraint<Candidate> searchMediaConstraint =
        (Candidate candidate, Map<String, Object> vars) -> isSearchMediaAppMismatch(candidate, vars);

    private Constraint<Candidate> interruptConstraint =
        (Candidate candidate, Map<String, Object> vars) -> isInterruptExit(candidate, vars);

    private Constraint<Candidate> openChannelConstraint =
        (Candidate candidate, Map<String, Object> vars) -> isOpenChannelFiltered(candidate, vars);

    private Constraint<Candidate> videoEntityConstraint =
        (Candidate candidate, Map<String, Object> vars) -> isVideoEntityNotHot(candidate, vars);

    private Constraint<Candidate> matchLayoutConstraint =
        (Candidate candidate, Map<String, Object> vars) -> isMatchLayoutSceneFiltered(candidate, vars);

    private Constraint<Candidate> cheerUpConstraint =
        (Candidate candidate, Map<String, Object> vars) -> isCheerUpNotFirstDialog(candidate, vars);

    private Constraint<Candidate> visionModeConstraint =
        (Candidate candidate, Map<String, Object> vars) -> isPhoneVisionModeExcluded(candidate, vars);

    /**
     * Builds a fresh anonymous HashSet on each call. The initial capacity of 17 equals the number
     * of IDs added. In phone vision mode, these are the only intents for which
     * isPhoneVisionModeExcluded returns false.
     */
    private static Set<String> getExitIntentIds() {
        return new HashSet<String>(17) {
            {
                add(Intention.EXIT.getIntentId());
                add(Intention.EXIT_ONLY.getIntentId());
                add(Intention.EXIT_MULTITURN.getIntentId());
                add(Intention.CANCEL.getIntentId());
                add(Intention.EXIT_VOICE_ASSISTANT.getIntentId());
                add(Intention.TURN_ON_VISION_MODE.getIntentId());
                add(Intention.TURN_OFF_VISION_MODE.getIntentId());
                add(Intention.VISION_CLICK.getIntentId());
                add(Intention.VISION_HOTWORDS.getIntentId());
                add(Intention.VISION_FALLBACK.getIntentId());
                add(Intention.SCROLL_PAGE.getIntentId());
                add(Intention.BACK.getIntentId());
                add(Intention.BACK_ONLY.getIntentId());
                add(Intention.CLICK_BUTTON.getIntentId());
                add(Intention.EXTENDED_INTENT.getIntentId());
                add(Intention.BACK_PAGE.getIntentId());
                add(Intention.NEXT_PAGE.getIntentId());
            }
        };
    }

    /**
     * Delete the Intent bound by the appid that does not match the configuration.
     *
     * @param candidate Candidate
     * @param variables Context
     * @return boolean
     */
    private boolean isAppNameNotInConfig(Candidate candidate, Map<String, Object> variables) {
        // Returns true only when an appName slot exists and neither its original nor its
        // normalized value is in the allowed set. For example, with allowed {"musicA"}, original
        // "music a" and normalized "musicA", the result is false. Because an unknown subdomain or
        // a missing config yields an empty allowed set, any appName slot then gives true.
        JsonArray slotValues = candidate.getCurrentSlotValues();
        if (slotValues == null || slotValues.isJsonNull() || slotValues.size() == 0) {
            return false;
        }

        Set<JsonObject> jsonObjects = new HashSet<>(16);
        collectAppSlots(slotValues, jsonObjects);
        // The double negation is the same as an empty check: with no appName slot, the app is
        // never treated as a mismatch.
        if (!CollectionUtils.isNotEmpty(jsonObjects)) {
            return false;
        }
        List<JsonObject> appNames = new ArrayList<>(jsonObjects);
        JsonObject appNameInfo = appNames.get(INITIAL_INDEX);
        String normalizedAppName = SlotUtils.getNormalValue(appNameInfo);
        Set<String> availableApps = getAllowedApps(candidate.getSubDomainId(), variables);
        String originAppName = SlotUtils.getOrigValue(appNameInfo);
        return !(availableApps.contains(originAppName) || availableApps.contains(normalizedAppName));
    }

    private static boolean isOpenQaMultiturn(Candidate candidate, Map variables) {
        if (candidate == null) {
            return false;
        }
        // True only for a non-delegating OpenQA candidate whose task type is exactly "MULTITURN";
        // the comparison is case-sensitive.
        return "MULTITURN".equals(candidate.getTaskType())
            && IntentionDomain.UTILITIES_OPENQA.getSubDomainId().equals(candidate.getSubDomainId())
            && !candidate.isIsDelegating();
    }

    /**
     * True only for the exit-voice-assistant-conversation intent when a ClientContext can be
     * parsed from "clientContext" and it reports no continuous listening. If no context is parsed,
     * the result is false.
     */
    private static boolean isNotContinuousListening(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null || MapUtils.isEmpty(vars)) {
            return false;
        }
        if (!Intention.EXIT_VOICE_ASSISTANT_CONVERSATION.getIntentId().equals(candidate.getIntentId())) {
            return false;
        }
        Optional<ClientContext> clientContext = VarsUtils.parseVarsData(vars, "clientContext", ClientContext.class);
        if (!clientContext.isPresent()) {
            return false;
        }
        return !clientContext.get().isIsContinuousListening();
    }

    private static boolean isCheerUpNotFirstDialog(Candidate candidate, Map variables) {
        if (candidate == null) {
            return false;
        }
        // The negation binds only to the Optional chain, so the result is true for CHEER_UP
        // whenever the context is missing, is not a ClientContext, or is not a first dialog.
        // Optional.of requires variables to be non-null.
        return !Optional.of(variables)
            .map(map -> map.get("clientContext"))
            .filter(context -> context instanceof ClientContext)
            .map(context -> (ClientContext) context)
            .map(ClientContext::isFirstDialog)
            .orElse(false) && Intention.CHEER_UP.getIntentId().equals(candidate.getIntentId());
    }

    /**
     * True on a phone in vision mode for every intent outside getExitIntentIds. For example, BACK
     * gives false while any unlisted intent gives true.
     */
    private static boolean isPhoneVisionModeExcluded(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null || MapUtils.isEmpty(vars)) {
            return false;
        }
        if (!VarsUtils.isBelongTheDevice(vars, DeviceStatus.STATUS_PHONE)) {
            return false;
        }
        if (!VarsUtils.isVisionMode(vars)) {
            return false;
        }
        return !getExitIntentIds().contains(candidate.getIntentId());
    }

    /**
     * Applies only on HiCar devices with a ClientContext present, and otherwise returns false.
     */
    private static boolean isHicarCallInBlocked(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null || MapUtils.isEmpty(vars)) {
            return false;
        }
        if (!VarsUtils.isBelongTheDevice(vars, DeviceStatus.STATUS_HICAR)) {
            return false;
        }
        Object clientContext = vars.get("clientContext");
        if ((clientContext instanceof ClientContext)) {
            ClientContext varsContext = (ClientContext) clientContext;
            List<String> candidates = Arrays.asList(Intention.ANSWER_PHONE.getIntentId(),
                Intention.HANG_UP_PHONE.getIntentId());
            // During an incoming call, where the status is exactly "callIn", every intent except
            // answer and hang up gives true. Any other call status gives false.
            return "callIn".equals(varsContext.getCallStatus()) && !candidates.contains(candidate.getIntentId());
        }
        return false;
    }

    private static boolean isCoordinateWakeNotFirstDialog(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null || MapUtils.isEmpty(vars)) {
            return false;
        }
        // True only for the coordinate-wake intent when a ClientContext says this is not the first
        // dialog after coordination.
        if (!Intention.COORDINATE_WAKE_LOWER_PRIORTITY.getIntentId().equals(candidate.getIntentId())) {
            return false;
        }
        Object clientContext = vars.get("clientContext");
        if (!(clientContext instanceof ClientContext)) {
            return false;
        }
        ClientContext varsContext = (ClientContext) clientContext;
        return !varsContext.isIsFirstDialogAfterCoordination();
    }

    private boolean isSearchMediaAppMismatch(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }
        // Only the video, music and voice search intents reach the app check. The subdomain passed
        // along then selects which configured app set applies.
        if (!Intention.SEARCH_VIDEO.getIntentId().equals(candidate.getIntentId())
            && !Intention.SEARCH_MUSIC.getIntentId().equals(candidate.getIntentId())
            && !Intention.SEARCH_VOICE.getIntentId().equals(candidate.getIntentId())) {
            return false;
        }
        return isAppNameNotInConfig(candidate, vars);
    }

    private static boolean isInterruptExit(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null || MapUtils.isEmpty(vars)) {
            return false;
        }
        // True only for INTERRUPT_EXIT when a ClientContext reports that no interrupt occurred.
        if (!Intention.INTERRUPT_EXIT.getIntentId().equals(candidate.getIntentId())) {
            return false;
        }
        Object clientContext = vars.get("clientContext");
        if (!(clientContext instanceof ClientContext)) {
            return false;
        }
        ClientContext varsContext = (ClientContext) clientContext;
        return !varsContext.isInterrupt();
    }

    private static boolean isOpenChannelFiltered(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null || MapUtils.isEmpty(vars)) {
            return false;
        }
        // Requires an open-channel filtering device that is not in the all-scene state before the
        // intent is compared. Either failed check returns false.
        if (!VarsUtils.isFilterOpenChannelDevice(vars)) {
            return false;
        }
        if (VarsUtils.isBelongAllScene(vars)) {
            return false;
        }
        return Intention.OPEN_CHANNEL.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isVideoEntityNotHot(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null || MapUtils.isEmpty(vars)) {
            return false;
        }
        if (!Intention.HIT_VIDEO_ENTITY.getIntentId().equals(candidate.getIntentId())) {
            return false;
        }
        // A missing videoName slot or dataSource counts as "not hot", so for HIT_VIDEO_ENTITY it
        // gives true.
        String dataSource = SlotUtils.getSlotPropertyBySlotName(candidate, "videoName", "dataSource");
        return !"hot".equals(dataSource);
    }

    private static boolean isMatchLayoutSceneFiltered(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null || MapUtils.isEmpty(vars)) {
            return false;
        }
        // For any of these five layout intents, the result is whatever VarsUtils.isFilterScene
        // decides. For all other intents it is false.
        List<String> layoutIntents = Arrays.asList(Intention.MATCH_SKILL_LAYOUT.getIntentId(),
            Intention.MATCH_SMART_TRAINING.getIntentId(), Intention.MATCH_SCENARIO_LAYOUT.getIntentId(),
            Intention.SMARTHOME_SCENE_IFTTT.getIntentId(), Intention.MATCH_SCENARIO_LAYOUT_FUZZY.getIntentId());
        if (!layoutIntents.contains(candidate.getIntentId())) {
            return false;
        }
        return VarsUtils.isFilterScene(vars);
    }

    /**
     * find slot which has name equal to appName.
     *
     * @param slotArrayValues slotArrayValues.
     * @param resultSlots result slots.
     */
    private void collectAppSlots(JsonArray slotArrayValues, Set<JsonObject> resultSlots) {
        // Elements that are not JSON objects are logged and skipped. Gson compares JsonObjects by
        // content, so identical appName slots collapse into one set entry.
        for (JsonElement slotJsonElement : slotArrayValues) {
            if (slotJsonElement.isJsonNull() || !slotJsonElement.isJsonObject()) {
                Logger.w(LOG_TAG, "currentSlotValues slotJsonElement is null or is not JsonObject.");
                continue;
            }
            JsonObject slotObject = slotJsonElement.getAsJsonObject();
            if (APP_NAME_SLOT.equals(SlotUtils.getSlotName(slotObject))) {
                resultSlots.add(slotObject);
            }
        }
    }

    /**
     * Obtain a set of available applications in slots.
     *
     * @param subDomainId subDomainId.
     * @param variables variables.
     * @return set of applications in the slot.
     */
    private Set<String> getAllowedApps(String subDomainId, Map<String, Object> variables) {
        // An empty set here is what makes isAppNameNotInConfig report a mismatch for any app name.
        if (MapUtils.isEmpty(variables)) {
            return Collections.emptySet();
        }
        Object varsConfig = variables.get("varsConfig");
        if (!(varsConfig instanceof VarsConfig)) {
            return Collections.emptySet();
        }
        return getAppsBySubDomain(subDomainId, (VarsConfig) varsConfig);
    }

    private Set<String> getAppsBySubDomain(String subDomainId, VarsConfig varsConfig) {
        // Maps the music, video and audio-book subdomains to their configured app sets. A null or
        // any other subdomain gets an empty set.
        if (IntentionDomain.MEDIA_AND_ENTERTAINMENT_MUSIC.getSubDomainId().equals(subDomainId)) {
            return varsConfig.getMusicApps();
        } else if (IntentionDomain.MEDIA_AND_ENTERTAINMENT_VIDEO.getSubDomainId().equals(subDomainId)) {
            return varsConfig.getVideoApps();
        } else if (IntentionDomain.AUDIO_BOOKS.getSubDomainId().equals(subDomainId)) {
            return varsConfig.getVoiceApps();
        }
        return Collections.emptySet();
    }

    public Constraint<Candidate> getVideoEntityConstraint() {
        return videoEntityConstraint;
    }

    public Constraint<Candidate> getInterruptConstraint() {
        return interruptConstraint;
    }

    public Constraint<Candidate> getOpenChannelConstraint() {
        return openChannelConstraint;
    }

    public Constraint<Candidate> getOpenQaConstraint() {
        return openQaConstraint;
    }

    public abstract Optional<List<Candidate>> filterCandidates(List<Candidate> candidates,
        Map<String, Object> variables);

    public Constraint<Candidate> getMatchLayoutConstraint() {
        return matchLayoutConstraint;
    }

    public Constraint<Candidate> getSearchMediaConstraint() {
        return searchMediaConstraint;
    }

    public Constraint<Candidate> getVisionModeConstraint() {
        return visionModeConstraint;
    }

    public Constraint<Candidate> getCheerUpConstraint() {
        return cheerUpConstraint;
    }

    public Constraint<Candidate> getCoordinateConstraint() {
        return coordinateConstraint;
    }

    public Constraint<Candidate> getHicarCallInConstraint() {
        return hicarCallInConstraint;
    }

    public Constraint<Candidate> getContinuousListeningConstraint() {
        return continuousListeningConstraint;
    }
}
