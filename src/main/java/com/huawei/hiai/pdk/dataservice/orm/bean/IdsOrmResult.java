/*
 * Holds the outcome of an ORM operation: a result code plus one of an int, a long or a parcelable
 * list. It converts that outcome to and from a Bundle. buildBundle writes all four entries under
 * the private key constants, and fromBundle reads the same keys back, so the two must change
 * together. The setters return this so that fromBundle can chain them onto a new instance.
 */
package com.huawei.hiai.pdk.dataservice.orm.bean;

import android.os.Bundle;
import android.os.Parcelable;

import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.ArrayList;

/**
 * Data parcel results about operation
 */
public class IdsOrmResult {
    private static final String TAG = IdsOrmRequest.class.getSimpleName();

    private static final String IDS_ORM_RESULT_RESULT_CODE_KEY = "resultCode";

    private static final String IDS_ORM_RESULT_RESULT_INT_KEY = "resultInt";

    private static final String IDS_ORM_RESULT_RESULT_LONG_KEY = "resultLong";

    private static final String IDS_ORM_RESULT_RESULT_LIST_KEY = "resultList";

    /**
     * Result codes: 0 means success and -1 means error; fromBundle also returns -1 for a null
     * bundle.
     */
    public static final int IDS_ORM_RESULT_RESULT_CODE_SUCCESS = 0;

    public static final int IDS_ORM_RESULT_RESULT_CODE_ERROR = -1;

    private int resultCode;

    private int resultInt;

    private long resultLong;

    private ArrayList<? extends Parcelable> resultList;

    /**
     * The other constructors chain here and set one payload each; payload fields left unset keep
     * the Java defaults of 0 or null.
     */
    public IdsOrmResult(int resultCode) {
        this.resultCode = resultCode;
    }

    public IdsOrmResult(int resultCode, int resultInt) {
        this(resultCode);
        this.resultInt = resultInt;
    }

    public IdsOrmResult(int resultCode, long resultLong) {
        this(resultCode);
        this.resultLong = resultLong;
    }

    public IdsOrmResult(int resultCode, ArrayList<? extends Parcelable> resultList) {
        this(resultCode);
        this.resultList = resultList;
    }

    public static IdsOrmResult fromBundle(Bundle bundle) {
        if (bundle == null) {
            return new IdsOrmResult(IDS_ORM_RESULT_RESULT_CODE_ERROR);
        }
        // Setting this class's loader before reading lets the elements of the parcelable list be
        // resolved.
        bundle.setClassLoader(IdsOrmResult.class.getClassLoader());

        ArrayList<? extends Parcelable> resultList = null;
        // An ArrayIndexOutOfBoundsException while unparcelling the list is logged and leaves the
        // list null; the code, int and long are still read.
        try {
            resultList = bundle.getParcelableArrayList(IDS_ORM_RESULT_RESULT_LIST_KEY);
        } catch (ArrayIndexOutOfBoundsException e) {
            HiAILog.e(TAG,"ArrayIndexOutOfBoundsException when generate IdsOrmResult from bundle");
        }

        // Absent keys read as 0 through Bundle's defaults, so a bundle without resultCode yields
        // 0, which equals the success code.
        IdsOrmResult result = new IdsOrmResult(bundle.getInt(IDS_ORM_RESULT_RESULT_CODE_KEY))
                .setResultInt(bundle.getInt(IDS_ORM_RESULT_RESULT_INT_KEY))
                .setResultLong(bundle.getLong(IDS_ORM_RESULT_RESULT_LONG_KEY))
                .setResultList(resultList);

        return result;
    }

    public Bundle buildBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt(IDS_ORM_RESULT_RESULT_CODE_KEY, resultCode);
        bundle.putInt(IDS_ORM_RESULT_RESULT_INT_KEY, resultInt);
        bundle.putLong(IDS_ORM_RESULT_RESULT_LONG_KEY, resultLong);
        // A null list is stored as a null entry, which fromBundle reads back as null.
        bundle.putParcelableArrayList(IDS_ORM_RESULT_RESULT_LIST_KEY, resultList);
        return bundle;
    }

    public int getResultCode() {
        return resultCode;
    }

    public int getResultInt() {
        return resultInt;
    }

    public ArrayList<? extends Parcelable> getResultList() {
        return resultList;
    }

    public long getResultLong() {
        return resultLong;
    }

    /**
     * Setters change this instance and return it for chaining.
     */
    public IdsOrmResult setResultCode(int resultCode) {
        this.resultCode = resultCode;
        return this;
    }

    public IdsOrmResult setResultInt(int resultInt) {
        this.resultInt = resultInt;
        return this;
    }

    public IdsOrmResult setResultList(ArrayList<? extends Parcelable> resultList) {
        this.resultList = resultList;
        return this;
    }

    public IdsOrmResult setResultLong(long resultLong) {
        this.resultLong = resultLong;
        return this;
    }

    @Override
    public String toString() {
        return "OrmResult{" +
                "resultCode=" + resultCode +
                ", resultInt=" + resultInt +
                ", resultLong=" + resultLong +
                ", resultList=" + resultList +
                '}';
    }
}
