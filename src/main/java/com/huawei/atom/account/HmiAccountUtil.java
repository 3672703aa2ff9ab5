/*
 * Looks up the current user's identity code through an Android content provider and wraps it in an
 * HmiAccountType for role checks.
 */
package com.huawei.atom.account;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.Logger;
import com.huawei.recsys.HwRecSysApp;

/**
 * hmi 账户工具类
 */
public class HmiAccountUtil {
    private static final String TAG = "HmiAccountUtil";

    private static final String ACCOUNT_INFO_URI = "content://com.huawei.ivi.hmi.usercenter/getCurrentAccountInfo";
    private static final int INVALID_USER_IDENTITY = -1;

    /**
     * 查询当前用户的身份类型
     *
     * @return HmiAccountType 用户身份类型
     */
    public static HmiAccountType getUserIdentity() {
        // Every failure path returns an HmiAccountType holding -1, so callers never receive null
        // and all its role checks return false. The failure paths are an empty cursor, a cursor
        // with no row, and any exception thrown while querying.
        try {
            Uri queryUri = Uri.parse(ACCOUNT_INFO_URI);
            ContentResolver resolver = HwRecSysApp.getInstance().getApplicationContext().getContentResolver();
            // try-with-resources closes the cursor on every exit from the block, including the
            // early return for an empty cursor.
            try (Cursor cursor = resolver.query(queryUri, null, null, null, null)) {
                if (CommonUtil.isNullOrEmptyCursor(cursor)) {
                    Logger.warn(TAG, "cursor is empty.");
                    return new HmiAccountType(INVALID_USER_IDENTITY);
                }
                // Only the first row is read, and its userIdentity column supplies the code; for
                // example, a row holding 101 gives an account whose isVehicleOwner() is true.
                if (cursor.moveToNext()) {
                    int identity = cursor.getInt(cursor.getColumnIndex("userIdentity"));
                    Logger.info(TAG, "user identity is %s", identity);
                    return new HmiAccountType(identity);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "get account info catch exception");
        }
        return new HmiAccountType(INVALID_USER_IDENTITY);
    }
}
