/*
 * Static entry points over the EventRegisterCache component, which is fetched from the Container
 * on each call. Exceptions are caught, logged and turned into -1 or an empty list. insertOrUpdate
 * checks whether a row with the bean's business id and event name exists, then updates or inserts
 * it. The check and the write run under the class monitor that the static synchronized methods
 * also lock, so they are not interleaved with those methods. queryRegisterEventId reduces every
 * stored row to a ReRegisterCaInfo holding only the extras and the event name.
 */
package com.huawei.atom.database;

import android.content.ContentValues;
import android.text.TextUtils;

import com.huawei.atom.data.EventRegister;
import com.huawei.atom.data.jsondata.ReRegisterCaInfo;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.ArrayList;
import java.util.List;

@DecisionflowImportable
public class EventRegisterDao {
    private static final String TAG = "EventRegisterDao";

    private EventRegisterDao() {
    }

    /**
     * Calls queryRegisterEvent, which locks the same class monitor; Java monitors are reentrant,
     * so this works while insertOrUpdate holds the lock. An exception counts as "not found", which
     * makes insertOrUpdate insert.
     */
    private static boolean checkIfExist(String businessId, String eventName) {
        if (TextUtils.isEmpty(businessId) && TextUtils.isEmpty(eventName)) {
            return false;
        }
        try {
            return !queryRegisterEvent(businessId, eventName).isEmpty();
        } catch (Exception e) {
            Logger.error(TAG, "checkIfExist Error!");
            return false;
        }
    }

    /**
     * delete
     *
     * @param eventRegisterDataInfo
     * @return delete data
     */
    @DecisionflowImportable
    public static synchronized long delete(EventRegister eventRegisterDataInfo) {
        if (eventRegisterDataInfo == null) {
            return -1;
        }
        try {
            // An empty event name in the bean reaches deleteRegisterEvent, which then removes
            // every row for that business id.
            return delete(eventRegisterDataInfo.getBusinessId(), eventRegisterDataInfo.getEventName());
        } catch (Exception e) {
            Logger.error(TAG, "delete Error!");
        }
        return -1;
    }

    private static EventRegisterCache getEventRegisterCache() {
        return Container.getInstance().getComponentByClass(EventRegisterCache.class);
    }

    /**
     * Not synchronized itself; the only call shown is from inside insertOrUpdate's lock.
     */
    private static long insert(ContentValues contentValues) {
        try {
            return getEventRegisterCache().insert(contentValues);
        } catch (Exception e) {
            Logger.error(TAG, "insert Error!");
        }
        return -1;
    }

    public static long insertOrUpdate(EventRegister eventRegisterDataInfo) {
        // Locking EventRegisterDao.class uses the same monitor as the static synchronized methods.
        synchronized (EventRegisterDao.class) {
            if (eventRegisterDataInfo == null) {
                Logger.warn(TAG, "eventRegisterDataInfo is null!");
                return -1;
            }
            // The values are built before the existence check, and the same object is used for
            // both the update and the insert path.
            ContentValues contentValues = eventRegisterDataInfo.toContentValues();
            if (checkIfExist(eventRegisterDataInfo.getBusinessId(), eventRegisterDataInfo.getEventName())) {
                return update(contentValues);
            } else {
                return insert(contentValues);
            }
        }
    }

    /**
     * queryRegisterEvent
     *
     * @param businessId
     * @param eventName
     * @return data
     */
    @DecisionflowImportable
    public static synchronized List<EventRegister> queryRegisterEvent(String businessId, String eventName) {
        // A failure returns an empty list, which looks the same to callers as finding no match.
        try {
            return getEventRegisterCache().queryRegisterEvent(businessId, eventName);
        } catch (Exception e) {
            Logger.error(TAG, "queryRegisterEvent Error!");
        }
        return new ArrayList<>(0);
    }

    /**
     * queryRegisterEventId
     *
     * @return data
     */
    @DecisionflowImportable
    public static synchronized List<ReRegisterCaInfo> queryRegisterEventId() {
        try {
            List<EventRegister> eventRegisters = getEventRegisterCache().queryAll();
            // With no rows, it returns early without building a result list.
            if (eventRegisters.isEmpty()) {
                return new ArrayList<>(0);
            }
            // Sized to the row count, because each row gives exactly one ReRegisterCaInfo.
            List<ReRegisterCaInfo> eventDataIdList = new ArrayList<>(eventRegisters.size());
            eventRegisters.forEach((eventDataInfo) -> {
                ReRegisterCaInfo reRegisterCaInfo = new ReRegisterCaInfo();
                reRegisterCaInfo.setEventExtras(eventDataInfo.getEventExtras());
                reRegisterCaInfo.setEventName(eventDataInfo.getEventName());
                eventDataIdList.add(reRegisterCaInfo);
            });
            return eventDataIdList;
        } catch (Exception e) {
            Logger.error(TAG, "queryRegisterEventId Error!");
        }
        return new ArrayList<>(0);
    }

    private static long update(ContentValues contentValues) {
        if (contentValues == null) {
            return -1;
        }
        try {
            return getEventRegisterCache().update(contentValues);
        } catch (Exception e) {
            Logger.error(TAG, "update Error!");
        }
        return -1;
    }

    /**
     * delete
     *
     * @param businessId
     * @param eventName
     * @return delete data
     */
    public static synchronized long delete(String businessId, String eventName) {
        // Rejects an empty business id before the cache is reached; the cache makes the same
        // check.
        if (TextUtils.isEmpty(businessId)) {
            return -1;
        }
        try {
            return getEventRegisterCache().deleteRegisterEvent(businessId, eventName);
        } catch (Exception e) {
            Logger.error(TAG, "delete by businessId and eventName Error!");
        }
        return -1;
    }
}
