/*
 * Carries express-order details as a mutable object: tracking number, state, a unique identifier,
 * click count, update time, exposure duration and two flags. Instances come from
 * ExpressExtraBuilder, where each method stores one value and returns the same builder for
 * chaining, and build() passes all eight values to the package-private constructor. Nothing
 * validates or copies the values, so whatever a caller puts in, including null strings, is what
 * the getters return and what toString prints.
 */
package com.huawei.agent.data;

import java.util.Locale;

/**
 * 快递订单额外信息实体类
 */
public class ExpressExtra {
    /**
     * String fields stay null when their builder method is never called. Nothing here rejects null
     * or empty values.
     */
    private String trackingNo;

    private String state;

    private String uniqueIdentifier;

    /**
     * The numeric fields start at 0 and the two boolean flags at false unless they are set through
     * the builder.
     */
    private long clickCount;

    private long updateTime;

    private long exposureDuration;

    private boolean isTrigger;

    private boolean isRecall;


    /**
     * Package-private, so code outside com.huawei.agent.data builds through builder(). The eight
     * arguments are positional, and swapping two of the three longs or the two booleans would
     * still compile, a mistake the named builder methods avoid.
     */
    ExpressExtra(String trackingNo, String state, String uniqueIdentifier,
            long clickCount, long updateTime, long exposureDuration, boolean isTrigger, boolean isRecall) {
        this.trackingNo = trackingNo;
        this.state = state;
        this.uniqueIdentifier = uniqueIdentifier;
        this.clickCount = clickCount;
        this.updateTime = updateTime;
        this.exposureDuration = exposureDuration;
        this.isTrigger = isTrigger;
        this.isRecall = isRecall;
    }

    /**
     * 构造器
     *
     * @return 当前对应实体的构造器
     */
    public static ExpressExtraBuilder builder() {
        // Returns a fresh builder on each call, so chains started separately never share state.
        return new ExpressExtraBuilder();
    }

    /**
     * 获取ClickCount
     *
     * @return ClickCount
     */
    public long getClickCount() {
        return this.clickCount;
    }

    /**
     * 获取ExposureDuration
     *
     * @return ExposureDuration
     */
    public long getExposureDuration() {
        return this.exposureDuration;
    }

    /**
     * 获取State
     *
     * @return State
     */
    public String getState() {
        return this.state;
    }

    /**
     * 获取TrackingNo
     *
     * @return TrackingNo
     */
    public String getTrackingNo() {
        return this.trackingNo;
    }

    /**
     * 获取UniqueIdentifier
     *
     * @return UniqueIdentifier
     */
    public String getUniqueIdentifier() {
        return this.uniqueIdentifier;
    }

    /**
     * 获取UpdateTime
     *
     * @return UpdateTime
     */
    public long getUpdateTime() {
        return this.updateTime;
    }

    /**
     * 获取IsRecall
     *
     * @return IsRecall
     */
    public boolean isRecall() {
        return this.isRecall;
    }

    /**
     * 获取IsTrigger
     *
     * @return IsTrigger
     */
    public boolean isTrigger() {
        return this.isTrigger;
    }

    /**
     * 设置ClickCount
     *
     * @param clickCount ClickCount
     */
    public void setClickCount(long clickCount) {
        this.clickCount = clickCount;
    }

    /**
     * 设置ExposureDuration
     *
     * @param exposureDuration ExposureDuration
     */
    public void setExposureDuration(long exposureDuration) {
        this.exposureDuration = exposureDuration;
    }

    /**
     * 设置IsRecall
     *
     * @param isRecall IsRecall
     */
    public void setRecall(boolean isRecall) {
        // The setter drops the is prefix (setRecall, setTrigger), while the getter keeps it as
        // isRecall().
        this.isRecall = isRecall;
    }

    /**
     * 设置State
     *
     * @param state State
     */
    public void setState(String state) {
        this.state = state;
    }

    /**
     * 设置TrackingNo
     *
     * @param trackingNo TrackingNo
     */
    public void setTrackingNo(String trackingNo) {
        this.trackingNo = trackingNo;
    }

    /**
     * 设置IsTrigger
     *
     * @param isTrigger IsTrigger
     */
    public void setTrigger(boolean isTrigger) {
        this.isTrigger = isTrigger;
    }

    /**
     * 设置UniqueIdentifier
     *
     * @param uniqueIdentifier UniqueIdentifier
     */
    public void setUniqueIdentifier(String uniqueIdentifier) {
        this.uniqueIdentifier = uniqueIdentifier;
    }

