/*
 * Stores decision flow templates and their node templates in two device database tables and reads
 * them back as a second-level cache. Writing a template walks its node graph depth first from the
 * root. Each node gets a pre-order index and a subtree size, and is written as its own row. After
 * the nodes, one row for the template itself is written, all within a single transaction. Reads
 * use those indexes as a range, so a node's whole subtree comes back in one query. The row mappers
 * key their results by template id or node id and keep only the newest version per template id.
 * doInit must run first so that both tables exist at the current schema version.
 */
package com.huawei.intelligence.hibrain.decisionflow.persistence;

import com.huawei.intelligence.component.AbstractInitializableComponent;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowEvent;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowTemplate;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowTemplateId;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowTemplateL2Cache;
import com.huawei.intelligence.hibrain.decisionflow.kernel.dataloader.DataLoader;
import com.huawei.intelligence.hibrain.decisionflow.kernel.nodes.NodeTemplate;
import com.huawei.intelligence.hibrain.decisionflow.util.MathUtils;
import com.huawei.intelligence.hibrain.decisionflow.util.SerializationUtil;
import com.huawei.intelligence.hibrain.decisionflow.util.TextUtils;
import com.huawei.intelligence.hibrain.devicedb.ColumnValues;
import com.huawei.intelligence.hibrain.devicedb.Database;
import com.huawei.intelligence.hibrain.devicedb.Downgrader;
import com.huawei.intelligence.hibrain.devicedb.IndexCreation;
import com.huawei.intelligence.hibrain.devicedb.ModuleVersionManager;
import com.huawei.intelligence.hibrain.devicedb.QueryCondition;
import com.huawei.intelligence.hibrain.devicedb.RowMapper;
import com.huawei.intelligence.hibrain.devicedb.RowValues;
import com.huawei.intelligence.hibrain.devicedb.Schema;
import com.huawei.intelligence.hibrain.devicedb.Upgrader;
import com.huawei.intelligence.hibrain.devicedb.Upgraders;
import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.intelligence.utils.exception.Assert;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;
import com.huawei.intelligence.utils.log.Logger;
import com.huawei.intelligence.utils.security.SensitiveInfoProcessor;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.val;

/**
 * Holds no per-instance state. Every method looks up Database or ModuleVersionManager through
 * ComponentAware on each call, so those components must already be registered.
 */
