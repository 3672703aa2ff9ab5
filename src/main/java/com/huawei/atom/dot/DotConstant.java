package com.huawei.atom.dot;

/**
 * desc collect dimension constant fields
 */
public class DotConstant {
    /**
     * the date when data is most recently reported to cloud hub stored in keyvalue
     */
    public static final String UPLOAD_DATE_KEY = "uploadDate";

    /**
     * operation type of hitting rules
     */
    public static final int OPERATING_TYPE = 0;

    /**
     * the number of days saving hitting rules data before upload time
     */
    public static final int EXPIRED_DAYS = 3;

    /**
     * Holds constants only and is never instantiated.
     */
    private DotConstant() {
    }
}
