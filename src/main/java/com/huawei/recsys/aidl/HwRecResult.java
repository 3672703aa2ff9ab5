/*
 * Plain mutable record of one recommendation, filled field by field through its setters without
 * any checks; unset numbers stay 0 and unset strings stay null.
 */
package com.huawei.recsys.aidl;

/**
 * One recommended service.
 */
public class HwRecResult {
    private int id;

    private String activity;

    private String hurl;

    private String icon;

    private String intent;

    private String pkg;

    private String service;

    private int startMode;

    private String titleCn;

    private String titleEn;

    private int shortcut;

    private double proba;

    public void setId(int id) {
        this.id = id;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setHurl(String hurl) {
        this.hurl = hurl;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setStartMode(int startMode) {
        this.startMode = startMode;
    }

    public void setTitleCn(String titleCn) {
        this.titleCn = titleCn;
    }

    public void setTitleEn(String titleEn) {
        this.titleEn = titleEn;
    }

    public void setShortcut(int shortcut) {
        this.shortcut = shortcut;
    }

    public void setProba(double proba) {
        this.proba = proba;
    }
}