public class DecisionflowTemplateDbBasedL2Cache extends AbstractInitializableComponent implements
    DecisionflowTemplateL2Cache {

    private static final String TAG = DecisionflowTemplateL2Cache.class.getSimpleName();
    /**
     * Target schema version given to the module version manager. It must equal the last to() step
     * built in doInit, which is MODULE_VERSION_5.
     */
    private static final int CURRENT_VERSION = 5;
    private static final String DECISIONFLOW_TEMPLATE_TABLE_NAME = "decisionflowTemplate";
    /**
     * Column names of the template table. serialQueueName, instanceCachePolicy,
     * maxActiveInstanceNum, instanceTimeToLiveInHours and isDestroyOldVersionInstances are not in
     * the create schema; later upgrade steps add them with ALTER.
     */
    private static final String BUSINESS_ID = "businessId";
    private static final String AB_TEST_GROUP_NAME = "abTestGroupName";
    private static final String TEMPLATE_ID = "templateId";
    private static final String DESCRIPTION = "description";
    private static final String IS_DISCARDED = "isDiscarded";
    private static final String ROOT_NODE = "rootNode";
    private static final String CACHE_POLICY = "cachePolicy";
    private static final String IS_SINGLETON = "isSingleton";
    private static final String IS_DESTROY_OLD_VERSION_INSTANCES = "isDestroyOldVersionInstances";
    private static final String DATA_LOADER = "dataLoader";
    private static final String VERSION = "version";
    private static final String IS_ONLY_ROOT_DRIVEN_BY_EVENT = "isOnlyRootDrivenByEvent";
    /**
     * Holds the root node's triggered events as text with a leading ';'. asEventQueryCond matches
     * it with a glob pattern.
     */
    private static final String DRIVEN_EVENTS = "drivenEvents";
    private static final String SERIAL_QUEUE_NAME = "serialQueueName";
    private static final String INSTANCE_CACHE_POLICY = "instanceCachePolicy";
    private static final String MAX_ACTIVE_INSTANCE_NUM = "maxActiveInstanceNum";
    private static final String INSTANCE_TIME_TO_LIVE_IN_HOURS = "instanceTimeToLiveInHours";

    private static final String NODE_TEMPLATE_TABLE = "nodeTemplate";
    private static final String IDX_NODETEMPLATE_TID_NODEID = "idx_nodetemplate_tid_nodeid";
    /**
     * The node table names its version column templateVersion, not version. Queries and deletes on
     * the two tables therefore use different version column names.
     */
    private static final String TEMPLATE_VERSION = "templateVersion";
    private static final String NODE_ID = "nodeId";
    private static final String CONTENT = "content";
    private static final String DESCENDANT_COUNT = "descendantCount";
    /**
     * Together with templateId and templateVersion, this forms the node table's primary key. A
     * node row is identified by its pre-order slot, not by its nodeId.
     */
    private static final String INDEX_IN_PRE_ORDER_TRAVERSAL = "indexInPreOrderTraversal";
    /**
     * The two legacy tables below are only ever dropped, in the version 1 upgrade step.
     */
    private static final String DISCARDED_NODE_TEMPLATE_TABLE = "nodeTemplateTable";
    private static final String WORKFLOW_TEMPLATE_TABLE_NAME = "workflowTemplateTable";

    /**
     * Name under which the version manager records this module's schema version.
     */
    private static final String MODULE_NAME_TEMPLATE_L2_CACHE = "templateL2Cache";
    private static final int MODULE_VERSION_1 = 1;
    private static final int MODULE_VERSION_2 = 2;
    private static final int MODULE_VERSION_3 = 3;
    private static final int MODULE_VERSION_4 = 4;
    private static final int MODULE_VERSION_5 = 5;

    /**
     * Booleans are stored in integer columns. These strings are bound as query arguments against
     * them, e.g. isDiscarded = '0'.
     */
    private static final String INT_FALSE = "0";
    private static final String INT_TRUE = "1";
    /**
     * Wrapped around an event name, these form the glob *;name;*, so only a whole ';'-delimited
     * entry matches. For the name "a", a stored ";x;a;" matches but ";ab;" does not.
     */
    private static final String EVENT_SUFFIX = ";*";
    private static final String EVENT_PREFIX = "*;";
    private static final int DEF_FALSE_INT = 0;
    /**
     * Column index taken to mean the column is absent from the result row.
     * DecisionflowTemplateRowMapper then falls back to built-in defaults.
     */
    private static final int INVALID_COLUMN_INDEX = -1;


    /**
     * Returns an empty array, so no other component has to be initialised before this one.
     */
    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        return new Object[0];
    }

    /**
     * Builds the chain of schema steps from version 1 to 5 and hands it to the module version
     * manager with a downgrade handler. The tables are only usable after this has run.
     */
    @Override
    protected void doInit()
        throws IntelligenceRuntimeException {
        Logger.info(TAG, "init module template l2 cache");
        // Downgrade path: drops both cache tables and empties resourceInfo, so every stored
        // template and node is lost. A null database is only logged.
        Downgrader downgradeHandler =
            database -> {
                if (database != null) {
                    database.execSql("Drop table decisionflowTemplate");
                    database.execSql("Drop table nodeTemplate");
                    database.execSql("DELETE FROM resourceInfo");
                } else {
                    Logger.debug(TAG, "database is null");
                }
            };
        // Each to(n) starts the group of steps that belongs to version n. Version 1 replaces the
        // legacy tables with the two current ones, and version 3 also adds the node lookup index.
        // The defaults given for versions 4 and 5 (20, 24 * 60 = 1440 and 0) match the values
        // DecisionflowTemplateRowMapper uses when a column is missing.
        Map<Integer, Upgrader> moduleUpgraders = Upgrader.UpgradeChainBuilder.create()
            .with(ComponentAware.getComponent(Database.class))
            .to(MODULE_VERSION_1)
            .then(Upgraders.dropTableIfPresent(WORKFLOW_TEMPLATE_TABLE_NAME))
            .then(Upgraders.createTableIfAbsent(createDecisionflowTemplateSchema()))
            .then(Upgraders.dropTableIfPresent(DISCARDED_NODE_TEMPLATE_TABLE))
            .then(Upgraders.createTableIfAbsent(createNodeTemplateSchema()))
            .to(MODULE_VERSION_2)
            .then(Upgraders.executeSchema(
                Schema.alter(DECISIONFLOW_TEMPLATE_TABLE_NAME).addColumn(SERIAL_QUEUE_NAME)))
            .to(MODULE_VERSION_3)
            .then(Upgraders.executeSchema(
                Schema.alter(DECISIONFLOW_TEMPLATE_TABLE_NAME).addColumn(INSTANCE_CACHE_POLICY)))
            .then(Upgraders.executeIndexCreation(createIndexWithTemplateIdAndVersionAndNodeId()))
            .to(MODULE_VERSION_4)
            .then(Upgraders.executeSchema(
                Schema.alter(DECISIONFLOW_TEMPLATE_TABLE_NAME).addColumn(MAX_ACTIVE_INSTANCE_NUM)
                    .defaultInt(20)))
            .then(Upgraders.executeSchema(
                Schema.alter(DECISIONFLOW_TEMPLATE_TABLE_NAME).addColumn(INSTANCE_TIME_TO_LIVE_IN_HOURS)
                    .defaultInt(24 * 60)))
            .to(MODULE_VERSION_5)
            .then(Upgraders.executeSchema(
                Schema.alter(DECISIONFLOW_TEMPLATE_TABLE_NAME).addColumn(IS_DESTROY_OLD_VERSION_INSTANCES)
                    .defaultInt(0)))
            .buildUpgraders();
        // Applies the chain under the module name templateL2Cache with CURRENT_VERSION as the
        // target.
        getModuleVersionManager()
            .upgrade(MODULE_NAME_TEMPLATE_L2_CACHE, CURRENT_VERSION, moduleUpgraders, downgradeHandler);
    }

    /**
     * Runs the whole traversal and template write inside one database transaction, so the node
     * rows and the template row are committed as one unit.
     */
    @Override
    public void put(@NonNull DecisionflowTemplate wfTemplate) {
        ComponentAware.getComponent(Database.class).runWithinTransaction(
            () -> traverseAndPersist(wfTemplate));
    }

    /**
     * Writes one node row. It must be called after the node's DFS footprint has been updated,
     * because both the index column and the serialised content are read from the node. Re-putting
     * a template with the same id and version overwrites rows slot by slot.
     */
    private void insertOrUpdateNodeTemplate(DecisionflowTemplate wfTemplate, NodeTemplate node)
        throws DecisionflowException {
        try {
            val values = getDatabase().newColumnValues();
            values.putString(BUSINESS_ID, wfTemplate.getBusinessId());
            values.putString(TEMPLATE_ID, wfTemplate.getTemplateId());
            values.putInteger(TEMPLATE_VERSION, wfTemplate.getVersion());
            values.putString(NODE_ID, node.getNodeId());
            values.putInteger(INDEX_IN_PRE_ORDER_TRAVERSAL, node.getDfsFootprint().getIndexInPreOrderTraversal());
            values.putInteger(DESCENDANT_COUNT, node.getDfsFootprint().getDescendantNum());
            // Serialisation failure raises IOException. It is rethrown as DecisionflowException
            // naming the template id, version and node id.
            values.putByteArray(CONTENT, SerializationUtil.serialize(node));
            // Matches on the node table's primary key columns, so insertOrUpdate replaces the row
            // at this pre-order slot rather than adding a second one.
            val condition =
                QueryCondition.builder()
                    .param(TEMPLATE_ID)
                    .equalTo()
                    .arg(wfTemplate.getTemplateId())
                    .and()
                    .param(TEMPLATE_VERSION)
                    .equalTo()
                    .arg(String.valueOf(wfTemplate.getVersion()))
                    .and()
                    .param(INDEX_IN_PRE_ORDER_TRAVERSAL)
                    .equalTo()
                    .arg(String.valueOf(node.getDfsFootprint().getIndexInPreOrderTraversal()));
            getDatabase().insertOrUpdate(NODE_TEMPLATE_TABLE, values, condition.asSql(), condition.getArgs());
        } catch (IOException e) {
            throw new DecisionflowException(e, String.format(Locale.ENGLISH,
                "failed to serialize node template(wfTemplateId: %s, version: %d, nodeId: %s)",
                wfTemplate.getTemplateId(),
                wfTemplate.getVersion(),
                node.getNodeId()));
        }
    }

    /**
     * Writes the template row, with the root node and data loader serialised into blobs. The row
     * is matched on businessId, version and templateId. A serialisation failure becomes a
     * DecisionflowException.
     */
    private void insertOrUpdateDfTemplate(DecisionflowTemplate wfTemplate)
        throws DecisionflowException {
        try {
            val values = getDatabase().newColumnValues();
            values.putString(BUSINESS_ID, wfTemplate.getBusinessId());
            values.putString(AB_TEST_GROUP_NAME, wfTemplate.getAbTestGroupName());
            values.putString(SERIAL_QUEUE_NAME, wfTemplate.getSerialQueueName());
            values.putString(TEMPLATE_ID, wfTemplate.getTemplateId());
            values.putString(DESCRIPTION, wfTemplate.getDescription());
            values.putBoolean(IS_DISCARDED, wfTemplate.isDiscarded());
            values.putBoolean(IS_SINGLETON, wfTemplate.isSingleton());
            values.putBoolean(IS_DESTROY_OLD_VERSION_INSTANCES, wfTemplate.isDestroyOldVersionInstances());
            // Serialises the root node as it is now. traverseAndPersist has already updated its
            // footprint before this runs.
            values.putByteArray(ROOT_NODE, SerializationUtil.serialize(wfTemplate.getRootNode()));
            values.putString(CACHE_POLICY, wfTemplate.getCachePolicy());
            values.putString(INSTANCE_CACHE_POLICY, wfTemplate.getInstanceCachePolicy());
            values.putByteArray(DATA_LOADER, SerializationUtil.serialize(wfTemplate.getDataLoader()));
            values.putInteger(VERSION, wfTemplate.getVersion());
            values.putBoolean(IS_ONLY_ROOT_DRIVEN_BY_EVENT,
                wfTemplate.isOnlyRootDrivenByEvent());
            // Leading separator lets the glob in asEventQueryCond match the first event too.
            values.putString(DRIVEN_EVENTS, ";" + wfTemplate.getRootNode().getTriggeredEvents());
            values.putInteger(MAX_ACTIVE_INSTANCE_NUM, wfTemplate.getMaxActiveInstanceNum());
            values.putInteger(INSTANCE_TIME_TO_LIVE_IN_HOURS, wfTemplate.getInstanceTimeToLiveInHours());
            val condition =
                QueryCondition.builder()
                    .param(BUSINESS_ID)
                    .equalTo()
                    .arg(wfTemplate.getBusinessId())
                    .and()
                    .param(VERSION)
                    .equalTo()
                    .arg(String.valueOf(wfTemplate.getVersion()))
                    .and()
                    .param(TEMPLATE_ID)
                    .equalTo()
                    .arg(String.valueOf(wfTemplate.getTemplateId()));
            getDatabase()
                .insertOrUpdate(DECISIONFLOW_TEMPLATE_TABLE_NAME, values, condition.asSql(), condition.getArgs());
        } catch (IOException e) {
            throw new DecisionflowException(e, String.format(Locale.ENGLISH,
                "failed to serialize decisionflow template info for template(wfTemplateId: %s, version: %d",
                wfTemplate.getTemplateId(),
                wfTemplate.getVersion()));
        }
    }

    /**
     * The traversal has to come first. updateDfsFootprint is then applied to the root node before
     * insertOrUpdateDfTemplate serialises that node into the template row.
     */
    private void traverseAndPersist(final DecisionflowTemplate wfTemplate) {
        dfPreOrderTraverse(wfTemplate, wfTemplate.getRootNode().getNodeId(), 0);
        insertOrUpdateDfTemplate(wfTemplate);
    }

    /**
     * Pre-order numbering. index is the slot given to currentNodeId, and the return value is the
     * next free slot after its subtree. With A->B, B->D and A->C starting at 0, D gets (2,1), B
     * gets (1,2), C gets (3,1) and A gets (0,4), and the call returns 4.
     */
    private int dfPreOrderTraverse(DecisionflowTemplate wfTemplate, String currentNodeId, int index) {
        val currentNode = wfTemplate.getNodeTemplates().get(currentNodeId);
        // A target id absent from the template's node map takes no slot: the same index is
        // returned, so later siblings are numbered as if it did not exist.
        if (currentNode == null) {
            Logger.verbose(TAG,
                String.format(Locale.ENGLISH, "unsuspected null node for: %s", currentNodeId));
            return index;
        }
        // The first child gets the slot right after this node. Each recursive call returns the
        // slot where the next sibling starts.
        int currentIdx = index + 1;
        for (val trigger : currentNode.getTransitions()) {
            val target = trigger.getTarget();
            // A transition back to the node itself is skipped, since recursing into it would never
            // end.
            if (target.equals(currentNodeId)) {
                continue;
            }
            currentIdx = dfPreOrderTraverse(wfTemplate, target, currentIdx);
        }
        // currentIdx - index counts the node plus all its descendants. findAllDescendantNodesOf
        // relies on this to bound its index range.
        currentNode.updateDfsFootprint(
            new NodeTemplate.DfsFootprint(index, currentIdx - index));
        // The node row is written after its children have been numbered, because the footprint is
        // only known at this point.
        insertOrUpdateNodeTemplate(wfTemplate, currentNode);
        return currentIdx;
    }

    /**
     * Replaces templates within a single transaction. For each template, every stored version of
     * its id is first marked discarded, then the template is written again.
     */
    @Override
    public void upgrade(@NonNull Collection<DecisionflowTemplate> wfTemplates) {
        getDatabase().runWithinTransaction(() -> {
            discardAndPutAll(wfTemplates);
        });
    }

    /**
     * The collection is raw, so each element is cast to DecisionflowTemplate as the consumer runs.
     */
    private void discardAndPutAll(final Collection wfTemplates) {
        wfTemplates.forEach(
            (Consumer<DecisionflowTemplate>) wfTemplate -> discardAndPut(wfTemplate));
    }

    /**
     * Marks every row with this templateId discarded, whatever its version, and then puts the
     * template. The new row takes isDiscarded from the template itself. If v1 and v2 are stored
     * and v3 arrives, v1 and v2 end up discarded and v3 keeps its own flag.
     */
    private void discardAndPut(DecisionflowTemplate wfTemplate) {
        updateUsageStatusOf(
            null,
            null,
            wfTemplate.getTemplateId(),
            true);
        put(wfTemplate);
    }

    /**
     * Removes every template row whose isDiscarded column holds 1. Only the template table is
     * touched here; node rows stay in place.
     */
    @Override
    public void deleteDiscardedTemplates()
        throws IntelligenceRuntimeException {
        val condition =
            QueryCondition.builder()
                .deleteFrom()
                .table(DECISIONFLOW_TEMPLATE_TABLE_NAME)
                .where()
                .param(IS_DISCARDED)
                .equalTo()
                .arg(INT_TRUE);
        getDatabase().execSql(condition.asSql(), condition.getArgs());
    }

    /**
     * Deletes template and node rows for the business id, one version from the set at a time, in a
     * single transaction. An empty set deletes nothing.
     */
    @Override
    public void deleteAll(@NonNull String businessId, @NonNull Set<Integer> versionScope)
        throws DecisionflowException {
        Logger.info(TAG, "delete all decisionflow templates(%s, %s)", businessId, versionScope.toString());
        getDatabase().runWithinTransaction(() -> deleteByBusinessIdInVersions(versionScope, businessId));
    }

    /**
     * Deletes the template row and all node rows for exactly this template id and version, in one
     * transaction.
     */
    @Override
    public void delete(@NonNull String wfTemplateId, int version)
        throws DecisionflowException {
        Logger.info(TAG, "delete decisionflow template: %s", wfTemplateId);
        getDatabase().runWithinTransaction(() -> deleteByTemplateId(wfTemplateId, version));
    }

    /**
     * Returns true only when no stored row with this template id has a version equal to or higher
     * than the given one. With version 3 stored, asking about 3 gives false and asking about 4
     * gives true. Rows whose root node fails to deserialise are dropped by the mapper, so they do
     * not count.
     */
    @Override
    public boolean couldBeLatestVersionOf(@NonNull DecisionflowTemplateId templateId)
        throws DecisionflowException {
        String wfTemplateId = templateId.getId();
        int version = templateId.getVersion();
        val condition =
            QueryCondition.builder()
                .selectAllFrom()
                .table(DECISIONFLOW_TEMPLATE_TABLE_NAME)
                .where()
                .param(TEMPLATE_ID)
                .equalTo()
                .arg(wfTemplateId)
                .and()
                .param(VERSION)
                .greaterThanOrEqualTo()
                .arg(String.valueOf(version));
        val foundValidTemplates = getDatabase()
            .rowQuery(condition.asSql(), condition.getArgs(),
                new DecisionflowTemplateRowMapper(Collections.emptyMap()));
        // Results are keyed by template id, so several versions collapse into one entry. Only
        // emptiness matters here.
        return new HashSet<>(foundValidTemplates.values()).isEmpty();
    }

    /**
     * Sets isDiscarded on the matching template rows. Only one column filters: templateId is used
     * if it is non-empty, else abTestGroupName, else businessId. If all three are empty,
     * Assert.fail is called.
     */
    @Override
    public void updateUsageStatusOf(String businessId,
        String abTestGroupName, String templateId, boolean isDiscarded) {
        // Built without select or delete, so the condition is only a WHERE fragment passed to
        // update.
        QueryCondition condition = QueryCondition.builder();
        if (!TextUtils.isEmpty(templateId)) {
            condition = condition.param(TEMPLATE_ID).equalTo().arg(templateId);
        } else if (!TextUtils.isEmpty(abTestGroupName)) {
            condition = condition.param(AB_TEST_GROUP_NAME).equalTo().arg(abTestGroupName);
        } else if (!TextUtils.isEmpty(businessId)) {
            condition = condition.param(BUSINESS_ID).equalTo().arg(businessId);
        } else {
            Assert.fail("All parameters are empty in discarding templates.");
        }

        ColumnValues values = getDatabase().newColumnValues();
        values.putBoolean(IS_DISCARDED, isDiscarded);
        ComponentAware.getComponent(Database.class)
            .update(DECISIONFLOW_TEMPLATE_TABLE_NAME, values, condition.asSql(), condition.getArgs());
    }

    /**
     * Finds templates in the database for the event and then keeps only those whose isDrivenBy
     * accepts it. The caller's benchmark map is changed: any template id for which a newer
     * database row is mapped is removed from it.
     */
    @Override
    public Map<String, DecisionflowTemplate> findValidLatestTemplatesFor(
        @NonNull DecisionflowEvent event,
        @NonNull Map<String, DecisionflowTemplate> benchmarkToCalibrate,
        @NonNull Optional<String> expectedCachePolicy)
        throws DecisionflowException {
        Map<String, DecisionflowTemplate> foundDbTemplates =
            findDbValidWfTemplates(event, expectedCachePolicy, benchmarkToCalibrate);
        // The SQL glob already matches the event name against the stored events. This second check
        // uses the template's own isDrivenBy on the deserialised object.
        foundDbTemplates.values().removeIf(wfTemplate -> !wfTemplate.isDrivenBy(event));
        return foundDbTemplates;
    }

    /**
     * Loads exactly one template id and version. It returns null when no row exists or when the
     * mapper dropped the row, for example because its root node could not be deserialised.
     */
    @Override
    public DecisionflowTemplate get(@NonNull DecisionflowTemplateId templateId)
        throws DecisionflowException {
        String wfTemplateId = templateId.getId();
        int version = templateId.getVersion();
        val condition =
            QueryCondition.builder()
                .selectAllFrom()
                .table(DECISIONFLOW_TEMPLATE_TABLE_NAME)
                .where()
                .param(TEMPLATE_ID)
                .equalTo()
                .arg(wfTemplateId)
                .and()
                .param(VERSION)
                .equalTo()
                .arg(String.valueOf(version));
        // The mapper keys its result by template id, so the lookup uses wfTemplateId rather than
        // the version.
        Optional<DecisionflowTemplate> targetTemplateOpt =
            Optional.ofNullable(
                getDatabase()
                    .rowQuery(condition.asSql(), condition.getArgs(),
                        new DecisionflowTemplateRowMapper(Collections.emptyMap()))
                    .get(wfTemplateId));
        Logger.info(TAG, "find target decisionflow template(%s, %d): %b", wfTemplateId, version,
            targetTemplateOpt.isPresent());
        return targetTemplateOpt.orElse(null);
    }

    /**
     * Returns the newest non-discarded version of each template id whose cache policy is resident
     * or rootResident. The mapper keeps a row only when no newer version of the same id has
     * already been mapped.
     */
    @Override
    public Set<DecisionflowTemplate> findAllValidLatestResidents()
        throws DecisionflowException {
        // The conditions are emitted as a AND b OR c AND d. Because SQL applies AND before OR,
        // this means (resident and not discarded) or (rootResident and not discarded).
        val condition =
            QueryCondition.builder()
                .selectAllFrom()
                .table(DECISIONFLOW_TEMPLATE_TABLE_NAME)
                .where()
                .param(CACHE_POLICY)
                .equalTo()
                .arg("resident")
                .and()
                .param(IS_DISCARDED)
                .equalTo()
                .arg(INT_FALSE)
                .or()
                .param(CACHE_POLICY)
                .equalTo()
                .arg("rootResident")
                .and()
                .param(IS_DISCARDED)
                .equalTo()
                .arg(INT_FALSE);
        Map<String, DecisionflowTemplate> validTemplatesMap =
            getDatabase().rowQuery(condition.asSql(), condition.getArgs(),
                new DecisionflowTemplateRowMapper(Collections.emptyMap()));
        return new HashSet<>(validTemplatesMap.values());
    }

    /**
     * Index on node lookups by template id, version and node id. This is the shape used by
     * findTargetNodesBy; the version 3 upgrade step creates it.
     */
    public IndexCreation createIndexWithTemplateIdAndVersionAndNodeId() {
        return IndexCreation.createIndex(NODE_TEMPLATE_TABLE, IDX_NODETEMPLATE_TID_NODEID)
            .addColumn(TEMPLATE_ID)
            .addColumn(TEMPLATE_VERSION)
            .addColumn(NODE_ID);
    }

    /**
     * Version 1 layout of the node table. Its primary key is the pre-order slot within a template
     * id and version.
     */
    static Schema createNodeTemplateSchema() {
        return Schema.create(NODE_TEMPLATE_TABLE)
            .addColumn(BUSINESS_ID)
            .text()
            .addColumn(TEMPLATE_ID)
            .text()
            .addColumn(TEMPLATE_VERSION)
            .integer()
            .addColumn(NODE_ID)
            .text()
            .addColumn(INDEX_IN_PRE_ORDER_TRAVERSAL)
            .integer()
            .addColumn(DESCENDANT_COUNT)
            .integer()
            .addColumn(CONTENT)
            .blob()
            .primaryKey(TEMPLATE_ID, TEMPLATE_VERSION, INDEX_IN_PRE_ORDER_TRAVERSAL);
    }

    /**
     * Version 1 layout of the template table. Later upgrade steps add five more columns, and the
     * row mapper copes with their absence.
     */
    static Schema createDecisionflowTemplateSchema() {
        return Schema.create(DECISIONFLOW_TEMPLATE_TABLE_NAME)
            .addColumn(BUSINESS_ID)
            .text()
            .addColumn(AB_TEST_GROUP_NAME)
            .text()
            .addColumn(TEMPLATE_ID)
            .text()
            .addColumn(DESCRIPTION)
            .text()
            .addColumn(IS_DISCARDED)
            .integer()
            .addColumn(ROOT_NODE)
            .blob()
            .addColumn(CACHE_POLICY)
            .text()
            .addColumn(IS_SINGLETON)
            .integer()
            .addColumn(DATA_LOADER)
            .blob()
            .addColumn(VERSION)
            .integer()
            .addColumn(IS_ONLY_ROOT_DRIVEN_BY_EVENT)
            .integer()
            .addColumn(DRIVEN_EVENTS)
            .text()
            .primaryKey(TEMPLATE_ID, VERSION);
    }

    /**
     * Runs one template and node delete pair per version in the scope, all filtered on businessId.
     */
    private void deleteByBusinessIdInVersions(final Set<Integer> versionScope, final String businessId) {
        for (val version: versionScope) {
            deleteByOneColumnWithVersion(BUSINESS_ID, businessId, version);
        }
    }

    private void deleteByTemplateId(final String wfTemplateId, final int version) {
        deleteByOneColumnWithVersion(TEMPLATE_ID, wfTemplateId, version);
    }

    /**
     * Deletes from the template table and then from the node table. Both filter on the given
     * column and version. This works for businessId and templateId because both tables have those
     * columns.
     */
    private void deleteByOneColumnWithVersion(String column, String columnKey, int targetVersion)
        throws DecisionflowException {
        val dfCondition =
            QueryCondition.builder()
                .deleteFrom()
                .table(DECISIONFLOW_TEMPLATE_TABLE_NAME)
                .where()
                .param(column)
                .equalTo()
                .arg(columnKey)
                .and()
                .param(VERSION)
                .equalTo()
                .arg(String.valueOf(targetVersion));
        // First delete: matches the template table's version column.
        getDatabase().execSql(dfCondition.asSql(), dfCondition.getArgs());
        // Second delete: the node table holds the version in templateVersion, so the same version
        // value is matched against that column.
        val nodeCondition =
            QueryCondition.builder()
                .deleteFrom()
                .table(NODE_TEMPLATE_TABLE)
                .where()
                .param(column)
                .equalTo()
                .arg(columnKey)
                .and()
                .param(TEMPLATE_VERSION)
                .equalTo()
                .arg(String.valueOf(targetVersion));
        getDatabase().execSql(nodeCondition.asSql(), nodeCondition.getArgs());
    }

    /**
     * Loads the whole node tree through the root's footprint. The root must be set on the
     * template, or the assertion fails.
     */
    @Override
    public Map<String, NodeTemplate> findAllNodesIn(@NonNull DecisionflowTemplate template)
        throws DecisionflowException {
        NodeTemplate rootNode = template.getRootNode();
        Assert.assertNotNullFormatted(rootNode, "root node is missing in %s", template);
        return findAllDescendantNodesOf(template, rootNode);
    }

    /**
     * Resolves the start node in memory or from the database. If it is unknown, an empty map is
     * returned; otherwise the lookup continues as in findFollowingSegmentNodesForciblyOf.
     */
    @Override
    public Map<String, NodeTemplate> findFollowingSegmentNodesOf(@NonNull DecisionflowTemplate template,
        @NonNull String startingNodeId)
        throws DecisionflowException {
        NodeTemplate currentNode = findTargetNodeBy(template, startingNodeId);
        if (currentNode == null) {
            return Collections.emptyMap();
        }
        return findFollowingSegmentNodesForciblyOf(template, currentNode);
    }

    /**
     * Loads the start node's whole pre-order subtree and passes it, with the start node, to
     * MathUtils.collectReachableFromNode. That helper's result is returned.
     */
    @Override
    public Map<String, NodeTemplate> findFollowingSegmentNodesForciblyOf(
        @NonNull DecisionflowTemplate template, @NonNull NodeTemplate startingNode) throws DecisionflowException {
        Map<String, NodeTemplate> followingNodes = findAllDescendantNodesOf(template, startingNode);
        return MathUtils.collectReachableFromNode(startingNode, followingNodes);
    }

    /**
     * Resolves the start node by id, returning an empty map if it is not found, and then loads its
     * subtree by index range.
     */
    @Override
    public Map<String, NodeTemplate> findAllDescendantNodesOf(
        @NonNull DecisionflowTemplate template, @NonNull String startingNodeId) throws DecisionflowException {
        NodeTemplate currentNode = findTargetNodeBy(template, startingNodeId);
        if (currentNode == null) {
            return Collections.emptyMap();
        }
        return findAllDescendantNodesOf(template, currentNode);
    }

    /**
     * Returns a mutable single-entry map for the node, or an empty map when the node is neither in
     * the template nor stored.
     */
    @Override
    public Map<String, NodeTemplate> findNodeOf(
        @NonNull DecisionflowTemplate template, @NonNull String nodeId) {
        NodeTemplate currentNode = findTargetNodeBy(template, nodeId);
        if (currentNode == null) {
            return Collections.emptyMap();
        }
        Map<String, NodeTemplate> nodeTemplateMap = new HashMap<>();
        nodeTemplateMap.put(nodeId, currentNode);
        return nodeTemplateMap;
    }

    /**
     * Tries the template's in-memory nodes first. Only on a miss does it query the node table by
     * the template's key. It returns null when neither source has the id.
     */
    NodeTemplate findTargetNodeBy(DecisionflowTemplate template, String nodeId)
        throws DecisionflowException {
        NodeTemplate nodeTemplate = template.getNode(nodeId);
        if (nodeTemplate == null) {
            Set<String> targetNodeSet = new HashSet<>();
            targetNodeSet.add(nodeId);
            return findTargetNodesBy(targetNodeSet, template.getTemplateKey()).get(nodeId);
        }
        return nodeTemplate;
    }

    /**
     * Looks up nodes by id within one template id and version. Every match is deserialised from
     * its stored content, because the mapper is given no template to reuse nodes from.
     */
    @Override
    public Map<String, NodeTemplate> findTargetNodesBy(@NonNull Set<String> nodeIds,
        @NonNull DecisionflowTemplateId templateId) throws DecisionflowException {
        // An empty id set returns at once, so no query with an empty IN list is built.
        if(nodeIds.size() == 0){
            return Collections.emptyMap();
        }
        Logger.info(TAG, "Find nodes: %s, from templateId: %s", nodeIds, templateId);
        val condition =
            QueryCondition.builder()
                .selectAllFrom()
                .table(NODE_TEMPLATE_TABLE)
                .where()
                .param(TEMPLATE_ID)
                .equalTo()
                .arg(templateId.getId())
                .and()
                .param(TEMPLATE_VERSION)
                .equalTo()
                .arg(String.valueOf(templateId.getVersion()))
                .and()
                .param(NODE_ID)
                .in(nodeIds);
        val targetNodeMap = getDatabase()
            .rowQuery(condition.asSql(), condition.getArgs(), new NodeTemplateRowMapper(null));
        Logger.info(TAG, "find %d nodes", targetNodeMap.size());
        return targetNodeMap;
    }

    /**
     * Returns currentNode plus every stored node whose pre-order index lies strictly inside its
     * subtree range. Correct results depend on currentNode carrying the footprint recorded when
     * the template was put.
     */
    Map<String, NodeTemplate> findAllDescendantNodesOf(
        DecisionflowTemplate template, NodeTemplate currentNode) throws DecisionflowException {

        Map<String, NodeTemplate> keptNodes = new HashMap<>();
        keptNodes.put(currentNode.getNodeId(), currentNode);

        val currentDfsInfo = currentNode.getDfsFootprint();
        // For a node with footprint (1,3), endIndex is 4 and the query selects slots 2 and 3. The
        // node's own slot 1 is left out because it is already in keptNodes.
        int startIndex = currentDfsInfo.getIndexInPreOrderTraversal();
        int endIndex = startIndex + currentDfsInfo.getDescendantNum();

        val condition =
            QueryCondition.builder()
                .selectAllFrom()
                .table(NODE_TEMPLATE_TABLE)
                .where()
                .param(TEMPLATE_ID)
                .equalTo()
                .arg(template.getTemplateId())
                .and()
                .param(TEMPLATE_VERSION)
                .equalTo()
                .arg(String.valueOf(template.getVersion()))
                .and()
                .param(INDEX_IN_PRE_ORDER_TRAVERSAL)
                .greaterThan()
                .arg(String.valueOf(startIndex))
                .and()
                .param(INDEX_IN_PRE_ORDER_TRAVERSAL)
                .lessThan()
                .arg(String.valueOf(endIndex));

        // The template is passed in, so nodes it already holds in memory are reused and only get
        // their footprint refreshed, instead of being deserialised again.
        Map<String, NodeTemplate> foundNodes = getDatabase()
            .rowQuery(condition.asSql(), condition.getArgs(), new NodeTemplateRowMapper(template));
        keptNodes.putAll(foundNodes);
        return keptNodes;
    }

    /**
     * Collects the ids of all templates in the A/B test group, including discarded ones, since no
     * filter is applied on isDiscarded.
     */
    @Override
    public Set<String> findTemplateIdsBy(@NonNull String abTestGroupName) {
        val condition =
            QueryCondition.builder()
                .selectAllFrom()
                .table(DECISIONFLOW_TEMPLATE_TABLE_NAME)
                .where()
                .param(AB_TEST_GROUP_NAME)
                .equalTo()
                .arg(abTestGroupName);
        Map<String, Object> foundValidTemplateIdMap = getDatabase()
            .rowQuery(condition.asSql(), condition.getArgs(), new AbTestGroupRowMapper());
        // Duplicate ids across versions collapse into one key.
        return foundValidTemplateIdMap.keySet();
    }

    /**
     * Runs the event query. The mapper uses the given map as a baseline, so a row is mapped only
     * when it is newer than the template already held for that id.
     */
    Map<String, DecisionflowTemplate> findDbValidWfTemplates(DecisionflowEvent event,
        Optional<String> expectedCachePolicy,
        Map<String, DecisionflowTemplate> existedTemplatesWithLatestVersion)
        throws DecisionflowException {
        QueryCondition condition = asEventQueryCondWithCachePolicy(event, expectedCachePolicy);
        return getDatabase().rowQuery(condition.asSql(), condition.getArgs(),
            new DecisionflowTemplateRowMapper(existedTemplatesWithLatestVersion, event));
    }

    /**
     * Adds a cache policy filter to the event query only when a policy is given. Otherwise every
     * cache policy matches.
     */
    QueryCondition asEventQueryCondWithCachePolicy(DecisionflowEvent event, Optional<String> expectedCachePolicy)
        throws DecisionflowException {
        QueryCondition queryCond = asEventQueryCond(event);
        if (!expectedCachePolicy.isPresent()) {
            return queryCond;
        } else {
            // The policy value is passed through arg, so it is bound as an argument.
            return queryCond.and().param(CACHE_POLICY).equalTo().arg(expectedCachePolicy.get());
        }
    }

    /**
     * Selects non-discarded templates whose drivenEvents text contains the event name as a whole
     * ';'-delimited entry. At most one more filter is added, from the first non-empty field in the
     * order abTestGroupName, templateId, businessId. This order differs from the one in
     * updateUsageStatusOf.
     */
    QueryCondition asEventQueryCond(DecisionflowEvent event) throws DecisionflowException {
        QueryCondition queryCond =
            QueryCondition.builder()
                .selectAllFrom()
                .table(DECISIONFLOW_TEMPLATE_TABLE_NAME)
                .where()
                .param(IS_DISCARDED)
                .equalTo()
                .arg(INT_FALSE)
                .and()
                .param(DRIVEN_EVENTS)
                .glob()
                .arg(EVENT_PREFIX + event.getName() + EVENT_SUFFIX);
        if (!TextUtils.isEmpty(event.getAbTestGroupName())) {
            queryCond = queryCond.and().param(AB_TEST_GROUP_NAME).equalTo()
                .arg(event.getAbTestGroupName());
        } else if (!TextUtils.isEmpty(event.getTemplateId())) {
            queryCond = queryCond.and().param(TEMPLATE_ID).equalTo().arg(event.getTemplateId());
        } else if (!TextUtils.isEmpty(event.getBusinessId())) {
            queryCond = queryCond.and().param(BUSINESS_ID).equalTo().arg(event.getBusinessId());
        }
        return queryCond;
    }

    private ModuleVersionManager getModuleVersionManager() {
        return ComponentAware.getComponent(ModuleVersionManager.class);
    }

    private Database getDatabase() {
        return ComponentAware.getComponent(Database.class);
    }

    /**
     * Collects template ids only. The map value is an empty placeholder, and callers read only the
     * keys.
     */
    static class AbTestGroupRowMapper implements RowMapper<Object> {

        private int templateIdCol;

        @Override
        public void init(@NonNull RowValues rowValues) {
            this.templateIdCol = rowValues.getColumnIndex(TEMPLATE_ID);
        }

        @Override
        public void mapRow(@NonNull RowValues rowValues, @NonNull Map<String, Object> foundResult) {
            // Each row adds its template id as a key. Repeated ids overwrite the same key.
            foundResult.put(rowValues.getString(templateIdCol), "");
        }
    }

    /**
     * Maps node rows to NodeTemplate objects keyed by nodeId. It reuses the nodes of an optional
     * in-memory template and deserialises the rest from the content blob.
     */
    static class NodeTemplateRowMapper implements RowMapper<NodeTemplate> {

        /**
         * Empty when the mapper was built with null. In that case every row is deserialised.
         */
        private Optional<DecisionflowTemplate> keptDfTemplate;

        NodeTemplateRowMapper(DecisionflowTemplate plainDfTemplate) {
            this.keptDfTemplate = Optional.ofNullable(plainDfTemplate);
        }

        private int templateColumn;
        private int nodeIdColumn;
        private int templateVersionColumn;
        private int contentColumn;
        private int indexInPreOrderTraversalColumn;
        private int descendNumColumn;

        /**
         * Result maps from this mapper are keyed by nodeId. Within a single template id and
         * version query, each nodeId is mapped once.
         */
        String getRowId(RowValues rowValues) {
            return rowValues.getString(nodeIdColumn);
        }

        /**
         * Resolves column positions once. mapRow and doMapRow read every value through these
         * indexes.
         */
        @Override
        public void init(@NonNull RowValues rowValues) {
            templateColumn = rowValues.getColumnIndex(TEMPLATE_ID);
            nodeIdColumn = rowValues.getColumnIndex(NODE_ID);
            templateVersionColumn = rowValues.getColumnIndex(TEMPLATE_VERSION);
            contentColumn = rowValues.getColumnIndex(CONTENT);
            indexInPreOrderTraversalColumn = rowValues.getColumnIndex(INDEX_IN_PRE_ORDER_TRAVERSAL);
            descendNumColumn = rowValues.getColumnIndex(DESCENDANT_COUNT);
        }

        @Override
        public void mapRow(@NonNull RowValues rowValues, @NonNull Map<String, NodeTemplate> foundResult)
            throws DecisionflowException {
            final String rowKey = getRowId(rowValues);
            // The first row seen for a nodeId wins, and later rows with the same id are ignored.
            if (foundResult.containsKey(rowKey)) {
                return;
            }
            // If the kept template already holds this node, that object is reused and only its
            // footprint is overwritten from the row. The caller's template is therefore changed in
            // place.
            final NodeTemplate nodeTemplate =
                keptDfTemplate.map(dfTemplate -> dfTemplate.getNode(rowKey)).orElse(null);
            if (nodeTemplate != null) {
                nodeTemplate.updateDfsFootprint(
                    new NodeTemplate.DfsFootprint(rowValues.getInt(indexInPreOrderTraversalColumn),
                        rowValues.getInt(descendNumColumn)));
                foundResult.put(rowKey, nodeTemplate);
                return;
            }
            // Only nodes not in memory are deserialised. An empty result from deserialisation
            // leaves the node out.
            doMapRow(rowValues).ifPresent(foundNode -> foundResult.put(rowKey, foundNode));
        }

        /**
         * Unlike the template mapper, a deserialisation failure here is not skipped. It is thrown
         * as an IntelligenceRuntimeException naming the template id, version and node id.
         */
        Optional<NodeTemplate> doMapRow(RowValues rowValues) {
            try {
                return SerializationUtil.<NodeTemplate>deserialize(
                    rowValues.getBlob(contentColumn), NodeTemplate.class);
            } catch (IOException | ClassNotFoundException e) {
                throw new IntelligenceRuntimeException(e,
                    String.format(Locale.ENGLISH,
                        "failed to extract node template(wfTemplateId: %s, version: %d, nodeId: %s)",
                        rowValues.getString(templateColumn),
                        rowValues.getInt(templateVersionColumn),
                        rowValues.getString(nodeIdColumn)));
            }

        }

    }

    /**
     * Builds DecisionflowTemplate objects from template rows keyed by template id. For each id, it
     * keeps only a version newer than both the benchmark map and any row already mapped. An
     * optional event can also reject templates.
     */
    static class DecisionflowTemplateRowMapper implements RowMapper<DecisionflowTemplate> {

        /**
         * Caller-owned map of templates already known. Each id that gets a newer database row is
         * removed from it, so afterwards it holds only entries the database did not supersede.
         */
        private Map<String, DecisionflowTemplate> benchmarkToCalibrate;
        /**
         * When present, a row is dropped unless the event is dispatchable to the built template.
         */
        private Optional<DecisionflowEvent> event;

        DecisionflowTemplateRowMapper(@NonNull Map<String, DecisionflowTemplate> benchmarkToCalibrate) {
            this.benchmarkToCalibrate = benchmarkToCalibrate;
            this.event = Optional.empty();
        }

        DecisionflowTemplateRowMapper(@NonNull Map<String, DecisionflowTemplate> benchmarkToCalibrate,
            @NonNull DecisionflowEvent event) {
            this.benchmarkToCalibrate = benchmarkToCalibrate;
            this.event = Optional.of(event);
        }

        private int businessIdColumn;
        private int templateIdColumn;
        private int descriptionColumn;
        private int abTestGroupNameColumn;
        private int serialQueueNameColumn;
        private int isDiscardedColumn;
        private int isSingletonColumn;
        private int isDestroyOldVersionInstancesColumn;
        private int rootNodeColumn;
        private int cachePolicyColumn;
        private int instanceCachePolicyColumn;
        private int maxActiveInstanceNumColumn;
        private int instanceTimeToLiveInHoursColumn;
        private int dataLoaderColumn;
        private int versionColumn;
        private int isOnlyRootDrivenByEventColumn;

        String getRowId(RowValues rowValues) {
            return rowValues.getString(templateIdColumn);
        }

        /**
         * Resolves column positions once per query. Columns added by later upgrades are checked
         * for INVALID_COLUMN_INDEX in doMapRow.
         */
        @Override
        public void init(@NonNull RowValues rowValues) {
            businessIdColumn = rowValues.getColumnIndex(BUSINESS_ID);
            templateIdColumn = rowValues.getColumnIndex(TEMPLATE_ID);
            descriptionColumn = rowValues.getColumnIndex(DESCRIPTION);
            abTestGroupNameColumn = rowValues.getColumnIndex(AB_TEST_GROUP_NAME);
            serialQueueNameColumn = rowValues.getColumnIndex(SERIAL_QUEUE_NAME);
            isDiscardedColumn = rowValues.getColumnIndex(IS_DISCARDED);
            isSingletonColumn = rowValues.getColumnIndex(IS_SINGLETON);
            isDestroyOldVersionInstancesColumn = rowValues.getColumnIndex(IS_DESTROY_OLD_VERSION_INSTANCES);
            rootNodeColumn = rowValues.getColumnIndex(ROOT_NODE);
            cachePolicyColumn = rowValues.getColumnIndex(CACHE_POLICY);
            instanceCachePolicyColumn = rowValues.getColumnIndex(INSTANCE_CACHE_POLICY);
            maxActiveInstanceNumColumn = rowValues.getColumnIndex(MAX_ACTIVE_INSTANCE_NUM);
            instanceTimeToLiveInHoursColumn = rowValues.getColumnIndex(INSTANCE_TIME_TO_LIVE_IN_HOURS);
            dataLoaderColumn = rowValues.getColumnIndex(DATA_LOADER);
            versionColumn = rowValues.getColumnIndex(VERSION);
            isOnlyRootDrivenByEventColumn = rowValues.getColumnIndex(IS_ONLY_ROOT_DRIVEN_BY_EVENT);
        }

        /**
         * A row is built only if it is newer than both the benchmark entry and any earlier row in
         * this result for the same template id. Because of that, the highest version wins whatever
         * the row order.
         */
        @Override
        public void mapRow(@NonNull RowValues rowValues, @NonNull Map<String, DecisionflowTemplate> foundResult) {
            if (shouldMapRow(rowValues, this.benchmarkToCalibrate)
                && shouldMapRow(rowValues, foundResult)) {
                doMapRow(rowValues).ifPresent(foundWf -> putFoundTemplate(rowValues, foundResult, foundWf));
            }
        }

        /**
         * Records the mapped template under its id and removes that id from the benchmark map. The
         * removal is what tells callers the database held a newer version.
         */
        private void putFoundTemplate(final RowValues rowValues,
            final Map foundResult, DecisionflowTemplate foundWf) {
            final String rowKey = getRowId(rowValues);
            benchmarkToCalibrate.remove(rowKey);
            foundResult.put(rowKey, foundWf);
        }

        /**
         * Returns true when the target map has no entry for the row's template id. Otherwise it
         * returns true only if that entry's key isOlderThan the row's id and version.
         */
        boolean shouldMapRow(RowValues rowValues, Map<String, DecisionflowTemplate> calibrateTarget) {
            final String rowKey = getRowId(rowValues);
            if (!calibrateTarget.containsKey(rowKey)) {
                return true;
            }

            DecisionflowTemplate existedWf = calibrateTarget.get(rowKey);
            int rowVersion = rowValues.getInt(versionColumn);
            DecisionflowTemplateId rowWfTemplateTId = new DecisionflowTemplateId(rowKey, rowVersion);
            return existedWf.getTemplateKey().isOlderThan(rowWfTemplateTId);
        }

        /**
         * Returns empty, rather than throwing, when the root node is missing, the event is not
         * dispatchable, or deserialisation or data loading fails. The failing row is then simply
         * left out of the result.
         */
        Optional<DecisionflowTemplate> doMapRow(RowValues rowValues) {
            try {
                DecisionflowTemplate dfTemplate = new DecisionflowTemplate();
                dfTemplate.setBusinessId(rowValues.getString(businessIdColumn));
                dfTemplate.setTemplateId(rowValues.getString(templateIdColumn));
                dfTemplate.setDescription(rowValues.getString(descriptionColumn));
                dfTemplate.setAbTestGroupName(rowValues.getString(abTestGroupNameColumn));
                dfTemplate.setSerialQueueName(rowValues.getString(serialQueueNameColumn));
                // Boolean columns count as true only when they hold exactly 1. Any other value
                // reads as false.
                dfTemplate.setDiscarded(rowValues.getInt(isDiscardedColumn) == 1);
                dfTemplate.setSingleton(rowValues.getInt(isSingletonColumn) == 1);
                dfTemplate.setDestroyOldVersionInstances(rowValues.getInt(isDestroyOldVersionInstancesColumn) == 1);
                dfTemplate.setCachePolicy(rowValues.getString(cachePolicyColumn));
                // For a row from a schema without the newer columns, the defaults "cached", 20 and
                // 1440 are used. The last two match the column defaults set by the upgrade chain.
                dfTemplate.setInstanceCachePolicy(instanceCachePolicyColumn == INVALID_COLUMN_INDEX ?
                    "cached" :
                    rowValues.getString(instanceCachePolicyColumn));
                dfTemplate.setMaxActiveInstanceNum(maxActiveInstanceNumColumn == INVALID_COLUMN_INDEX ?
                    20 :
                    rowValues.getInt(maxActiveInstanceNumColumn));
                dfTemplate.setInstanceTimeToLiveInHours(instanceTimeToLiveInHoursColumn == INVALID_COLUMN_INDEX ?
                    1440 :
                    rowValues.getInt(instanceTimeToLiveInHoursColumn));
                dfTemplate.setVersion(rowValues.getInt(versionColumn));
                dfTemplate.setOnlyRootDrivenByEvent(rowValues.getInt(isOnlyRootDrivenByEventColumn) == 1);

                // A template without a deserialisable root node is never returned.
                SerializationUtil.<NodeTemplate>deserialize(rowValues.getBlob(rootNodeColumn), NodeTemplate.class)
                    .ifPresent(dfTemplate::setRootNode);
                if (dfTemplate.getRootNode() == null) {
                    return Optional.empty();
                }
                // The dispatch check runs before the data loader is deserialised, so loadData runs
                // only for templates that will actually be returned.
                if (event.isPresent() && !event.get().isDispatchableTo(dfTemplate)) {
                    return Optional.empty();
                }

                // If a data loader is stored, it is attached and loadData is called immediately. A
                // RuntimeException from loadData drops the whole template.
                SerializationUtil.<DataLoader>deserialize(rowValues.getBlob(dataLoaderColumn), DataLoader.class)
                    .ifPresent(dataLoader -> {
                        dfTemplate.setDataLoader(dataLoader);
                        dfTemplate.loadData();
                    });

                return Optional.of(dfTemplate);
            } catch (IOException | ClassNotFoundException e) {
                // Deserialisation errors are logged at verbose level with the template id and
                // version, and the row is skipped.
                Logger.verbose(TAG, SensitiveInfoProcessor.formatMessage(String.format(Locale.ENGLISH,
                    "Ignoring deserialize error for decision flow(%s, %d).",
                    rowValues.getString(templateIdColumn), rowValues.getInt(versionColumn)), e));
            } catch (RuntimeException e) {
                // Runtime errors, such as those raised while loading data, are logged and the row
                // is skipped in the same way.
                Logger.verbose(TAG, SensitiveInfoProcessor.formatMessage(String.format(Locale.ENGLISH,
                    "Ignoring data loader error for decision flow(%s, %d).",
                    rowValues.getString(templateIdColumn), rowValues.getInt(versionColumn)), e));
            }
            // Reached only after one of the two caught errors.
            return Optional.empty();
        }
    }
}
