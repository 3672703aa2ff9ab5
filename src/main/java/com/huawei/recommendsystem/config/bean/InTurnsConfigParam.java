/*
 * Parses the in-turns recall configuration. It is a list of strategies, each tied to an A/B test
 * id and holding "priority_weight" strings for five primary sources (Sort) and three fallback
 * sources (SortLastFa). isConfigValid checks each strategy's id against the allowed list and each
 * string against the priority and weight patterns. updateDatabase flattens each strategy into
 * InTurnsParamBean rows and refreshes them in InTurnsParamDao, keyed by strategy id.
 * updateDatabase does not re-run these checks, and buildParamBean parses the numbers, so
 * validation has to come first.
 */
package com.huawei.recommendsystem.config.bean;

import com.google.gson.annotations.SerializedName;
import com.huawei.common.util.Logger;
import com.huawei.recommendsystem.database.InTurnsParamDao;
import com.huawei.recommendsystem.database.bean.InTurnsParamBean;
import com.huawei.recommendsystem.recall.constant.RecallDataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;

/**
 * in_turns参数类
 */
public class InTurnsConfigParam {
    // 两部分的个数（eg:10_3，因为此时以"_"作为分隔符，所以个数为2）
    private static final int PRIORITY_WEIGHT_PART_COUNT = 2;
    // 默认值，用于权重及优先级未填时填充为0
    private static final int DEFAULT_VALUE = 0;
    private static final int ONE_VALUE = 1;
    // 此处指定权重的优先级的正则字符及对应的具体逻辑范围。
    private static final String PRIORITY_REGEX = "^(0|\\d{1,2}|100)$";
    /**
     * Weight accepts 0 to 30: one digit, two digits starting with 0, 1 or 2 (00–29), or exactly
     * "30". "25" passes and "31" fails.
     */
    private static final String WEIGHT_REGEX = "^(0|[0-9]|[0-2][0-9]|30)$";
    private static final String TAG = "InTurnsConfigParam";
    /**
     * InTurnsStrategy.isValid passes only strategies whose abTestStrategy is one of these two ids.
     */
    private static final List<String> ALLOWED_AB_TEST_STRATEGIES = Arrays.asList("10001", "10002");

    @SerializedName("strategyConfig")
    private List<InTurnsStrategy> strategyConfig;

    /**
     * Strategies are handled in list order, and HashMap.put replaces any earlier entry, so with a
     * duplicate id the last strategy's rows win.
     */
    private Map<String, List<InTurnsParamBean>> toParamMap() {
        Map<String, List<InTurnsParamBean>> paramMap = new HashMap<>();
        strategyConfig.forEach(strategy -> {
            addStrategyParams(paramMap, strategy);
        });
        return paramMap;
    }

    private static boolean isAllLegal(List<String> priorityWeightStrings) {
        // allMatch stops at the first illegal string, so only that string is logged.
        return priorityWeightStrings.stream().allMatch(priorityAndWeight -> {
            return isPriorityAndWeightLegal(priorityAndWeight);
        });
    }

    /**
     * The five Sort rows come before the three SortLastFa rows. A missing section adds no rows,
     * but the id is still put into the map, even with an empty list.
     */
    private static void addStrategyParams(Map<String, List<InTurnsParamBean>> paramMap, InTurnsStrategy strategy) {
        String abTestStrategy = strategy.getAbTestStrategy();
        List<InTurnsParamBean> params = new ArrayList<>();
        Sort sort = strategy.getSort();
        if (Objects.nonNull(sort)) {
            params.addAll(sort.buildParams(abTestStrategy));
        }
        SortLastFa sortLastFa = strategy.getSortLastFa();
        if (Objects.nonNull(sortLastFa)) {
            params.addAll(sortLastFa.buildParams(abTestStrategy));
        }
        paramMap.put(abTestStrategy, params);
    }

    private static boolean isStrategyValid(InTurnsStrategy strategy) {
        return Objects.nonNull(strategy) && strategy.isValid();
    }

    private static boolean isPriorityAndWeightLegal(String priorityAndWeight) {
        // "10_3" splits into ["10","3"] and passes. "10_3_1" has three parts and "10" has one, so
        // both fail the part count.
        String[] parts = priorityAndWeight.split("_");
        if (parts.length == PRIORITY_WEIGHT_PART_COUNT && parts[0].matches(PRIORITY_REGEX)
                && parts[1].matches(WEIGHT_REGEX)) {
            return true;
        }
        Logger.warn(TAG, "priorityAndWeight: %s is not legal", priorityAndWeight);
        return false;
    }

