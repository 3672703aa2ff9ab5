/*
 * Builds the rule list used to filter intent candidates and hands it to SelectFilter together with
 * the session variables. filterChainSelect starts from the common rules and appends more chosen by
 * the device type read from vars. HD-like screens, VR glasses and home management centers share
 * the chain from initHdSelectChain, and some of them add camera, hotel or kids-mode rules. In-car
 * devices get their own rules, plus an extra karaoke rule for one vehicle type id, and phones get
 * search and order rules. Rule objects are created anew on every call, so no rule state is shared
 * between calls.
 */
package com.huawei.decision.util;

import com.huawei.decision.engine.rule.SelectFilter;
import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.base.selectchain.BackPageRule;
import com.huawei.decision.intention.base.selectchain.ChatAndAppRule;
import com.huawei.decision.intention.base.selectchain.ChatRule;
import com.huawei.decision.intention.base.selectchain.CloseAndCloseMusicRule;
import com.huawei.decision.intention.base.selectchain.ConfirmAndExitRule;
import com.huawei.decision.intention.base.selectchain.ExitVoiceAssistantAndCloseSettingsPageRule;
import com.huawei.decision.intention.base.selectchain.GameAndBotSkillRule;
import com.huawei.decision.intention.base.selectchain.PatternAndMultiturnRule;
import com.huawei.decision.intention.base.selectchain.RectifyAndDenyRule;
import com.huawei.decision.intention.base.selectchain.TabWithOtherIntentRule;
import com.huawei.decision.intention.base.selectchain.camera.OpenCloseCameraRule;
import com.huawei.decision.intention.base.selectchain.carcontrol.CarControlAndPageControlRule;
import com.huawei.decision.intention.base.selectchain.carcontrol.CarControlAndSetAspectRule;
import com.huawei.decision.intention.base.selectchain.exitkidsmode.ExitKidsModeRule;
import com.huawei.decision.intention.base.selectchain.guestcontrolofhotel.GuestControlOfHotelRule;
import com.huawei.decision.intention.base.selectchain.media.EncyclopediaStraysIntoMusicRule;
import com.huawei.decision.intention.base.selectchain.media.HdDecisionSearchMediaAndKaraokeRule;
import com.huawei.decision.intention.base.selectchain.media.HdSearchMediaAndKaraokeAndMyCenter;
import com.huawei.decision.intention.base.selectchain.media.KaraokeAndOtherIntentRule;
import com.huawei.decision.intention.base.selectchain.media.OpenTabCenterAndOpenKaraokeListRule;
import com.huawei.decision.intention.base.selectchain.media.PauseNewsAndExitRule;
import com.huawei.decision.intention.base.selectchain.media.PlayKaraokeAndHdSearchMediaRule;
import com.huawei.decision.intention.base.selectchain.media.PlayKaraokeAndOpenKaraokeListRule;
import com.huawei.decision.intention.base.selectchain.media.PlayMusicSortRule;
import com.huawei.decision.intention.base.selectchain.media.PlayMusicWithRandomPlayRule;
import com.huawei.decision.intention.base.selectchain.media.PlayMusicWithTabIntentRule;
import com.huawei.decision.intention.base.selectchain.media.PoeTryAndMediaRule;
import com.huawei.decision.intention.base.selectchain.media.SocialMessageRule;
import com.huawei.decision.intention.base.selectchain.media.VideoPlayerFilterPlaybackControlRule;
import com.huawei.decision.intention.base.selectchain.reboot.RePlayAndRebootSelectRule;
import com.huawei.decision.intention.base.selectchain.sleepmodel.MatchScenarioLayoutRule;
import com.huawei.decision.intention.base.selectchain.smarthome.BackHomeScreenAndSmartHomeOffRule;
import com.huawei.decision.intention.base.selectchain.smarthome.SmartHomeIndoorTemperatureSceneRule;
import com.huawei.decision.intention.base.selectchain.smarthome.SmartHomeSwitchOffRule;
import com.huawei.decision.intention.base.selectchain.smarthome.SmartHomeWithPlayMediaRule;
import com.huawei.decision.intention.base.selectchain.thirdapprule.CheckOrderRule;
import com.huawei.decision.intention.base.selectchain.thirdapprule.SearchAndOtherSearchRule;
import com.huawei.decision.intention.base.selectchain.thirdapprule.SearchPlayCommonRule;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.DeviceStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 过滤规则入口工具
 */
public final class SelectFilterUtils {
    private SelectFilterUtils() {
    }

    /**
     * 按规则集合对候选域进行过滤
     *
     * @param candidates 候选域
     * @param constructors 规则集合
     * @param vars       会话级变量
     * @return List<Candidate> 返回过滤后的候选域
     */
    private static List<Candidate> executionConstructor(final List<Candidate> candidates,
        final List<SelectOperation<Candidate>> constructors, final Map<String, Object> vars) {
        // A new SelectFilter is created for each call over the given rule list. How candidates are
        // removed depends on SelectFilter and on each rule.
        return new SelectFilter<>(constructors).select(candidates, vars);
    }

