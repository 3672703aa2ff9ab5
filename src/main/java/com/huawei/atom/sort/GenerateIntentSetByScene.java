/*
 * Builds an ordered intent set from scene candidates. Each SortIntentResult becomes one Intent
 * paired with its most recently inserted scene. The intents are then ordered by that scene's
 * insert time, newest first, and after that reordered by each intent's priority within its paired
 * scene. Throughout, the intent list and the scene list stay index-aligned, one scene per intent
 * in the same order. Insert times come from SceneTimeDaoHelper and priorities from
 * IntentServiceDao. The final LinkedHashSet drops later duplicates under Intent equality while
 * keeping order.
 */
package com.huawei.atom.sort;

import android.text.TextUtils;

import com.huawei.atom.data.Intent;
import com.huawei.atom.data.Scene;
import com.huawei.atom.data.resultdata.SortIntentResult;
import com.huawei.atom.database.IntentServiceDao;
import com.huawei.atom.database.SceneTimeDaoHelper;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import lombok.NonNull;

/**
 * GenerateIntentSetByScene.
 */
@DecisionflowImportable
public class GenerateIntentSetByScene {
    private static final String TAG = "GenerateIntentSetByScene";

    private static final int LONG_LESS_VALUE = 1;

    private static final int DEFAULT_PRIORITY = 0;

    private static final int INIT_LIST_SIZE = 0;

    private static final int INIT_SET_SIZE = 0;

    private static final int INIT_MAP_SIZE = 0;

    private GenerateIntentSetByScene() {
    }

    /**
     * Generate and sort intents by scene, insert time and priority.
     *
     * @param intentToSceneTables intentToSceneLists
     * @return Intent LinkedHashSet
     */
    @DecisionflowImportable
    public static LinkedHashSet<Intent> generateAndSortIntentsByScene(List<SortIntentResult> intentToSceneTables) {
        if (intentToSceneTables == null) {
            Logger.warn(TAG, "generateAndSortIntentsByScene: intentToSceneLists is null");
            return new LinkedHashSet<>(INIT_SET_SIZE);
        }
        List<Intent> candidateIntentList = new ArrayList<>(INIT_LIST_SIZE);
        List<List<Scene>> sceneTables = new ArrayList<>(INIT_LIST_SIZE);
        Logger.debug(TAG, "intentToSceneLists:%s", intentToSceneTables);
        for (SortIntentResult intentToSceneTable : intentToSceneTables) {
            candidateIntentList.add(Intent.build(intentToSceneTable.getIntentId(), intentToSceneTable.getIntentName(),
                intentToSceneTable.getIntentType()));
            sceneTables.add(intentToSceneTable.getScenes());
        }
        List<Scene> candidateScenes = new ArrayList<>(INIT_LIST_SIZE);
        for (List<Scene> sceneTable : sceneTables) {
            // One scene is added per intent, including the empty-built scene for an empty table,
            // so index i here still matches candidateIntentList.
            candidateScenes.add(getTopOneSceneByInsertTime(sceneTable));
        }

        List<Intent> candidates = sortByInsertTime(candidateIntentList, candidateScenes);
        Logger.debug(TAG, "sort result by insert time:%s", candidates);
        LinkedHashSet<Intent> result = new LinkedHashSet<>(INIT_SET_SIZE);
        // candidates has been reordered by insert time, so the scenes are reordered to match and
        // keep the index pairing for the priority sort.
        Map<Intent, Scene> sceneByIntent = new IdentityHashMap<>();
        for (int i = 0; i < candidateIntentList.size(); i++) {
            sceneByIntent.put(candidateIntentList.get(i), candidateScenes.get(i));
        }
        List<Scene> sortedScenes = new ArrayList<>(INIT_LIST_SIZE);
        for (Intent candidate : candidates) {
            sortedScenes.add(sceneByIntent.get(candidate));
        }
        // Sorts candidates in place; List.sort is stable, so intents with equal priority keep
        // their insert-time order.
        sortByPriority(sortedScenes, candidates);
        result.addAll(candidates);
        return result;
    }

    /**
     * Maps each intent id to its scene's insert time from the scene time table, using 0 for a null
     * scene or an empty scene id, so such intents sort after any with a positive time. Unequal
     * list sizes give an empty map. A repeated intent id keeps the time of its last occurrence.
     */
    private static Map<String, Long> getInsertTimeMap(@NonNull List<Intent> intents,
        @NonNull List<Scene> candidates) {
        if (intents.size() != candidates.size()) {
            Logger.warn(TAG, "candidates scene size is not equal insertTimeLists size");
            return Collections.emptyMap();
        }
        Map<String, Long> insertTimeMap = new HashMap<>(INIT_MAP_SIZE);
        for (int i = 0; i < candidates.size(); i++) {
            String currentIntentId = intents.get(i).getIntentId();
            if (candidates.get(i) == null) {
                Logger.debug(TAG, "currentIntentId or sceneIntentId is null");
                insertTimeMap.put(currentIntentId, 0L);
            } else {
                String sceneId = candidates.get(i).getSceneId();
                if (TextUtils.isEmpty(sceneId)) {
                    Logger.debug(TAG, "currentIntentId or sceneIntentId is null");
                    insertTimeMap.put(currentIntentId, 0L);
                } else {
                    insertTimeMap.put(currentIntentId, getSceneInsertTime(sceneId));
                }
            }
        }
        return insertTimeMap;
    }