    private static void saveParams(String abTestStrategy, List<InTurnsParamBean> params) {
        // Called once per strategy id with only that id's rows.
        InTurnsParamDao.refresh(params, abTestStrategy);
    }

    private static InTurnsParamBean buildParamBean(String abTestStrategy, String source, String priorityAndWeight) {
        String[] parts = priorityAndWeight.split("_");
        // eg：10_3
        int priority = parts.length > 0 ? Integer.parseInt(parts[0]) : DEFAULT_VALUE;
        int weight = parts.length > 1 ? Integer.parseInt(parts[1]) : DEFAULT_VALUE;
        return InTurnsParamBean.builder()
            .abTestStrategy(abTestStrategy)
            .source(source)
            .priority(priority)
            .weight(weight)
            .build();
    }

    public List<InTurnsStrategy> getStrategyConfig() {
        return strategyConfig;
    }

    /**
     * 检查参数配置是否合法
     *
     * @return true:表示合法; false:表示非法
     */
    public boolean isConfigValid() {
        // A null or empty list is invalid. One null or invalid strategy makes the whole
        // configuration invalid.
        return CollectionUtils.isNotEmpty(strategyConfig)
            && strategyConfig.stream().allMatch(strategy -> isStrategyValid(strategy));
    }

    /**
     * 程序中使用该方法，对下载的解析后，更新到数据库中
     *
     * @return boolean 成功：true；失败：false
     */
    public boolean updateDatabase() {
        Logger.debug(TAG, "start update inTurnsConfigParam in DS database");
        // Returns false before anything is written, so a missing strategy list changes nothing in
        // the database.
        if (CollectionUtils.isEmpty(strategyConfig)) {
            Logger.warn(TAG, "config file is missing parameter, refresh failed");
            return false;
        }
        // refresh is called only for ids present in this configuration. Ids missing from it are
        // not passed to InTurnsParamDao here.
        toParamMap().forEach((abTestStrategy, params) -> {
            saveParams(abTestStrategy, params);
        });
        Logger.debug(TAG, "finish update inTurnsConfigParam in DS database");
        return true;
    }

    public void setStrategyConfig(List<InTurnsStrategy> strategyConfig) {
        this.strategyConfig = strategyConfig;
    }

    /**
     * 一梯队召回词条（在个人历史使用数据）的数据源
     */
    public static class SortLastFa {
        @SerializedName("hiSearchRoutineService")
        private String hiSearchRoutineService;
        @SerializedName("recentlyUsedService")
        private String recentlyUsedService;
        @SerializedName("mostlyUsedService")
        private String mostlyUsedService;

        public String getHiSearchRoutineService() {
            return hiSearchRoutineService;
        }

        /**
         * 将兜底数据源参数转换封装到list中
         *
         * @param abTestStrategy 策略
         * @return 默认队列数据源参数集合
         */
        public List<InTurnsParamBean> buildParams(String abTestStrategy) {
            // Rows come out in the order hiSearchRoutineService, mostlyUsedService,
            // recentlyUsedService, which differs from the field order. Each row is tagged with its
            // RecallDataSource value.
            List<InTurnsParamBean> params = new ArrayList<>();
            params.add(buildParamBean(abTestStrategy, RecallDataSource.HI_SEARCH_ROUTINE_SERVICE.value(),
                getHiSearchRoutineService()));
            params.add(buildParamBean(abTestStrategy, RecallDataSource.MOSTLY_USED_SERVICE.value(),
                getMostlyUsedService()));
            params.add(buildParamBean(abTestStrategy, RecallDataSource.RECENTLY_USED_SERVICE.value(),
                getRecentlyUsedService()));
            return params;
        }

        public String getMostlyUsedService() {
            return mostlyUsedService;
        }

        public String getRecentlyUsedService() {
            return recentlyUsedService;
        }

        /**
         * 校验兜底数据源数值是否合法
         *
         * @return 合法返回true
         */
        public boolean isValid() {
            // Each of the three strings must have the two-part priority_weight form within range,
            // or the fallback section is invalid.
            return isAllLegal(Arrays.asList(hiSearchRoutineService, recentlyUsedService, mostlyUsedService));
        }

        public void setHiSearchRoutineService(String hiSearchRoutineService) {
            this.hiSearchRoutineService = hiSearchRoutineService;
        }

