/*
 * Orders intent candidates by testing them against an ordered list of Candidate constraints and
 * flattening the groups that come back. Each constraint is a lambda field that delegates to a
 * predicate on the candidate's intent id, intent name, sub-domain id or slot properties, and
 * sometimes on device data read from the context map. buildRule joins the primary patterns, the
 * single other-domain pattern and the secondary patterns into one GroupRule. sortCandidates runs
 * that rule, gives every candidate of the group at index i the weight i + 1 and concatenates the
 * groups. Many predicates reject ids that another predicate claims, so neighbouring rules do not
 * overlap; public getters expose single constraints for reuse.
 */
package com.huawei.decision.intention.base.subdomainsort;

import com.huawei.decision.engine.rule.Constraint;
import com.huawei.decision.engine.rule.GroupRule;
import com.huawei.decision.engine.rule.Pattern;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.DeviceStatus;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.intention.data.IntentionDomain;
import com.huawei.decision.util.IntentDecisionUtils;
import com.huawei.decision.util.SlotUtils;
import com.huawei.decision.util.VarsUtils;
import com.huawei.decision.util.VisualIntentDecisionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * Groups candidates by intent and sub-domain rules and orders them by group priority.
 */
public class SubDomainSortRule {
    /**
     * Initial capacities for the collections built below. They only pre-size the lists and the
     * set, so adding entries beyond a capacity makes the collection grow rather than fail.
     * ruleCapacity sizes the combined list in buildRule, primaryCapacity and secondaryCapacity the
     * two pattern lists, coveredCapacity the set from coveredSubDomainIds and excludedCapacity the
     * list from excludedIntentIds.
     */
    private static final int ruleCapacity = 55;
    private static final int primaryCapacity = 40;
    private static final int secondaryCapacity = 15;
    private static final int coveredCapacity = 36;
    private static final int excludedCapacity = 11;

    /**
     * 一级规则
     */
    private Constraint<Candidate> appOperation = (candidate, context) -> isAppOperation(candidate, context);

    /**
     * Matches OPEN_QA by intent id on any device. On a phone it also matches the LLM open-QA
     * intent, which isOpenQa compares by intent name, not by id.
     */
    private Constraint<Candidate> openQa = (candidate, context) -> isOpenQa(candidate, context);

    /**
     * Only true when VarsUtils.isCar reports a car context; outside a car the two car QA intents
     * never satisfy this constraint.
     */
    private Constraint<Candidate> carQa = (candidate, context) -> isCarQa(candidate, context);

    /**
     * Shares the appName/isHotApp slot test with openAppNotHot but with the opposite outcome, so a
     * non-null OPEN_APP candidate satisfies exactly one of the two.
     */
    private Constraint<Candidate> hotApp = (candidate, context) -> isHotApp(candidate, context);

    /**
     * The only primary constraint that requires an IoT cloud intent, and only when the context
     * does not belong to all scenes. Most sub-domain constraints below reject IoT cloud intents
     * outright.
     */
    private Constraint<Candidate> iotOutsideScene = (candidate, context) -> isIotOutsideScene(candidate, context);

    /**
     * Despite the iot prefix, isSocialNetworking rejects IoT cloud intents; iotCalender,
     * iotReminder, iotTimer and iotNoteTaking do the same, while iotSubtitles checks intent ids
     * only.
     */
    private Constraint<Candidate> iotSocialNetworking = (candidate, context) -> isSocialNetworking(candidate, context);

    private Constraint<Candidate> iotCalender = (candidate, context) -> isCalendar(candidate, context);

    private Constraint<Candidate> iotReminder = (candidate, context) -> isReminder(candidate, context);

    private Constraint<Candidate> iotTimer = (candidate, context) -> isTimer(candidate, context);

    private Constraint<Candidate> iotNoteTaking = (candidate, context) -> isNoteTaking(candidate, context);

    /**
     * Claims both realtime-subtitle intents. isSystemTools rejects those two ids, so
     * deviceSystemTools never matches them as well.
     */
    private Constraint<Candidate> iotSubtitles = (candidate, context) -> isSubtitles(candidate, context);

    private Constraint<Candidate> deviceSystemTools = (candidate, context) -> isSystemTools(candidate, context);

    /**
     * Matches the three floating voice ball intents by id. The same three ids are in
     * excludedIntentIds, so otherDomain never takes them.
     */
    private Constraint<Candidate> floatingVoiceBall = (candidate, context) -> isFloatingVoiceBall(candidate, context);

    /**
     * Takes the system-setting sub-domain except the ids from settingsIntentIds, which
     * settingsIntent claims instead. Both read the same overridable list, so overriding it moves
     * ids between the two rules together.
     */
    private Constraint<Candidate> systemSetting = (candidate, context) -> isSystemSetting(candidate, context);

    /**
     * Matches on intent id alone, with no IoT cloud check, unlike systemSetting.
     */
    private Constraint<Candidate> settingsIntent = (candidate, context) -> isSettingsIntent(candidate, context);

    /**
     * Accepts either of the two scanner sub-domain ids.
     */
    private Constraint<Candidate> scanner = (candidate, context) -> isScanner(candidate, context);

    private Constraint<Candidate> weather = (candidate, context) -> isWeather(candidate, context);

    private Constraint<Candidate> crossDeviceControl = (candidate, context) -> isCrossDeviceControl(candidate, context);

    private Constraint<Candidate> foodAndDrink = (candidate, context) -> isFoodAndDrink(candidate, context);

    private Constraint<Candidate> shoppingExpressDelivery =
            (candidate, context) -> isShoppingExpressDelivery(candidate, context);

    private Constraint<Candidate> accommodation = (candidate, context) -> isAccommodation(candidate, context);

    /**
     * Map-and-navigation candidates that are HIT_LOCATION_ENTITY hits or inferences are refused
     * here and left to the secondary hitLocationEntity and inference rules.
     */
    private Constraint<Candidate> travelMap = (candidate, context) -> isTravelMap(candidate, context);

