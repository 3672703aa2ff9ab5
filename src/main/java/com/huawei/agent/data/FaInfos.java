/*
 * Describes one FA entry: its identity, form info, score, two recall flags, rule id, statistic
 * resource and time window. The nested FaId holds the ability, bundle and module names and has its
 * own builder, so a FaId is built first and then handed to FaInfosBuilder.faId before build().
 * Both builders feed package-private constructors that store their arguments as given. FaInfos
 * keeps the FaId reference it receives, so later changes made through that FaId's setters show
 * through getFaId().
 */
package com.huawei.agent.data;

import java.util.Locale;

/**
 * fa信息实体类
 */
public class FaInfos {
    /**
     * Reference to a FaId that other objects may also hold. It is null unless set, and toString
     * then prints null for it.
     */
    private FaId faId;

    private String formInfo;

    /**
     * Defaults to 0.0f when the builder's score method is never called. No range is enforced.
     */
    private float score;

    /**
     * Two independent flags, scene-based and personality-based. Both can be true at once, since
     * nothing ties them together.
     */
    private boolean isSceneBasedRecalled;

    private String ruleId;

    private boolean isPersonalityBasedRecalled;

    private String statisticResource;

    /**
     * A plain int whose unit and bounds are not checked here. It is 0 when unset.
     */
    private int timeWindow;


    /**
     * Package-private eight-argument constructor. The faId is stored by reference and is not
     * copied.
     */
    FaInfos(FaId faId, String formInfo, float score,
            boolean isSceneBasedRecalled, String ruleId, boolean isPersonalityBasedRecalled,
            String statisticResource, int timeWindow) {
        this.faId = faId;
        this.formInfo = formInfo;
        this.score = score;
        this.isSceneBasedRecalled = isSceneBasedRecalled;
        this.ruleId = ruleId;
        this.isPersonalityBasedRecalled = isPersonalityBasedRecalled;
        this.statisticResource = statisticResource;
        this.timeWindow = timeWindow;
    }

    /**
     * 构造器
     *
     * @return 当前对应实体的构造器
     */
    public static FaInfosBuilder builder() {
        return new FaInfosBuilder();
    }

    /**
     * 获取FaId
     *
     * @return FaId
     */
    public FaId getFaId() {
        return this.faId;
    }

    /**
     * 获取formInfo
     *
     * @return formInfo
     */
    public String getFormInfo() {
        return this.formInfo;
    }

    /**
     * 获取ruleId
     *
     * @return RuleId
     */
    public String getRuleId() {
        return this.ruleId;
    }

    /**
     * 获取Score
     *
     * @return Score
     */
    public float getScore() {
        return this.score;
    }

    /**
     * 获取StatisticResource
     *
     * @return StatisticResource
     */
    public String getStatisticResource() {
        return this.statisticResource;
    }

    /**
     * 获取TimeWindow
     *
     * @return TimeWindow
     */
    public int getTimeWindow() {
        return this.timeWindow;
    }

    /**
     * 获取IsPersonalityBasedRecalled
     *
     * @return IsPersonalityBasedRecalled
     */
    public boolean isPersonalityBasedRecalled() {
        return this.isPersonalityBasedRecalled;
    }

    /**
     * 获取IsSceneBasedRecalled
     *
     * @return IsSceneBasedRecalled
     */
    public boolean isSceneBasedRecalled() {
        return this.isSceneBasedRecalled;
    }

    /**
     * 设置FaId
     *
     * @param faId FaId
     */
    public void setFaId(FaId faId) {
        // Replaces the FaId reference. Null is accepted, and toString then prints null for it.
        this.faId = faId;
    }

    /**
     * 设置FormInfo
     *
     * @param formInfo FormInfo
     */
    public void setFormInfo(String formInfo) {
        this.formInfo = formInfo;
    }

    /**
     * 设置IsPersonalityBasedRecalled
     *
     * @param isPersonalityBasedRecalled IsPersonalityBasedRecalled
     */
    public void setPersonalityBasedRecalled(boolean isPersonalityBasedRecalled) {
        this.isPersonalityBasedRecalled = isPersonalityBasedRecalled;
    }

    /**
     * 设置RuleId
     *
     * @param ruleId RuleId
     */
    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    /**
     * 设置IsSceneBasedRecalled
     *
     * @param isSceneBasedRecalled IsSceneBasedRecalled
     */
    public void setSceneBasedRecalled(boolean isSceneBasedRecalled) {
        // The setter drops the is prefix, and it writes the flag that isSceneBasedRecalled()
        // reads.
        this.isSceneBasedRecalled = isSceneBasedRecalled;
    }

