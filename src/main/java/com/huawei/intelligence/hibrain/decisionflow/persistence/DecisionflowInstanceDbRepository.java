/*
 * Keeps decisionflow instances in a device database table, one row per instance. Each row holds
 * the instance's serialized snapshot as a blob, plus its id, template id and version, triggered
 * events, cache policy and creation time. doInit registers a versioned upgrade chain with the
 * module version manager, and that chain creates or migrates the table to version 3; the other
 * methods rely on the columns it adds. Saving captures the camera's bytes in memory and upserts
 * them by instance id. Queries read rows back through a row mapper that deserializes the blob,
 * restores the creation time and drops rows that fail to decode. The Database and
 * ModuleVersionManager are fetched from the component registry on each call rather than kept in
 * fields.
 */
package com.huawei.intelligence.hibrain.decisionflow.persistence;

import com.huawei.intelligence.component.AbstractInitializableComponent;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowInstance;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowInstanceRepository;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowInstanceStateListener;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowTemplateId;
import com.huawei.intelligence.hibrain.devicedb.ColumnValues;
import com.huawei.intelligence.hibrain.devicedb.Database;
import com.huawei.intelligence.hibrain.devicedb.Downgrader;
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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.NonNull;

public class DecisionflowInstanceDbRepository extends AbstractInitializableComponent
    implements DecisionflowInstanceRepository {
    @Deprecated
    private static final String BUSINESS_ID = "businessId";
    private static final String CACHE_POLICY = "cachePolicy";
    private static final String CONTENT = "content";
    private static final String CREATION_TIME = "creationTime";
    /**
     * Target version passed to the version manager; it matches the last step of the upgrade chain,
     * MODULE_VERSION_3, so adding a step means raising both.
     */
    private static final int CURRENT_VERSION = 3;
    /**
     * Table that the first upgrade step drops if it is still present.
     */
    private static final String DISCARDED_SNAPSHOT_TABLE_NAME = "snapshotTable";
    private static final String DRIVEN_EVENTS = "drivenEvents";

    @Deprecated
    private static final String INSTANCE_ID = "instanceId";
    private static final String MODULE_NAME_INSTANCE_REPOSITORY = "instanceRepository";

    private static final int MODULE_VERSION_1 = 1;
    private static final int MODULE_VERSION_2 = 2;
    private static final int MODULE_VERSION_3 = 3;

    private static final String SNAPSHOT_TABLE_NAME = "snapshot";

    private static final String TAG = "SnapshotTable";

    private static final String TEMPLATE_ID = "templateId";
    private static final String TEMPLATE_VERSION = "templateVersion";

    /**
     * Version-1 shape only: text instance id as primary key, text business id and blob content;
     * the template, event, policy and time columns exist only after the version 2 and 3 steps in
     * doInit run.
     */
    static Schema createSnapshotTableSchema() {
        return Schema.create(SNAPSHOT_TABLE_NAME)
            .addColumn(INSTANCE_ID).text()
            .addColumn(BUSINESS_ID).text()
            .addColumn(CONTENT).blob()
            .primaryKey(INSTANCE_ID);
    }

    @Override
    public void delete(@NonNull DecisionflowInstance instance) {
        // Matches on the primary key, so at most one row is removed; an unknown id removes
        // nothing.
        QueryCondition condition = QueryCondition.builder()
            .param(INSTANCE_ID)
            .equalTo()
            .arg(instance.getId());
        getDatabase().delete(SNAPSHOT_TABLE_NAME, condition.asSql(), condition.getArgs());
    }

    @Override
    public long deleteOldVersionInstancesOf(DecisionflowTemplateId id) {
        Assert.assertNotNull(id, "deleting instances of null id is illegal!");
        // Removes rows of the same template whose stored version is below the given one; for
        // version 3, rows with versions 1 and 2 go and version 3 rows stay. The result is the
        // count returned by delete.
        QueryCondition condition = QueryCondition.builder()
            .param(TEMPLATE_ID)
            .equalTo()
            .arg(id.getId())
            .and()
            .param(TEMPLATE_VERSION)
            .lessThan()
            .arg(String.valueOf(id.getVersion()));
        return getDatabase().delete(SNAPSHOT_TABLE_NAME, condition.asSql(), condition.getArgs());
    }

    @Override
    protected void doInit() throws IntelligenceRuntimeException {
        Logger.info(TAG, "init module instance repository module");
        // Each to(n) opens the steps that bring the table to version n. Step 1 replaces the old
        // table with the snapshot schema. Step 2 adds the template id, template version, driven
        // events and cache policy columns. Step 3 adds creation time.
        final Map<Integer, Upgrader> upgradeChain =
            Upgrader.UpgradeChainBuilder.create()
            .with(ComponentAware.getComponent(Database.class))
            .to(MODULE_VERSION_1)
            .then(Upgraders.dropTableIfPresent(DISCARDED_SNAPSHOT_TABLE_NAME))
            .then(Upgraders.createTableIfAbsent(createSnapshotTableSchema()))
            .to(MODULE_VERSION_2)
            .then(Upgraders.executeSchema(Schema.alter(SNAPSHOT_TABLE_NAME)
                .addColumn(DecisionflowInstanceDbRepository.TEMPLATE_ID)
                .text()))
            .then(Upgraders.executeSchema(Schema.alter(SNAPSHOT_TABLE_NAME)
                .addColumn(DecisionflowInstanceDbRepository.TEMPLATE_VERSION)
                .integer()))
            .then(Upgraders.executeSchema(Schema.alter(SNAPSHOT_TABLE_NAME)
                .addColumn(DecisionflowInstanceDbRepository.DRIVEN_EVENTS)
                .text()))
            .then(Upgraders.executeSchema(Schema.alter(SNAPSHOT_TABLE_NAME)
                .addColumn(CACHE_POLICY)
                .text()))
            .to(MODULE_VERSION_3)
            .then(Upgraders.executeSchema(Schema.alter(SNAPSHOT_TABLE_NAME)
                .addColumn(DecisionflowInstanceDbRepository.CREATION_TIME)
                .integer()))
            .buildUpgraders();
        // Downgrade path handed to the version manager: it drops the whole snapshot table, so
        // every stored instance is lost rather than migrated.
        final Downgrader downgrader = (database) -> {
            if (database != null) {
                database.execSql("Drop table " + SNAPSHOT_TABLE_NAME);
            } else {
                Logger.debug(TAG, "database is null");
            }
        };
        getModuleVersionManager().upgrade(MODULE_NAME_INSTANCE_REPOSITORY, CURRENT_VERSION, upgradeChain, downgrader);
    }

    @Override
    public List<DecisionflowInstance> queryAllActiveInstances() throws IntelligenceRuntimeException {
        // No WHERE clause, so every row is read regardless of template or version; only rows the
        // mapper decodes reach the result.
        QueryCondition condition = QueryCondition.builder()
            .selectAllFrom()
            .table(SNAPSHOT_TABLE_NAME);
        // rowQuery collects the mapper's output into a map keyed by instance id, and its values
        // are copied into a new mutable list.
        return new ArrayList<>(getDatabase().rowQuery(condition.asSql(),
            condition.getArgs(),
            new DecisionflowInstanceRowMapper()).values());
    }

    @Override
    public List<DecisionflowInstance> queryValidInstancesBy(List<InstanceSummary> instanceSummaries) {
        // Returns early on null or empty input, which also avoids building an IN clause with no
        // values.
        if (instanceSummaries == null || instanceSummaries.isEmpty()) {
            return Collections.emptyList();
        }
        // Ids are collected into a set, so duplicate summaries yield one IN argument; the result
        // can be shorter than the input when ids are missing or rows fail to decode.
        QueryCondition condition = QueryCondition.builder()
            .selectAllFrom()
            .table(SNAPSHOT_TABLE_NAME)
            .where()
            .param(INSTANCE_ID)
            .in(instanceSummaries
                .stream()
                .map(InstanceSummary::getId)
                .collect(Collectors.toSet()));
        return new ArrayList<>(getDatabase().rowQuery(condition.asSql(),
            condition.getArgs(),
            new DecisionflowInstanceRowMapper()).values());
    }

    @Override
    public void saveInstance(@NonNull DecisionflowInstance instance,
                             @NonNull DecisionflowInstanceStateListener.InstanceCamera instanceCamera) {
        try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
            // The snapshot is serialized fully into memory before any column is set; if the camera
            // throws IOException, nothing is written.
            instanceCamera.write(byteArrayOutputStream);
            ColumnValues values = getDatabase().newColumnValues();
            values.putString(INSTANCE_ID, instance.getId());
            values.putString(TEMPLATE_ID, instance.getTemplateId().getId());
            values.putInteger(TEMPLATE_VERSION, instance.getTemplateId().getVersion());
            // The stored value is the triggered events text with ';' prepended, and readers of
            // this column see that prefix.
            String events=";"+instance.getTriggeredEvents();
            values.putString(DRIVEN_EVENTS, events);
            values.putString(CACHE_POLICY, instance.getTemplate().getCachePolicy());
            // Creation time is kept in its own column, and the row mapper copies it back onto the
            // decoded instance.
            values.putLong(CREATION_TIME, instance.getCreationTime());
            values.putByteArray(CONTENT, byteArrayOutputStream.toByteArray());
            QueryCondition condition = QueryCondition.builder()
                .param(INSTANCE_ID)
                .equalTo()
                .arg(instance.getId());
            // Upsert keyed on instance id, so saving the same instance again overwrites its row
            // instead of adding one.
            getDatabase().insertOrUpdate(SNAPSHOT_TABLE_NAME,
                values,
                condition.asSql(),
                condition.getArgs());
        } catch (IOException e) {
            // The message takes the version from getTemplate(), not from getTemplateId() as the
            // stored column does.
            String message = String.format(Locale.ENGLISH,
                "failed to save decisionflow instance: (%s, %d)",
                instance.getId(),
                instance.getTemplate().getVersion());
            // The message is logged at verbose level through the sensitive-info formatter, then
            // rethrown as a DecisionflowException that wraps the IOException.
            Logger.verbose(TAG, SensitiveInfoProcessor.formatMessage(message, e));
            throw new DecisionflowException(e, message);

        }
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        // Declares no init dependencies, yet doInit still fetches Database and
        // ModuleVersionManager from the component registry when it runs.
        return new Object[0];
    }

    private Database getDatabase() {
        return ComponentAware.getComponent(Database.class);
    }

    private ModuleVersionManager getModuleVersionManager() {
        return ComponentAware.getComponent(ModuleVersionManager.class);
    }

    /**
     * Turns snapshot rows into full instances. init caches the column indexes so that mapRow reads
     * each row by position.
     */
    static class DecisionflowInstanceRowMapper implements RowMapper<DecisionflowInstance> {
        private int contentColumn;
        private int creationTimeColumn;
        private int instanceIdColumn;

        @Override
        public void init(@NonNull RowValues rowValues) {
            this.contentColumn = rowValues.getColumnIndex(CONTENT);
            this.instanceIdColumn = rowValues.getColumnIndex(DecisionflowInstanceDbRepository.INSTANCE_ID);
            this.creationTimeColumn = rowValues.getColumnIndex(CREATION_TIME);
        }

        @Override
        public void mapRow(@NonNull RowValues rowValues,
                           @NonNull Map<String, DecisionflowInstance> foundResult) throws IntelligenceRuntimeException {
            String instanceId = rowValues.getString(this.instanceIdColumn);
            // A repeated id aborts the whole query with an exception, whereas decode failures
            // below only skip the row.
            if (foundResult.containsKey(instanceId)) {
                throw new IntelligenceRuntimeException("Duplicate instance id: %s", instanceId);
            }
            try (ByteArrayInputStream inputStream = new ByteArrayInputStream(rowValues.getBlob(contentColumn))) {
                DecisionflowInstance instance = DecisionflowInstance.readInstance(inputStream);
                // Overrides whatever creation time the blob carried with the value in the creation
                // time column.
                instance.setCreationTime(rowValues.getLong(this.creationTimeColumn));
                foundResult.put(instanceId, instance);
            } catch (IOException | ClassNotFoundException | IntelligenceRuntimeException e) {
                Logger.verbose(TAG, String.format(Locale.ENGLISH,
                    "failed to extract decisionflow instance: %s",
                    rowValues.getString(this.instanceIdColumn)));
            }
        }
    }

    /**
     * Builds lightweight summaries from the metadata columns without reading the content blob.
     * Driven events are passed on exactly as stored, including the leading ';' written by
     * saveInstance.
     */
    static class InstanceSummaryRowMapper implements RowMapper<InstanceSummary> {
        private int drivenEventsColumn;
        private int instanceIdColumn;
        private int templateIdColumn;
        private int templateVersionColumn;

        @Override
        public void init(@NonNull RowValues rowValues) {
            this.templateIdColumn = rowValues.getColumnIndex(TEMPLATE_ID);
            this.templateVersionColumn = rowValues.getColumnIndex(TEMPLATE_VERSION);
            this.drivenEventsColumn = rowValues.getColumnIndex(DRIVEN_EVENTS);
            this.instanceIdColumn = rowValues.getColumnIndex(DecisionflowInstanceDbRepository.INSTANCE_ID);
        }

        @Override
        public void mapRow(@NonNull RowValues rowValues,
                           @NonNull Map<String, InstanceSummary> foundResult) throws IntelligenceRuntimeException {
            String instanceId = rowValues.getString(this.instanceIdColumn);
            if (foundResult.containsKey(instanceId)) {
                throw new IntelligenceRuntimeException("Duplicate instance id: %s", instanceId);
            }
            String templateId = rowValues.getString(this.templateIdColumn);
            int templateVersion = rowValues.getInt(this.templateVersionColumn);
            String events = rowValues.getString(this.drivenEventsColumn);
            foundResult.put(
                instanceId, InstanceSummary
                    .builder()
                    .setInstanceId(instanceId)
                    .setTemplateId(new DecisionflowTemplateId(templateId, templateVersion))
                    .setDrivenEvents(events)
                    .build());
        }
    }
}