    private static long getSceneInsertTime(String sceneId) {
        return SceneTimeDaoHelper.getSceneTimeFromTable(sceneId);
    }

    private static Scene getTopOneSceneByInsertTime(List<Scene> scenes) {
        if (scenes == null || scenes.isEmpty()) {
            // A null or empty list yields an empty-built scene, which keeps the lists aligned with one
            // entry per intent.
            return Scene.builder().build();
        }
        Logger.debug(TAG, "before sorted result by insert time: %s", scenes);
        // Sorts the caller's list in place, newest insert time first, querying the time table
        // again on every comparison; a NumberFormatException while reading a time makes the pair
        // compare as equal.
        scenes.sort((scene1, scene2) -> {
            try {
                return Long.compare(getSceneInsertTime(scene2.getSceneId()), getSceneInsertTime(scene1.getSceneId()));
            } catch (NumberFormatException e) {
                return 0;
            }
        });
        Logger.debug(TAG, "sorted result by insert time: %s", scenes);
        // The list is not empty here.
        return scenes.get(0);
    }

    /**
     * sort by insert time.
     *
     * @param intentsList intents
     * @param candidates scene
     * @return sorted list
     */
    @NonNull
    public static List<Intent> sortByInsertTime(@NonNull List<Intent> intentsList, List<Scene> candidates) {
        // A null scene list, a size mismatch or an empty intent list returns the input list
        // itself, in its input order.
        if (candidates == null) {
            Logger.debug(TAG, "get scene candidates is empty");
            return intentsList;
        }
        Map<String, Long> sceneInsertTimeMap = getInsertTimeMap(intentsList, candidates);
        if (sceneInsertTimeMap.isEmpty()) {
            Logger.debug(TAG, "get scene Insert Time map is empty");
            return intentsList;
        }
        // Insertion works backwards: each intent moves left past every earlier one with a strictly
        // smaller time, giving newest first and keeping input order for ties. Example with times
        // A=5, B=9, C=5: [A], then B passes A to give [B, A], then C stops at A to give [B, A, C].
        List<Intent> sortedIntentsList = new LinkedList<>();

        for (Intent intent : intentsList) {
            int left = sortedIntentsList.size() - 1;
            while (left >= 0) {
                // Long.compare returns exactly 1 when the new intent's time is greater, which is
                // what LONG_LESS_VALUE tests; get can unbox safely because getInsertTimeMap put
                // every intent id in the map.
                int result = Long.compare(
                    sceneInsertTimeMap.get(intent.getIntentId()),
                    sceneInsertTimeMap.get(sortedIntentsList.get(left).getIntentId()));
                if (LONG_LESS_VALUE == result) {
                    left--;
                } else {
                    break;
                }
            }
            // insert after the last intent whose insert time is not less; -1 puts it at the front
            sortedIntentsList.add(left + 1, intent);
        }
        Logger.info(TAG, "sorted devices list = %s", sortedIntentsList);
        return sortedIntentsList;
    }

    /**
     * sort by priority.
     *
     * @param sceneTables sceneTables
     * @param intentTables intentTables
     */
    public static void sortByPriority(List<Scene> sceneTables, @NonNull List<Intent> intentTables) {
        // The intent at index i gets its priority from the scene at index i, defaulting to 0 when
        // that scene has no mapping or lacks the intent. Lists that are null, empty or of
        // different sizes leave the intents unsorted.
        Map<String, Integer> candidatesPriorityMap = new HashMap<>(INIT_MAP_SIZE);
        if (sceneTables == null || sceneTables.size() == 0) {
            Logger.warn(TAG, "sceneLists is null so not sort");
        } else if (sceneTables.size() != intentTables.size()) {
            Logger.warn(TAG, "sceneLists size is not equal candidates size");
        } else {
            for (int i = 0; i < sceneTables.size(); i++) {
                String currentSceneId = sceneTables.get(i).getSceneId();
                Map<String, Integer> intentsPriority = IntentServiceDao.queryIntentPriorityByScene(currentSceneId);
                String currentIntentId = intentTables.get(i).getIntentId();
                if (intentsPriority.isEmpty()) {
                    Logger.warn(TAG, "sceneId:%s is not in scene_intent_mapping table: intentsPriority is null",
                        currentSceneId);
                    candidatesPriorityMap.put(currentIntentId, DEFAULT_PRIORITY);
                } else {
                    candidatesPriorityMap.put(currentIntentId, intentsPriority.getOrDefault(
                        currentIntentId, DEFAULT_PRIORITY));
                }
            }
            // Higher priority comes first; a repeated intent id takes the priority recorded last
            // for it.
            intentTables.sort((device1, device2) -> {
                try {
                    return Integer.compare(candidatesPriorityMap.getOrDefault(device2.getIntentId(), DEFAULT_PRIORITY),
                        candidatesPriorityMap.getOrDefault(device1.getIntentId(), DEFAULT_PRIORITY));
                } catch (NumberFormatException e) {
                    return 0;
                }
            });
            Logger.info(TAG, "sorted intents list by scene = %s", intentTables);
        }
    }
}