    /**
     * 设置Score
     *
     * @param score Score
     */
    public void setScore(float score) {
        this.score = score;
    }

    /**
     * 设置StatisticResource
     *
     * @param statisticResource StatisticResource
     */
    public void setStatisticResource(String statisticResource) {
        this.statisticResource = statisticResource;
    }

    /**
     * 设置TimeWindow
     *
     * @param timeWindow TimeWindow
     */
    public void setTimeWindow(int timeWindow) {
        this.timeWindow = timeWindow;
    }

    @Override
    public String toString() {
        // Prints only faId, score and isSceneBasedRecalled, and the other five fields never
        // appear. %f renders the float with six decimals, so a score of 0.5f gives score:0.500000,
        // and %s on faId calls FaId.toString.
        String faInfosTracking = "{Faid:%s, score:%f, isSceneBased:%b";
        // Locale.ENGLISH keeps a dot as the decimal separator for %f, so 0.75f prints as 0.750000
        // and not 0,750000 as it would under a decimal-comma locale.
        return String.format(Locale.ENGLISH,
                faInfosTracking,
                faId, score, isSceneBasedRecalled);
    }

    /**
     * fa标识信息实体类
     */
    public static class FaId {
        /**
         * The FaId fields have no access modifier, so classes in this package can read and write
         * them directly and bypass the getters and setters.
         */
        String abilityName;

        String bundleName;

        String moduleName;


        /**
         * Package-private constructor used by FaIdBuilder.build(). The three names are stored
         * without checks.
         */
        FaId(String abilityName, String bundleName, String moduleName) {
            this.abilityName = abilityName;
            this.bundleName = bundleName;
            this.moduleName = moduleName;
        }

        /**
         * 构造器
         *
         * @return 当前对应实体的构造器
         */
        public static FaIdBuilder builder() {
            // Starts a new FaIdBuilder whose three names are null until set.
            return new FaIdBuilder();
        }

        /**
         * 获取AbilityName
         *
         * @return AbilityName
         */
        public String getAbilityName() {
            return this.abilityName;
        }

        /**
         * 获取BundleName
         *
         * @return BundleName
         */
        public String getBundleName() {
            return this.bundleName;
        }

        /**
         * 获取ModuleName
         *
         * @return ModuleName
         */
        public String getModuleName() {
            return this.moduleName;
        }

        /**
         * 设置AbilityName
         *
         * @param abilityName AbilityName
         */
        public void setAbilityName(String abilityName) {
            this.abilityName = abilityName;
        }

        /**
         * 设置BundleName
         *
         * @param bundleName BundleName
         */
        public void setBundleName(String bundleName) {
            this.bundleName = bundleName;
        }

        /**
         * 设置ModuleName
         *
         * @param moduleName ModuleName
         */
        public void setModuleName(String moduleName) {
            this.moduleName = moduleName;
        }

        @Override
        public String toString() {
            // Three %s placeholders match abilityName, bundleName and moduleName by position. A
            // null name prints as null, for example {abilityName: null, bundleName: B, moduleName:
            // null}.
            String faId = "{abilityName: %s, bundleName: %s, moduleName: %s}";
            return String.format(Locale.ENGLISH,
                    faId,
                    abilityName, bundleName, moduleName);
        }

        /**
         * FaId使用的构造器类
         */
        public static class FaIdBuilder {
            /**
             * Builder state mirrors FaId. Each builder method returns this, so calls chain and the
             * last value set for a name wins.
             */
            private String abilityName;
            private String bundleName;
            private String moduleName;

            FaIdBuilder() {
            }


            /**
             * AbilityName
             *
             * @param abilityName AbilityName
             * @return FaIdBuilder
             */
            public FaIdBuilder abilityName(String abilityName) {
                this.abilityName = abilityName;
                return this;
            }

            /**
             * 构造方法
             *
             * @return FaId
             */
            public FaId build() {
                // Creates a new FaId on each call, so one builder can yield several independent
                // FaId objects with the same names.
                return new FaId(abilityName, bundleName, moduleName);
            }

            /**
             * BundleName
             *
             * @param bundleName BundleName
             * @return FaIdBuilder
             */
            public FaIdBuilder bundleName(String bundleName) {
                this.bundleName = bundleName;
                return this;
            }

            /**
             * ModuleName
             *
             * @param moduleName ModuleName
             * @return FaIdBuilder
             */
            public FaIdBuilder moduleName(String moduleName) {
                this.moduleName = moduleName;
                return this;
            }