    /**
     * 设置UpdateTime
     *
     * @param updateTime UpdateTime
     */
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        // Placeholders and arguments match by position: eight %s and eight values, in an order
        // unlike the field order. A new field needs a placeholder and an argument at the same
        // spot, because a placeholder with no argument makes String.format throw
        // MissingFormatArgumentException.
        String tracking = "{trackingNo: %s, state: %s, updateTime: %s, exposureDuration: %s,"
                + "isTrigger: %s, isRecall: %s, uniqueIdentifier: %s, clickCount: %s}";
        // Locale.ENGLISH stops the output from depending on the device locale. With %s, longs
        // print as plain digits, so a clickCount of 1200 prints as 1200 with no grouping
        // separator, and null strings print as null.
        return String.format(Locale.ENGLISH,
                tracking,
                trackingNo, state, updateTime, exposureDuration,
                isTrigger, isRecall, uniqueIdentifier, clickCount);
    }

    /**
     * 快递订单额外信息使用的构造器类
     */
    public static class ExpressExtraBuilder {
        /**
         * Builder copies of the eight fields, which hold their defaults until set. build() can be
         * called more than once, and each call yields a separate ExpressExtra with the current
         * values.
         */
        private String trackingNo;
        private String state;
        private String uniqueIdentifier;
        private long clickCount;
        private long updateTime;
        private long exposureDuration;
        private boolean isTrigger;
        private boolean isRecall;

        /**
         * Package-private, so code outside this package obtains the builder through
         * ExpressExtra.builder().
         */
        ExpressExtraBuilder() {
        }

        /**
         * 构造方法
         *
         * @return ExpressExtra
         */
        public ExpressExtra build() {
            // The arguments must follow the constructor's parameter order. With three adjacent
            // longs, mixing up updateTime and exposureDuration would compile without error.
            return new ExpressExtra(trackingNo, state, uniqueIdentifier, clickCount,
                    updateTime, exposureDuration, isTrigger, isRecall);
        }


        /**
         * 设置ClickCount
         *
         * @param clickCount ClickCount
         * @return ExpressExtrabuilder
         */
        public ExpressExtraBuilder clickCount(long clickCount) {
            // Each builder method overwrites the earlier value and returns this, so the last call
            // wins. For example, clickCount(3).clickCount(5) builds with 5.
            this.clickCount = clickCount;
            return this;
        }

        /**
         * 设置ExposureDuration
         *
         * @param exposureDuration ExposureDuration
         * @return ExpressExtraBuilder
         */
        public ExpressExtraBuilder exposureDuration(long exposureDuration) {
            this.exposureDuration = exposureDuration;
            return this;
        }

        /**
         * 设置IsRecall
         *
         * @param isRecall IsRecall
         * @return ExpressExtraBuilder
         */
        public ExpressExtraBuilder isRecall(boolean isRecall) {
            this.isRecall = isRecall;
            return this;
        }

        /**
         * 设置IsTrigger
         *
         * @param isTrigger IsTrigger
         * @return ExpressExtraBuilder
         */
        public ExpressExtraBuilder isTrigger(boolean isTrigger) {
            this.isTrigger = isTrigger;
            return this;
        }

        /**
         * 设置State
         *
         * @param state State
         * @return ExpressExtraBuilder
         */
        public ExpressExtraBuilder state(String state) {
            this.state = state;
            return this;
        }

        @Override
        public String toString() {
            // Lists the builder's pending values in declaration order by concatenation, which
            // prints null for unset strings and 0 or false for unset primitives.
            return "ExpressExtra.ExpressExtraBuilder(" +
                    "trackingNo=" + this.trackingNo +
                    ", state=" + this.state +
                    ", uniqueIdentifier=" + this.uniqueIdentifier +
                    ", clickCount=" + this.clickCount +
                    ", updateTime=" + this.updateTime +
                    ", exposureDuration=" + this.exposureDuration +
                    ", isTrigger=" + this.isTrigger +
                    ", isRecall=" + this.isRecall +
                    ")";
        }

        /**
         * 设置TrackingNo
         *
         * @param trackingNo TrackingNo
         * @return ExpressExtraBuilder
         */
        public ExpressExtraBuilder trackingNo(String trackingNo) {
            this.trackingNo = trackingNo;
            return this;
        }

        /**
         * 设置UniqueIdentifier
         *
         * @param uniqueIdentifier UniqueIdentifier
         * @return ExpressExtraBuilder
         */
        public ExpressExtraBuilder uniqueIdentifier(String uniqueIdentifier) {
            this.uniqueIdentifier = uniqueIdentifier;
            return this;
        }

        /**
         * 设置UpdateTime
         *
         * @param updateTime UpdateTime
         * @return ExpressExtraBuilder
         */
        public ExpressExtraBuilder updateTime(long updateTime) {
            this.updateTime = updateTime;
            return this;
        }
    }
}
