/*
 * Holds one daily counter of bus calls, keyed by date, event name and sender name, in the row
 * shape BusCallInfoCache stores. Callers create a fresh record through the two-argument
 * constructor, which stamps today's date and a count of 1. Rows read back from the table are
 * rebuilt through the builder. toContentValues turns a record into the column map used for inserts
 * and updates.
 */
package com.huawei.atom.decisionflow.buscallreporter;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.huawei.common.util.TimeUtil;

public class BusCallInfoBean {
    /**
     * Gson keys and database column names come from the same Constants, so a bean's JSON and its
     * table row use identical names.
     */
    @SerializedName(Constants.DATE)
    private String date;

    @SerializedName(Constants.EVENT_NAME)
    private String eventName;

    @SerializedName(Constants.SENDER_NAME)
    private String senderName;

    @SerializedName(Constants.COUNT)
    private int count;

    /**
     * 调用BusCallInfoBeanBuilder的build()方法后生成此类
     */
    BusCallInfoBean(String date, String eventName, String senderName, int count) {
        this.date = date;
        this.eventName = eventName;
        this.senderName = senderName;
        this.count = count;
    }

    public static BusCallInfoBeanBuilder builder() {
        return new BusCallInfoBeanBuilder();
    }

    public int getCount() {
        return count;
    }

    public String getDate() {
        return date;
    }

    public String getEventName() {
        return eventName;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    /**
     * Carries the three key columns as well as count, so an update by key rewrites the key with
     * the same values and only count actually changes.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(Constants.DATE, this.date);
        values.put(Constants.EVENT_NAME, this.eventName);
        values.put(Constants.SENDER_NAME, this.senderName);
        values.put(Constants.COUNT, this.count);
        return values;
    }

    /**
     * 当前类的构造方法
     */
    public BusCallInfoBean(String eventName, String senderName) {
        this.eventName = eventName;
        this.senderName = senderName;
        // Uses the same date source that deleteBeforeCurrentDay compares against, so a new record
        // falls in the day that is kept.
        this.date = TimeUtil.getCurrentDate();
        // A new record stands for a single call; saveOrIncrement overwrites this with the stored
        // count plus 1 when today's row already exists.
        this.count = 1;
    }

    /**
     * Fields left unset stay null, and count stays 0; build hands them to the package-private
     * constructor without any checks.
     */
    public static class BusCallInfoBeanBuilder {
        private String date;
        private String eventName;
        private String senderName;
        private int count;

        BusCallInfoBeanBuilder() {
        }

        public BusCallInfoBean build() {
            return new BusCallInfoBean(this.date, this.eventName, this.senderName, this.count);
        }

        public BusCallInfoBean.BusCallInfoBeanBuilder setCount(int count) {
            this.count = count;
            return this;
        }

        public BusCallInfoBean.BusCallInfoBeanBuilder setDate(String date) {
            this.date = date;
            return this;
        }

        public BusCallInfoBean.BusCallInfoBeanBuilder setEventName(String eventName) {
            this.eventName = eventName;
            return this;
        }

        public BusCallInfoBean.BusCallInfoBeanBuilder setSenderName(String senderName) {
            this.senderName = senderName;
            return this;
        }

        @Override
        public String toString() {
            return "BusCallInfoBean.BusCallInfoBeanBuilder(date=" + this.date + ", eventName=" + this.eventName
                    + ", senderName=" + this.senderName + ", count=" + this.count + ")";
        }
    }
}