    /**
     * 规则集合过滤入口
     *
     * @param candidates 候选域
     * @param vars       临时记忆变量
     * @return List<Candidate> 返回经过多个规则过滤后的意图列表
     */
    public static List<Candidate> filterChainSelect(final List<Candidate> candidates, final Map<String, Object> vars) {
        // When there is nothing to filter or no session data, the input reference itself is
        // returned, not a copy, so a null candidate list comes back as null.
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(vars)) {
            return candidates;
        }
        // The list must be mutable because device-specific rules are appended below; the common
        // rules always sit at its front.
        List<SelectOperation<Candidate>> constructors = getCommonSelectOperations();
        // The device type string from vars is mapped to a DeviceStatus constant, which selects the
        // extra rules to add.
        DeviceStatus deviceStatus = DeviceStatus.getDeviceType(VarsUtils.getDeviceType(vars));
        switch (deviceStatus) {
            // These five device types get the HD chain plus the camera and hotel guest-control
            // rules.
            case STATUS_HD:
            case STATUS_HD_SPEAKER:
            case STATUS_IDEA_HUB:
            case STATUS_SMART_BOX_HOME:
            case STATUS_SMART_BOX_TRAVEL:
                initHdSelectChain(constructors);
                constructors.add(new OpenCloseCameraRule());
                constructors.add(new GuestControlOfHotelRule());
                break;
            // These two device types get the HD chain alone.
            case STATUS_VR_GLASS:
            case STATUS_HOME_MANAGE_CENTER:
                // VR眼镜、家庭管理中心沿用HD规则
                initHdSelectChain(constructors);
                break;
            // These five device types get the HD chain plus the kids-mode exit rule.
            case STATUS_MOBILE_TV:
            case STATUS_PORTABLE_SMART_SCREEN:
            case STATUS_HOME_PANEL:
            case STATUS_SMART_DESK_LAMP:
            case STATUS_SMART_SCANNING_PEN:
                initHdSelectChain(constructors);
                constructors.add(new ExitKidsModeRule());
                break;
            // In-car devices skip the HD chain and use their own exit, correction, karaoke,
            // social-message and car-control rules.
            case STATUS_BUILTIN_CAR:
                constructors.add(new ExitVoiceAssistantAndCloseSettingsPageRule());
                constructors.add(new RectifyAndDenyRule());
                constructors.add(new CloseAndCloseMusicRule());
                constructors.add(new SocialMessageRule());
                constructors.add(new PlayKaraokeAndOpenKaraokeListRule());
                constructors.add(new KaraokeAndOtherIntentRule());
                constructors.add(new CarControlAndSetAspectRule());
                constructors.add(new CarControlAndPageControlRule());
                // This runs after the fixed in-car rules, so any rule tied to the vehicle type id
                // lands at the end of the list.
                initCarBuSelectChain(constructors, vars);
                break;
            // Phones also skip the HD chain and add game, search, order-check and search-play
            // rules.
            case STATUS_PHONE:
                constructors.add(new GameAndBotSkillRule());
                constructors.add(new SearchAndOtherSearchRule());
                constructors.add(new CheckOrderRule());
                constructors.add(new SearchPlayCommonRule());
                break;
            // Any other device type is filtered by the common rules alone.
            default:
                break;
        }
        return executionConstructor(candidates, constructors, vars);
    }

    /**
     * 获取通用过滤规则列表
     *
     * @return List<SelectOperation<Candidate>>
     */
    private static List<SelectOperation<Candidate>> getCommonSelectOperations() {
        // Arrays.asList returns a fixed-size list. Copying it into an ArrayList is what lets
        // filterChainSelect add rules without an UnsupportedOperationException.
        return new ArrayList<>(Arrays.asList(new SmartHomeWithPlayMediaRule(),
            new PlayMusicWithRandomPlayRule(), new PlayMusicSortRule(), new RePlayAndRebootSelectRule(),
            new ChatRule(), new BackPageRule(), new VideoPlayerFilterPlaybackControlRule(), new SmartHomeSwitchOffRule(),
            new EncyclopediaStraysIntoMusicRule(), new PauseNewsAndExitRule(), new ConfirmAndExitRule(),
            new BackHomeScreenAndSmartHomeOffRule(), new ChatAndAppRule(), new PoeTryAndMediaRule(),
            new PatternAndMultiturnRule(),new MatchScenarioLayoutRule(),
            new SmartHomeIndoorTemperatureSceneRule()));
    }

    /**
     * 整车BU车型追加K歌列表规则
     */
    private static void initCarBuSelectChain(final List<SelectOperation<Candidate>> constructors,
        final Map<String, Object> vars) {
        // A karaoke-list rule is appended only when the vehicle type id from vars equals the
        // STATUS_CAR_BU id. Any other id, including null, leaves the list unchanged.
        String vtId = VarsUtils.getDeviceVtId(vars);
        if (DeviceStatus.STATUS_CAR_BU.getVtId().equals(vtId)) {
            constructors.add(new PlayKaraokeAndOpenKaraokeListRule());
        }
    }

    /**
     * Three groups of device types in filterChainSelect use this method. It appends seven rules
     * for tab, HD media search, karaoke and music intents, always in this order and after the
     * common rules.
     */
    private static void initHdSelectChain(final List<SelectOperation<Candidate>> constructors) {
        constructors.add(new TabWithOtherIntentRule());
        constructors.add(new HdSearchMediaAndKaraokeAndMyCenter());
        constructors.add(new HdDecisionSearchMediaAndKaraokeRule());
        constructors.add(new PlayKaraokeAndOpenKaraokeListRule());
        constructors.add(new PlayKaraokeAndHdSearchMediaRule());
        constructors.add(new PlayMusicWithTabIntentRule());
        constructors.add(new OpenTabCenterAndOpenKaraokeListRule());
    }
}
