package com.huawei.atom.abilitykit.database;

import com.huawei.atom.abilitykit.data.GroupRulesBean;
import com.huawei.intelligence.component.Container;

import java.util.Optional;

/**
 * group rules local cache dao
 */
public class GroupRulesDao {

    private static final String TAG = "GroupRulesDao";

    /**
     * Resolved once when the class loads; the container must already hold a GroupRulesCache by
     * then.
     */
    private static final GroupRulesCache cache = createCache();

    private static GroupRulesCache createCache() {
        return Container.getInstance().getComponent(GroupRulesCache.class);
    }

    /**
     * insert or update
     *
     * @param bean bean
     * @return long
     */
    public static long insertOrUpdate(GroupRulesBean bean) {
        return cache.insertOrUpdate(bean);
    }

    /**
     * query by group id
     *
     * @param groupId groupId
     * @return optional
     */
    public static Optional<GroupRulesBean> queryByGroupId(String groupId) {
        return cache.queryByGroupId(groupId);
    }

    /**
     * clear all group info
     */
    public static void clearAll() {
        cache.deleteAll();
    }
}