    private Constraint<Candidate> literature = (candidate, context) -> isLiterature(candidate, context);

    private Constraint<Candidate> playSound = (candidate, context) -> isPlaySound(candidate, context);

    /**
     * Stricter form of carControl: same sub-domain, but the context device type must also equal
     * the built-in car formation. A car-control candidate on another device type fails this rule
     * yet can still satisfy carControl.
     */
    private Constraint<Candidate> carDeviceControl = (candidate, context) -> isCarDeviceControl(candidate, context);

    private Constraint<Candidate> news = (candidate, context) -> isNews(candidate, context);

    /**
     * fm and radio split the radio intents: PLAY_RADIO and SEARCH_RADIO go to radio whatever their
     * sub-domain, and every other FM sub-domain candidate goes to fm.
     */
    private Constraint<Candidate> fm = (candidate, context) -> isFm(candidate, context);

    private Constraint<Candidate> radio = (candidate, context) -> isRadio(candidate, context);

    private Constraint<Candidate> music = (candidate, context) -> isMusic(candidate, context);

    /**
     * Uses VarsUtils.isBelongTheDevice for the car check, whereas carDeviceControl compares
     * getDeviceType directly and carQa calls isCar.
     */
    private Constraint<Candidate> cheerUpInCar = (candidate, context) -> isCheerUpInCar(candidate, context);

    private Constraint<Candidate> video = (candidate, context) -> isVideo(candidate, context);

    private Constraint<Candidate> live = (candidate, context) -> isLive(candidate, context);

    /**
     * Every candidate that satisfies carDeviceControl also satisfies this constraint, because
     * isCarControl tests the same sub-domain without the device check.
     */
    private Constraint<Candidate> carControl = (candidate, context) -> isCarControl(candidate, context);

    private Constraint<Candidate> fitnessNutrition = (candidate, context) -> isFitnessNutrition(candidate, context);

    private Constraint<Candidate> educationTranslation = (candidate, context) -> isEducationTranslation(candidate, context);

    private Constraint<Candidate> educationDictionary = (candidate, context) -> isEducationDictionary(candidate, context);

    private Constraint<Candidate> photography = (candidate, context) -> isPhotography(candidate, context);

    private Constraint<Candidate> email = (candidate, context) -> isEmail(candidate, context);

    private Constraint<Candidate> flight = (candidate, context) -> isFlight(candidate, context);

    private Constraint<Candidate> fitnessHealthcare = (candidate, context) -> isFitnessHealthcare(candidate, context);

    private Constraint<Candidate> games = (candidate, context) -> isGames(candidate, context);

    /**
     * buildRule places this catch-all between the primary and the secondary patterns. It accepts
     * any candidate that isOtherDomain does not exclude by intent id, inference, IoT cloud flag or
     * covered sub-domain.
     */
    private Constraint<Candidate> otherDomain = (candidate, context) -> isOtherDomain(candidate, context);
    /**
     * 二级规则
     */
    private Constraint<Candidate> inference = (candidate, context) -> isInference(candidate, context);

    private Constraint<Candidate> queryWord = (candidate, context) -> isQueryWord(candidate, context);

    /**
     * isSystemAppControl rejects RETURN_MUSIC_PLAYER, leaving the id to this constraint.
     */
    private Constraint<Candidate> returnMusicPlayer = (candidate, context) -> isReturnMusicPlayer(candidate, context);

    private Constraint<Candidate> encyclopedia = (candidate, context) -> isEncyclopedia(candidate, context);

    private Constraint<Candidate> systemAppControl = (candidate, context) -> isSystemAppControl(candidate, context);

    private Constraint<Candidate> turnOffChatMode = (candidate, context) -> isTurnOffChatMode(candidate, context);

    private Constraint<Candidate> searchUtilities = (candidate, context) -> isSearchUtilities(candidate, context);

    /**
     * isSystemAppControl rejects OPEN_APP_SERVICE, leaving the id to this constraint.
     */
    private Constraint<Candidate> openAppService = (candidate, context) -> isOpenAppService(candidate, context);

    private Constraint<Candidate> clickButton = (candidate, context) -> isClickButton(candidate, context);

    private Constraint<Candidate> openAppNotHot = (candidate, context) -> isOpenAppNotHot(candidate, context);

    /**
     * Matches SEARCH and SEARCH_OVERSEAS on intent id only; isSearchUtilities rejects these same
     * two ids.
     */
    private Constraint<Candidate> search = (candidate, context) -> isSearch(candidate, context);

    private Constraint<Candidate> systemExtended = (candidate, context) -> isSystemExtended(candidate, context);

    /**
     * Catches HIT_LOCATION_ENTITY by id, including the map-sub-domain hits that isTravelMap
     * refuses.
     */
    private Constraint<Candidate> hitLocationEntity = (candidate, context) -> isHitLocationEntity(candidate, context);

    private Constraint<Candidate> skipAdvertisement = (candidate, context) -> isSkipAdvertisement(candidate, context);

    private Constraint<Candidate> broadcastContent = (candidate, context) -> isBroadcastContent(candidate, context);

    /**
     * An instance method, not static, because it reads settingsIntentIds, which a subclass may
     * override. A fresh list is built on every call.
     */
    private boolean isSettingsIntent(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        return settingsIntentIds().contains(candidate.getIntentId());
    }

    /**
     * Builds a new GroupRule from freshly created pattern lists on every call. Only the lambda
     * fields are shared between rule instances.
     */
    private GroupRule<Candidate> buildRule() {
        // Pre-sized with ruleCapacity. Primary patterns, the other-domain pattern and the
        // secondary patterns are appended in that order, and this is the order in which the
        // patterns reach GroupRule.
        List<Pattern<Candidate>> patterns = new ArrayList<>(ruleCapacity);
        patterns.addAll(primaryPatterns());
        // 意图领域"其他"
        patterns.add(Pattern.ofConstraint(otherDomain));
        patterns.addAll(secondaryPatterns());
        return new GroupRule<>(patterns);
    }

