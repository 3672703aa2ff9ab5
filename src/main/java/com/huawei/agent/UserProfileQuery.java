/*
 * Queries user-profile labels from a content provider by routine name. querySync and queryAsync
 * turn an argument map into a Bundle, pass it to queryLabelWithBundle and wrap the returned string
 * in a map under the key routine. queryRoutineLabel takes the bundle-free path through
 * queryLabelFromProvider. Both label methods take the routine name from the URI's last segment and
 * hand batch-listed names and the AppRoutine and LocationHistory routines to UserProfileUtil. For
 * other names, only queryLabelFromProvider queries the provider itself, and only
 * queryLabelWithBundle first checks that the provider is legal.
 */
package com.huawei.agent;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.common.userprofile.UserProfileUtil;
import com.huawei.common.util.CloseUtils;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.ContentProviderUtil;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.userprofile.UserProfileService;
import com.huawei.recsys.HwRecSysApp;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class UserProfileQuery implements UserProfileService {
    private static final String TAG = "UserProfileQuery";

    /**
     * Column read from the first cursor row in the direct query of queryLabelFromProvider.
     */
    private static final String URI_VALUE_COLUMN = "uriValue";

    /**
     * Raw-typed bridge that lets the supplier in queryAsync call querySync.
     */
    private Map queryProfile(String routine, Map<String, Object> args) {
        return querySync(routine, args);
    }

    @Override
    public CompletableFuture<Map<String, Object>> queryAsync(String routine, Map<String, Object> args) {
        // supplyAsync without an executor runs the query on the common ForkJoinPool. The future
        // completes with the same map querySync would return, including the empty map for bad
        // input.
        return CompletableFuture.supplyAsync(() -> queryProfile(routine, args));
    }

    @Override
    public Map<String, Object> querySync(String routine, Map<String, Object> args) {
        // An empty routine, null args or empty args return an immutable empty map, which lacks the
        // routine key that normal results always carry.
        if (TextUtils.isEmpty(routine) || args == null || args.isEmpty()) {
            Logger.warn(TAG, "userProfileQuery input should not be null");
            return Collections.emptyMap();
        }

        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> argEntry : args.entrySet()) {
            Object value = argEntry.getValue();
            // Only serializable values go into the bundle. Other values, and null values, are
            // skipped with a warning, so the query may run with fewer args than were given.
            if (value instanceof Serializable) {
                bundle.putSerializable(argEntry.getKey(), (Serializable) value);
            } else {
                Logger.warn(TAG, "Invalid routine parameter type");
            }
        }

        Logger.debug(TAG, "args: %s", CommonUtil.anonymous(bundle.toString()));
        String queryLabel = queryLabelWithBundle("content://com.huawei.pengine.UserProfileProvider/" + routine,
                HwRecSysApp.getInstance(), bundle);

        // The result always has the routine key: the label, or an empty string when the label is
        // null or empty, such as when the provider is rejected.
        Map<String, Object> userProfile = new HashMap<>();
        if (TextUtils.isEmpty(queryLabel)) {
            Logger.warn(TAG, "empty UP routine response string");
            userProfile.put("routine", "");
        } else {
            userProfile.put("routine", queryLabel);
        }

        return userProfile;
    }

    /**
     * The function is to query the specified data from provider
     *
     * @param uriStr should be withheld, input uri string
     * @param context should be withheld, the current context.
     * @param args arguments for the uriStr, passed into provider
     * @return string which contains the specified data
     */
    public String queryLabelWithBundle(@NonNull String uriStr, @NonNull Context context, @NonNull Bundle args) {
        if (context == null || TextUtils.isEmpty(uriStr) || args == null) {
            Logger.warn(TAG, "input should not be null");
            return "";
        }

        Uri uriData = Uri.parse(uriStr);
        Logger.debug(TAG, "uriData: %s", CommonUtil.anonymous(uriData.toString()));
        // The legality check runs before any dispatch, so a rejected provider yields an empty
        // string even for batch-listed routines.
        if (!ContentProviderUtil.isFromLegalProvider(context, uriData)) {
            return "";
        }

        // Takes the text after the last slash; for example, .../AppRoutine gives AppRoutine. A
        // string without a slash is used whole, because lastIndexOf returns -1 and the substring
        // starts at 0.
        String routineName = uriStr.substring(uriStr.lastIndexOf("/") + 1);
        // Batch-listed routines are answered by UserProfileUtil without using args.
        if (UserProfileUtil.isInBatchQueryLabelList(routineName)) {
            return UserProfileUtil.getLabelByBatchQuery(routineName);
        } else if ("AppRoutine".equals(routineName) || "LocationHistory".equals(routineName)) {
            return UserProfileUtil.getSpecificLabelRes(uriStr, context, routineName, args);
        } else {
            return UserProfileUtil.queryLabelWithBundle(uriStr, context, args);
        }
    }

    /**
     * The function is to query the specified data from provider
     *
     * @param uriStr should be withheld, input uri string
     * @param context should be withheld, the current context.
     * @return string which contains the specified data
     */
    public String queryLabelFromProvider(@NonNull String uriStr, @NonNull Context context) {
        if (context == null || TextUtils.isEmpty(uriStr)) {
            Logger.warn(TAG, "context or uriString should not be null");
            return "";
        }

        // Same routine extraction and dispatch as queryLabelWithBundle, but without the provider
        // legality check and with null args for the specific routines.
        String routineName = uriStr.substring(uriStr.lastIndexOf("/") + 1);

        if (UserProfileUtil.isInBatchQueryLabelList(routineName)) {
            return UserProfileUtil.getLabelByBatchQuery(routineName);
        } else if ("AppRoutine".equals(routineName) || "LocationHistory".equals(routineName)) {
            return UserProfileUtil.getSpecificLabelRes(uriStr, context, routineName, null);
        } else {
            // Fallback for other routines: queries the URI directly and reads uriValue from the
            // first row only.
            String queryRes = "";
            Logger.warn(TAG, "%s not in batch query list", routineName);
            Uri uriData = Uri.parse(uriStr);
            Logger.debug(TAG, "uriData: %s", CommonUtil.anonymous(uriData.toString()));
            Cursor cursor = null;
            ContentResolver contentResolver = context.getContentResolver();
            try {
                cursor = contentResolver.query(uriData, null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        queryRes = cursor.getString(cursor.getColumnIndex(URI_VALUE_COLUMN));
                        Logger.debug(TAG, "Up response String: %s ", CommonUtil.anonymous(queryRes));
                    }
                    // A cursor with no rows returns the empty string.
                    return queryRes;
                }
                Logger.error(TAG, "cursor equals to null");
            } catch (RuntimeException e) {
                Logger.error(TAG, "invalid cursor");
                // On a runtime error this returns queryRes, which is still empty unless the value
                // was already read.
                return queryRes;
            } finally {
                // Closes the cursor on every path, including the early returns above.
                CloseUtils.closeCursor(cursor);
            }
            // Reached only when the provider returned a null cursor.
            return "";
        }
    }

    /**
     * query user profile label
     *
     * @param routine routine name
     * @return user profile label string
     */
    public String queryRoutineLabel(String routine) {
        // An empty routine returns an empty string before the provider is touched.
        if (TextUtils.isEmpty(routine)) {
            Logger.warn(TAG, "userProfileQuery input should not be null");
            return "";
        }
        String uriStr = "content://com.huawei.pengine.UserProfileProvider/" + routine;
        // Uses the application instance as the context.
        return queryLabelFromProvider(uriStr, HwRecSysApp.getInstance());
    }
}
