/*
 * Reads one value or flag from the first row of a content provider URI for use by the decision
 * flow. Every read parses the URI, checks it with ContentProviderUtil.isFromLegalProvider, queries
 * the whole table through the application's ContentResolver and reads one column of the first row.
 * A rejected URI, a null or empty cursor, or a caught exception falls back to a default supplied
 * by the caller. getValue backs the typed getInt and getString overloads by switching on the
 * runtime types of its column and default. The two getFlag overloads back the boolean feature and
 * usage checks, which differ only in the default passed and the value compared against.
 */
package com.huawei.decision.integration.operator.system;

import android.database.Cursor;
import android.net.Uri;

import com.huawei.common.util.CloseUtils;
import com.huawei.common.util.ContentProviderUtil;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.recsys.HwRecSysApp;

@DecisionflowImportable
public class ContentProviderOperator {
    private static final String TAG = "ContentProviderOperator";

    /**
     * Stored flag value meaning a feature is off; also the fallback for isFeatureOpen and isUsed
     * when nothing can be read.
     */
    private static final int FEATURE_CLOSE_FLAG = 0;
    /**
     * Stored flag value meaning unused; the fallback for isMediaAssistantUsed.
     */
    private static final int UNUSED_FLAG = -1;

    private ContentProviderOperator() {
    }

    /**
     * The int default also selects the type: because it is boxed as an Integer, getValue reads the
     * column with getInt. This keeps the cast back to Integer consistent with what getValue
     * returns.
     */
    public static int getInt(String uri, String column, int query) {
        return (Integer) getValue(uri, column, query);
    }

    public static int getInt(String uri, int column, int query) {
        return (Integer) getValue(uri, column, query);
    }

    public static String getString(String uri, String column, String query) {
        // getValue runs twice, once for the type check and once for the result, so the provider is
        // queried twice. A null column value fails instanceof and yields "".
        if (!(getValue(uri, column, query) instanceof String)) {
            Logger.warn(TAG, "can't cast an object to String");
            return "";
        }
        return (String) getValue(uri, column, query);
    }

    /**
     * Same as the name-based overload, except that column is a zero-based cursor index used
     * directly.
     */
    public static String getString(String uri, int column, String query) {
        if (!(getValue(uri, column, query) instanceof String)) {
            Logger.warn(TAG, "can't cast an object to String");
            return "";
        }
        return (String) getValue(uri, column, query);
    }

    /**
     * get value
     * @param uri confirms ContentProvider's path
     * @param column is flag's key
     * @param query to judge the queried data type
     * @return the value got from ContentProvider
     */
    private static Comparable getValue(String uri, Comparable column, Comparable query) {
        Uri contentUri = Uri.parse(uri);
        // A rejected URI returns the default without any query.
        if (!ContentProviderUtil.isFromLegalProvider(HwRecSysApp.getInstance(), contentUri)) {
            return query;
        }

        Cursor cursor = null;
        try {
            cursor = HwRecSysApp.getInstance().getContentResolver()
                    .query(contentUri, null, null, null, null);

            if (cursor != null && cursor.getCount() != 0) {
                int index;
                // An Integer column is used as the index as it is, while a String is resolved by
                // name, and getColumnIndex returns -1 for an unknown name.
                if (column instanceof Integer) {
                    index = (Integer) column;
                } else if (column instanceof String) {
                    index = cursor.getColumnIndex((String) column);
                } else {
                    Logger.warn(TAG, "wrong column type");
                    return query;
                }
                // Only the first row is read; moveToFirst is not checked because getCount was just
                // found non-zero.
                cursor.moveToFirst();
                // The default's runtime type picks the reader, so an int default gives an Integer
                // result and a String default gives a String result or null.
                if (query instanceof Integer) {
                    query = cursor.getInt(index);
                } else if (query instanceof String) {
                    query = cursor.getString(index);
                } else {
                    Logger.warn(TAG, "wrong query data type");
                    return query;
                }
            }
        } catch (Exception e) {
            // If the read throws, query has not yet been reassigned, so the caller's default is
            // returned.
            Logger.error(TAG, "getValue get unknown exception.");
        } finally {
            CloseUtils.closeCursor(cursor);
        }
        if (Logger.isDebugOn()) {
            Logger.debug(TAG, "getValue use flag = %s.", query.toString());
        }
        return query;
    }