    /**
     * Like most sub-domain predicates here, returns false for null and for IoT cloud intents
     * before comparing sub-domain ids. equals is called on the constant's id, so a candidate with
     * a null sub-domain id yields false instead of throwing.
     */
    private static boolean isScanner(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        if (VarsUtils.isIotCloudIntent(candidate)) {
            return false;
        }
        return IntentionDomain.UTILITIES_SCANER.getSubDomainId().equals(candidate.getSubDomainId())
                || IntentionDomain.UTILITIES_SCANER_OVERSEAS.getSubDomainId().equals(candidate.getSubDomainId());
    }

    private static boolean isWeather(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        if (VarsUtils.isIotCloudIntent(candidate)) {
            return false;
        }
        return IntentionDomain.UTILITIES_WEATHER.getSubDomainId().equals(candidate.getSubDomainId());
    }

    private static boolean isCrossDeviceControl(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        if (VarsUtils.isIotCloudIntent(candidate)) {
            return false;
        }
        return IntentionDomain.SYSTEM_BUILTIN_CROSS_DEVICE_CONTROL.getSubDomainId()
                .equals(candidate.getSubDomainId());
    }

    private static boolean isFoodAndDrink(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        if (VarsUtils.isIotCloudIntent(candidate)) {
            return false;
        }
        return IntentionDomain.FOOD_AND_DRINK_CATERING.getSubDomainId().equals(candidate.getSubDomainId());
    }

    /**
     * The car check comes before the id test, so outside a car context the intent id is never
     * examined. VarsUtils.isCar alone decides on the context.
     */
    private static boolean isCarQa(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        if (!VarsUtils.isCar(context)) {
            return false;
        }
        // Arrays.asList builds the two-element id list on every call, and contains on it with a
        // null intent id returns false.
        return Arrays.asList(Intention.CAR_MANUAL_QA.getIntentId(), Intention.CAR_STATUS_QA.getIntentId())
                .contains(candidate.getIntentId());
    }

    private static boolean isShoppingExpressDelivery(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        if (VarsUtils.isIotCloudIntent(candidate)) {
            return false;
        }
        return IntentionDomain.SHOPPING_EXPRESS_DELIVERY.getSubDomainId().equals(candidate.getSubDomainId());
    }

    /**
     * Lower-priority rules, appended after otherDomain. Several take ids that other predicates
     * refuse: inference and hitLocationEntity take what isTravelMap refuses, and clickButton takes
     * what isAppOperation refuses. Within this list, returnMusicPlayer, openAppService and
     * openAppNotHot cover ids that isSystemAppControl refuses, and search covers the ids that
     * isSearchUtilities refuses.
     */
    private List<Pattern<Candidate>> secondaryPatterns() {
        return new ArrayList<Pattern<Candidate>>(secondaryCapacity) {
            {
                add(Pattern.ofConstraint(inference));
                add(Pattern.ofConstraint(queryWord));
                add(Pattern.ofConstraint(returnMusicPlayer));
                add(Pattern.ofConstraint(encyclopedia));
                add(Pattern.ofConstraint(turnOffChatMode));
                add(Pattern.ofConstraint(systemAppControl));
                add(Pattern.ofConstraint(searchUtilities));
                add(Pattern.ofConstraint(systemExtended));
                add(Pattern.ofConstraint(openAppService));
                add(Pattern.ofConstraint(search));
                add(Pattern.ofConstraint(openAppNotHot));
                add(Pattern.ofConstraint(clickButton));
                add(Pattern.ofConstraint(hitLocationEntity));
                add(Pattern.ofConstraint(skipAdvertisement));
                add(Pattern.ofConstraint(broadcastContent));
            }
        };
    }

    private static boolean isAccommodation(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        if (VarsUtils.isIotCloudIntent(candidate)) {
            return false;
        }
        return IntentionDomain.ACCOMMODATION.getSubDomainId().equals(candidate.getSubDomainId());
    }

    private static boolean isTravelMap(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        if (VarsUtils.isIotCloudIntent(candidate)) {
            return false;
        }
        // A location-entity hit is refused even when its sub-domain is map and navigation;
        // hitLocationEntity matches it by id.
        if (Intention.HIT_LOCATION_ENTITY.getIntentId().equals(candidate.getIntentId())) {
            return false;
        }
        // Inference candidates are likewise refused and left to the secondary inference rule;
        // isOtherDomain applies the same exclusion.
        if (SlotUtils.isInference(candidate)) {
            return false;
        }
        return IntentionDomain.TRAVEL_MAP_AND_NAVIGATION.getSubDomainId().equals(candidate.getSubDomainId());
    }

    private static boolean isLiterature(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        if (VarsUtils.isIotCloudIntent(candidate)) {
            return false;
        }
        // Poetry play-control intents are rejected by id before the sub-domain test, so they never
        // match literature even inside the literature sub-domain.
        if (IntentDecisionUtils.getPoetryPlayControlIntentIds().contains(candidate.getIntentId())) {
            return false;
        }
        return IntentionDomain.LITERATURE_LIBRARY.getSubDomainId().equals(candidate.getSubDomainId());
    }

