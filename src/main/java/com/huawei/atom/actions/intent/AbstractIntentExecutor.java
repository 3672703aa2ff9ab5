/*
 * Keeps one intent type's entities in an encrypted DataStore fact, which is loaded into the cached
 * field on first use and dropped again by clear(). Each entity is stored as a JSON string under
 * "intent_" plus its id, and every read re-parses those entries through the subclass's
 * createEntity. getNextEntity and getValidEntities skip overdue entities and order the rest by
 * available begin time, but only getValidEntities also deletes the overdue ones and persists.
 * saveEntity first purges arrived entities, then deletes, skips or writes the given one, stores
 * the fact and returns everything sorted.
 */
package com.huawei.atom.actions.intent;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.huawei.atom.actions.bean.BaseIntentEntity;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.decision.engine.framework.data.Fact;
import com.huawei.decision.integration.operator.datacenter.DataStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 单个意图执行器抽象类
 *
 */
public abstract class AbstractIntentExecutor {
    private static final String TAG = "AbstractIntentExecutor";

    /**
     * Keys without this prefix are ignored by toEntities, so other values can live in the same
     * fact without being read as intents.
     */
    private static final String INTENT_PREFIX = "intent_";

    /**
     * Shared by all public methods; null until the first call and again after clear(), which
     * forces the next call to reload from DataStore.
     */
    private Fact fact;

    /**
     * True when the entity's id is absent from the list; each check scans the list linearly.
     */
    private static boolean isIdNotIn(List<String> invalidIds, BaseIntentEntity entity) {
        return !invalidIds.contains(entity.getEntityId());
    }

    private static boolean isIdNotInOverdue(List<String> overdueIds, BaseIntentEntity entity) {
        return !overdueIds.contains(entity.getEntityId());
    }

    /**
     * Example: "intent_42" is kept, while a key such as "count" is skipped.
     */
    private static boolean isIntentKey(Map.Entry<String, Object> entry) {
        return entry.getKey().startsWith(INTENT_PREFIX);
    }

    /**
     * A null value becomes an empty string before parsing; entries for which JsonUtils yields no
     * object are skipped instead of being passed to createEntity.
     */
    private void addEntity(List<BaseIntentEntity> entities, Map.Entry<String, Object> entry) {
        String objValue = "";
        if (entry.getValue() != null) {
            objValue = String.valueOf(entry.getValue());
        }

        JsonObject json = JsonUtils.getJsonObject(objValue).orElse(null);
        if (json != null) {
            entities.add(createEntity(json));
        }

    }

    /**
     * Returns a new mutable list, empty for a null or empty map. Its order follows the map's
     * iteration order, so callers sort when order matters.
     */
    private List<BaseIntentEntity> toEntities(Map<String, Object> values) {
        if (values != null && !values.isEmpty()) {
            List<BaseIntentEntity> entities = new ArrayList<>(values.size());
            values.entrySet().stream()
                    .filter(AbstractIntentExecutor::isIntentKey)
                    .forEach(entry -> addEntity(entities, entry));
            return entities;
        }

        return new ArrayList<>(0);
    }

    /**
     * Only edits the given fact in memory; the caller must store it for the removal to last.
     */
    private void removeArrived(Fact fact) {
        List<String> arrivedIds = toEntities(fact.getValues()).stream()
                .filter(BaseIntentEntity::isArrived)
                .map(BaseIntentEntity::getEntityId)
                .collect(Collectors.toList());


        if (!arrivedIds.isEmpty()) {
            Logger.info(TAG, "delete arrived entities:" + arrivedIds);
        }

        for (String id : arrivedIds) {
            fact.remove(INTENT_PREFIX + id);
        }
    }

    /**
     * Like removeArrived, this changes only the in-memory fact; getValidEntities stores it
     * afterwards.
     */
    private void removeOverdue(Fact fact, List<String> overdueIds) {
        if (!overdueIds.isEmpty()) {
            Logger.info(TAG, "overdue entities:" + overdueIds);
        }
        for (String id : overdueIds) {
            fact.remove(INTENT_PREFIX + id);
        }
    }

    /**
     * Called for each prefixed entry on every read, so it must accept any JSON previously written
     * by saveEntity.
     */
    public abstract BaseIntentEntity createEntity(JsonObject raw);

    public abstract String getSceneId();

    protected abstract String getEntityName();

    /**
     * Dropping the cached fact keeps a stale copy from being written back after the stored record
     * is removed.
     */
    public void clear() {
        fact = null;
        DataStore.removeEncrypt(getEntityName());
    }

