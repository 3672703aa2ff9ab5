/*
 * Builds the ordered list of candidate-selection rules for one decision request. It hands that
 * list, with the request variables, to SelectFilter and returns whatever that filter selects. A
 * fixed block of 33 rules is added first, then five shared rules from addCommonRules, then rules
 * that depend on the device type read from the variables, and SmartHomeSelectIftttRule last. Every
 * call creates new rule instances and a new filter, so no rule object is reused from one request
 * to the next.
 */
package com.huawei.decision.intention.base.selectchain;

import com.huawei.decision.engine.rule.SelectFilter;
import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.base.selectchain.carcontrol.CarControlAndSettingsRule;
import com.huawei.decision.intention.base.selectchain.carswitchfunction.CarSwitchFunctionRule;
import com.huawei.decision.intention.base.selectchain.lighteffect.SmartHomeWithLightOtherDeviceRule;
import com.huawei.decision.intention.base.selectchain.lighteffect.SmartHomeWithLightRule;
import com.huawei.decision.intention.base.selectchain.media.ChoiceWinerMediaIntentRule;
import com.huawei.decision.intention.base.selectchain.media.PlayFmAndOpenAppRule;
import com.huawei.decision.intention.base.selectchain.navigation.BackToNavigationClashRule;
import com.huawei.decision.intention.base.selectchain.navigation.NavigationAndLastIntentRule;
import com.huawei.decision.intention.base.selectchain.navigation.NavigationAndSwitchRouteRule;
import com.huawei.decision.intention.base.selectchain.navigation.NavigationAppSortRule;
import com.huawei.decision.intention.base.selectchain.navigation.NavigationFilterSelectRule;
import com.huawei.decision.intention.base.selectchain.navigation.NavigationWithModeIntentRule;
import com.huawei.decision.intention.base.selectchain.navigation.RecommendTravelRule;
import com.huawei.decision.intention.base.selectchain.navigation.SearchCateCouponAndSearchCateRule;
import com.huawei.decision.intention.base.selectchain.navigation.SearchLocationAndSearchCateRule;
import com.huawei.decision.intention.base.selectchain.navigation.SearchLocationAndSearchHotelRule;
import com.huawei.decision.intention.base.selectchain.navigation.SearchLocationAndSearchParkingRule;
import com.huawei.decision.intention.base.selectchain.navigation.SearchLocationClashRule;
import com.huawei.decision.intention.base.selectchain.navigation.SearchScenicClashRule;
import com.huawei.decision.intention.base.selectchain.pronoun.MusicPronounRule;
import com.huawei.decision.intention.base.selectchain.screen.SavePersonalFeatureRule;
import com.huawei.decision.intention.base.selectchain.screen.ScreenRule;
import com.huawei.decision.intention.base.selectchain.sleepmodel.SleepModelSelectRule;
import com.huawei.decision.intention.base.selectchain.sleepmodel.SmartHomeSelectIftttRule;
import com.huawei.decision.intention.base.selectchain.sleepmodel.StandByAndIftttRule;
import com.huawei.decision.intention.base.selectchain.smarthome.LcdSmartHomeSceneRule;
import com.huawei.decision.intention.base.selectchain.smarthome.SmartHomeAndCreateTimerRule;
import com.huawei.decision.intention.base.selectchain.smarthome.SmartHomeCarControlOptimize;
import com.huawei.decision.intention.base.selectchain.smarthome.SmartHomeDecisionRule;
import com.huawei.decision.intention.base.selectchain.smarthome.SmartHomeOrderDrinksAndSearchCate;
import com.huawei.decision.intention.base.selectchain.smarthome.SmartHomeSceneRule;
import com.huawei.decision.intention.base.selectchain.smarthome.SmartHomeWithCarControlRule;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.DeviceStatus;
import com.huawei.decision.util.VarsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 规则列表
 */
public class SelectChainRule {

    /**
     * Only the starting capacity of the rule list. Up to 42 rules can be added: 33 fixed, 5 common
     * and 4 that depend on the device. ArrayList grows past this value on its own, so this number
     * does not limit how many rules are added.
     */
    private static final int initialRuleCount = 36;