        public void setMostlyUsedService(String mostlyUsedService) {
            this.mostlyUsedService = mostlyUsedService;
        }

        public void setRecentlyUsedService(String recentlyUsedService) {
            this.recentlyUsedService = recentlyUsedService;
        }
    }

    /**
     * 一梯队召回的数据源
     */
    public static class Sort {
        @SerializedName("hiSearchRoutine")
        private String hiSearchRoutine;
        @SerializedName("routine")
        private String routine;
        @SerializedName("mostlyUsed")
        private String mostlyUsed;
        @SerializedName("appStatRecord")
        private String appStatRecord;
        @SerializedName("recentlyUsed")
        private String recentlyUsed;

        public String getAppStatRecord() {
            return appStatRecord;
        }

        public String getHiSearchRoutine() {
            return hiSearchRoutine;
        }

        /**
         * 将一梯队对应的多个数据源及对应的参数全部封装至list中
         *
         * @param abTestStrategy 所属策略
         * @return 封装好的一梯队对应数据源及参数集合
         */
        public List<InTurnsParamBean> buildParams(String abTestStrategy) {
            // One row per source in the order shown. The routine field is stored under the
            // COMBINED_ROUTINE source, not a source named routine.
            List<InTurnsParamBean> params = new ArrayList<>();
            params.add(
                buildParamBean(abTestStrategy, RecallDataSource.HI_SEARCH_ROUTINE.value(), getHiSearchRoutine()));
            params.add(buildParamBean(abTestStrategy, RecallDataSource.COMBINED_ROUTINE.value(), getRoutine()));
            params.add(buildParamBean(abTestStrategy, RecallDataSource.MOSTLY_USED.value(), getMostlyUsed()));
            params.add(buildParamBean(abTestStrategy, RecallDataSource.APP_STAT_RECORD.value(), getAppStatRecord()));
            params.add(buildParamBean(abTestStrategy, RecallDataSource.RECENTLY_USED.value(), getRecentlyUsed()));
            return params;
        }

        public String getMostlyUsed() {
            return mostlyUsed;
        }

        public String getRecentlyUsed() {
            return recentlyUsed;
        }

        public String getRoutine() {
            return routine;
        }

        /**
         * 校验参数是否合法
         *
         * @return 合法返回true
         */
        public boolean isValid() {
            // All five primary-source strings must pass the priority and weight patterns. One bad
            // value invalidates the section.
            return isAllLegal(
                Arrays.asList(hiSearchRoutine, routine, mostlyUsed, appStatRecord, recentlyUsed));
        }

        public void setAppStatRecord(String appStatRecord) {
            this.appStatRecord = appStatRecord;
        }

        public void setHiSearchRoutine(String hiSearchRoutine) {
            this.hiSearchRoutine = hiSearchRoutine;
        }

        public void setMostlyUsed(String mostlyUsed) {
            this.mostlyUsed = mostlyUsed;
        }

        public void setRecentlyUsed(String recentlyUsed) {
            this.recentlyUsed = recentlyUsed;
        }

        public void setRoutine(String routine) {
            this.routine = routine;
        }
    }

    /**
     * Configuration for one A/B test strategy. Its id becomes the abTestStrategy of every row
     * built from its two sections.
     */
    public static class InTurnsStrategy {
        @SerializedName("abTestStrategy")
        private String abTestStrategy;
        @SerializedName("sort")
        private Sort sort;
        @SerializedName("sortLastFa")
        private SortLastFa sortLastFa;

        public String getAbTestStrategy() {
            return abTestStrategy;
        }

        public Sort getSort() {
            return sort;
        }

        public SortLastFa getSortLastFa() {
            return sortLastFa;
        }

        public boolean isValid() {
            // The null checks come before each section's isValid, so a missing sort or sortLastFa
            // returns false instead of throwing.
            return ALLOWED_AB_TEST_STRATEGIES.contains(abTestStrategy) && Objects.nonNull(sort) && sort.isValid()
                && Objects.nonNull(sortLastFa) && sortLastFa.isValid();
        }

        public void setAbTestStrategy(String abTestStrategy) {
            this.abTestStrategy = abTestStrategy;
        }

        public void setSort(Sort sort) {
            this.sort = sort;
        }

        public void setSortLastFa(SortLastFa sortLastFa) {
            this.sortLastFa = sortLastFa;
        }
    }
}