    /**
     * 清除多个意图信息
     *
     * @param intentList 单次可能会批量清除多个意图，批量传入
     */
    public void removeIntents(List<String> intentList) {
        // A null or empty list returns before the fact is even loaded, so nothing is stored.
        if (CollectionUtils.isEmpty(intentList)) {
            return;
        }
        if (fact == null) {
            fact = DataStore.queryOrCreateEncrypt(getEntityName());
        }
        for (String entityId : intentList) {
            fact.remove(INTENT_PREFIX + entityId);
        }
        // Stored once, after all ids are removed.
        DataStore.storeEncrypt(fact);
    }

    /**
     * Overdue entities are skipped but left in storage. Example: A begins at 200, B at 100 but is
     * overdue, C at 150, so C is returned.
     */
    public Optional<BaseIntentEntity> getNextEntity() {
        if (fact == null) {
            fact = DataStore.queryOrCreateEncrypt(getEntityName());
        }
        Collection<BaseIntentEntity> entities = toEntities(fact.getValues());
        List<String> overdueIds = entities.stream()
                .filter(BaseIntentEntity::isOverdue)
                .map(BaseIntentEntity::getEntityId)
                .collect(Collectors.toList());


        List<BaseIntentEntity> List = entities.stream()
                .filter(e -> isIdNotIn(overdueIds, e))
                .sorted(Comparator.comparingLong(BaseIntentEntity::getAvailableBeginTime))
                .collect(Collectors.toList());

        // Empty when nothing is stored or every entity is overdue.
        return !List.isEmpty() ? Optional.of(List.get(0)) : Optional.empty();
    }

    /**
     * 获取所有有效意图信息
     *
     * @return 有效意图信息集合
     */
    public List<BaseIntentEntity> getValidEntities() {
        if (fact == null) {
            fact = DataStore.queryOrCreateEncrypt(getEntityName());
        }
        Collection<BaseIntentEntity> entities = toEntities(fact.getValues());
        List<String> overdueIds = entities.stream()
                .filter(BaseIntentEntity::isOverdue)
                .map(BaseIntentEntity::getEntityId)
                .collect(Collectors.toList());


        // Writes only when something expired, so a plain read does not store the fact.
        if (!overdueIds.isEmpty()) {
            removeOverdue(fact, overdueIds);
            DataStore.storeEncrypt(fact);
        }

        // Filters the already-parsed list, which still contains the entities just removed from the
        // fact.
        return entities.stream()
                .filter(e -> isIdNotInOverdue(overdueIds, e))
                .sorted(Comparator.comparingLong(BaseIntentEntity::getAvailableBeginTime))
                .collect(Collectors.toList());
    }

    /**
     * A null or empty id returns false without loading; otherwise only the key's presence counts,
     * whether the entity is overdue or arrived.
     */
    public boolean hasIntent(String entityId) {
        if (TextUtils.isEmpty(entityId)) {
            return false;
        }
        if (fact == null) {
            fact = DataStore.queryOrCreateEncrypt(getEntityName());
        }

        return fact.get(INTENT_PREFIX + entityId) != null;
    }

    /**
     * 存储意图实例数据
     *
     * @param entity 意图实例数据
     * @return 所有意图实例数据，按时间排序
     */
    public List<BaseIntentEntity> saveEntity(BaseIntentEntity entity) {
        if (fact == null) {
            fact = DataStore.queryOrCreateEncrypt(getEntityName());
        }

        // Purging happens before the new entity is handled, so an arrived entity that supports
        // arrived notification is written below and survives until the next saveEntity.
        removeArrived(fact);

        // isNeedDelete takes precedence. An arrived entity without arrived-notify support is not
        // written, and all other entities overwrite any record with the same id.
        if (entity.isNeedDelete()) {
            fact.remove(INTENT_PREFIX + entity.getEntityId());
        } else if (!entity.isSupportArrivedNotify() && entity.isArrived()) {
            Logger.warn(TAG, "this entity has arrived, no need save");
        } else {
            fact.set(INTENT_PREFIX + entity.getEntityId(), JsonUtils.beanToJson(entity.getRawEntity()));
        }

        // Runs in all three branches, so arrived entries purged above are persisted even when the
        // given entity is skipped.
        DataStore.storeEncrypt(fact);
        // The list is re-parsed from the fact and includes overdue entities, sorted ascending by
        // available begin time.
        return toEntities(fact.getValues()).stream()
                .sorted(Comparator.comparingLong(BaseIntentEntity::getAvailableBeginTime))
                .collect(Collectors.toList());
    }
}
