/*
 * A music scene that adds to the base MusicScene setup by listening for music content and for open
 * and close events of third-party music apps. onInit subscribes to the music content sensor first.
 * Then, if app status is ready, it reads the app list from the fact's "thirdMusicApps" string and
 * subscribes to open and close events for those apps under the CATEGORY tag. unInit removes these
 * subscriptions by that tag and releases the fact.
 */
package com.huawei.agent.data;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.agent.listener.MusicStateListener;
import com.huawei.agent.rule.FilterRule;
import com.huawei.common.awareness.AppStatus;
import com.huawei.common.awareness.SystemSettings;
import com.huawei.common.util.Logger;
import com.huawei.contentsensor.ContentSensor;
import com.huawei.decision.engine.framework.data.Fact;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.List;

/**
 * 第三方音乐场景
 *
 */
@DecisionflowImportable
public class ThirdMusicScene extends MusicScene {
    private static final String CATEGORY = "HiPlayThirdMusic";
    private Fact hiPlayFact;

    @DecisionflowImportable
    public ThirdMusicScene(@NonNull Fact hiPlayFact,
                           int priority,
                           @NonNull List<Integer> targetDeviceTypes) {
        super("CATEGORY_MUSIC", priority, targetDeviceTypes);
        this.hiPlayFact = hiPlayFact;
    }

    @Override
    protected List<FilterRule> assembleRules() {
        return super.assembleRules();
    }

    @Override
    public void onInit() {
        super.onInit();
        ContentSensor.getInstance().subscribe("music", MusicStateListener.class.getName());

        if (!AppStatus.isReady()) {
            return;
        }
        // An empty app list stops init here with a warning; the content sensor subscription made
        // above stays in place.
        String musicAppList = hiPlayFact.getString("thirdMusicApps");
        if (TextUtils.isEmpty(musicAppList)) {
            Logger.warn(CATEGORY, "Third music app list is null");
            return;
        }
        List<String> musicApps = SystemSettings.convertStrToList(musicAppList);
        // A list that converts to null or to no entries ends init without any app subscriptions.
        if (musicApps == null || musicApps.isEmpty()) {
            return;
        }
        // Both subscriptions use CATEGORY as their tag, and unInit passes the same tag to remove
        // them.
        AppStatus.subAppOpen(musicApps, CATEGORY);
        AppStatus.subAppClose(musicApps, CATEGORY);
    }

    @Override
    public void unInit() {
        // Teardown is skipped entirely when isInited reports false.
        if (!isInited()) {
            return;
        }
        ContentSensor.getInstance().unsubscribe("music", MusicStateListener.class.getName());

        if (AppStatus.isReady()) {
            AppStatus.unSubAppOpen(CATEGORY);
            AppStatus.unSubAppClose(CATEGORY);
        }
        // The fact is released only after the subscriptions are removed and before the base
        // teardown runs.
        hiPlayFact = null;
        super.unInit();
    }
}
