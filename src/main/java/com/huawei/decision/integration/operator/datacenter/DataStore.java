package com.huawei.decision.integration.operator.datacenter;

import com.huawei.atom.loader.DataCacheBean;
import com.huawei.atom.loader.EncryptDataCacheDao;
import com.huawei.decision.database.FactDataDao;
import com.huawei.decision.engine.framework.data.Fact;
import com.huawei.decision.engine.framework.data.base.BaseFact;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.intelligence.utils.ComponentAware;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * DataStore
 * 数据存取Operator
 */
@DecisionflowImportable
public class DataStore {
    /**
     * Sized for the single "needClone" entry put below.
     */
    private static final int INIT_CLONE_FLAG_MAP_SIZE = 1;

    /**
     * Encrypted facts are kept in the encrypted database's data cache under this source, one row
     * per category, holding the fact's JSON.
     */
    private static final String ENCRYPT_FACT_SOURCE = "FactData";

    private DataStore() {}

    private static EncryptDataCacheDao getEncryptDao() {
        return ComponentAware.getComponent(EncryptDataCacheDao.class);
    }

    private static Optional<Fact> queryEncrypt(String category) {
        return getEncryptDao().queryDataCacheBean(ENCRYPT_FACT_SOURCE, category).values().stream()
            .findFirst()
            .map(DataCacheBean::getContent)
            .map(Fact::fromJson);
    }

    /**
     * @param category String
     * @return the fact of the category in the encrypted database, or a new one
     */
    public static Fact queryOrCreateEncrypt(String category) {
        return queryEncrypt(category).orElseGet(() -> new Fact(category, null, null));
    }

    /**
     * The encrypted fact first, else the one in the plain database, else a new one.
     *
     * @param category String
     * @param name String
     * @return Fact
     */
    public static Fact queryAllOrCreate(String category, String name) {
        Optional<Fact> encryptFact = queryEncrypt(category);
        if (encryptFact.isPresent()) {
            return encryptFact.get();
        }
        return queryOrCreate(category, name);
    }

    public static void storeEncrypt(BaseFact fact) {
        getEncryptDao().insertOrUpdate(ENCRYPT_FACT_SOURCE, fact.getCategory(), fact.toJson());
    }

    public static void removeEncrypt(String category) {
        getEncryptDao().delete(ENCRYPT_FACT_SOURCE, category);
    }

    /**
     * Stores the fact in the encrypted database and drops its copy from the plain one.
     *
     * @param fact BaseFact
     */
    public static void refreshToEncryptDb(BaseFact fact) {
        storeEncrypt(fact);
        FactDataDao.deleteFact(fact);
    }

    /**
     * @param category String
     * @param name String
     * @return List
     */
    public static List<Fact> query(String category, String name) {
        return FactDataDao.queryFacts(category, name);
    }

    /**
     * @param category String
     * @param name     String
     * @return Fact
     */
    @DecisionflowImportable
    public static Fact queryOrCreate(String category, String name) {
        // When several facts match, only the first is returned.
        List<Fact> cachedFacts = FactDataDao.queryFacts(category, name);
        if (cachedFacts != null && !cachedFacts.isEmpty()) {
            return cachedFacts.get(0);
        }

        // No match gives a new Fact with null data. Nothing here saves it, so persisting it needs
        // a later store call.
        return new Fact(category, name, null);
    }

    /**
     * @param category  String
     * @param name      String
     * @param cloneFlag int
     * @return Fact
     */
    @DecisionflowImportable
    public static Fact queryOrCreateWithCloneFlag(String category, String name, int cloneFlag) {
        // An existing fact is returned unchanged, and cloneFlag is ignored in that case.
        List<Fact> cachedFacts = FactDataDao.queryFacts(category, name);
        if (cachedFacts != null && !cachedFacts.isEmpty()) {
            return cachedFacts.get(0);
        }

        Map<String, Object> cloneFlagData = new HashMap<>(INIT_CLONE_FLAG_MAP_SIZE);
        // The flag is recorded only on newly created facts, as data under "needClone".
        cloneFlagData.put("needClone", cloneFlag);
        return new Fact(category, name, cloneFlagData);
    }

    @DecisionflowImportable
    public static void remove(String category, String name) {
        // Deletes by category and name. The BaseFact overload below does not carry the importable
        // annotation.
        FactDataDao.deleteFacts(category, name);
    }

    @DecisionflowImportable
    public static void store(BaseFact fact) {
        FactDataDao.saveFact(fact);
    }

    @DecisionflowImportable
    public static void storeWithCloneFlag(BaseFact fact, int cloneFlag) {
        // The flag is passed through to the DAO. Unlike queryOrCreateWithCloneFlag, it does not go
        // into the fact's data here.
        FactDataDao.saveFactWithCloneFlag(fact, cloneFlag);
    }

    public static void remove(BaseFact fact) {
        FactDataDao.deleteFact(fact);
    }
}
