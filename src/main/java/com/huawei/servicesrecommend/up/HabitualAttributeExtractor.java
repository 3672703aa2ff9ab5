package com.huawei.servicesrecommend.up;

import java.util.List;

/**
 * HabitualAttributeExtractor
 *
 */
public interface HabitualAttributeExtractor {

    /**
     * get habitual attribute data
     *
     * @param packageName packageName
     * @param habitualTimeKey timeKey
     * @return attribute data list
     */
    List<String> getHabitualAttribute(String packageName, String habitualTimeKey);
}
