/*
 * Classifies intent candidates for group decision rules and tidies the chosen result before it is
 * returned. Each predicate takes a Candidate and the decision vars map and is stored once per rule
 * instance as a Constraint field, which subclasses read through the public getters when they build
 * their rule chains. Subclasses implement decideIntent. They can call fillEmptyCandidates to
 * short-circuit an empty list, and finalizeCandidates to reorder the caller's list in place and
 * copy it into the ResultIntent. finalizeCandidates then adds the multi-intent group response and
 * the foreground-app decision, and may turn three play-control error codes into SUCCESS.
 */
package com.huawei.decision.intention.base.basegroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.huawei.decision.engine.rule.Constraint;
import com.huawei.decision.engine.rule.GroupRule;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.ConfidenceLevel;
import com.huawei.decision.intention.data.DecisionPriorityType;
import com.huawei.decision.intention.data.DeviceStatus;
import com.huawei.decision.intention.data.FullSceneIntentPriorityType;
import com.huawei.decision.intention.data.GroupIntentDecisionResponse;
import com.huawei.decision.intention.data.IntentProviderInfo;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.intention.data.IntentionDomain;
import com.huawei.decision.intention.data.RequestIntent;
import com.huawei.decision.intention.data.ResultCode;
import com.huawei.decision.intention.data.ResultIntent;
import com.huawei.decision.util.ChipsIntentUtils;
import com.huawei.decision.util.IntentDecisionUtils;
import com.huawei.decision.util.PlayControlIntentUtils;
import com.huawei.decision.util.SlotUtils;
import com.huawei.decision.util.TextUtils;
import com.huawei.decision.util.VarsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * Base group rule holding the candidate constraints shared by the group decision rules.
 */
public abstract class BaseGroupRule extends GroupRule<Candidate> {
    /**
     * Initial capacity of the list assembled in getFallbackIntentIds. It only sizes the backing
     * array, so the list still grows if more ids are added than this.
     */
    private static final int DEFAULT_CAPACITY = 42;
    /**
     * Slot name checked by isChipsSkillOrQa. A MATCH_CHIPS candidate without this slot counts as
     * skill-or-QA without consulting ChipsIntentUtils.
     */
    private static final String CHIPS_TYPE_SLOT = "chipsType";
    /**
     * Value List.indexOf returns when the element is absent. reorderForSwitchDomain compares
     * against it before inserting at that index.
     */
    private static final int NO_INDEX = -1;

    /**
     * Constraint fields are bound once at construction. Static method references are used for
     * predicates that need only their arguments, and this:: references for those that call
     * instance helpers such as isExitIntent, isLowPriority or getPageIntentIds.
     */
    private Constraint<Candidate> visionSingleWheel = BaseGroupRule::isVisionHotwordsOrSelectWheel;
    private Constraint<Candidate> continuousListening = BaseGroupRule::isContinuousListening;
    private Constraint<Candidate> globalExit = BaseGroupRule::isGlobalExitVoiceAssistant;
    private Constraint<Candidate> exitVoiceAssistant = BaseGroupRule::isExitVoiceAssistantIntent;
    private Constraint<Candidate> backHomescreen = BaseGroupRule::isBackHomescreen;
    private Constraint<Candidate> visionHotwordsWheel = BaseGroupRule::isVisionHotwordsWheel;
    private Constraint<Candidate> visionClick = BaseGroupRule::isVisionClick;
    private Constraint<Candidate> visionSelect = BaseGroupRule::isVisionSelect;
    private Constraint<Candidate> alarmRingClose = BaseGroupRule::isCloseRingAlarm;

    /**
     * Close, exit and cancel style constraints. Several of them reject the candidate when the
     * isGlobalExitThirdSkillIntent var is Boolean true, and the bot-skill ones reject it when
     * isInBotSkill is true.
     */
    private Constraint<Candidate> close = BaseGroupRule::isCloseIntent;
    private Constraint<Candidate> closePhonePad = BaseGroupRule::isClosePhonePad;
    private Constraint<Candidate> denyServicePush = BaseGroupRule::isDenyServicePush;
    private Constraint<Candidate> exitMultiturnCustom = this::isExitMultiturnCustom;
    private Constraint<Candidate> exitQuietly = BaseGroupRule::isExitQuietly;
    private Constraint<Candidate> exitMultiturn = BaseGroupRule::isExitMultiturn;
    private Constraint<Candidate> backOnly = BaseGroupRule::isBackOnly;
    private Constraint<Candidate> cancel = BaseGroupRule::isCancel;
    private Constraint<Candidate> interrupt = BaseGroupRule::isInterrupt;
    private Constraint<Candidate> phoneCall = BaseGroupRule::isPhoneCallIntent;
    private Constraint<Candidate> botSkillUnknown = BaseGroupRule::isBotSkillUnknown;
    private Constraint<Candidate> turnOffChatMode = BaseGroupRule::isTurnOffChatMode;

    /**
     * Delegating and not-delegating pairs for FOLLOWUP, CARRYON and MULTITURN tasks. For one
     * candidate at most one member of each pair can match, because they differ only in the
     * isIsDelegating test. IoT cloud and exit intents match none of the six.
     */
    private Constraint<Candidate> followupDelegating = this::isFollowupDelegating;
    private Constraint<Candidate> carryonDelegating = this::isCarryonDelegating;
    private Constraint<Candidate> multiturnDelegating = this::isMultiturnDelegating;
    private Constraint<Candidate> followupNotDelegating = this::isFollowupNotDelegating;
    private Constraint<Candidate> carryonNotDelegating = this::isCarryonNotDelegating;
    private Constraint<Candidate> multiturnNotDelegating = this::isMultiturnNotDelegating;
    private Constraint<Candidate> localUnknown = BaseGroupRule::isLocalUnknown;
    private Constraint<Candidate> skillLayout = BaseGroupRule::isSkillLayoutIntent;
    private Constraint<Candidate> matchScene = this::isMatchScene;
    private Constraint<Candidate> hdSpeakerMedia = this::isHdSpeakerMedia;
    private Constraint<Candidate> openTab = BaseGroupRule::isOpenTab;
    private Constraint<Candidate> highPriorityChips = this::matchHighPriorityChips;
    private Constraint<Candidate> triggerBotSkill = BaseGroupRule::isTriggerBotSkill;
    private Constraint<Candidate> openQa = BaseGroupRule::isOpenQa;

    private Constraint<Candidate> pageControl = this::isPageControlSupported;
    private Constraint<Candidate> systemAppOperation = this::isSystemAppOperation;
    private Constraint<Candidate> continuousMedia = BaseGroupRule::isContinuousMedia;
    private Constraint<Candidate> hdPlayControlError = BaseGroupRule::isHdPlayControlError;
    private Constraint<Candidate> hotApp = BaseGroupRule::isHotApp;
    private Constraint<Candidate> poetry = BaseGroupRule::isPoetryIntent;
    private Constraint<Candidate> playSound = BaseGroupRule::isPlaySound;
    private Constraint<Candidate> hdMediaPlay = this::isHdMediaPlay;
    /**
     * Broadest constraint in the class. isFallbackIntent works through a long ordered chain of
     * exclusions before answering true.
     */
    private Constraint<Candidate> fallbackIntent = this::isFallbackIntent;
    private Constraint<Candidate> priorityOthers = this::isPriorityOthersNotMedia;
    private Constraint<Candidate> hitVideoNotHot = BaseGroupRule::isHitVideoNotHot;
    private Constraint<Candidate> systemAppNoPage = this::isSystemAppNoPage;
    private Constraint<Candidate> errorCodeHdPlay = BaseGroupRule::isErrorCodeHdPlay;
    private Constraint<Candidate> jokeTwister = BaseGroupRule::isJokeTwister;
    private Constraint<Candidate> calculatorStock = BaseGroupRule::isCalculatorStock;
    private Constraint<Candidate> mediaFallback = BaseGroupRule::isMediaFallback;
    private Constraint<Candidate> fuzzySearch = BaseGroupRule::isFuzzySearch;
    private Constraint<Candidate> searchWebsite = BaseGroupRule::isSearchWebsite;
    private Constraint<Candidate> fallbackNotClarify = this::isMediaFallbackNotClarify;

    private Constraint<Candidate> chatGeneral = BaseGroupRule::isChatGeneral;
    private Constraint<Candidate> llmGenerateQa = BaseGroupRule::isLlmGenerateQaName;
    private Constraint<Candidate> encyclopediaQa = BaseGroupRule::isEncyclopediaQa;
    private Constraint<Candidate> personaChat = BaseGroupRule::isPersonaChat;
    private Constraint<Candidate> generalizedQa = BaseGroupRule::isGeneralizedQa;
    private Constraint<Candidate> generalizedQaBaike = BaseGroupRule::isGeneralizedQaBaike;
    private Constraint<Candidate> medicineEncyclopedia = BaseGroupRule::isMedicineEncyclopedia;
    private Constraint<Candidate> queryHealth = BaseGroupRule::isQueryHealth;
    private Constraint<Candidate> appEncyclopedia = BaseGroupRule::isAppEncyclopedia;
    private Constraint<Candidate> personNameEntity = BaseGroupRule::isPersonNameEntity;
    private Constraint<Candidate> personEncyclopedia = BaseGroupRule::isPersonEncyclopedia;
    private Constraint<Candidate> literatureEncyclopedia = BaseGroupRule::isLiteratureEncyclopedia;
    private Constraint<Candidate> poetryEncyclopedia = BaseGroupRule::isPoetryEncyclopedia;
    private Constraint<Candidate> famousSentence = BaseGroupRule::isFamousSentenceEncyclopedia;
    private Constraint<Candidate> starQa = BaseGroupRule::isStarQa;
    private Constraint<Candidate> searchEngine = this::isSearchEngineCandidate;
    private Constraint<Candidate> suggestLowPriority = this::isSuggestPriority;
    private Constraint<Candidate> matchSceneFallback = this::isMatchSceneFallback;
    private Constraint<Candidate> iotLowConfidence = BaseGroupRule::isIotLowConfidence;

    private Constraint<Candidate> encyclopediaCache = BaseGroupRule::isSearchEncyclopediaCache;
    private Constraint<Candidate> chatCache = BaseGroupRule::isSearchChatCache;
    private Constraint<Candidate> webCache = BaseGroupRule::isSearchWebCache;
    private Constraint<Candidate> distributeWiki = BaseGroupRule::isDistributeWiki;
    private Constraint<Candidate> searchKg = BaseGroupRule::isSearchKg;

    private Constraint<Candidate> emotion = BaseGroupRule::isEmotionIntent;
    private Constraint<Candidate> chitchatQa = BaseGroupRule::isChitchatQa;
    private Constraint<Candidate> chatCompetitor = BaseGroupRule::isChatCompetitor;
    private Constraint<Candidate> chatOther = BaseGroupRule::isChatOther;
    /**
     * This field is returned by both getChatRiskControlConstraint and
     * getChatRiskControl2Constraint.
     */
    private Constraint<Candidate> chatRiskControl2 = BaseGroupRule::isChatRiskControl;
    private Constraint<Candidate> chitchat = BaseGroupRule::isChitchat;
    private Constraint<Candidate> chitchatTemplate = BaseGroupRule::isChitchatTemplate;

    private Constraint<Candidate> searchDeepQa = BaseGroupRule::isSearchDeepQa;
    private Constraint<Candidate> searchWeb = BaseGroupRule::isSearchWeb;
    private Constraint<Candidate> searchWebOrDeep = BaseGroupRule::isSearchWebOrDeep;
    private Constraint<Candidate> fallbackEncyclopediaQa = BaseGroupRule::isFallbackEncyclopediaQa;
    private Constraint<Candidate> searchChat = BaseGroupRule::isSearchChat;
    private Constraint<Candidate> visionFallback = BaseGroupRule::isVisionFallback;
    private Constraint<Candidate> hdFallback = BaseGroupRule::isHdFallback;

