/*
 * Carries flight-order details: flight number, state, unique identifier, card id, click count,
 * departure, arrival and update times, exposure duration and two flags. The only constructor is
 * package-private and takes eleven positional arguments, so code outside this package uses
 * FlightExtraBuilder. Its named methods each set one value and return the builder, and build()
 * hands all eleven values to the constructor in order. Nothing is validated, so an arrivalTime
 * earlier than departureTime, for example, is stored as given.
 */
package com.huawei.agent.data;

import java.util.Locale;

/**
 * 航班订单额外信息实体类
 */
public class FlightExtra {
    /**
     * The strings are null unless set through the builder or a setter.
     */
    private String flightNo;

    private String state;

    private String uniqueIdentifier;

    private String cardId;

    private long clickCount;

    /**
     * departureTime and arrivalTime are independent longs, and no ordering between them is
     * checked.
     */
    private long departureTime;

    private long arrivalTime;

    /**
     * updateTime and exposureDuration carry no unit in this code. They are stored and printed as
     * raw longs.
     */
    private long updateTime;

    private long exposureDuration;

    /**
     * isTrigger and isRecall default to false. Their setters are setTrigger and setRecall, and the
     * matching getters are isTrigger() and isRecall().
     */
    private boolean isTrigger;

    private boolean isRecall;