    /**
     * Matches on intent id alone, with no IoT cloud check. PLAY_SOUND is also in
     * excludedIntentIds, so otherDomain never takes it.
     */
    private static boolean isPlaySound(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        return Intention.PLAY_SOUND.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isCarDeviceControl(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        if (VarsUtils.isIotCloudIntent(candidate)) {
            return false;
        }
        // Compares the built-in car formation with VarsUtils.getDeviceType. equals is called on
        // the constant, so a null device type fails the check instead of throwing.
        if (!DeviceStatus.STATUS_BUILTIN_CAR.getDeviceFormation().equals(
                VarsUtils.getDeviceType(context)
        )) {
            return false;
        }
        return IntentionDomain.CAR_CAR_CONTROL.getSubDomainId().equals(candidate.getSubDomainId());
    }

    private static boolean isNews(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        if (VarsUtils.isIotCloudIntent(candidate)) {
            return false;
        }
        return IntentionDomain.NEWS.getSubDomainId().equals(candidate.getSubDomainId());
    }

    private static boolean isFm(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        // Radio play and search intents are held back for isRadio, which is listed right after fm
        // in primaryPatterns.
        if (Intention.PLAY_RADIO.getIntentId().equals(candidate.getIntentId())
                || Intention.SEARCH_RADIO.getIntentId().equals(candidate.getIntentId())) {
            return false;
        }
        return IntentionDomain.MEDIA_AND_ENTERTAINMENT_FM.getSubDomainId().equals(candidate.getSubDomainId());
    }

    private static boolean isRadio(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        // Unlike isFm there is no sub-domain test, so these two intents match whatever their
        // sub-domain.
        return Intention.PLAY_RADIO.getIntentId().equals(candidate.getIntentId())
                || Intention.SEARCH_RADIO.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isMusic(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        if (VarsUtils.isIotCloudIntent(candidate)) {
            return false;
        }
        return IntentionDomain.MEDIA_AND_ENTERTAINMENT_MUSIC.getSubDomainId().equals(
                candidate.getSubDomainId());
    }

    private static boolean isHotApp(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        // Only the four app-handling intents pass this gate; the slot is read only after it.
        if (!Arrays.asList(Intention.OPEN_APP.getIntentId(),
                Intention.CLOSE_APP.getIntentId(),
                Intention.SEARCH_APP.getIntentId(),
                Intention.BACK_APP.getIntentId()).contains(candidate.getIntentId())) {
            return false;
        }
        // The slot property is compared with the exact string "true". A property of "TRUE", or no
        // property at all, fails here, and for OPEN_APP makes isOpenAppNotHot true instead.
        return "true".equals(SlotUtils.getSlotPropertyBySlotName(
                candidate, "appName", "isHotApp"));
    }

    private static boolean isCheerUpInCar(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        // Only a context that belongs to the built-in car device passes; CHEER_UP elsewhere never
        // matches this constraint.
        if (!VarsUtils.isBelongTheDevice(context, DeviceStatus.STATUS_BUILTIN_CAR)) {
            return false;
        }
        return Intention.CHEER_UP.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isVideo(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        if (VarsUtils.isIotCloudIntent(candidate)) {
            return false;
        }
        return IntentionDomain.MEDIA_AND_ENTERTAINMENT_VIDEO.getSubDomainId().equals(candidate.getSubDomainId());
    }

    private static boolean isLive(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        if (VarsUtils.isIotCloudIntent(candidate)) {
            return false;
        }
        return IntentionDomain.MEDIA_AND_ENTERTAINMENT_LIVE.getSubDomainId().equals(candidate.getSubDomainId());
    }

    private static boolean isCarControl(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        if (VarsUtils.isIotCloudIntent(candidate)) {
            return false;
        }
        return IntentionDomain.CAR_CAR_CONTROL.getSubDomainId().equals(candidate.getSubDomainId());
    }

    private static boolean isFitnessNutrition(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        if (VarsUtils.isIotCloudIntent(candidate)) {
            return false;
        }
        return IntentionDomain.FITNESS_AND_HEALTH_NUTRITION.getSubDomainId().equals(candidate.getSubDomainId());
    }

    private static boolean isEducationTranslation(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        if (VarsUtils.isIotCloudIntent(candidate)) {
            return false;
        }
        return IntentionDomain.EDUCATION_TRANSLATION.getSubDomainId().equals(candidate.getSubDomainId());
    }

    private static boolean isEducationDictionary(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        if (VarsUtils.isIotCloudIntent(candidate)) {
            return false;
        }
        return IntentionDomain.EDUCATION_DICTIONARY.getSubDomainId()
            .equals(candidate.getSubDomainId());
    }

    private static boolean isPhotography(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        if (VarsUtils.isIotCloudIntent(candidate)) {
            return false;
        }
        return IntentionDomain.UTILITIES_PHOTOGRAPHY.getSubDomainId().equals(
                candidate.getSubDomainId());
    }

    private static boolean isEmail(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        if (VarsUtils.isIotCloudIntent(candidate)) {
            return false;
        }
        return IntentionDomain.UTILITIES_EMAIL.getSubDomainId().equals(candidate.getSubDomainId());
    }

    private static boolean isFlight(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        if (VarsUtils.isIotCloudIntent(candidate)) {
            return false;
        }
        return IntentionDomain.TRAVEL_FLIGNT.getSubDomainId()
                .equals(candidate.getSubDomainId());
    }

    private static boolean isFitnessHealthcare(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        if (VarsUtils.isIotCloudIntent(candidate)) {
            return false;
        }
        return IntentionDomain.FITNESS_HEALTHCARE.getSubDomainId()
                .equals(candidate.getSubDomainId());
    }

    private static boolean isGames(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        if (VarsUtils.isIotCloudIntent(candidate)) {
            return false;
        }
        return IntentionDomain.GAMES.getSubDomainId()
                .equals(candidate.getSubDomainId());
    }

    /**
     * Catch-all that is true only when none of the four exclusions below applies, and an instance
     * method because it calls overridable list builders. Example: a non-inference, non-IoT
     * candidate with intent PLAY_SOUND returns false at the first check; one in the GAMES
     * sub-domain returns false at the last; one whose intent is not excluded and whose sub-domain
     * is not covered returns true.
     */
    private boolean isOtherDomain(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        // Every id in excludedIntentIds is matched by an id-only rule elsewhere, so such
        // candidates are kept out of this group.
        if (excludedIntentIds().contains(candidate.getIntentId())) {
            return false;
        }
        if (SlotUtils.isInference(candidate)) {
            return false;
        }
        if (VarsUtils.isIotCloudIntent(candidate)) {
            return false;
        }
        // coveredSubDomainIds lists the sub-domains that the named rules test. A candidate in one
        // of them fails here even when that rule itself refused it by intent id.
        if (coveredSubDomainIds().contains(candidate.getSubDomainId())) {
            return false;
        }
        return true;
    }

    private static boolean isInference(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        return SlotUtils.isInference(candidate);
    }

    private static boolean isQueryWord(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        return Intention.QUERY_WORD.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isReturnMusicPlayer(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        return Intention.RETURN_MUSIC_PLAYER.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isEncyclopedia(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        if (VarsUtils.isIotCloudIntent(candidate)) {
            return false;
        }
        // SEARCH_ENCYCLOPEDIA is rejected by id before the sub-domain test.
        if (Intention.SEARCH_ENCYCLOPEDIA.getIntentId().equals(candidate.getIntentId())) {
            return false;
        }
        return IntentionDomain.UTILITIES_ENCYCLOPEDIA.getSubDomainId().equals(candidate.getSubDomainId());
    }

    private static boolean isSystemAppControl(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        if (VarsUtils.isIotCloudIntent(candidate)) {
            return false;
        }
        // These three ids have their own rules (hotApp or openAppNotHot for OPEN_APP,
        // openAppService, returnMusicPlayer), so they are removed from the app-control sub-domain
        // match.
        if (Intention.OPEN_APP.getIntentId().equals(candidate.getIntentId())
                || Intention.OPEN_APP_SERVICE.getIntentId().equals(candidate.getIntentId())
                || Intention.RETURN_MUSIC_PLAYER.getIntentId().equals(candidate.getIntentId())) {
            return false;
        }
        return IntentionDomain.SYSTEM_BUILTIN_APP_CONTROL.getSubDomainId().equals(candidate.getSubDomainId());
    }

    private static boolean isTurnOffChatMode(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        return Intention.TURN_OFF_CHAT_MODE.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isSearchUtilities(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        if (VarsUtils.isIotCloudIntent(candidate)) {
            return false;
        }
        // Generic search intents are left to isSearch even inside the two search sub-domains.
        if (Intention.SEARCH.getIntentId().equals(candidate.getIntentId())
                || Intention.SEARCH_OVERSEAS.getIntentId().equals(candidate.getIntentId())) {
            return false;
        }
        return IntentionDomain.UTILITIES_SEARCH.getSubDomainId().equals(candidate.getSubDomainId())
                || IntentionDomain.UTILITIES_SEARCH_OVERSEAS.getSubDomainId().equals(candidate.getSubDomainId());
    }

    private static boolean isOpenAppService(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        return Intention.OPEN_APP_SERVICE.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isIotOutsideScene(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        // A null or empty context rejects the candidate before VarsUtils is consulted, as
        // MapUtils.isEmpty treats null as empty.
        if (MapUtils.isEmpty(context)) {
            return false;
        }
        if (!VarsUtils.isIotCloudIntent(candidate)) {
            return false;
        }
        // Reached only for IoT cloud intents; true when VarsUtils.isBelongAllScene reports false
        // for this context.
        return !VarsUtils.isBelongAllScene(context);
    }

    private static boolean isClickButton(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        return Intention.CLICK_BUTTON.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isOpenAppNotHot(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        // Only OPEN_APP qualifies, whereas isHotApp also accepts the close, search and back app
        // intents.
        if (!Intention.OPEN_APP.getIntentId().equals(candidate.getIntentId())) {
            return false;
        }
        return !"true".equals(SlotUtils.getSlotPropertyBySlotName(
                candidate, "appName", "isHotApp"));
    }

    private static boolean isSearch(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        return Intention.SEARCH.getIntentId().equals(candidate.getIntentId())
                || Intention.SEARCH_OVERSEAS.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isSystemExtended(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        if (VarsUtils.isIotCloudIntent(candidate)) {
            return false;
        }
        // MATCH_CHIPS is removed from the extended sub-domain match by id.
        if (Intention.MATCH_CHIPS.getIntentId().equals(candidate.getIntentId())) {
            return false;
        }
        return IntentionDomain.SYSTEM_BUILTIN_EXTENDED.getSubDomainId().equals(candidate.getSubDomainId());
    }

    private static boolean isHitLocationEntity(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        return Intention.HIT_LOCATION_ENTITY.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isSkipAdvertisement(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        return Intention.SKIP_ADVERTISEMENT.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isAppOperation(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        if (VarsUtils.isIotCloudIntent(candidate)) {
            return false;
        }
        // CLICK_BUTTON is left to the secondary clickButton rule, even inside the app-operation
        // sub-domain.
        if (Intention.CLICK_BUTTON.getIntentId().equals(candidate.getIntentId())) {
            return false;
        }
        return IntentionDomain.SYSTEM_BUILTIN_APP_OPERATION.getSubDomainId().equals(candidate.getSubDomainId());
    }

    private static boolean isBroadcastContent(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        return Intention.BROADCAST_CONTENT.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isOpenQa(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }

        // The phone check runs first. On a phone, a candidate whose intent name equals the LLM
        // open-QA name matches even if its id is not OPEN_QA; on other devices only the OPEN_QA id
        // test below decides.
        if (DeviceStatus.STATUS_PHONE.getDeviceFormation().equals(
                VarsUtils.getDeviceType(context))) {
            if (Intention.LLM_OPEN_QA.getIntentName().equals(candidate.getIntentName())) {
                return true;
            }
        }
        return Intention.OPEN_QA.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isSocialNetworking(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        if (VarsUtils.isIotCloudIntent(candidate)) {
            return false;
        }
        return IntentionDomain.SOCIAL_NETWORKING_COMMUNICATIONS.getSubDomainId().equals(candidate.getSubDomainId());
    }

    private static boolean isNoteTaking(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        if (VarsUtils.isIotCloudIntent(candidate)) {
            return false;
        }
        return IntentionDomain.UTILITIES_NOTE_TAKING.getSubDomainId().equals(candidate.getSubDomainId());
    }

    private static boolean isCalendar(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        if (VarsUtils.isIotCloudIntent(candidate)) {
            return false;
        }
        return IntentionDomain.UTILITIES_CALENDAR.getSubDomainId().equals(candidate.getSubDomainId());
    }

    private static boolean isSubtitles(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        // No IoT cloud check, so IoT cloud subtitle intents also match.
        return Intention.TURN_ON_REALTIME_SUBTITLES.getIntentId().equals(candidate.getIntentId())
                || Intention.TURN_OFF_REALTIME_SUBTITLES.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isReminder(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        if (VarsUtils.isIotCloudIntent(candidate)) {
            return false;
        }
        return IntentionDomain.UTILITIES_REMINDER.getSubDomainId().equals(candidate.getSubDomainId());
    }

    private static boolean isSystemTools(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        if (VarsUtils.isIotCloudIntent(candidate)) {
            return false;
        }
        // The two subtitle intents are rejected here because iotSubtitles claims them by id.
        if (Intention.TURN_OFF_REALTIME_SUBTITLES.getIntentId().equals(candidate.getIntentId())
                || Intention.TURN_ON_REALTIME_SUBTITLES.getIntentId().equals(candidate.getIntentId())) {
            return false;
        }
        return IntentionDomain.SYSTEM_BUILTIN_SYSTEM_TOOLS.getSubDomainId().equals(candidate.getSubDomainId());
    }

    private static boolean isTimer(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        if (VarsUtils.isIotCloudIntent(candidate)) {
            return false;
        }
        return IntentionDomain.UTILITIES_TIMER.getSubDomainId().equals(candidate.getSubDomainId());
    }

    /**
     * Highest-priority rules, placed first by buildRule. Each call returns a new anonymous
     * ArrayList subclass filled by an instance initializer, so a caller may modify the result
     * without affecting later calls.
     */
    private List<Pattern<Candidate>> primaryPatterns() {
        return new ArrayList<Pattern<Candidate>>(primaryCapacity) {
            {
                add(Pattern.ofConstraint(appOperation));
                add(Pattern.ofConstraint(openQa));
                add(Pattern.ofConstraint(carQa));
                add(Pattern.ofConstraint(hotApp));
                add(Pattern.ofConstraint(iotOutsideScene));
                add(Pattern.ofConstraint(iotSocialNetworking));
                add(Pattern.ofConstraint(iotCalender));
                add(Pattern.ofConstraint(iotReminder));
                add(Pattern.ofConstraint(iotTimer));
                add(Pattern.ofConstraint(iotNoteTaking));
                add(Pattern.ofConstraint(iotSubtitles));
                add(Pattern.ofConstraint(scanner));
                add(Pattern.ofConstraint(deviceSystemTools));
                add(Pattern.ofConstraint(floatingVoiceBall));
                add(Pattern.ofConstraint(systemSetting));
                // Listed right after systemSetting; the two never overlap because isSystemSetting
                // rejects the settings ids.
                add(Pattern.ofConstraint(settingsIntent));
                add(Pattern.ofConstraint(weather));
                add(Pattern.ofConstraint(crossDeviceControl));
                add(Pattern.ofConstraint(foodAndDrink));
                add(Pattern.ofConstraint(shoppingExpressDelivery));
                add(Pattern.ofConstraint(accommodation));
                add(Pattern.ofConstraint(travelMap));
                add(Pattern.ofConstraint(literature));
                add(Pattern.ofConstraint(games));
                add(Pattern.ofConstraint(playSound));
                // Listed before carControl, and every candidate it matches also matches
                // carControl.
                add(Pattern.ofConstraint(carDeviceControl));
                add(Pattern.ofConstraint(news));
                // fm precedes radio, and isFm rejects the two radio ids, so the split between them
                // does not depend on this order.
                add(Pattern.ofConstraint(fm));
                add(Pattern.ofConstraint(radio));
                add(Pattern.ofConstraint(music));
                add(Pattern.ofConstraint(cheerUpInCar));
                add(Pattern.ofConstraint(video));
                add(Pattern.ofConstraint(live));
                add(Pattern.ofConstraint(carControl));
                add(Pattern.ofConstraint(fitnessNutrition));
                add(Pattern.ofConstraint(educationDictionary));
                add(Pattern.ofConstraint(educationTranslation));
                add(Pattern.ofConstraint(photography));
                add(Pattern.ofConstraint(email));
                add(Pattern.ofConstraint(flight));
                add(Pattern.ofConstraint(fitnessHealthcare));
            }
        };
    }

    private static boolean isFloatingVoiceBall(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        if (VarsUtils.isIotCloudIntent(candidate)) {
            return false;
        }
        // A new three-element id list is built on every call; contains with a null intent id
        // returns false.
        return Arrays.asList(Intention.TURN_ON_FLOATING_VOICE_BALL.getIntentId(),
                Intention.TURN_OFF_FLOATING_VOICE_BALL.getIntentId(),
                Intention.SET_FLOATING_VOICE_BALL.getIntentId())
                .contains(candidate.getIntentId());
    }

    private boolean isSystemSetting(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        if (VarsUtils.isIotCloudIntent(candidate)) {
            return false;
        }
        // Ids from settingsIntentIds are refused, so this rule and settingsIntent stay disjoint
        // even after a subclass overrides the list.
        if (settingsIntentIds().contains(candidate.getIntentId())) {
            return false;
        }
        return IntentionDomain.SYSTEM_BUILTIN_SYSTEM_SETTING.getSubDomainId().equals(
                candidate.getSubDomainId());
    }

    /**
     * The public getters hand out the same constraint instances that buildRule uses, so other
     * rules can reuse a single predicate.
     */
    public Constraint<Candidate> getInference() {
        return inference;
    }

    public Constraint<Candidate> getIotOutsideScene() {
        return iotOutsideScene;
    }

    /**
     * Builds a new four-element list of setting intent ids on every call. It is protected, so a
     * subclass can change which ids settingsIntent claims and systemSetting skips.
     */
    protected List<String> settingsIntentIds() {
        return new ArrayList<String>(4) {
            {
                add(Intention.TURN_ON_SETTINGS.getIntentId());
                add(Intention.TURN_OFF_SETTINGS.getIntentId());
                add(Intention.SET_SETTINGS.getIntentId());
                add(Intention.CHECK_SETTINGS.getIntentId());
            }
        };
    }

    /**
     * Intent ids that isOtherDomain refuses, each claimed by an id-only rule: radio, openQa,
     * queryWord, skipAdvertisement, turnOffChatMode, floatingVoiceBall, playSound and
     * broadcastContent. A new list is built per call, so every isOtherDomain evaluation allocates
     * one.
     */
    protected List<String> excludedIntentIds() {
        return new ArrayList<String>(excludedCapacity) {
            {
                add(Intention.PLAY_RADIO.getIntentId());
                add(Intention.SEARCH_RADIO.getIntentId());
                add(Intention.OPEN_QA.getIntentId());
                add(Intention.QUERY_WORD.getIntentId());
                add(Intention.SKIP_ADVERTISEMENT.getIntentId());
                add(Intention.TURN_OFF_CHAT_MODE.getIntentId());
                add(Intention.TURN_ON_FLOATING_VOICE_BALL.getIntentId());
                add(Intention.TURN_OFF_FLOATING_VOICE_BALL.getIntentId());
                add(Intention.SET_FLOATING_VOICE_BALL.getIntentId());
                add(Intention.PLAY_SOUND.getIntentId());
                add(Intention.BROADCAST_CONTENT.getIntentId());
            }
        };
    }

    public Constraint<Candidate> getLiterature() {
        return literature;
    }

    public Constraint<Candidate> getHitLocationEntity() {
        return hitLocationEntity;
    }

    public Constraint<Candidate> getLive() {
        return live;
    }

    public Constraint<Candidate> getMusic() {
        return music;
    }

    public Constraint<Candidate> getVideo() {
        return video;
    }

    public Constraint<Candidate> getTravelMap() {
        return travelMap;
    }

    public Constraint<Candidate> getNews() {
        return news;
    }

    public Constraint<Candidate> getOpenAppNotHot() {
        return openAppNotHot;
    }

    public Constraint<Candidate> getOpenAppService() {
        return openAppService;
    }

    public Constraint<Candidate> getHotApp() {
        return hotApp;
    }

    public Constraint<Candidate> getAppOperation() {
        return appOperation;
    }

    /**
     * Sub-domain ids tested by the named sub-domain rules; isOtherDomain refuses any candidate
     * whose sub-domain is in this set. Adding a new sub-domain rule needs a matching entry here,
     * or otherDomain will also match that rule's candidates. A new set is built on every call.
     */
    protected HashSet<String> coveredSubDomainIds() {
        return new HashSet<String>(coveredCapacity) {
            {
                add(IntentionDomain.SYSTEM_BUILTIN_APP_OPERATION.getSubDomainId());
                add(IntentionDomain.SOCIAL_NETWORKING_COMMUNICATIONS.getSubDomainId());
                add(IntentionDomain.UTILITIES_CALENDAR.getSubDomainId());
                add(IntentionDomain.UTILITIES_REMINDER.getSubDomainId());
                add(IntentionDomain.UTILITIES_TIMER.getSubDomainId());
                add(IntentionDomain.UTILITIES_NOTE_TAKING.getSubDomainId());
                add(IntentionDomain.LITERATURE_LIBRARY.getSubDomainId());
                add(IntentionDomain.NEWS.getSubDomainId());
                add(IntentionDomain.SYSTEM_BUILTIN_APP_CONTROL.getSubDomainId());
                add(IntentionDomain.SYSTEM_BUILTIN_SYSTEM_TOOLS.getSubDomainId());
                add(IntentionDomain.SYSTEM_BUILTIN_SYSTEM_SETTING.getSubDomainId());
                add(IntentionDomain.UTILITIES_SCANER.getSubDomainId());
                add(IntentionDomain.UTILITIES_SCANER_OVERSEAS.getSubDomainId());
                add(IntentionDomain.UTILITIES_WEATHER.getSubDomainId());
                add(IntentionDomain.FOOD_AND_DRINK_CATERING.getSubDomainId());
                add(IntentionDomain.ACCOMMODATION.getSubDomainId());
                add(IntentionDomain.TRAVEL_MAP_AND_NAVIGATION.getSubDomainId());
                add(IntentionDomain.CAR_CAR_CONTROL.getSubDomainId());
                add(IntentionDomain.FITNESS_AND_HEALTH_NUTRITION.getSubDomainId());
                add(IntentionDomain.SYSTEM_BUILTIN_CROSS_DEVICE_CONTROL.getSubDomainId());
                add(IntentionDomain.MEDIA_AND_ENTERTAINMENT_MUSIC.getSubDomainId());
                add(IntentionDomain.MEDIA_AND_ENTERTAINMENT_VIDEO.getSubDomainId());
                add(IntentionDomain.MEDIA_AND_ENTERTAINMENT_LIVE.getSubDomainId());
                add(IntentionDomain.EDUCATION_TRANSLATION.getSubDomainId());
                add(IntentionDomain.UTILITIES_PHOTOGRAPHY.getSubDomainId());
                add(IntentionDomain.UTILITIES_EMAIL.getSubDomainId());
                add(IntentionDomain.TRAVEL_FLIGNT.getSubDomainId());
                add(IntentionDomain.FITNESS_HEALTHCARE.getSubDomainId());
                add(IntentionDomain.GAMES.getSubDomainId());
                add(IntentionDomain.UTILITIES_ENCYCLOPEDIA.getSubDomainId());
                add(IntentionDomain.UTILITIES_SEARCH.getSubDomainId());
                add(IntentionDomain.UTILITIES_SEARCH_OVERSEAS.getSubDomainId());
                add(IntentionDomain.SYSTEM_BUILTIN_EXTENDED.getSubDomainId());
                add(IntentionDomain.SHOPPING_EXPRESS_DELIVERY.getSubDomainId());
                add(IntentionDomain.EDUCATION_DICTIONARY.getSubDomainId());
                add(IntentionDomain.MEDIA_AND_ENTERTAINMENT_FM.getSubDomainId());
            }
        };
    }

    public Constraint<Candidate> getOtherDomain() {
        return otherDomain;
    }

    public Constraint<Candidate> getRadio() {
        return radio;
    }

    public Constraint<Candidate> getPlaySound() {
        return playSound;
    }

    public Constraint<Candidate> getOpenQa() {
        return openQa;
    }

    public Constraint<Candidate> getQueryWord() {
        return queryWord;
    }

    public Constraint<Candidate> getReturnMusicPlayer() {
        return returnMusicPlayer;
    }

    public Constraint<Candidate> getSearch() {
        return search;
    }

    public Constraint<Candidate> getSettingsIntent() {
        return settingsIntent;
    }

    public Constraint<Candidate> getSystemSetting() {
        return systemSetting;
    }

    public Constraint<Candidate> getSkipAdvertisement() {
        return skipAdvertisement;
    }

    /**
     * Returns the iotSocialNetworking field; the getter name drops the prefix, as do getCalendar,
     * getReminder, getTimer, getNoteTaking and getSubtitles.
     */
    public Constraint<Candidate> getSocialNetworking() {
        return iotSocialNetworking;
    }

    public Constraint<Candidate> getSystemAppControl() {
        return systemAppControl;
    }

    public Constraint<Candidate> getSystemExtended() {
        return systemExtended;
    }

    /**
     * Returns the deviceSystemTools field under a shorter name.
     */
    public Constraint<Candidate> getSystemTools() {
        return deviceSystemTools;
    }

    public Constraint<Candidate> getFlight() {
        return flight;
    }

    public Constraint<Candidate> getTurnOffChatMode() {
        return turnOffChatMode;
    }

    public Constraint<Candidate> getSubtitles() {
        return iotSubtitles;
    }

    public Constraint<Candidate> getCalendar() {
        return iotCalender;
    }

    public Constraint<Candidate> getBroadcastContent() {
        return broadcastContent;
    }

    public Constraint<Candidate> getEmail() {
        return email;
    }

    public Constraint<Candidate> getCarDeviceControl() {
        return carDeviceControl;
    }

    public Constraint<Candidate> getEncyclopedia() {
        return encyclopedia;
    }

    public Constraint<Candidate> getFm() {
        return fm;
    }

    public Constraint<Candidate> getNoteTaking() {
        return iotNoteTaking;
    }

    public Constraint<Candidate> getCarControl() {
        return carControl;
    }

    public Constraint<Candidate> getPhotography() {
        return photography;
    }

    public Constraint<Candidate> getCarQa() {
        return carQa;
    }

    public Constraint<Candidate> getReminder() {
        return iotReminder;
    }

    public Constraint<Candidate> getCheerUpInCar() {
        return cheerUpInCar;
    }

    public Constraint<Candidate> getScanner() {
        return scanner;
    }

    public Constraint<Candidate> getClickButton() {
        return clickButton;
    }

    public Constraint<Candidate> getSearchUtilities() {
        return searchUtilities;
    }

    public Constraint<Candidate> getCrossDeviceControl() {
        return crossDeviceControl;
    }

    public Constraint<Candidate> getTimer() {
        return iotTimer;
    }

    public Constraint<Candidate> getEducationDictionary() {
        return educationDictionary;
    }

    public Constraint<Candidate> getWeather() {
        return weather;
    }

    public Constraint<Candidate> getEducationTranslation() {
        return educationTranslation;
    }

    public Constraint<Candidate> getFloatingVoiceBall() {
        return floatingVoiceBall;
    }

    public Constraint<Candidate> getShoppingExpressDelivery() {
        return shoppingExpressDelivery;
    }

    public Constraint<Candidate> getFitnessNutrition() {
        return fitnessNutrition;
    }

    public Constraint<Candidate> getFitnessHealthcare() {
        return fitnessHealthcare;
    }

    public Constraint<Candidate> getFoodAndDrink() {
        return foodAndDrink;
    }

    public Constraint<Candidate> getGames() {
        return games;
    }

    /**
     * Runs the full rule and flattens its groups in order. A null or empty input, or no groups
     * from GroupRule, yields the immutable empty list. Example: groups [[a], [], [b, c]] give a
     * weight 1.0, skip the empty group, give b and c weight 3.0 and return [a, b, c], so an empty
     * group still consumes a weight value.
     */
    public List<Candidate> sortCandidates(List<Candidate> candidates, Map<String, Object> context) {
        if (CollectionUtils.isEmpty(candidates)) {
            return Collections.emptyList();
        }
        // buildRule runs afresh on each call, so the pattern lists and their collections are
        // rebuilt per sort.
        List<List<Candidate>> intentGroups = buildRule().group(candidates, context);
        if (CollectionUtils.isEmpty(intentGroups)) {
            return Collections.emptyList();
        }
        // Sized to the input; the result holds only candidates that appear in some returned group.
        List<Candidate> newIntents = new ArrayList<>(candidates.size());
        for (int i = 0; i < intentGroups.size(); i++) {
            // Group index (1-based) becomes the priority weight of its candidates
            if (CollectionUtils.isNotEmpty(intentGroups.get(i))) {
                VisualIntentDecisionUtils.setIntentPriorityWeight(intentGroups.get(i), i + 1.0f);
                // Candidates are appended after their weight is set, keeping their order within
                // the group.
                newIntents.addAll(intentGroups.get(i));
            }
        }
        return newIntents;
    }

    public Constraint<Candidate> getAccommodation() {
        return accommodation;
    }
}
