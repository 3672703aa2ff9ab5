/*
 * Stores estimator models in one database table, one row per estimator id and model id pair,
 * holding a version, the write time, the Java-serialized model bytes and the model config as JSON.
 * saveModel builds that row and passes it to insertOrUpdate with a condition matching the pair,
 * and the delete methods build conditions on the estimator id, optionally narrowed by model id.
 * queryModel reads matching rows through parseCursorToType with ModelRowMapper, which rebuilds
 * each model, reapplies its stored config and keys it by write time, then returns the models
 * newest first. The database manager is looked up from the component registry on every call, and
 * the component has no init work or dependencies.
 */
package com.huawei.estimator.kernel;

import android.content.ContentValues;
import android.database.Cursor;

import com.huawei.common.database.AndroidRowMapper;
import com.huawei.common.database.IDatabaseManager;
import com.huawei.common.util.JsonUtil;
import com.huawei.common.util.SerializationUtil;
import com.huawei.estimator.kernel.data.ModelConfig;
import com.huawei.estimator.kernel.model.StandardModel;
import com.huawei.intelligence.component.AbstractInitializableComponent;
import com.huawei.intelligence.hibrain.devicedb.QueryCondition;
import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;
import com.huawei.intelligence.utils.log.Logger;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.NonNull;

