/*
 * Supplies a fixed catalogue of Android package names that are treated as music applications.
 * getMusicApps builds a new list on every call by joining two private helper lists, first part
 * then remainder, so a caller that changes the result does not affect later calls. Only the
 * combined list is public, and the split between the two halves means nothing to callers.
 */
package com.huawei.decision.util;

import java.util.ArrayList;
import java.util.List;

public final class AppNameUtils {
    /**
     * Capacity hint for the combined list, equal to PART_MUSIC_PACKAGE plus REMAIN_MUSIC_PACKAGE
     * (23 + 22 = 45); each of those equals the number of add calls in its helper, and getting a
     * count wrong changes only the starting capacity, not the list's content.
     */
    private static final int TOTAL_MUSIC_PACKAGE = 45;
    private static final int PART_MUSIC_PACKAGE = 23;
    private static final int REMAIN_MUSIC_PACKAGE = 22;

    private AppNameUtils() {}

    /**
     * 获取音乐类型应用
     *
     * @return List<String>
     */
    public static List<String> getMusicApps() {
        // An anonymous ArrayList subclass whose initializer block appends both helper lists in
        // order; nothing removes duplicates, so a package listed in both halves would appear
        // twice.
        return new ArrayList<String>(TOTAL_MUSIC_PACKAGE) {
            {
                addAll(getMusicPackagePart());
                addAll(getMusicPackageRemain());
            }
        };
    }

    /**
     * 获取部分音乐应用的包名
     *
     * @return List<String>
     */
    private static List<String> getMusicPackagePart() {
        return new ArrayList<String>(PART_MUSIC_PACKAGE) {
            {
                add("com.spotify.music");
                add("com.sonyericsson.music");
                add("com.shazam.android");
                add("deezer.android.app");
                add("com.amazon.mp3");
                add("com.soundcloud.android");
                add("com.young.musicradioyongg");
                add("com.tencent.ibg.joox");
                add("com.bsbportal.music");
                add("com.google.android.youtube");
                add("com.google.android.apps.youtube.music");
                add("com.google.android.music");
                add("com.skysoft.kkbox.android");
                add("com.gaana");
                add("com.apple.android.music");
                add("tunein.player");
                add("com.clearchannel.iheartradio.controller");
                add("com.aspiro.tidal");
                add("com.musicstreaming.freemusic");
                add("com.sec.android.app.music");
                add("com.audiomack");
                add("com.musixmatch.android.lyify");
                add("com.melodis.midomiMusicIdentifier.freemium");
            }
        };
    }

    /**
     * 获取其他音乐应用的包名
     *
     * @return List<String>
     */
    private static List<String> getMusicPackageRemain() {
        return new ArrayList<String>(REMAIN_MUSIC_PACKAGE) {
            {
                add("com.jangomobile.android");
                add("com.aimp.player");
                add("com.anghami");
                add("com.miui.player");
                add("th.linecorp.linemusic.android");
                add("com.turkcell.gncplay");
                add("ru.yandex.music");
                add("com.uma.musicvk");
                add("com.bbc.sounds");
                add("com.amazon.dee.app");
                add("com.e247.yousee");
                add("fm.xiami.main");
                add("com.now.moov");
                add("com.mmm.trebelmusic");
                add("com.jio.media.jiobeats");
                add("com.itbuilds.musicplayerflatdesign");
                add("com.freemusic.tunerradioplus");
                add("com.doubleTwist.cloudPlayer");
                add("com.musicplayer.playermusic");
                add("com.android.mediacenter");
                add("com.huawei.music");
                add("com.hihonor.music");
            }
        };
    }
}