    private Constraint<Candidate> searchEncyclopedia = BaseGroupRule::isSearchEncyclopedia;
    private Constraint<Candidate> qa = BaseGroupRule::isQa;
    private Constraint<Candidate> llmGenerate = BaseGroupRule::isLlmGenerate;

    private Constraint<Candidate> fallbackSearch = BaseGroupRule::isFallbackSearch;
    private Constraint<Candidate> lowPriority = BaseGroupRule::isLowPriorityCandidate;

    private Constraint<Candidate> chipsSkillOrQa = this::checkChipsSkillOrQa;
    private Constraint<Candidate> closeRing = BaseGroupRule::isCloseRingWithoutAlarm;

    private Constraint<Candidate> iotCloudAllScene = BaseGroupRule::isIotCloudAllScene;

    /**
     * Subclasses choose the result from the candidate list. The protected helpers
     * finalizeCandidates and fillEmptyCandidates are available to them for shaping the
     * ResultIntent.
     */
    public abstract ResultIntent decideIntent(List<Candidate> candidates, Map<String, Object> vars);

    /**
     * Matches only the LOW decision priority. That is narrower than isLowPriority, which also
     * counts suggest-low, need-clarify-low and both config-others priorities.
     */
    private static boolean isLowPriorityCandidate(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }
        return DecisionPriorityType.LOW.getDecisionPriority().equals(candidate.getDecisionPriority());
    }

    /**
     * Tests membership in the media fallback id set from PlayControlIntentUtils. The same set is
     * excluded by isMediaFallbackNotClarify and isPriorityOthersNotMedia and added to the fallback
     * exclusion list.
     */
    private static boolean isMediaFallback(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }
        return PlayControlIntentUtils.getMediaFallBackIntents()
            .contains(candidate.getIntentId());
    }

    /**
     * Exact match on the FALLBACK_SEARCH id. getFallbackIntentIds puts this id on the exclusion
     * list only for phones, so on phones such a candidate never counts as a generic fallback.
     */
    private static boolean isFallbackSearch(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }
        return Intention.FALLBACK_SEARCH.getIntentId().equals(candidate.getIntentId());
    }

    /**
     * Matches any of the three emotion intent ids. A new list is built on every call.
     */
    private static boolean isEmotionIntent(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }
        List<String> intentIds = Arrays.asList(Intention.EMOTION_ANGRY.getIntentId(),
            Intention.EMOTION_JOY.getIntentId(), Intention.EMOTION_SAD.getIntentId());
        return intentIds.contains(candidate.getIntentId());
    }

    private static boolean isChitchatQa(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }
        return Intention.CHITCHAT_QA.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isChatCompetitor(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }
        return Intention.CHAT_COMPETITOR.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isChatOther(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }
        return Intention.CHAT_OTHER.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isChatRiskControl(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }
        return Intention.CHAT_RISK_CONTROL_QA.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isChitchat(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }
        return Intention.CHITCHAT.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isChitchatTemplate(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }
        return Intention.CHITCHAT_TEMPLATE.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isSearchDeepQa(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }
        return Intention.SEARCH_DEEP_QA.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isSearchWeb(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }
        return Intention.SEARCH_WEB.getIntentId().equals(candidate.getIntentId());
    }

    /**
     * Union of isSearchWeb and isSearchDeepQa. A candidate with either id matches.
     */
    private static boolean isSearchWebOrDeep(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }
        List<String> intentIds = new ArrayList<>(2);
        intentIds.add(Intention.SEARCH_WEB.getIntentId());
        intentIds.add(Intention.SEARCH_DEEP_QA.getIntentId());
        return intentIds.contains(candidate.getIntentId());
    }

    private static boolean isFallbackEncyclopediaQa(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }
        return Intention.FALLBACK_ENCYCLOPEDIA_QA.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isSearchChat(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }
        return Intention.SEARCH_CHAT.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isVisionFallback(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }
        return Intention.VISION_FALLBACK.getIntentId().equals(candidate.getIntentId());
    }

    /**
     * Returns false on a null or empty vars map even for an HD_FALLBACK candidate, although vars
     * is not read otherwise. isSearchEncyclopedia, isQa and isLlmGenerate follow the same rule.
     */
    private static boolean isHdFallback(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null || MapUtils.isEmpty(vars)) {
            return false;
        }
        return Intention.HD_FALLBACK.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isFuzzySearch(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }
        return Intention.FUZZY_SEARCH.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isSearchEncyclopedia(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null || MapUtils.isEmpty(vars)) {
            return false;
        }
        return Intention.SEARCH_ENCYCLOPEDIA.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isQa(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null || MapUtils.isEmpty(vars)) {
            return false;
        }
        return Intention.QA.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isLlmGenerate(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null || MapUtils.isEmpty(vars)) {
            return false;
        }
        return Intention.LLM_GENERATE.getIntentId().equals(candidate.getIntentId());
    }

    /**
     * Takes a raw Map to fit the Constraint reference. The null check lives here because
     * isGeneralSearchApp reads the candidate without checking it.
     */
    private boolean isSearchEngineCandidate(Candidate candidate, Map vars) {
        if (candidate == null) {
            return false;
        }
        return isGeneralSearchApp(candidate, vars);
    }

    /**
     * Device gate first: the device must be a pad or a phone. The candidate must then be SEARCH or
     * SEARCH_OVERSEAS. Example: on a phone, a SEARCH candidate with no appName slot returns true.
     * The same candidate whose appName normalValue is missing from the general search engine set
     * returns false. On any other device it returns false regardless of intent.
     */
    private boolean isGeneralSearchApp(Candidate candidate, Map<String, Object> vars) {
        if (!VarsUtils.isBelongTheDevice(vars, DeviceStatus.STATUS_PAD)
            && !VarsUtils.isBelongTheDevice(vars, DeviceStatus.STATUS_PHONE)) {
            return false;
        }
        if (Intention.SEARCH.getIntentId().equals(candidate.getIntentId())
            || Intention.SEARCH_OVERSEAS.getIntentId().equals(candidate.getIntentId())) {
            // The engine name set is fetched only once the intent id has matched, so other
            // candidates never read it from vars.
            Set<String> generalSearchEngineNameList = VarsUtils.getGeneralSearchEngineNameList(vars);
            String appName = SlotUtils.getSlotPropertyBySlotName(candidate, "appName", "normalValue");
            // A search without an app name or with a general search engine counts as a general search
            if (TextUtils.isEmpty(appName) || generalSearchEngineNameList.contains(appName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returning true lets finalizeCandidates replace a play-control error code with SUCCESS. It
     * returns false only if all of these hold: the candidate is an HD play control intent, the
     * scene is not all-scene, the top candidate is not an error-code intent (or slotName is
     * "appName"), the player package is not one of the two assistant packages, and the top
     * candidate's subdomain is not MEDIA_AND_ENTERTAINMENT_FM.
     */
    private boolean shouldKeepPlayControl(Candidate candidate, Map<String, Object> vars,
        List<Candidate> candidates, String slotName) {
        if (!PlayControlIntentUtils.isHdPlayControlIntent(candidate, vars)) {
            return true;
        }
        if (VarsUtils.isBelongAllScene(vars)) {
            return true;
        }
        // Intents whose error code is normally rectified. The exemption does not apply when the
        // decision point passed in as slotName is "appName".
        final Set<String> ERROR_CODE_PLAY_CONTROL_INTENTS =
            PlayControlIntentUtils.getRectifyErrorCodeIntents();
        // candidates.get(0) cannot fail here, because finalizeCandidates calls this method only
        // after checking the list is non-empty. The candidate argument is that same first element.
        if (ERROR_CODE_PLAY_CONTROL_INTENTS.contains(candidates.get(0).getIntentId())
            && !"appName".equals(slotName)) {
            return true;
        }
        // Compares the player app package from vars with the two fixed assistant package names.
        if (getVassistantPackages().contains(VarsUtils.getPlayerAppPackage(vars))) {
            return true;
        }
        if (IntentionDomain.MEDIA_AND_ENTERTAINMENT_FM.getSubDomainId().equals(candidates.get(0).getSubDomainId())) {
            return true;
        }
        return false;
    }

    /**
     * IoT cloud and exit intents are rejected before the task type is read, so those candidates
     * never match here, whatever their task type or delegation flag.
     */
    private boolean isFollowupDelegating(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }
        if (VarsUtils.isIotCloudIntent(candidate)) {
            return false;
        }
        if (isExitIntent(candidate)) {
            return false;
        }
        // The OR is grouped before the AND. Example: a NEW task with CLARIFIED priority that is
        // delegating matches. A FOLLOWUP task that is not delegating does not.
        return ("FOLLOWUP".equals(candidate.getTaskType())
            || DecisionPriorityType.CLARIFIED.getDecisionPriority()
            .equals(candidate.getDecisionPriority()))
            && candidate.isIsDelegating();
    }

    /**
     * Same exclusions as isFollowupDelegating. Only the CARRYON task type counts, and decision
     * priority is not considered.
     */
    private boolean isCarryonDelegating(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }
        if (VarsUtils.isIotCloudIntent(candidate)) {
            return false;
        }
        if (isExitIntent(candidate)) {
            return false;
        }
        return "CARRYON".equals(candidate.getTaskType()) && candidate.isIsDelegating();
    }

    /**
     * Same exclusions as isFollowupDelegating. Only the MULTITURN task type counts.
     */
    private boolean isMultiturnDelegating(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }
        if (VarsUtils.isIotCloudIntent(candidate)) {
            return false;
        }
        if (isExitIntent(candidate)) {
            return false;
        }
        return "MULTITURN".equals(candidate.getTaskType()) && candidate.isIsDelegating();
    }

    /**
     * Mirror of isFollowupDelegating with the delegation flag negated. FOLLOWUP or CLARIFIED
     * candidates land in exactly one of the two.
     */
    private boolean isFollowupNotDelegating(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }
        if (VarsUtils.isIotCloudIntent(candidate)) {
            return false;
        }
        if (isExitIntent(candidate)) {
            return false;
        }
        return ("FOLLOWUP".equals(candidate.getTaskType()) || DecisionPriorityType.CLARIFIED
            .getDecisionPriority()
            .equals(candidate.getDecisionPriority())) && !candidate.isIsDelegating();
    }

    /**
     * Mirror of isCarryonDelegating for candidates that are not delegating.
     */
    private boolean isCarryonNotDelegating(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }
        if (VarsUtils.isIotCloudIntent(candidate)) {
            return false;
        }
        if (isExitIntent(candidate)) {
            return false;
        }
        return "CARRYON".equals(candidate.getTaskType()) && !candidate.isIsDelegating();
    }

    /**
     * Mirror of isMultiturnDelegating for candidates that are not delegating.
     */
    private boolean isMultiturnNotDelegating(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }
        if (VarsUtils.isIotCloudIntent(candidate)) {
            return false;
        }
        if (isExitIntent(candidate)) {
            return false;
        }
        return "MULTITURN".equals(candidate.getTaskType()) && !candidate.isIsDelegating();
    }

    private static boolean isExitVoiceAssistantIntent(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }
        return Intention.EXIT_VOICE_ASSISTANT.getIntentId().equals(candidate.getIntentId());
    }

    /**
     * Checks run in order: the device must be STATUS_BUILTIN_CAR, the task must be NEW, then the
     * LOCAL_UNKNOWN id. A LOCAL_UNKNOWN candidate on any other device, or in a continuing task,
     * does not match.
     */
    private static boolean isLocalUnknown(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null || MapUtils.isEmpty(vars)) {
            return false;
        }
        if (!VarsUtils.isBelongTheDevice(vars, DeviceStatus.STATUS_BUILTIN_CAR)) {
            return false;
        }
        if (!"NEW".equals(candidate.getTaskType())) {
            return false;
        }
        return Intention.LOCAL_UNKNOWN.getIntentId().equals(candidate.getIntentId());
    }

    /**
     * Matching the id is not enough. The isTurnOnChatMultiTurnScene var must also hold Boolean
     * true; an absent or non-Boolean value gives false.
     */
    private static boolean isTurnOffChatMode(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }
        if (!Intention.TURN_OFF_CHAT_MODE.getIntentId().equals(candidate.getIntentId())) {
            return false;
        }
        return Optional.of(vars)
            .map(var -> var.get("isTurnOnChatMultiTurnScene"))
            .filter(value -> value instanceof Boolean)
            .map(value -> (Boolean) value)
            .orElse(Boolean.FALSE);
    }

    /**
     * MATCH_SKILL_LAYOUT at LOW decision priority is rejected before the list check. Example:
     * MATCH_SKILL_LAYOUT at LOW gives false and at any other priority gives true. CREATE_SCENE at
     * LOW still gives true, because the exclusion applies only to the layout id.
     */
    private static boolean isSkillLayoutIntent(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }
        if (Intention.MATCH_SKILL_LAYOUT.getIntentId().equals(candidate.getIntentId())
            && DecisionPriorityType.LOW.getDecisionPriority().equals(candidate.getDecisionPriority())) {
            return false;
        }
        List<String> intentIds = new ArrayList<>(6);
        intentIds.add(Intention.OPEN_SKILL_LEARNING.getIntentId());
        intentIds.add(Intention.MATCH_SKILL_LEARNING.getIntentId());
        intentIds.add(Intention.MATCH_SKILL_LAYOUT.getIntentId());
        intentIds.add(Intention.MATCH_SCENARIO_LAYOUT.getIntentId());
        intentIds.add(Intention.MATCH_SCENARIO_LAYOUT_FUZZY.getIntentId());
        intentIds.add(Intention.CREATE_SCENE.getIntentId());
        return intentIds.contains(candidate.getIntentId());
    }

    /**
     * Complements isCloseRingWithoutAlarm on VarsUtils.isAlarmRing. This variant also rejects HD
     * and HD speaker devices, so on those devices a ringing alarm makes CLOSE_RING and DELAY_RING
     * match neither constraint.
     */
    private static boolean isCloseRingAlarm(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null || MapUtils.isEmpty(vars)) {
            return false;
        }
        if (VarsUtils.isHdOrHdSpeaker(vars) || !VarsUtils.isAlarmRing(vars)) {
            return false;
        }
        return Intention.CLOSE_RING.getIntentId().equals(candidate.getIntentId())
            || Intention.DELAY_RING.getIntentId().equals(candidate.getIntentId());
    }

    /**
     * Matches CLOSE_RING or DELAY_RING only when no alarm is ringing. The device type does not
     * matter here.
     */
    private static boolean isCloseRingWithoutAlarm(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null || MapUtils.isEmpty(vars) || VarsUtils.isAlarmRing(vars)) {
            return false;
        }
        return Intention.CLOSE_RING.getIntentId().equals(candidate.getIntentId())
            || Intention.DELAY_RING.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isOpenTab(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }
        List<String> intentIds = new ArrayList<>(4);
        intentIds.add(Intention.OPEN_TAB_VIDEO.getIntentId());
        intentIds.add(Intention.OPEN_TAB_MUSIC.getIntentId());
        intentIds.add(Intention.OPEN_TAB_LUNCHER.getIntentId());
        intentIds.add(Intention.OPEN_TAB_MY_CENTER.getIntentId());
        return intentIds.contains(candidate.getIntentId());
    }

    /**
     * Adapts isHighPriorityChips to the Constraint signature. vars is ignored.
     */
    private boolean matchHighPriorityChips(Candidate candidate, Map<String, Object> vars) {
        return isHighPriorityChips(candidate);
    }

    /**
     * Only MATCH_CHIPS candidates reach ChipsIntentUtils. Any other intent returns false without
     * consulting it.
     */
    private boolean isHighPriorityChips(Candidate candidate) {
        if (candidate == null) {
            return false;
        }
        if (!Intention.MATCH_CHIPS.getIntentId().equals(candidate.getIntentId())) {
            return false;
        }
        return ChipsIntentUtils.isHighPriorityChipsIntent(candidate);
    }

    /**
     * Also matches any candidate whose skillInfo is non-null, whatever its intent id. In contrast,
     * isBotSkillUnknown explicitly excludes the TRIGGER_BOTSKILL id.
     */
    private static boolean isTriggerBotSkill(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }
        return Intention.TRIGGER_BOTSKILL.getIntentId().equals(candidate.getIntentId())
            || candidate.getSkillInfo() != null;
    }

    private static boolean isOpenQa(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }
        if (!Intention.OPEN_QA.getIntentId().equals(candidate.getIntentId())) {
            return false;
        }
        return true;
    }

    /**
     * Four conditions: the vars "device" entry is a RequestIntent.Device whose formation is
     * STATUS_HD_SPEAKER, the intent is HD_SEARCH_MEDIA, and the first slot is named voiceFlag or
     * musicFlag. A missing or mistyped device entry gives false.
     */
    private boolean isHdSpeakerMedia(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null || MapUtils.isEmpty(vars)) {
            return false;
        }
        Object deviceVar = vars.get("device");
        if (!(deviceVar instanceof RequestIntent.Device)) {
            return false;
        }
        final List<String> SLOT_NAMES = new ArrayList<>(2);
        SLOT_NAMES.add("voiceFlag");
        SLOT_NAMES.add("musicFlag");
        RequestIntent.Device device = (RequestIntent.Device) deviceVar;
        return DeviceStatus.STATUS_HD_SPEAKER.getDeviceFormation()
            .equals(device.getDeviceFormation())
            && Intention.HD_SEARCH_MEDIA.getIntentId().equals(candidate.getIntentId())
            && SLOT_NAMES.contains(getFirstSlotName(candidate));
    }

    /**
     * Returns the name from the first element that is a JSON object, skipping JsonNull and
     * primitive elements. Example: for [null, 5, {slot}] it reads the third element. It returns ""
     * for a null array or when no object is found, and "" never matches the names isHdSpeakerMedia
     * accepts.
     */
    private String getFirstSlotName(Candidate candidate) {
        JsonArray currentSlotValues = candidate.getCurrentSlotValues();
        if (currentSlotValues == null) {
            return "";
        }

        for (JsonElement element : currentSlotValues) {
            if (!element.isJsonNull() && element.isJsonObject()) {
                return SlotUtils.getSlotName(element.getAsJsonObject());
            }
        }
        return "";
    }

    /**
     * Same test as isCloseIntent, but limited to phone or pad devices. On those devices a
     * qualifying CLOSE candidate therefore satisfies both constraints.
     */
    private static boolean isClosePhonePad(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null || MapUtils.isEmpty(vars)) {
            return false;
        }
        if (!VarsUtils.isPhoneOrPadDevice(vars)) {
            return false;
        }
        // The filter keeps only Boolean values, so a missing key or a value of another type reads
        // as FALSE.
        boolean isSmartHomeCarryOnScene = (Boolean) Optional.of(vars)
            .map(var -> var.get("isSmartHomeCarryOnScene"))
            .filter(value -> value instanceof Boolean)
            .map(Boolean.class::cast)
            .orElse(Boolean.FALSE);

        return Intention.CLOSE.getIntentId().equals(candidate.getIntentId()) && !isSmartHomeCarryOnScene
            && !getGlobalExitThirdSkill(vars);
    }

    private static boolean isMedicineEncyclopedia(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }

        return Intention.MEDICINE_ENCYCLOPEDIA.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isAppEncyclopedia(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null || MapUtils.isEmpty(vars)) {
            return false;
        }
        return Intention.APP_ENCYCLOPEDIA.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isPersonNameEntity(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }
        return Intention.HIT_PERSON_NAME_ENTITY.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isPersonEncyclopedia(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }

        return Intention.PERSON_ENCYCLOPEDIA.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isLiteratureEncyclopedia(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }

        return Intention.LITERATURE_ENCYCLOPEDIA.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isPoetryEncyclopedia(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }

        return Intention.POETRY_ENCYCLOPEDIA.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isFamousSentenceEncyclopedia(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }

        return Intention.FAMOUS_SENTENCE_ENCYCLOPEDIA.getIntentId().equals(candidate.getIntentId());
    }

    /**
     * A singleton list's contains is just an equals test against STAR_QA's id.
     */
    private static boolean isStarQa(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }

        return Collections.singletonList(Intention.STAR_QA.getIntentId())
            .contains(candidate.getIntentId());
    }

    /**
     * Builds a new list on every call, with three poetry intent ids.
     */
    private static List<String> getPoetryIntentIds() {
        return Arrays.asList(Intention.PLAY_POETRY.getIntentId(),
            Intention.SEARCH_POETRY.getIntentId(), Intention.HIT_POETRY_ENTITY.getIntentId());
    }

    /**
     * Poetry ids match only when the device is neither HD nor HD speaker.
     */
    private static boolean isPoetryIntent(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }

        return getPoetryIntentIds().contains(candidate.getIntentId()) && !VarsUtils.isHdOrHdSpeaker(
            vars);
    }

    /**
     * Package names compared with the player app package in shouldKeepPlayControl. Matching either
     * one keeps the play control as a success.
     */
    private static List<String> getVassistantPackages() {
        return Arrays.asList("com.huawei.vassistant", "com.huawei.vassistantcar");
    }

    private static boolean isPlaySound(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }

        return Intention.PLAY_SOUND.getIntentId().equals(candidate.getIntentId());
    }

    /**
     * Home panel and idea hub devices are excluded first, then any non-page intent. The final
     * answer comes from the client context's visible information. isSystemAppNoPage asks the
     * opposite question for page intents in the system app subdomain.
     */
    private boolean isPageControlSupported(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null || MapUtils.isEmpty(vars)) {
            return false;
        }
        if (VarsUtils.isBelongTheDevice(vars, DeviceStatus.STATUS_HOME_PANEL)) {
            return false;
        }
        if (VarsUtils.isBelongTheDevice(vars, DeviceStatus.STATUS_IDEA_HUB)) {
            return false;
        }
        if (!getPageIntentIds().contains(candidate.getIntentId())) {
            return false;
        }
        // Each map step yields empty when the previous value is null or of the wrong type. So a
        // missing clientContext or visibleInformation ends in FALSE.
        return (boolean) Optional.of(vars)
            .map(context -> context.get("clientContext"))
            .filter(value -> value instanceof RequestIntent.ClientContext)
            .map(value -> (RequestIntent.ClientContext) value)
            .map(RequestIntent.ClientContext::getVisibleInformation)
            .map(RequestIntent.VisibleInformation::isSupportedPageControl)
            .orElse(Boolean.FALSE);
    }

    /**
     * Returns false inside a bot skill. A CANCEL candidate also fails while the global exit third
     * skill flag is true.
     */
    private static boolean isCancel(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null || MapUtils.isEmpty(vars)) {
            return false;
        }
        if (isInBotSkill(vars)) {
            return false;
        }
        return Intention.CANCEL.getIntentId().equals(candidate.getIntentId()) && !getGlobalExitThirdSkill(
            vars);
    }

    private static boolean isInterrupt(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }
        return Intention.INTERRUPT_EXIT.getIntentId().equals(candidate.getIntentId())
            || Intention.INTERRUPT_WAKE.getIntentId().equals(candidate.getIntentId());
    }

    /**
     * Requires a STATUS_HICAR device and a clientContext parsed from vars whose callStatus is
     * callIn or callOut. Only then do ANSWER_PHONE or HANG_UP_PHONE match. Any other call status,
     * including null, gives false.
     */
    private static boolean isPhoneCallIntent(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null || MapUtils.isEmpty(vars)) {
            return false;
        }
        if (!VarsUtils.isBelongTheDevice(vars, DeviceStatus.STATUS_HICAR)) {
            return false;
        }
        Optional<RequestIntent.ClientContext> clientContext = VarsUtils.parseVarsData(vars,
            "clientContext", RequestIntent.ClientContext.class);
        if (!clientContext.isPresent()) {
            return false;
        }
        List<String> phoneCallActions = new ArrayList<>(2);
        phoneCallActions.add("callIn");
        phoneCallActions.add("callOut");

        return phoneCallActions.contains(clientContext.get()
                .getCallStatus())
            && (Intention.ANSWER_PHONE.getIntentId().equals(candidate.getIntentId()) ||
            Intention.HANG_UP_PHONE.getIntentId().equals(candidate.getIntentId()));
    }

    /**
     * Matches a NEW-task candidate that carries skillInfo but is not TRIGGER_BOTSKILL, and only
     * when the existMulUnknownBotSkill var is Boolean true. A missing flag gives false.
     */
    private static boolean isBotSkillUnknown(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null || MapUtils.isEmpty(vars)) {
            return false;
        }
        if (!"NEW".equals(candidate.getTaskType())) {
            return false;
        }
        if (candidate.getSkillInfo() == null) {
            return false;
        }
        if (Intention.TRIGGER_BOTSKILL.getIntentId().equals(candidate.getIntentId())) {
            return false;
        }
        Object flag = vars.get("existMulUnknownBotSkill");
        if (!(flag instanceof Boolean)) {
            return false;
        }
        return (boolean) flag;
    }

    /**
     * Reads the isInBotSkill var. A missing key or a non-Boolean value counts as false.
     */
    private static boolean isInBotSkill(Map<String, Object> vars) {
        return (boolean) Optional.of(vars)
            .map(var -> var.get("isInBotSkill"))
            .filter(value -> value instanceof Boolean)
            .map(value -> (Boolean) value)
            .orElse(Boolean.FALSE);
    }

    /**
     * Reads isGlobalExitThirdSkillIntent with the same defaulting. When it is true, the cancel,
     * close, close phone/pad, deny service push and custom exit-multiturn constraints all reject.
     */
    private static boolean getGlobalExitThirdSkill(Map<String, Object> vars) {
        return (boolean) Optional.of(vars)
            .map(var -> var.get("isGlobalExitThirdSkillIntent"))
            .filter(value -> value instanceof Boolean)
            .map(value -> (Boolean) value)
            .orElse(Boolean.FALSE);
    }

    /**
     * Matches any of the three continuous-media ids: push, pull and switch.
     */
    private static boolean isContinuousMedia(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }
        List<String> intentIds = new ArrayList<>(3);
        intentIds.add(Intention.PUSH_MEDIA_CONTINUOUS.getIntentId());
        intentIds.add(Intention.PULL_MEDIA_CONTINUOUS.getIntentId());
        intentIds.add(Intention.SWITCH_MEDIA_CONTINUOUS.getIntentId());
        return intentIds.contains(candidate.getIntentId());
    }

    /**
     * Splits HD play control candidates on the isErrorCode var. This one matches unless
     * isErrorCode is Boolean true; isErrorCodeHdPlay matches only when it is. With non-empty vars,
     * each HD play control candidate therefore lands in exactly one of the two.
     */
    private static boolean isHdPlayControlError(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null || MapUtils.isEmpty(vars)) {
            return false;
        }
        if (vars.get("isErrorCode") instanceof Boolean && (Boolean) vars.get("isErrorCode")) {
            return false;
        }
        return PlayControlIntentUtils.isHdPlayControlIntent(candidate, vars);
    }

    /**
     * Counterpart of isHdPlayControlError. An absent, non-Boolean or false isErrorCode gives false
     * here.
     */
    private static boolean isErrorCodeHdPlay(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null || MapUtils.isEmpty(vars)) {
            return false;
        }
        if (!(vars.get("isErrorCode") instanceof Boolean) || !(Boolean) vars.get("isErrorCode")) {
            return false;
        }
        return PlayControlIntentUtils.isHdPlayControlIntent(candidate, vars);
    }

    /**
     * The intent must be open, close, search or back app, and the appName slot's isHotApp property
     * must equal the text "true".
     */
    private static boolean isHotApp(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }

        List<String> hotAppIntentId = Arrays.asList(Intention.OPEN_APP.getIntentId(),
            Intention.CLOSE_APP.getIntentId(), Intention.SEARCH_APP.getIntentId(),
            Intention.BACK_APP.getIntentId());
        if (!hotAppIntentId.contains(candidate.getIntentId())) {
            return false;
        }
        // Compares strings rather than parsing a boolean, so a null or differently cased property
        // gives false.
        return "true".equals(
            SlotUtils.getSlotPropertyBySlotName(candidate, "appName", "isHotApp"));
    }

    private static boolean isChatGeneral(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }

        return Intention.CHAT_GENERAL.getIntentId().equals(candidate.getIntentId());
    }

    /**
     * Compares intent names, not ids, unlike its neighbours. isFallbackIntent applies the same
     * name test to exclude these candidates.
     */
    private static boolean isLlmGenerateQaName(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }

        return Intention.LLM_GENERATE_QA.getIntentName().equals(candidate.getIntentName());
    }

    private static boolean isEncyclopediaQa(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }

        return Intention.ENCYCLOPEDIA_QA.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isPersonaChat(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }

        // Tests membership in the persona chat id set from IntentDecisionUtils. isFallbackIntent
        // excludes the same set.
        return IntentDecisionUtils.getPersonaChatIntentId()
            .contains(candidate.getIntentId());
    }

    private static boolean isGeneralizedQa(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }

        return Intention.GENERALIZED_QA.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isGeneralizedQaBaike(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }

        return Intention.GENERALIZED_QA_BAIKE.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isQueryHealth(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }

        return Intention.QUERY_HEALTH.getIntentId().equals(candidate.getIntentId());
    }

    /**
     * Rejects when the previous turn's intent was a joke, twister or story. Otherwise the
     * candidate must be one of their play control ids. isFallbackIntent uses the same test to
     * exclude these candidates on HD and car devices.
     */
    private static boolean isJokeTwister(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null || MapUtils.isEmpty(vars)) {
            return false;
        }
        String lastIntentId = VarsUtils.getLastIntent(vars);
        if (IntentDecisionUtils.getJokeAndTwisterAndStoryId().contains(lastIntentId)) {
            return false;
        }
        return IntentDecisionUtils.getJokeAndTwisterAndStoryPlayControlId()
            .contains(candidate.getIntentId());
    }

    private static boolean isCalculatorStock(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }

        List<String> intentIds = new ArrayList<>(4);
        intentIds.add(Intention.CALCULATOR.getIntentId());
        intentIds.add(Intention.SEARCH_STOCK.getIntentId());
        intentIds.add(Intention.SEARCH_TRAFFIC_LIMIT.getIntentId());
        intentIds.add(Intention.SEARCH_EXCHANGE_RATE.getIntentId());
        return intentIds.contains(candidate.getIntentId());
    }

    /**
     * Media fallback ids are rejected first. A remaining candidate matches only at NEED_CLARIFY
     * decision priority with LOW full-scene priority.
     */
    private boolean isMediaFallbackNotClarify(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }
        if (PlayControlIntentUtils.getMediaFallBackIntents()
            .contains(candidate.getIntentId())) {
            return false;
        }
        return isNeedClarifyLow(candidate);
    }

    /**
     * The four paging intents. isPageControlSupported, isSystemAppOperation, isSystemAppNoPage and
     * isFallbackIntent each use this list, and it is rebuilt on every call.
     */
    private List<String> getPageIntentIds() {
        List<String> pageIds = new ArrayList<>(4);
        pageIds.add(Intention.BACK_PAGE.getIntentId());
        pageIds.add(Intention.NEXT_PAGE.getIntentId());
        pageIds.add(Intention.PAGE_LEFT.getIntentId());
        pageIds.add(Intention.PAGE_RIGHT.getIntentId());
        return pageIds;
    }

    /**
     * The ten media intents that isHdMediaPlay accepts directly. HIT_VIDEO_ENTITY is not among
     * them.
     */
    private static List<String> getMediaIntentIds() {
        List<String> mediaIds = Arrays.asList(Intention.HD_SEARCH_MEDIA.getIntentId(),
            Intention.PLAY_VIDEO.getIntentId(), Intention.SEARCH_VIDEO.getIntentId(),

            Intention.PLAY_MUSIC.getIntentId(), Intention.SEARCH_MUSIC.getIntentId(),
            Intention.LISTEN_VOICE.getIntentId(), Intention.HIT_MUSIC_ENTITY.getIntentId(),
            Intention.SEARCH_VOICE.getIntentId(), Intention.PLAY_RADIO.getIntentId(),
            Intention.SEARCH_RADIO.getIntentId());

        return mediaIds;
    }

    /**
     * Any of the four low-priority forms rejects first, and the device is not checked. Example:
     * HIT_VIDEO_ENTITY whose videoName dataSource is "hot" gives true. With any other dataSource
     * it gives false, and isHitVideoNotHot can match it on HD devices instead.
     */
    private boolean isHdMediaPlay(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }
        if (isLowPriority(candidate)) {
            return false;
        }
        return getMediaIntentIds().contains(candidate.getIntentId())
            || (Intention.HIT_VIDEO_ENTITY.getIntentId().equals(candidate.getIntentId())
            && "hot".equals(SlotUtils.getSlotPropertyBySlotName(candidate, "videoName", "dataSource")));
    }

    /**
     * Requires an HD-capable device. A missing videoName slot or dataSource counts as not hot and
     * so matches.
     */
    private static boolean isHitVideoNotHot(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null || MapUtils.isEmpty(vars)) {
            return false;
        }
        if (!VarsUtils.isHdCapabilityDevice(vars)) {
            return false;
        }
        return Intention.HIT_VIDEO_ENTITY.getIntentId().equals(candidate.getIntentId())
            && !"hot".equals(SlotUtils.getSlotPropertyBySlotName(candidate, "videoName", "dataSource"));
    }

    /**
     * Excludes home panel and idea hub devices, VarsUtils.isVisibleThree scenes and page intents.
     * The rest of the SYSTEM_BUILTIN_APP_OPERATION subdomain matches. Page intents in that
     * subdomain go to isPageControlSupported or isSystemAppNoPage.
     */
    private boolean isSystemAppOperation(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null || MapUtils.isEmpty(vars)) {
            return false;
        }

        if (VarsUtils.isBelongTheDevice(vars, DeviceStatus.STATUS_HOME_PANEL)) {
            return false;
        }
        if (VarsUtils.isBelongTheDevice(vars, DeviceStatus.STATUS_IDEA_HUB)) {
            return false;
        }
        if (VarsUtils.isVisibleThree(vars)) {
            return false;
        }
        if (getPageIntentIds().contains(candidate.getIntentId())) {
            return false;
        }
        return IntentionDomain.SYSTEM_BUILTIN_APP_OPERATION.getSubDomainId()
            .equals(candidate.getSubDomainId());
    }

    /**
     * Page intents in the system app subdomain that the client cannot page. The same panel and
     * idea hub exclusions as isPageControlSupported apply.
     */
    private boolean isSystemAppNoPage(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null || MapUtils.isEmpty(vars)) {
            return false;
        }

        if (VarsUtils.isBelongTheDevice(vars, DeviceStatus.STATUS_HOME_PANEL)) {
            return false;
        }
        if (VarsUtils.isBelongTheDevice(vars, DeviceStatus.STATUS_IDEA_HUB)) {
            return false;
        }

        if (!IntentionDomain.SYSTEM_BUILTIN_APP_OPERATION.getSubDomainId()
            .equals(candidate.getSubDomainId())) {
            return false;
        }

        if (!getPageIntentIds().contains(candidate.getIntentId())) {
            return false;
        }
        // The negation means a missing clientContext or visibleInformation reads as not supported,
        // which returns true. So a page intent sent without client context counts here.
        return !(Boolean) Optional.of(vars)
            .map(context -> context.get("clientContext"))
            .filter(value -> value instanceof RequestIntent.ClientContext)
            .map(value -> (RequestIntent.ClientContext) value)
            .map(RequestIntent.ClientContext::getVisibleInformation)
            .map(RequestIntent.VisibleInformation::isSupportedPageControl)
            .orElse(Boolean.FALSE);
    }

    /**
     * Unlike most predicates it checks only for null vars. An empty map passes that check but then
     * fails at the clientContext type test.
     */
    private static boolean isContinuousListening(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null || vars == null) {
            return false;
        }

        if (!Intention.EXIT_VOICE_ASSISTANT_CONVERSATION.getIntentId().equals(candidate.getIntentId())) {
            return false;
        }
        Object clientContext = vars.get("clientContext");
        if (!(clientContext instanceof RequestIntent.ClientContext)) {
            return false;
        }
        return ((RequestIntent.ClientContext) clientContext).isIsContinuousListening();
    }

    /**
     * The task must be MULTITURN or FOLLOWUP, and the candidate id must equal the global exit id
     * supplied in vars. A NEW task never matches.
     */
    private static boolean isGlobalExitVoiceAssistant(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null || MapUtils.isEmpty(vars)) {
            return false;
        }
        if (!("MULTITURN".equals(candidate.getTaskType()) || "FOLLOWUP".equals(
            candidate.getTaskType()))) {
            return false;
        }
        String globalExitVoiceAssistantIntentId = VarsUtils.getGlobalExitVoiceAssistantIntentId(
            vars);
        return globalExitVoiceAssistantIntentId.equals(candidate.getIntentId());
    }

    /**
     * Matches a DENY candidate only when the client context reports a service push scene and the
     * global exit third skill flag is false. A missing clientContext reads as not a push scene.
     */
    private static boolean isDenyServicePush(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null || MapUtils.isEmpty(vars)) {
            return false;
        }
        if (!Intention.DENY.getIntentId().equals(candidate.getIntentId())) {
            return false;
        }
        boolean isServicePushScene = (boolean) Optional.of(vars)
            .map(var -> var.get("clientContext"))
            .filter(value -> value instanceof RequestIntent.ClientContext)
            .map(value -> (RequestIntent.ClientContext) value)
            .map(RequestIntent.ClientContext::isServicePushScene)
            .orElse(Boolean.FALSE);
        return isServicePushScene && !getGlobalExitThirdSkill(vars);
    }

    /**
     * Rejects inside a bot skill, and needs a clientContext whose multiturn-content flag is false.
     * A missing clientContext gives false, not true.
     */
    private static boolean isExitQuietly(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null || MapUtils.isEmpty(vars)) {
            return false;
        }
        if (!Intention.EXIT_QUIETLY.getIntentId().equals(candidate.getIntentId())) {
            return false;
        }
        if (isInBotSkill(vars)) {
            return false;
        }
        Object clientContext = vars.get("clientContext");
        if (!(clientContext instanceof RequestIntent.ClientContext)) {
            return false;
        }
        return !((RequestIntent.ClientContext) clientContext).isIsMultiturnContent();
    }

    /**
     * Matches CLOSE unless isSmartHomeCarryOnScene or the global exit third skill flag is true.
     * Either flag being absent counts as false.
     */
    private static boolean isCloseIntent(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null || MapUtils.isEmpty(vars)) {
            return false;
        }
        boolean isSmartHomeCarryOnScene = (Boolean) Optional.of(vars)
            .map(var -> var.get("isSmartHomeCarryOnScene"))
            .filter(value -> value instanceof Boolean)
            .map(Boolean.class::cast)
            .orElse(Boolean.FALSE);
        return Intention.CLOSE.getIntentId().equals(candidate.getIntentId()) && !isSmartHomeCarryOnScene
            && !getGlobalExitThirdSkill(vars);
    }

    /**
     * Accepts EXIT, EXIT_MULTITURN or EXIT_ONLY under the same bot-skill and clientContext rules
     * as isExitQuietly.
     */
    private static boolean isExitMultiturn(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null || MapUtils.isEmpty(vars)) {
            return false;
        }
        if (!(Intention.EXIT.getIntentId().equals(candidate.getIntentId())
            || Intention.EXIT_MULTITURN.getIntentId().equals(candidate.getIntentId())
            || Intention.EXIT_ONLY.getIntentId().equals(candidate.getIntentId()))) {
            return false;
        }
        if (isInBotSkill(vars)) {
            return false;
        }
        Object clientContext = vars.get("clientContext");
        if (!(clientContext instanceof RequestIntent.ClientContext)) {
            return false;
        }
        return !((RequestIntent.ClientContext) clientContext).isIsMultiturnContent();
    }

    /**
     * Rejects on HD or HD speaker devices before testing the id. EXIT_MULTITURN_CUSTOM also fails
     * while the global exit third skill flag is true.
     */
    private boolean isExitMultiturnCustom(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }
        if (VarsUtils.isHdOrHdSpeaker(vars)) {
            return false;
        }
        return Intention.EXIT_MULTITURN_CUSTOM.getIntentId().equals(candidate.getIntentId())
            && !getGlobalExitThirdSkill(vars);
    }

    /**
     * Callers must null-check the candidate first. The four ids include CANCEL. The delegating
     * constraints use this to reject exits, while isFallbackIntent uses it to accept them ahead of
     * its priority and task type checks.
     */
    private boolean isExitIntent(Candidate candidate) {
        return Intention.EXIT.getIntentId().equals(candidate.getIntentId())
            || Intention.EXIT_MULTITURN.getIntentId().equals(candidate.getIntentId())
            || Intention.CANCEL.getIntentId().equals(candidate.getIntentId())
            || Intention.EXIT_ONLY.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isBackOnly(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null || MapUtils.isEmpty(vars)) {
            return false;
        }
        return Intention.BACK_ONLY.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isBackHomescreen(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }

        return Intention.BACK_HOMESCREEN.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isNewTask(Candidate candidate) {
        return "NEW".equals(candidate.getTaskType());
    }

    private static boolean isHighFullScenePriority(Candidate candidate) {
        return "high".equals(candidate.getFullSceneIntentPriority());
    }

    /**
     * Used by reorderForSwitchDomain. A candidate qualifies when its intent name is UNKNOWN, its
     * task is MULTITURN and it allows a domain change.
     */
    private static boolean isUnknownMultiturnChangeable(Candidate candidate) {
        return "UNKNOWN".equals(candidate.getIntentName()) && "MULTITURN".equals(
            candidate.getTaskType()) && candidate.isAllowChangeDomain();
    }

    private static boolean isNewHighPriority(Candidate candidate) {
        return "NEW".equals(candidate.getTaskType()) && "high".equals(
            candidate.getFullSceneIntentPriority());
    }

    /**
     * Any MULTITURN candidate whose name is not UNKNOWN. One such candidate anywhere in the list
     * blocks reorderForSwitchDomain.
     */
    private static boolean isKnownMultiturn(Candidate candidate) {
        return !"UNKNOWN".equals(candidate.getIntentName()) && "MULTITURN".equals(
            candidate.getTaskType());
    }

    private static boolean isMultiturn(Candidate candidate) {
        return "MULTITURN".equals(candidate.getTaskType());
    }

    /**
     * Mutates the candidate itself. reorderForSwitchDomain flags each candidate it moves ahead of
     * the multi-turn one.
     */
    private static void markChangedDomain(Candidate candidate) {
        candidate.setIsChangedDomain(true);
    }

    /**
     * Accepts VISION_HOTWORDS or VISION_SELECT, but only when VarsUtils.isSingleWheel holds. A
     * single-wheel VISION_HOTWORDS candidate therefore also satisfies isVisionHotwordsWheel.
     */
    private static boolean isVisionHotwordsOrSelectWheel(Candidate candidate, Map vars) {
        if (candidate == null || MapUtils.isEmpty(vars)) {
            return false;
        }

        List<String> intentList = new ArrayList<>(2);
        intentList.add(Intention.VISION_HOTWORDS.getIntentId());
        intentList.add(Intention.VISION_SELECT.getIntentId());

        if (!intentList.contains(candidate.getIntentId())) {
            return false;
        }

        return VarsUtils.isSingleWheel(vars);
    }

    private static boolean isVisionHotwordsWheel(Candidate candidate, Map vars) {
        if (candidate == null || MapUtils.isEmpty(vars)) {
            return false;
        }

        if (!Intention.VISION_HOTWORDS.getIntentId().equals(candidate.getIntentId())) {
            return false;
        }

        return VarsUtils.isSingleWheel(vars);
    }

    private static boolean isVisionClick(Candidate candidate, Map vars) {
        if (candidate == null || MapUtils.isEmpty(vars)) {
            return false;
        }

        if (!Intention.VISION_CLICK.getIntentId().equals(candidate.getIntentId())) {
            return false;
        }

        return VarsUtils.isSingleWheel(vars);
    }

    private static boolean isVisionSelect(Candidate candidate, Map vars) {
        if (candidate == null || MapUtils.isEmpty(vars)) {
            return false;
        }

        if (!Intention.VISION_SELECT.getIntentId().equals(candidate.getIntentId())) {
            return false;
        }

        return VarsUtils.isSingleWheel(vars);
    }

    private boolean isMatchSceneFallback(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }
        return Intention.MATCH_SCENE_FALLBACK.getIntentId().equals(candidate.getIntentId());
    }

    private boolean isMatchScene(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }

        return Intention.MATCH_SCENE.getIntentId().equals(candidate.getIntentId());
    }

    /**
     * Reads an output ResultCandidate, not an input Candidate. setForegroundAppDecision applies it
     * to the first result candidate.
     */
    private static boolean isTurnOnScreenProjection(ResultIntent.ResultCandidate candidate) {
        return Intention.TURN_ON_SCREEN_PROJECTION.getIntentId().equals(candidate.getIntentId());
    }

    /**
     * Replaces the group response list with one response holding one local device. The group id
     * comes from the first candidate, or 0. The error code and message are copied at both levels,
     * and the candidates are converted again with ResultIntent.buildResultCandidate.
     */
    public void buildGroupResponse(ResultIntent resultIntent, List<Candidate> candidates,
        Map<String, Object> vars) {
        GroupIntentDecisionResponse groupIntentDecisionResponse = new GroupIntentDecisionResponse();
        // A null candidates list is treated as empty, so the group id falls back to 0 instead of
        // failing.
        groupIntentDecisionResponse.setGroupId(
            ((List<Candidate>) Optional.ofNullable(candidates)
                .orElse(new ArrayList<>())).stream()
                .findFirst()
                .map(Candidate::getGroupId)
                .orElse(0));
        groupIntentDecisionResponse.setErrorCode(resultIntent.getErrorCode());
        groupIntentDecisionResponse.setErrorMsg(resultIntent.getErrorMsg());
        List<GroupIntentDecisionResponse.Devices> devices = new ArrayList<>();
        GroupIntentDecisionResponse.Devices single = new GroupIntentDecisionResponse.Devices();

        RequestIntent.Device device = new RequestIntent.Device();
        device.setLocalDevice(true);
        device.setDeviceFormation(VarsUtils.getDeviceType(vars));
        single.setDevice(device);
        single.setCandidates(ResultIntent.buildResultCandidate(candidates));
        single.setErrorCode(resultIntent.getErrorCode());
        single.setErrorMsg(resultIntent.getErrorMsg());
        devices.add(single);
        List<GroupIntentDecisionResponse> responses = new ArrayList<>();
        groupIntentDecisionResponse.setDevices(devices);
        responses.add(groupIntentDecisionResponse);

        resultIntent.setGroupIntentDecisionResponse(responses);
    }

    /**
     * Does nothing outside the multi-intent switch scene. Inside it, SUCCESS overwrites the codes
     * that buildGroupResponse copied from the earlier error, at both the response and the device
     * level.
     */
    private void markGroupResponsesSuccess(ResultIntent resultIntent, Map<String, Object> vars) {
        if (!VarsUtils.isMultiIntentSwitchScene(vars)) {
            return;
        }
        List<GroupIntentDecisionResponse> groupIntentDecisionResponse = resultIntent.getGroupIntentDecisionResponse();
        if (CollectionUtils.isEmpty(groupIntentDecisionResponse)) {
            return;
        }
        for (GroupIntentDecisionResponse response : groupIntentDecisionResponse) {
            response.setErrorCode(ResultCode.SUCCESS.getErrorCode());
            response.setErrorMsg(ResultCode.SUCCESS.getErrorMsg());
            List<GroupIntentDecisionResponse.Devices> devices = response.getDevices();
            if (CollectionUtils.isEmpty(devices)) {
                continue;
            }

            for (GroupIntentDecisionResponse.Devices device : devices) {
                device.setErrorCode(ResultCode.SUCCESS.getErrorCode());
                device.setErrorMsg(ResultCode.SUCCESS.getErrorMsg());
            }
        }
    }

    /**
     * Acts only when the first result candidate is TURN_ON_SCREEN_PROJECTION, and then replaces
     * the decision info with the foregroundApp entry. finalizeCandidates calls this before it
     * reads the decision point, so that read sees whatever is set here.
     */
    private void setForegroundAppDecision(Map<String, Object> vars, ResultIntent resultIntent) {
        if (MapUtils.isEmpty(vars) || resultIntent == null) {
            return;
        }
        // An empty or missing candidate list yields no first element, so no decision info is
        // written.
        boolean present = Optional.of(resultIntent)
            .map(ResultIntent::getCandidates)
            .orElse(Collections.emptyList())
            .stream()
            .findFirst()
            .filter(candidate -> isTurnOnScreenProjection(candidate))
            .isPresent();
        if (!present) {
            return;
        }
        String forgroundPackage = VarsUtils.getForgroundPackage(vars);
        resultIntent.setDecisionInfo(new ResultIntent.DecisionInfo("foregroundApp", forgroundPackage));
    }

    /**
     * A null resultIntent returns early with the list untouched. Otherwise the caller's list is
     * reordered in place, first for the domain switch and then to move a forced candidate to the
     * front. Only after that is it copied into result candidates, so the output reflects the final
     * order.
     */
    protected void finalizeCandidates(List<Candidate> candidates, ResultIntent resultIntent,
        Map<String, Object> vars) {
        if (resultIntent == null) {
            return;
        }
        reorderForSwitchDomain(candidates, vars);
        moveForceChangeDomainFirst(candidates, vars);
        resultIntent.setCandidates(ResultIntent.buildResultCandidate(candidates));
        if (VarsUtils.isMultiIntentSwitchScene(vars)) {
            buildGroupResponse(resultIntent, candidates, vars);
        }
        setForegroundAppDecision(vars, resultIntent);
        // Despite its name, this list holds the three error codes that can be turned into SUCCESS.
        // Any other code returns here, so that result keeps its error.
        List<String> intentIds = Arrays.asList(ResultCode.NO_MEDIA_PLAY.getErrorCode(),
            ResultCode.PACKAGE_NO_MATCH.getErrorCode(),
            ResultCode.NO_SUPPORT_PLAYCONTROLL.getErrorCode());
        if (!intentIds.contains(resultIntent.getErrorCode())) {
            return;
        }
        // The decision point, or "" when there is none, becomes the slotName that
        // shouldKeepPlayControl compares with "appName". An empty candidate list skips the rescue
        // entirely.
        if (CollectionUtils.isNotEmpty(candidates) && shouldKeepPlayControl(
            candidates.stream()
                .findFirst()
                .orElse(null), vars, candidates, Optional.of(resultIntent)
                .map(ResultIntent::getDecisionInfo)
                .map(ResultIntent.DecisionInfo::getDecisionPoint)
                .orElse(""))) {
            // The group response is updated too. Otherwise it would keep the error code that
            // buildGroupResponse copied a few steps earlier.
            resultIntent.setResultCode(ResultCode.SUCCESS);
            markGroupResponsesSuccess(resultIntent, vars);
        }
    }

    /**
     * Returns true only when the list is null or empty and resultIntent exists; the empty
     * candidate list is then stored. It returns false in every other case, including an empty list
     * with a null resultIntent, and then nothing is written.
     */
    protected boolean fillEmptyCandidates(ResultIntent resultIntent, List<Candidate> candidates) {
        if (CollectionUtils.isEmpty(candidates) && resultIntent != null) {
            resultIntent.setCandidates(ResultIntent.buildResultCandidate(candidates));
            return true;
        }
        return false;
    }

    /**
     * Moves the first new-task candidate with high full-scene priority or a visual NLU provider to the
     * front when it forces a domain change.
     */
    public void moveForceChangeDomainFirst(List<Candidate> candidates, Map<String, Object> vars) {
        // With fewer than two candidates no move can change the order, so it returns early.
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(vars) || candidates.size() < 2) {
            return;
        }
        // The gate is computed from the candidate list itself, not from vars.
        if (!VarsUtils.isStrongMultiturnChangeDomainsFlag(candidates)) {
            return;
        }
        // Only the first priority candidate in list order is considered. If that one lacks the
        // force flag, nothing moves, even when a later priority candidate has it.
        Optional<Candidate> optional = candidates.stream()
            .filter(candidate1 -> isPriorityCandidate(candidate1))
            .findFirst();
        if (!optional.isPresent()) {
            return;
        }
        Candidate priorityCandidate = optional.get();
        if (!priorityCandidate.isIsForceChangeDomain()) {
            return;
        }
        // Removes the first equal element, then inserts at index 0. A candidate that is already
        // first stays first.
        candidates.remove(priorityCandidate);
        candidates.add(0, priorityCandidate);
    }

    /**
     * Moves new-task candidates with high full-scene priority in front of the first multi-turn candidate
     * when there is a domain-changeable unknown multi-turn candidate and no known multi-turn candidate.
     *
     * @param candidates  candidate list to reorder
     * @param multiVarMap decision variables
     */
    protected void reorderForSwitchDomain(List<Candidate> candidates, Map<String, Object> multiVarMap) {
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(multiVarMap)
            || candidates.size() < 2) {
            return;
        }
        // Devices whose vt id is on the no-change-domain list are never reordered.
        if (VarsUtils.noSupportChangeDomainVtIds(multiVarMap)
            .contains(VarsUtils.getDeviceVtId(multiVarMap))) {
            return;
        }

        boolean hasChangeableUnknownMultiturn = candidates.stream()
            .anyMatch(candidate -> isUnknownMultiturnChangeable(candidate));

        boolean hasAnyKnownMultiturn = candidates.stream()
            .anyMatch(candidate -> isKnownMultiturn(candidate));

        // Requires at least one changeable unknown multi-turn candidate and no known multi-turn
        // candidate. Otherwise the order is kept.
        if (!hasChangeableUnknownMultiturn || hasAnyKnownMultiturn) {
            return;
        }

        // Only the first NEW candidate is tested. Example: in [M, B(NEW, low), C(NEW, high)] the
        // first NEW is B, so nothing moves although C is high.
        boolean hasAnyNewCandidateWithHighPriority = candidates.stream()
            .filter(candidate -> isNewTask(candidate))
            .findFirst()
            .filter(candidate -> isHighFullScenePriority(candidate))
            .isPresent();

        if (!hasAnyNewCandidateWithHighPriority) {
            return;
        }

        // Collects every NEW high-priority candidate, keeping their relative order.
        List<Candidate> newCandidateList = candidates.stream()
            .filter(candidate -> isNewHighPriority(candidate))
            .collect(Collectors.toList());

        if (CollectionUtils.isEmpty(newCandidateList)) {
            return;
        }

        Optional<Candidate> multiturnOptional = candidates.stream()
            .filter(candidate -> isMultiturn(candidate))
            .findFirst();

        if (!multiturnOptional.isPresent()) {
            return;
        }

        // newCandidateList never contains the multi-turn candidate because their task types
        // differ, so the index is normally found. Example: [M, A(NEW, high), B(NEW, low), C(NEW,
        // high)] leaves others [M, B] with M at index 0, and the result is [A, C, M, B].
        List<Candidate> otherCandidateList = new LinkedList<>(candidates);
        otherCandidateList.removeAll(newCandidateList);
        Candidate multiturnCandidate = multiturnOptional.get();
        int multiturnIndex = otherCandidateList.indexOf(multiturnCandidate);

        // Guards the insert index. An index outside 0..size-1 would make addAll throw.
        if (CollectionUtils.isEmpty(otherCandidateList) || multiturnIndex == NO_INDEX
            || multiturnIndex >= otherCandidateList.size()) {
            return;
        }
        newCandidateList.forEach(candidate -> markChangedDomain(candidate));
        otherCandidateList.addAll(multiturnIndex, newCandidateList);
        // Clearing and refilling keeps the caller's list instance, so whoever holds it sees the
        // new order.
        candidates.clear();
        candidates.addAll(otherCandidateList);
    }

    /**
     * General, QA, chat and encyclopedia ids. getFallbackIntentIds appends them, so none of these
     * ever counts as a generic fallback.
     */
    private List<String> getGeneralIntentIds() {
        List<String> generalIntentIds = new ArrayList<>(39);

        generalIntentIds.add(Intention.CHAT_GENERAL.getIntentId());
        generalIntentIds.add(Intention.SEARCH_WEBSITE.getIntentId());
        generalIntentIds.add(Intention.CALCULATOR.getIntentId());
        generalIntentIds.add(Intention.SEARCH_STOCK.getIntentId());
        generalIntentIds.add(Intention.SEARCH_TRAFFIC_LIMIT.getIntentId());
        generalIntentIds.add(Intention.SEARCH_EXCHANGE_RATE.getIntentId());
        generalIntentIds.add(Intention.SEARCH_WEB.getIntentId());
        generalIntentIds.add(Intention.POETRY_ENCYCLOPEDIA.getIntentId());
        generalIntentIds.add(Intention.FAMOUS_SENTENCE_ENCYCLOPEDIA.getIntentId());
        generalIntentIds.add(Intention.STAR_QA.getIntentId());
        generalIntentIds.add(Intention.GENERALIZED_QA.getIntentId());
        generalIntentIds.add(Intention.HIT_PERSON_NAME_ENTITY.getIntentId());
        generalIntentIds.add(Intention.SEARCH_ENCYCLOPEDIA_CACHE.getIntentId());
        generalIntentIds.add(Intention.SEARCH_CHAT_CACHE.getIntentId());
        generalIntentIds.add(Intention.SEARCH_WEB_CACHE.getIntentId());
        generalIntentIds.add(Intention.DISTRIBUTE_WIKI.getIntentId());
        generalIntentIds.add(Intention.SEARCH_KG.getIntentId());
        generalIntentIds.add(Intention.SEARCH_ENCYCLOPEDIA.getIntentId());
        generalIntentIds.add(Intention.SEARCH_DEEP_QA.getIntentId());
        generalIntentIds.add(Intention.GENERALIZED_QA_BAIKE.getIntentId());
        generalIntentIds.add(Intention.FALLBACK_ENCYCLOPEDIA_QA.getIntentId());
        generalIntentIds.add(Intention.SEARCH_CHAT.getIntentId());
        generalIntentIds.add(Intention.PERSON_ENCYCLOPEDIA.getIntentId());
        generalIntentIds.add(Intention.LITERATURE_ENCYCLOPEDIA.getIntentId());
        generalIntentIds.add(Intention.ENCYCLOPEDIA_QA.getIntentId());
        generalIntentIds.add(Intention.EMOTION_ANGRY.getIntentId());
        generalIntentIds.add(Intention.EMOTION_JOY.getIntentId());
        generalIntentIds.add(Intention.EMOTION_SAD.getIntentId());
        generalIntentIds.add(Intention.CHITCHAT_QA.getIntentId());
        generalIntentIds.add(Intention.CHAT_RISK_CONTROL_QA.getIntentId());
        generalIntentIds.add(Intention.CHITCHAT.getIntentId());
        generalIntentIds.add(Intention.CHITCHAT_TEMPLATE.getIntentId());
        generalIntentIds.add(Intention.MEDICINE_ENCYCLOPEDIA.getIntentId());
        generalIntentIds.add(Intention.QUERY_HEALTH.getIntentId());
        generalIntentIds.add(Intention.APP_ENCYCLOPEDIA.getIntentId());
        generalIntentIds.add(Intention.MATCH_SCENE_FALLBACK.getIntentId());
        generalIntentIds.add(Intention.CHAT_COMPETITOR.getIntentId());
        generalIntentIds.add(Intention.CHAT_OTHER.getIntentId());
        generalIntentIds.add(Intention.QA.getIntentId());
        generalIntentIds.add(Intention.LLM_GENERATE.getIntentId());

        return generalIntentIds;
    }

    /**
     * Rebuilt on every call from vars. FALLBACK_SEARCH is added only for phones, and
     * HIT_VIDEO_ENTITY only for HD-capable devices. The media fallback set and the general ids
     * follow. A candidate with an id in this list is never a fallback intent.
     */
    private List<String> getFallbackIntentIds(Map<String, Object> vars) {
        List<String> fallBackIntentIds = new ArrayList<>(DEFAULT_CAPACITY);
        if (DeviceStatus.STATUS_PHONE.getDeviceFormation().equals(VarsUtils.getDeviceType(vars))) {
            fallBackIntentIds.add(Intention.FALLBACK_SEARCH.getIntentId());
        }
        if (VarsUtils.isHdCapabilityDevice(vars)) {
            fallBackIntentIds.add(Intention.HIT_VIDEO_ENTITY.getIntentId());
        }
        fallBackIntentIds.addAll(PlayControlIntentUtils.getMediaFallBackIntents());
        fallBackIntentIds.addAll(getGeneralIntentIds());
        return fallBackIntentIds;
    }

    private static boolean isSearchEncyclopediaCache(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }

        return Intention.SEARCH_ENCYCLOPEDIA_CACHE.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isSearchChatCache(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }

        return Intention.SEARCH_CHAT_CACHE.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isSearchWebCache(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }

        return Intention.SEARCH_WEB_CACHE.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isDistributeWiki(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }

        return Intention.DISTRIBUTE_WIKI.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isSearchKg(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }

        return Intention.SEARCH_KG.getIntentId().equals(candidate.getIntentId());
    }

    /**
     * True for CONFIG_OTHERS or CONFIG_OTHERS_NEED_CLARIFY. This is the last of the four forms
     * checked by isLowPriority.
     */
    private boolean isConfigOthersPriority(Candidate candidate) {
        return DecisionPriorityType.CONFIG_OTHERS.getDecisionPriority()
            .equals(candidate.getDecisionPriority()) || DecisionPriorityType.CONFIG_OTHERS_NEED_CLARIFY.getDecisionPriority().equals(candidate.getDecisionPriority());
    }

    private boolean checkChipsSkillOrQa(Candidate candidate, Map vars) {
        return isChipsSkillOrQa(candidate);
    }

    /**
     * A MATCH_CHIPS candidate without the chipsType slot counts as skill-or-QA. Only when the slot
     * exists does ChipsIntentUtils decide.
     */
    private boolean isChipsSkillOrQa(Candidate candidate) {
        if (candidate == null) {
            return false;
        }
        if (!Intention.MATCH_CHIPS.getIntentId().equals(candidate.getIntentId())) {
            return false;
        }
        if (!SlotUtils.isExistSlotName(candidate, CHIPS_TYPE_SLOT)) {
            return true;
        }
        return ChipsIntentUtils.isSkillOrQaChipsIntent(candidate);
    }

    /**
     * All-scene always allows the candidate. Otherwise a confidence level at or below
     * PARTIALLY_TRUSTED_LEVEL is allowed, and a higher one is not.
     */
    private boolean isAllowedLowConfidence(Candidate candidate, Map<String, Object> vars) {
        if (VarsUtils.isBelongAllScene(vars)) {
            return true;
        }
        return candidate.getConfidenceLevel() <= ConfidenceLevel.PARTIALLY_TRUSTED_LEVEL.getLevel();
    }

    /**
     * IoT cloud candidates in an all-scene context. In that context isFallbackIntent returns false
     * for them, because isAllowedLowConfidence is true.
     */
    private static boolean isIotCloudAllScene(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null || MapUtils.isEmpty(vars)) {
            return false;
        }
        if (!VarsUtils.isIotCloudIntent(candidate)) {
            return false;
        }
        return VarsUtils.isBelongAllScene(vars);
    }

    /**
     * IoT cloud candidates outside all-scene whose confidence is at or below
     * PARTIALLY_TRUSTED_LEVEL. These are exactly the IoT cases isFallbackIntent rejects outside
     * all-scene.
     */
    private static boolean isIotLowConfidence(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null || MapUtils.isEmpty(vars)) {
            return false;
        }
        if (!VarsUtils.isIotCloudIntent(candidate)) {
            return false;
        }
        if (VarsUtils.isBelongAllScene(vars)) {
            return false;
        }
        return candidate.getConfidenceLevel() <= ConfidenceLevel.PARTIALLY_TRUSTED_LEVEL.getLevel();
    }

    private static boolean isSearchWebsite(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }

        return Collections.singletonList(Intention.SEARCH_WEBSITE.getIntentId())
            .contains(candidate.getIntentId());
    }

    /**
     * A NEW task qualifies through either high full-scene priority or the VISUAL_NLU provider. No
     * other task type qualifies.
     */
    private static boolean isPriorityCandidate(Candidate candidate) {
        if (!("NEW".equals(candidate.getTaskType())
            && ("high".equals(candidate.getFullSceneIntentPriority())
            || IntentProviderInfo.VISUAL_NLU.getProvider().equals(candidate.getProvider())))) {
            return false;
        }
        return true;
    }

    /**
     * SUGGEST decision priority combined with LOW full-scene priority. A SUGGEST candidate at any
     * other full-scene priority does not match.
     */
    private boolean isSuggestLow(Candidate candidate) {
        if (!DecisionPriorityType.SUGGEST.getDecisionPriority()
            .equals(candidate.getDecisionPriority())) {
            return false;
        }
        return FullSceneIntentPriorityType.LOW.getFullSceneIntentPriority()
            .equals(candidate.getFullSceneIntentPriority());
    }

    /**
     * NEED_CLARIFY decision priority combined with LOW full-scene priority.
     */
    private boolean isNeedClarifyLow(Candidate candidate) {
        if (!DecisionPriorityType.NEED_CLARIFY.getDecisionPriority()
            .equals(candidate.getDecisionPriority())) {
            return false;
        }
        return FullSceneIntentPriorityType.LOW.getFullSceneIntentPriority()
            .equals(candidate.getFullSceneIntentPriority());
    }

    /**
     * Any one of four forms counts as low: LOW decision priority, suggest-low, need-clarify-low or
     * config-others. isHdMediaPlay and isFallbackIntent reject on this.
     */
    private boolean isLowPriority(Candidate candidate) {
        if (DecisionPriorityType.LOW.getDecisionPriority()
            .equals(candidate.getDecisionPriority())) {
            return true;
        }
        if (isSuggestLow(candidate)) {
            return true;
        }
        if (isNeedClarifyLow(candidate)) {
            return true;
        }
        return isConfigOthersPriority(candidate);
    }

    /**
     * The order of checks decides the answer. IoT cloud candidates are settled first by confidence
     * alone: they are a fallback only outside all-scene with confidence above
     * PARTIALLY_TRUSTED_LEVEL. Next, listed fallback ids and LLM_GENERATE_QA names are excluded.
     * Exit intents then return true before any priority or task type check, so a MULTITURN EXIT
     * still counts.
     */
    private boolean isFallbackIntent(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null || MapUtils.isEmpty(vars)) {
            return false;
        }
        if (VarsUtils.isIotCloudIntent(candidate)) {
            return !isAllowedLowConfidence(candidate, vars);
        }
        if (getFallbackIntentIds(vars).contains(candidate.getIntentId())) {
            return false;
        }
        if (Intention.LLM_GENERATE_QA.getIntentName()
            .equals(candidate.getIntentName())) {
            return false;
        }
        if (isExitIntent(candidate)) {
            return true;
        }
        // Chips skill-or-QA candidates are never a fallback, including a MATCH_CHIPS candidate
        // that has no chipsType slot.
        if (isChipsSkillOrQa(candidate)) {
            return false;
        }
        if (VarsUtils.isHdCapabilityDevice(vars)) {
            if (Intention.HD_FALLBACK.getIntentId().equals(candidate.getIntentId())) {
                return false;
            }
            if (Intention.FUZZY_SEARCH.getIntentId().equals(candidate.getIntentId())) {
                return false;
            }
            // On HD devices a page intent is kept out of the fallback unless the device type is
            // home panel or idea hub. On those two devices it can still fall through to the later
            // checks.
            if (getPageIntentIds().contains(candidate.getIntentId()) && !getPanelDeviceTypes()
                .contains(VarsUtils.getDeviceType(vars))) {
                return false;
            }

        }
        // On HD and car devices the candidates handled by the play control and joke constraints
        // are kept out. The joke test mirrors isJokeTwister exactly.
        if (VarsUtils.isHdCapabilityDevice(vars) || VarsUtils.isBelongTheDevice(vars,
            DeviceStatus.STATUS_BUILTIN_CAR)) {
            if (PlayControlIntentUtils.isHdPlayControlIntent(candidate, vars)) {
                return false;
            }
            if (!IntentDecisionUtils.getJokeAndTwisterAndStoryId().contains(VarsUtils.getLastIntent(vars))
                && IntentDecisionUtils.getJokeAndTwisterAndStoryPlayControlId()
                .contains(candidate.getIntentId())) {
                return false;
            }
        }
        // CLOSE_RING and DELAY_RING are never a fallback, whether or not an alarm is ringing.
        if (Intention.CLOSE_RING.getIntentId().equals(candidate.getIntentId()) || Intention.DELAY_RING.getIntentId()
            .equals(candidate.getIntentId())) {
            return false;
        }
        // VISION_FALLBACK is excluded only on phones. On other devices it can still reach the
        // later checks.
        if (VarsUtils.isBelongTheDevice(vars, DeviceStatus.STATUS_PHONE)
            && Intention.VISION_FALLBACK.getIntentId().equals(candidate.getIntentId())) {
            return false;
        }
        // Any of the four low-priority forms keeps a candidate out. This runs after the exit
        // check, so low-priority exits already returned true.
        if (isLowPriority(candidate)) {
            return false;
        }
        // General search-engine searches on phone or pad are not a fallback.
        // isSearchEngineCandidate matches them instead.
        if (isGeneralSearchApp(candidate, vars)) {
            return false;
        }
        if (IntentDecisionUtils.getPersonaChatIntentId()
            .contains(candidate.getIntentId())) {
            return false;
        }
        // Continuing tasks are never a fallback. Only NEW or other task types that passed every
        // earlier check reach true.
        if ("MULTITURN".equals(candidate.getTaskType()) || "CARRYON".equals(candidate.getTaskType())
            || "FOLLOWUP".equals(candidate.getTaskType())) {
            return false;
        }
        return true;
    }

    /**
     * Device formations for which HD page intents stay eligible as a fallback in isFallbackIntent.
     */
    private List<String> getPanelDeviceTypes() {
        return Arrays.asList(DeviceStatus.STATUS_HOME_PANEL.getDeviceFormation(),
            DeviceStatus.STATUS_IDEA_HUB.getDeviceFormation());
    }

    /**
     * Raw-Map adapter for the suggest-low test, adding the null check that isSuggestLow lacks.
     */
    private boolean isSuggestPriority(Candidate candidate, Map vars) {
        if (candidate == null) {
            return false;
        }
        return isSuggestLow(candidate);
    }

    /**
     * Media fallback ids are excluded first. The rest match on either config-others priority.
     */
    private boolean isPriorityOthersNotMedia(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }

        if (PlayControlIntentUtils.getMediaFallBackIntents().contains(candidate.getIntentId())) {
            return false;
        }
        return isConfigOthersPriority(candidate);
    }

    /**
     * Each getter returns the same Constraint instance on every call, built when this rule was
     * constructed.
     */
    public Constraint<Candidate> getVisionSingleWheelConstraint() {
        return visionSingleWheel;
    }

    public Constraint<Candidate> getContinuousListeningConstraint() {
        return continuousListening;
    }

    public Constraint<Candidate> getGlobalExitConstraint() {
        return globalExit;
    }

    public Constraint<Candidate> getExitVoiceAssistantConstraint() {
        return exitVoiceAssistant;
    }

    public Constraint<Candidate> getBackHomescreenConstraint() {
        return backHomescreen;
    }

    public Constraint<Candidate> getVisionHotwordsWheelConstraint() {
        return visionHotwordsWheel;
    }

    public Constraint<Candidate> getVisionClickConstraint() {
        return visionClick;
    }

    public Constraint<Candidate> getVisionSelectConstraint() {
        return visionSelect;
    }

    public Constraint<Candidate> getAlarmRingCloseConstraint() {
        return alarmRingClose;
    }

    public Constraint<Candidate> getCloseConstraint() {
        return close;
    }

    public Constraint<Candidate> getClosePhonePadConstraint() {
        return closePhonePad;
    }

    public Constraint<Candidate> getDenyServicePushConstraint() {
        return denyServicePush;
    }

    public Constraint<Candidate> getExitMultiturnCustomConstraint() {
        return exitMultiturnCustom;
    }

    public Constraint<Candidate> getExitQuietlyConstraint() {
        return exitQuietly;
    }

    public Constraint<Candidate> getExitMultiturnConstraint() {
        return exitMultiturn;
    }

    public Constraint<Candidate> getBackOnlyConstraint() {
        return backOnly;
    }

    public Constraint<Candidate> getCancelConstraint() {
        return cancel;
    }

    public Constraint<Candidate> getInterruptConstraint() {
        return interrupt;
    }

    public Constraint<Candidate> getPhoneCallConstraint() {
        return phoneCall;
    }

    public Constraint<Candidate> getBotSkillUnknownConstraint() {
        return botSkillUnknown;
    }

    public Constraint<Candidate> getTurnOffChatModeConstraint() {
        return turnOffChatMode;
    }

    public Constraint<Candidate> getFollowupDelegatingConstraint() {
        return followupDelegating;
    }

    public Constraint<Candidate> getCarryonDelegatingConstraint() {
        return carryonDelegating;
    }

    public Constraint<Candidate> getMultiturnDelegatingConstraint() {
        return multiturnDelegating;
    }

    public Constraint<Candidate> getFollowupNotDelegatingConstraint() {
        return followupNotDelegating;
    }

    public Constraint<Candidate> getCarryonNotDelegatingConstraint() {
        return carryonNotDelegating;
    }

    public Constraint<Candidate> getMultiturnNotDelegatingConstraint() {
        return multiturnNotDelegating;
    }

    public Constraint<Candidate> getLocalUnknownConstraint() {
        return localUnknown;
    }

    public Constraint<Candidate> getSkillLayoutConstraint() {
        return skillLayout;
    }

    public Constraint<Candidate> getMatchSceneConstraint() {
        return matchScene;
    }

    public Constraint<Candidate> getHdSpeakerMediaConstraint() {
        return hdSpeakerMedia;
    }

    public Constraint<Candidate> getOpenTabConstraint() {
        return openTab;
    }

    public Constraint<Candidate> getHighPriorityChipsConstraint() {
        return highPriorityChips;
    }

    public Constraint<Candidate> getTriggerBotSkillConstraint() {
        return triggerBotSkill;
    }

    public Constraint<Candidate> getOpenQaConstraint() {
        return openQa;
    }

    public Constraint<Candidate> getPageControlConstraint() {
        return pageControl;
    }

    public Constraint<Candidate> getSystemAppOperationConstraint() {
        return systemAppOperation;
    }

    public Constraint<Candidate> getContinuousMediaConstraint() {
        return continuousMedia;
    }

    public Constraint<Candidate> getHdPlayControlErrorConstraint() {
        return hdPlayControlError;
    }

    public Constraint<Candidate> getHotAppConstraint() {
        return hotApp;
    }

    public Constraint<Candidate> getPoetryConstraint() {
        return poetry;
    }

    public Constraint<Candidate> getPlaySoundConstraint() {
        return playSound;
    }

    public Constraint<Candidate> getHdMediaPlayConstraint() {
        return hdMediaPlay;
    }

    public Constraint<Candidate> getFallbackIntentConstraint() {
        return fallbackIntent;
    }

    public Constraint<Candidate> getPriorityOthersConstraint() {
        return priorityOthers;
    }

    public Constraint<Candidate> getHitVideoNotHotConstraint() {
        return hitVideoNotHot;
    }

    public Constraint<Candidate> getSystemAppNoPageConstraint() {
        return systemAppNoPage;
    }

    public Constraint<Candidate> getErrorCodeHdPlayConstraint() {
        return errorCodeHdPlay;
    }

    public Constraint<Candidate> getJokeTwisterConstraint() {
        return jokeTwister;
    }

    public Constraint<Candidate> getCalculatorStockConstraint() {
        return calculatorStock;
    }

    public Constraint<Candidate> getMediaFallbackConstraint() {
        return mediaFallback;
    }

    public Constraint<Candidate> getFuzzySearchConstraint() {
        return fuzzySearch;
    }

    public Constraint<Candidate> getSearchWebsiteConstraint() {
        return searchWebsite;
    }

    public Constraint<Candidate> getFallbackNotClarifyConstraint() {
        return fallbackNotClarify;
    }

    public Constraint<Candidate> getChatGeneralConstraint() {
        return chatGeneral;
    }

    public Constraint<Candidate> getLlmGenerateQaConstraint() {
        return llmGenerateQa;
    }

    /**
     * Returns the chatRiskControl2 field, the same instance that getChatRiskControl2Constraint
     * returns.
     */
    public Constraint<Candidate> getChatRiskControlConstraint() {
        return chatRiskControl2;
    }

    public Constraint<Candidate> getEncyclopediaQaConstraint() {
        return encyclopediaQa;
    }

    public Constraint<Candidate> getPersonaChatConstraint() {
        return personaChat;
    }

    public Constraint<Candidate> getGeneralizedQaConstraint() {
        return generalizedQa;
    }

    public Constraint<Candidate> getGeneralizedQaBaikeConstraint() {
        return generalizedQaBaike;
    }

    public Constraint<Candidate> getMedicineEncyclopediaConstraint() {
        return medicineEncyclopedia;
    }

    public Constraint<Candidate> getQueryHealthConstraint() {
        return queryHealth;
    }

    public Constraint<Candidate> getAppEncyclopediaConstraint() {
        return appEncyclopedia;
    }

    public Constraint<Candidate> getPersonNameEntityConstraint() {
        return personNameEntity;
    }

    public Constraint<Candidate> getPersonEncyclopediaConstraint() {
        return personEncyclopedia;
    }

    public Constraint<Candidate> getLiteratureEncyclopediaConstraint() {
        return literatureEncyclopedia;
    }

    public Constraint<Candidate> getPoetryEncyclopediaConstraint() {
        return poetryEncyclopedia;
    }

    public Constraint<Candidate> getFamousSentenceConstraint() {
        return famousSentence;
    }

    public Constraint<Candidate> getStarQaConstraint() {
        return starQa;
    }

    public Constraint<Candidate> getSearchEngineConstraint() {
        return searchEngine;
    }

    public Constraint<Candidate> getSuggestLowPriorityConstraint() {
        return suggestLowPriority;
    }

    public Constraint<Candidate> getMatchSceneFallbackConstraint() {
        return matchSceneFallback;
    }

    public Constraint<Candidate> getIotLowConfidenceConstraint() {
        return iotLowConfidence;
    }

    public Constraint<Candidate> getEncyclopediaCacheConstraint() {
        return encyclopediaCache;
    }

    public Constraint<Candidate> getChatCacheConstraint() {
        return chatCache;
    }

    public Constraint<Candidate> getWebCacheConstraint() {
        return webCache;
    }

    public Constraint<Candidate> getDistributeWikiConstraint() {
        return distributeWiki;
    }

    public Constraint<Candidate> getSearchKgConstraint() {
        return searchKg;
    }

    public Constraint<Candidate> getEmotionConstraint() {
        return emotion;
    }

    public Constraint<Candidate> getChitchatQaConstraint() {
        return chitchatQa;
    }

    public Constraint<Candidate> getChatCompetitorConstraint() {
        return chatCompetitor;
    }

    public Constraint<Candidate> getChatOtherConstraint() {
        return chatOther;
    }

    public Constraint<Candidate> getChatRiskControl2Constraint() {
        return chatRiskControl2;
    }

    public Constraint<Candidate> getChitchatConstraint() {
        return chitchat;
    }

    public Constraint<Candidate> getChitchatTemplateConstraint() {
        return chitchatTemplate;
    }

    public Constraint<Candidate> getSearchDeepQaConstraint() {
        return searchDeepQa;
    }

    public Constraint<Candidate> getSearchWebConstraint() {
        return searchWeb;
    }

    public Constraint<Candidate> getSearchWebOrDeepConstraint() {
        return searchWebOrDeep;
    }

    public Constraint<Candidate> getFallbackEncyclopediaQaConstraint() {
        return fallbackEncyclopediaQa;
    }

    public Constraint<Candidate> getSearchChatConstraint() {
        return searchChat;
    }

    public Constraint<Candidate> getVisionFallbackConstraint() {
        return visionFallback;
    }

    public Constraint<Candidate> getHdFallbackConstraint() {
        return hdFallback;
    }

    public Constraint<Candidate> getSearchEncyclopediaConstraint() {
        return searchEncyclopedia;
    }

    public Constraint<Candidate> getQaConstraint() {
        return qa;
    }

    public Constraint<Candidate> getLlmGenerateConstraint() {
        return llmGenerate;
    }

    public Constraint<Candidate> getFallbackSearchConstraint() {
        return fallbackSearch;
    }

    public Constraint<Candidate> getLowPriorityConstraint() {
        return lowPriority;
    }

    public Constraint<Candidate> getChipsSkillOrQaConstraint() {
        return chipsSkillOrQa;
    }

    public Constraint<Candidate> getCloseRingConstraint() {
        return closeRing;
    }

    public Constraint<Candidate> getIotCloudAllSceneConstraint() {
        return iotCloudAllScene;
    }
}