@SuppressWarnings({"PMD.AvoidDuplicateLiterals", "PMD.DoNotUseThreads"})
public class StandardModelDbRepository extends AbstractInitializableComponent
    implements ModelRepository<StandardModel>, CursorParser {
    private static final String TAG = "ModelDbRepository";
    // These names must match the table's columns, since ModelRowMapper resolves its column indices
    // by these same strings.
    private static final String ESTIMATOR_MODEL_TABLE_NAME = "estimatorModelTable";
    private static final String ESTIMATOR_ID = "estimatorId";
    private static final String MODEL_ID = "modelId";
    private static final String VERSION = "version";
    private static final String TIMESTAMP = "timestamp";
    private static final String CONTENT = "content";
    private static final String MODEL_CONFIG = "modelConfig";

    private static final int CURRENT_VERSION = 1;
    private static final int MODULE_VERSION_1 = 1;

    // Fetched on each call rather than kept in a field, so the repository itself holds no database
    // state.
    private IDatabaseManager getDatabase() {
        return ComponentAware.getComponent(IDatabaseManager.class);
    }

    @Override
    public void deleteAllModelsOfEstimator(@NonNull String estimatorId) throws IntelligenceRuntimeException {
        // Matches on estimator id alone, so every model row of that estimator is removed.
        QueryCondition condition = QueryCondition.builder()
                .param(ESTIMATOR_ID)
                .equalTo()
                .arg(estimatorId);
        getDatabase().delete(ESTIMATOR_MODEL_TABLE_NAME, condition.asSql(), condition.getArgs());
    }

    @Override
    public void deleteDiscardedModels(@NonNull String estimatorId, @NonNull List<String> modelIds)
        throws IntelligenceRuntimeException {
        // Keeps only the listed models: rows of this estimator whose model id is not in modelIds
        // are deleted.
        QueryCondition condition = QueryCondition.builder()
                .param(ESTIMATOR_ID)
                .equalTo()
                .arg(estimatorId)
                .and()
                .param(MODEL_ID)
                .not()
                .in(modelIds);
        getDatabase().delete(ESTIMATOR_MODEL_TABLE_NAME, condition.asSql(), condition.getArgs());
    }

    @Override
    public void deleteModel(@NonNull String estimatorId, @NonNull String modelId) throws IntelligenceRuntimeException {
        QueryCondition condition = QueryCondition.builder()
                .param(ESTIMATOR_ID)
                .equalTo()
                .arg(estimatorId)
                .and()
                .param(MODEL_ID)
                .equalTo()
                .arg(modelId);
        getDatabase().delete(ESTIMATOR_MODEL_TABLE_NAME, condition.asSql(), condition.getArgs());
        Logger.info(TAG, "deleted estimator{id=%s}.model{id=%s}", estimatorId, modelId);
    }

    @Override
    public List<StandardModel> queryModel(@NonNull String estimatorId, @NonNull String modelId) {
        try {
            QueryCondition condition = QueryCondition.builder()
                    .param(ESTIMATOR_ID)
                    .equalTo()
                    .arg(estimatorId)
                    .and()
                    .param(MODEL_ID)
                    .equalTo()
                    .arg(modelId);
            // Rows are keyed by their write timestamp as a string, so two rows with the same
            // millisecond land on one map key and the later mapped row replaces the earlier.
            Map<String, StandardModel> models =
                    parseCursorToType(getDatabase().query(ESTIMATOR_MODEL_TABLE_NAME, null, condition.asSql(),
                            condition.getArgs(), null, null, null, null), new ModelRowMapper());
            // Newest first: the comparator compares b minus a with zero, so for keys 1000 and 2000
            // (a=1000, b=2000) it gives 1, placing 2000 before 1000.
            List<StandardModel> result = models.entrySet()
                    .stream()
                    .sorted((a, b) -> Long.compare(Long.parseLong(b.getKey()) - Long.parseLong(a.getKey()), 0))
                    .map(Map.Entry::getValue)
                    .collect(Collectors.toList());
            Logger.info(TAG, "list<model>.size = %d", result.size());
            return result;
        } catch (IntelligenceRuntimeException e) {
            Logger.warn(TAG, "sql error when query model", e);
        }
        return Collections.emptyList();
    }

    @Override
    public void saveModel(@NonNull String estimatorId, @NonNull StandardModel model)
        throws IntelligenceRuntimeException {
        try {
            ContentValues values = new ContentValues();
            values.put(ESTIMATOR_ID, estimatorId);
            values.put(MODEL_ID, model.getModelId());
            values.put(VERSION, model.getVersion());
            // The write time is what queryModel later uses as both the map key and the sort order.
            values.put(TIMESTAMP, System.currentTimeMillis());
            // The whole model is Java-serialized here, while its config is also stored as JSON
            // and, on read, replaces the config carried in the bytes.
            values.put(CONTENT, SerializationUtil.serialize(model));
            values.put(MODEL_CONFIG, JsonUtil.beanToJson(model.getModelConfig()));

            QueryCondition condition = QueryCondition.builder()
                    .param(ESTIMATOR_ID)
                    .equalTo()
                    .arg(estimatorId)
                    .and()
                    .param(MODEL_ID)
                    .equalTo()
                    .arg(model.getModelId());
            // The condition selects the row of this estimator and model pair, which the update
            // targets.
            getDatabase().insertOrUpdate(ESTIMATOR_MODEL_TABLE_NAME, values, condition.asSql(), condition.getArgs());
        } catch (IOException e) {
            Logger.warn(TAG, "sql error when save model", e);
            throw new IntelligenceRuntimeException("save model failed");
        }
    }

    // Nothing to set up, and no dependencies are declared, because all state lives in the database
    // manager.
    @Override
    protected void doInit() {
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        return new Object[0];
    }

    // init must run before mapRow, because column indices are resolved once per cursor and kept in
    // these fields.
    static class ModelRowMapper implements AndroidRowMapper<StandardModel> {
        private int estimatorIdColumn;
        private int timestampColumn;
        private int contentColumn;
        private int modelConfigColumn;

        @Override
        public void init(@NonNull Cursor cursor) {
            estimatorIdColumn = cursor.getColumnIndex(ESTIMATOR_ID);
            timestampColumn = cursor.getColumnIndex(TIMESTAMP);
            contentColumn = cursor.getColumnIndex(CONTENT);
            modelConfigColumn = cursor.getColumnIndex(MODEL_CONFIG);
        }

        @Override
        public void mapRow(@NonNull Cursor cursor, @NonNull Map<String, StandardModel> foundResult)
            throws IntelligenceRuntimeException {
            try {
                long timestamp = cursor.getLong(timestampColumn);
                String modelConfig = cursor.getString(modelConfigColumn);
                // A blob that deserializes to an empty Optional is skipped without a log entry.
                Optional<StandardModel> modelOpt =
                        SerializationUtil.deserialize(cursor.getBlob(contentColumn), StandardModel.class);
                if (modelOpt.isPresent()) {
                    StandardModel model = modelOpt.get();
                    // If the config JSON is null or cannot be parsed, the model keeps the config
                    // that came with its serialized bytes.
                    JsonUtil.jsonToBean(modelConfig, ModelConfig.class).ifPresent(model::setModelConfig);
                    foundResult.put(String.valueOf(timestamp), model);
                }
            } catch (IntelligenceRuntimeException | IOException | ClassNotFoundException e) {
                Logger.debug(TAG, String.format(Locale.ENGLISH, "failed to extract estimator instance: %s",
                        cursor.getString(estimatorIdColumn)));
            }
        }
    }
}
