/*
 * Supplies fixed lists of slot names: music pronoun slots and smart-home room and space slots.
 * Each call returns a new fixed-size list, so callers cannot add or remove entries.
 */
package com.huawei.decision.util;

import java.util.Arrays;
import java.util.List;

public final class SlotNameJudgmentsIntentListUtils {
    private SlotNameJudgmentsIntentListUtils() {
    }

    /**
     * 通用指代槽位列表
     *
     * @return List<String>
     */
    public static List<String> getSlotNameForPronounMusic() {
        return Arrays.asList("pronounArtist",
            "pronounArtistNegative",
            "pronounSong",
            "pronounSongNegative");
    }

    /**
     * 智能家居槽位列表
     *
     * @return List<String>
     */
    public static List<String> getSlotNameForSmartHomeList() {
        return Arrays.asList("smarthome.room", "smarthome.space");
    }
}
