package com.huawei.hosp.data;

import java.util.HashSet;
import java.util.Set;

/**
 * Manager QueryDpParams for details of services or characteristics get form dm
 *
 */
public class QueryDpParamsManager {
    private static final int INITIAL_CAPACITY = 1;
    /**
     * Process-wide static state shared by all callers and never synchronised. The getters return
     * these live sets, so callers see and can change later updates.
     */
    private static Set<String> serviceIdSet = new HashSet<>(INITIAL_CAPACITY);
    private static Set<String> characterIdSet = new HashSet<>(INITIAL_CAPACITY);

    private QueryDpParamsManager() {

    }

    /**
     * Clear the details of services or characteristics get form dm
     */
    public static void clearDpParamsSet() {
        serviceIdSet.clear();
        characterIdSet.clear();
    }
    /**
     * Getter to get characterIdSet
     *
     * @return characterIdSet
     */
    public static Set<String> getCharacterIdSet() {
        return characterIdSet;
    }

    /**
     * Getter to get service id Set
     *
     * @return serviceIdSet
     */
    public static Set<String> getServiceIdSet() {
        return serviceIdSet;
    }

    /**
     * Update the character id list
     *
     * @param newCharacterIdSet New id list
     */
    public static void updateCharacterIdSet(Set<String> newCharacterIdSet) {
        // Null is ignored. Updates only add entries; duplicates collapse in the set and nothing is
        // removed except by clearDpParamsSet.
        if (newCharacterIdSet == null) {
            return;
        }
        characterIdSet.addAll(newCharacterIdSet);
    }

    /**
     * Update the service id list
     *
     * @param newServiceIdSet  Id list
     */
    public static void updateServiceIdSet(Set<String> newServiceIdSet) {
        if (newServiceIdSet == null) {
            return;
        }
        serviceIdSet.addAll(newServiceIdSet);
    }
}