    /**
     * Five long parameters in a row, clickCount through exposureDuration, mean a swapped pair
     * would still compile. The builder's one named method per field avoids that.
     */
    FlightExtra(String flightNo, String state, String uniqueIdentifier,
            String cardId, long clickCount, long departureTime, long arrivalTime,
            long updateTime, long exposureDuration, boolean isTrigger, boolean isRecall) {
        this.flightNo = flightNo;
        this.state = state;
        this.uniqueIdentifier = uniqueIdentifier;
        this.cardId = cardId;
        this.clickCount = clickCount;
        this.departureTime = departureTime;
        this.arrivalTime = arrivalTime;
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
    public static FlightExtraBuilder builder() {
        // Each call returns a fresh builder with all values at their defaults.
        return new FlightExtraBuilder();
    }

    /**
     * 获取ArrivalTime
     *
     * @return ArrivalTime
     */
    public long getArrivalTime() {
        return this.arrivalTime;
    }

    /**
     * 获取CardId
     *
     * @return CardId
     */
    public String getCardId() {
        return this.cardId;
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
     * 获取DepartureTime
     *
     * @return DepartureTime
     */
    public long getDepartureTime() {
        return this.departureTime;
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
     * 获取FlightNo
     *
     * @return FlightNo
     */
    public String getFlightNo() {
        return this.flightNo;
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
     * 设置ArrivalTime
     *
     * @param arrivalTime ArrivalTime
     */
    public void setArrivalTime(long arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    /**
     * 设置CardId
     *
     * @param cardId CardId
     */
    public void setCardId(String cardId) {
        this.cardId = cardId;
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
     * 设置DepartureTime
     *
     * @param departureTime DepartureTime
     */
    public void setDepartureTime(long departureTime) {
        // Changing departureTime after the object is built leaves arrivalTime untouched, so
        // keeping the pair consistent is up to the caller.
        this.departureTime = departureTime;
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
     * 设置FlightNo
     *
     * @param flightNo FlightNo
     */
    public void setFlightNo(String flightNo) {
        this.flightNo = flightNo;
    }

    /**
     * 设置IsRecall
     *
     * @param isRecall IsRecall
     */
    public void setRecall(boolean isRecall) {
        // Setter for the isRecall flag. The builder uses isRecall(boolean) for the same field, so
        // the bean and builder names differ.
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
        // Eleven %s placeholders in an order that differs from the field order: departureTime
        // comes before cardId and clickCount, and arrivalTime comes after them.
        String flight = "{flightNo: %s, state: %s, uniqueIdentifier: %s, departureTime: %s,"
                + "cardId: %s, clickCount: %s"
                + "arrivalTime: %s, updateTime: %s, exposureDuration: %s, isTrigger: %s, isRecall: %s}";
        // Arguments bind to placeholders by position, so a new field needs both added at matching
        // spots. A placeholder with no argument makes String.format throw
        // MissingFormatArgumentException, and Locale.ENGLISH keeps the output independent of the
        // device locale.
        return String.format(Locale.ENGLISH,
                flight,
                flightNo, state, uniqueIdentifier, departureTime,
                cardId, clickCount,
                arrivalTime, updateTime, exposureDuration, isTrigger, isRecall);
    }

    /**
     * 航班订单额外信息使用的构造器类
     */
    public static class FlightExtraBuilder {
        /**
         * Builder copies of the eleven fields, which hold their defaults until set. The builder
         * can be reused and build() called again.
         */
        private String flightNo;
        private String state;
        private String uniqueIdentifier;
        private String cardId;
        private long clickCount;
        private long departureTime;
        private long arrivalTime;
        private long updateTime;
        private long exposureDuration;
        private boolean isTrigger;
        private boolean isRecall;

        /**
         * Package-private, so code outside this package obtains the builder through
         * FlightExtra.builder().
         */
        FlightExtraBuilder() {
        }

        /**
         * 设置ArrivalTime
         *
         * @param arrivalTime ArrivalTime
         * @return FlightExtrabuilder
         */
        public FlightExtraBuilder arrivalTime(long arrivalTime) {
            // Builder methods can be called in any order and more than once, and the last value
            // wins. For example, arrivalTime(100).arrivalTime(200) builds with 200.
            this.arrivalTime = arrivalTime;
            return this;
        }

        /**
         * 构造方法
         *
         * @return FlightExtra
         */
        public FlightExtra build() {
            // Passes the eleven values in the constructor's parameter order. A new field must be
            // added here, to the constructor and to both toString methods together.
            return new FlightExtra(flightNo, state, uniqueIdentifier, cardId,
                    clickCount, departureTime, arrivalTime, updateTime, exposureDuration,
                    isTrigger, isRecall);
        }

        /**
         * 设置CardId
         *
         * @param cardId CardId
         * @return FlightExtrabuilder
         */
        public FlightExtraBuilder cardId(String cardId) {
            // cardId is a String like flightNo, so the two could be exchanged with no compile
            // error if passed positionally. The named builder method removes that risk.
            this.cardId = cardId;
            return this;
        }


        /**
         * 设置ClickCount
         *
         * @param clickCount ClickCount
         * @return FlightExtrabuilder
         */
        public FlightExtraBuilder clickCount(long clickCount) {
            // clickCount is a long that is not checked against negative values.
            this.clickCount = clickCount;
            return this;
        }

        /**
         * 设置DepartureTime
         *
         * @param departureTime DepartureTime
         * @return FlightExtrabuilder
         */
        public FlightExtraBuilder departureTime(long departureTime) {
            // Stores the value as given. departureTime is not compared with arrivalTime at build
            // time or afterwards.
            this.departureTime = departureTime;
            return this;
        }

        /**
         * 设置ExposureDuration
         *
         * @param exposureDuration ExposureDuration
         * @return FlightExtrabuilder
         */
        public FlightExtraBuilder exposureDuration(long exposureDuration) {
            this.exposureDuration = exposureDuration;
            return this;
        }

        /**
         * 设置FlightNo
         *
         * @param flightNo FlightNo
         * @return FlightExtrabuilder
         */
        public FlightExtraBuilder flightNo(String flightNo) {
            this.flightNo = flightNo;
            return this;
        }

        /**
         * 设置IsRecall
         *
         * @param isRecall IsRecall
         * @return FlightExtrabuilder
         */
        public FlightExtraBuilder isRecall(boolean isRecall) {
            this.isRecall = isRecall;
            return this;
        }

        /**
         * 设置IsTrigger
         *
         * @param isTrigger IsTrigger
         * @return FlightExtrabuilder
         */
        public FlightExtraBuilder isTrigger(boolean isTrigger) {
            this.isTrigger = isTrigger;
            return this;
        }

        /**
         * 设置State
         *
         * @param state State
         * @return FlightExtrabuilder
         */
        public FlightExtraBuilder state(String state) {
            this.state = state;
            return this;
        }

        @Override
        public String toString() {
            // The builder's own text, with fields in declaration order through concatenation, in a
            // layout different from FlightExtra.toString. Unset strings print as null.
            String flightExtra = "FlightExtra.FlightExtraBuilder("
                    + "flightNo=" + this.flightNo
                    + ", state=" + this.state
                    + ", uniqueIdentifier=" + this.uniqueIdentifier
                    + ", cardId=" + this.cardId
                    + ", clickCount=" + this.clickCount
                    + ", departureTime=" + this.departureTime
                    + ", arrivalTime=" + this.arrivalTime
                    + ", updateTime=" + this.updateTime
                    + ", exposureDuration=" + this.exposureDuration
                    + ", isTrigger=" + this.isTrigger
                    + ", isRecall=" + this.isRecall
                    + ")";
            return flightExtra;
        }

        /**
         * 设置UniqueIdentifier
         *
         * @param uniqueIdentifier UniqueIdentifier
         * @return FlightExtrabuilder
         */
        public FlightExtraBuilder uniqueIdentifier(String uniqueIdentifier) {
            // Overwrites the identifier with no uniqueness check, so two builders can produce
            // objects with the same value.
            this.uniqueIdentifier = uniqueIdentifier;
            return this;
        }

        /**
         * 设置UpdateTime
         *
         * @param updateTime UpdateTime
         * @return FlightExtrabuilder
         */
        public FlightExtraBuilder updateTime(long updateTime) {
            this.updateTime = updateTime;
            return this;
        }
    }
}