    /**
     * Appends the five shared rules. They come after the fixed block and before every
     * device-dependent rule, and that is also their position in the list SelectFilter receives.
     */
    private void addCommonRules(List<SelectOperation<Candidate>> rules) {
        rules.add(new SearchLocationAndSearchParkingRule());
        rules.add(new OpenBalancePageRule());
        rules.add(new SavePersonalFeatureRule());
        rules.add(new NavigationAndLastIntentRule());
        rules.add(new CarControlAndSettingsRule());
    }

    /**
     * When there are no candidates or no variables, the input list is returned unchanged: the same
     * reference, possibly null. No rule is built for such a request. Otherwise the result is
     * whatever SelectFilter.select returns for the assembled rules.
     */
    public List<Candidate> selectCandidates(List<Candidate> allCandidates, Map<String, Object> originalVars) {
        if (CollectionUtils.isEmpty(allCandidates) || MapUtils.isEmpty(originalVars)) {
            return allCandidates;
        }

        // The order of the add calls below is the order of the list passed to SelectFilter. Moving
        // a line therefore changes the rule sequence that filter is given.
        List<SelectOperation<Candidate>> rules = new ArrayList<>(initialRuleCount);
        rules.add(new MusicPronounRule());
        rules.add(new ChoiceWinerMediaIntentRule());
        rules.add(new ExpressDeliverySortRule());
        rules.add(new MeeTimeCallRule());
        rules.add(new NavigationAppSortRule());
        rules.add(new SmartHomeWithLightOtherDeviceRule());
        rules.add(new SmartHomeWithLightRule());
        rules.add(new SmartHomeDecisionRule());
        rules.add(new RecommendTravelRule());
        rules.add(new CallAndMeetimeCall());
        rules.add(new ShoppingAssistanceRule());
        rules.add(new SearchScenicClashRule());
        rules.add(new SearchLocationClashRule());
        rules.add(new ScreenRule());
        rules.add(new NavigationAndSwitchRouteRule());
        rules.add(new SupportCarControlDecisionRule());
        rules.add(new SpecifiedCarControlDecisionRule());
        rules.add(new SmartHomeWithCarControlRule());
        rules.add(new SmartHomeCarControlOptimize());
        rules.add(new NavigationWithModeIntentRule());
        rules.add(new BackToNavigationClashRule());
        rules.add(new SmartHomeOrderDrinksAndSearchCate());
        rules.add(new CheckMyFlightRule());
        rules.add(new CarSwitchFunctionRule());
        rules.add(new RemoteMoveUpAndScrollPageRule());
        rules.add(new SearchLocationAndSearchHotelRule());
        rules.add(new SmartHomeAndCreateTimerRule());
        rules.add(new SearchCateCouponAndSearchCateRule());
        rules.add(new SearchLocationAndSearchCateRule());
        rules.add(new PlayFmAndOpenAppRule());
        rules.add(new SmartHomeSceneRule());
        rules.add(new EpidemicInfoRule());
        rules.add(new NavigationFilterSelectRule());

        // Must follow the fixed block so that the common rules sit between it and the
        // device-dependent rules.
        addCommonRules(rules);

        // 家居面板设备的待机与IFTTT规则，以及智能家居情景规则
        if (VarsUtils.isBelongTheDevice(originalVars, DeviceStatus.STATUS_HOME_PANEL)) {
            rules.add(new StandByAndIftttRule());
            rules.add(new LcdSmartHomeSceneRule());
        }
        // 音箱或家居面板设备的睡眠模式规则
        if (VarsUtils.isBelongTheDevice(originalVars, DeviceStatus.STATUS_SPEAKER) || VarsUtils.isBelongTheDevice(originalVars, DeviceStatus.STATUS_HOME_PANEL)) {
            rules.add(new SleepModelSelectRule());
        }
        // Added for every device and always last in the list, after any device-dependent rules.
        rules.add(new SmartHomeSelectIftttRule());

        // The filter is built around this request's rule list alone, and originalVars is passed
        // through unchanged as the context for selection.
        return new SelectFilter<>(rules).select(allCandidates, originalVars);
    }

}