    /**
     * Example: when the cursor is null or has no rows, flag takes queriedFlag; otherwise it takes
     * the named column of the first row.
     */
    private static int getFlag(String uri, String column, int queriedFlag) {
        int flag;
        int columnIndex;
        Uri contentUri = Uri.parse(uri);
        if (!ContentProviderUtil.isFromLegalProvider(HwRecSysApp.getInstance(), contentUri)) {
            return queriedFlag;
        }

        Cursor cursor = null;
        try {
            cursor = HwRecSysApp.getInstance().getContentResolver()
                    .query(contentUri, null, null, null, null);

            if (cursor != null && cursor.getCount() != 0) {
                columnIndex = cursor.getColumnIndex(column);
                cursor.moveToFirst();
                flag = cursor.getInt(columnIndex);
            } else {
                flag = queriedFlag;
            }
        } catch (Exception e) {
            Logger.error(TAG, "Unknown exception in getFlag.");
            flag = queriedFlag;
        } finally {
            CloseUtils.closeCursor(cursor);
        }

        Logger.debug(TAG, "use flag : %d.", flag);
        return flag;
    }

    /**
     * Tests moveToFirst instead of getCount, so an empty cursor falls back to queriedFlag in a
     * single call.
     */
    private static int getFlag(String uri, int columnIndex, int queriedFlag) {
        int flag;
        Uri contentUri = Uri.parse(uri);
        if (!ContentProviderUtil.isFromLegalProvider(HwRecSysApp.getInstance(), contentUri)) {
            return queriedFlag;
        }

        Cursor cursor = null;
        try {
            cursor = HwRecSysApp.getInstance().getContentResolver()
                    .query(contentUri, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                flag = cursor.getInt(columnIndex);
            } else {
                flag = queriedFlag;
            }
        } catch (Exception e) {
            Logger.error(TAG, "Exception in getFlag.");
            flag = queriedFlag;
        } finally {
            CloseUtils.closeCursor(cursor);
        }

        Logger.debug(TAG, "use flag = %d.", flag);
        return flag;
    }

    @DecisionflowImportable
    public static boolean isFeatureOpen(String uri, String column) {
        // Any readable value other than 0, including -1, counts as open; an unreadable flag falls
        // back to 0 and reports closed.
        int usedFlag = getFlag(uri, column, FEATURE_CLOSE_FLAG);
        return usedFlag != FEATURE_CLOSE_FLAG;
    }

    @DecisionflowImportable
    public static boolean isFeatureOpen(String uri, int column) {
        int usedFlag = getFlag(uri, column, FEATURE_CLOSE_FLAG);
        return usedFlag != FEATURE_CLOSE_FLAG;
    }

    public static boolean isUsed(String uri, String column) {
        // The fallback is 0, not -1, so an unreadable flag reports used; only a stored -1 returns
        // false.
        int usedFlag = getFlag(uri, column, FEATURE_CLOSE_FLAG);
        return usedFlag != UNUSED_FLAG;
    }

    /**
     * isUsed
     * @param uri     path of feature
     * @param column  index of the flag's column
     * @return boolean
     */

    public static boolean isUsed(String uri, int column) {
        int usedFlag = getFlag(uri, column, FEATURE_CLOSE_FLAG);
        return usedFlag != UNUSED_FLAG;
    }

    public static boolean isMediaAssistantUsed(String uri, String column) {
        // The fallback here is -1, so an unreadable flag reports unused, while a stored 0 counts
        // as used.
        int usedFlag = getFlag(uri, column, UNUSED_FLAG);
        return usedFlag != UNUSED_FLAG;
    }

}
