package com.huawei.atom.utils;

import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * 随机功能
 */
@DecisionflowImportable
public class RandomUtil {
    private RandomUtil() {
    }

    /**
     * @param input source list
     * @param size required size
     * @return Random sub source list
     */
    @DecisionflowImportable
    public static List<String> filterRandomSourceList(List<String> input, int size) {
        if (input == null || input.isEmpty()) {
            return Collections.emptyList();
        }
        // The input is copied so that picks can be removed without touching the caller's list.
        List<String> source = new ArrayList<>(input);
        List<String> output = new ArrayList<>();
        Random ran = new SecureRandom();
        // Each pick is removed, so no element is picked twice; a size larger than the input stops
        // the loop once the source runs out, returning all elements.
        for (int i = 0; i < size && !source.isEmpty(); i++) {
            int index = ran.nextInt(source.size());
            output.add(source.get(index));
            source.remove(index);
        }
        return output;
    }
}