            @Override
            public String toString() {
                // Concatenation prints null for unset names. This layout belongs to the builder,
                // while FaId.toString uses a brace-and-colon layout.
                String faInfos = "FaInfos.FaId.FaIdBuilder("
                        + "abilityName=" + this.abilityName
                        + ", bundleName=" + this.bundleName
                        + ", moduleName=" + this.moduleName
                        + ")";
                return faInfos;
            }
        }
    }

    /**
     * fa信息使用的构造器类
     */
    public static class FaInfosBuilder {
        /**
         * Builder copies of all eight FaInfos fields, which keep Java defaults (null, 0.0f, false,
         * 0) until set.
         */
        private FaId faId;
        private String formInfo;
        private float score;
        private boolean isSceneBasedRecalled;
        private String ruleId;
        private boolean isPersonalityBasedRecalled;
        private String statisticResource;
        private int timeWindow;

        FaInfosBuilder() {
        }

        /**
         * 构造方法
         *
         * @return FaInfos
         */
        public FaInfos build() {
            // Passes the fields in the constructor's exact order. The two booleans, and the two
            // Strings ruleId and statisticResource, could be swapped and the code would still
            // compile.
            return new FaInfos(faId, formInfo, score, isSceneBasedRecalled, ruleId, isPersonalityBasedRecalled,
                    statisticResource, timeWindow);
        }

        /**
         * FaId
         *
         * @param faId FaId
         * @return FaInfosBuilder
         */
        public FaInfosBuilder faId(FaId faId) {
            // Stores the FaId reference itself, so a FaId passed to two builders ends up shared by
            // both built FaInfos.
            this.faId = faId;
            return this;
        }

        /**
         * 设置FormInfo
         *
         * @param formInfo FormInfo
         * @return FaInfosBuilder
         */
        public FaInfosBuilder formInfo(String formInfo) {
            this.formInfo = formInfo;
            return this;
        }

        /**
         * 设置IsPersonalityBasedRecalled
         *
         * @param isPersonalityBasedRecalled IsPersonalityBasedRecalled
         * @return FaInfosBuilder
         */
        public FaInfosBuilder isPersonalityBasedRecalled(boolean isPersonalityBasedRecalled) {
            // This builder method keeps the is prefix, unlike the bean setter
            // setPersonalityBasedRecalled.
            this.isPersonalityBasedRecalled = isPersonalityBasedRecalled;
            return this;
        }

        /**
         * 设置IsSceneBasedRecalled
         *
         * @param isSceneBasedRecalled IsSceneBasedRecalled
         * @return FaInfosBuilder
         */
        public FaInfosBuilder isSceneBasedRecalled(boolean isSceneBasedRecalled) {
            this.isSceneBasedRecalled = isSceneBasedRecalled;
            return this;
        }

        /**
         * ruleId
         *
         * @param ruleId RuleId
         * @return FaInfosBuilder
         */
        public FaInfosBuilder ruleId(String ruleId) {
            this.ruleId = ruleId;
            return this;
        }

        /**
         * 设置Score
         *
         * @param score Score
         * @return FaInfosBuilder
         */
        public FaInfosBuilder score(float score) {
            // Takes a float, so a double argument needs an f suffix or a cast, for example
            // score(0.8f).
            this.score = score;
            return this;
        }

        /**
         * 设置StatisticResource
         *
         * @param statisticResource StatisticResource
         * @return FaInfosBuilder
         */
        public FaInfosBuilder statisticResource(String statisticResource) {
            this.statisticResource = statisticResource;
            return this;
        }

        /**
         * 设置TimeWindow
         *
         * @param timeWindow TimeWindow
         * @return FaInfosBuilder
         */
        public FaInfosBuilder timeWindow(int timeWindow) {
            // Overwrites any earlier timeWindow. The value is not checked for being positive.
            this.timeWindow = timeWindow;
            return this;
        }

        @Override
        public String toString() {
            // Unlike FaInfos.toString, this lists every field. Concatenating a float uses
            // Float.toString, so 0.5f shows as 0.5 here but as 0.500000 in FaInfos.toString.
            String faInfos = "FaInfos.FaInfosBuilder("
                    + "faId=" + this.faId
                    + ", formInfo=" + this.formInfo
                    + ", score=" + this.score
                    + ", isSceneBasedRecalled=" + this.isSceneBasedRecalled
                    + ", ruleId=" + this.ruleId
                    + ", isPersonalityBasedRecalled=" + this.isPersonalityBasedRecalled
                    + ", statisticResource=" + this.statisticResource
                    + ", timeWindow=" + this.timeWindow
                    + ")";
            return faInfos;
        }
    }
}
