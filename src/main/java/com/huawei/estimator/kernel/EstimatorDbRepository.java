/*
 * Persists estimators as one row each in an estimator table and hands their models to the
 * ModelRepository component. Saving and deleting each run inside a transactionBatch call on the
 * IDatabaseManager. A save writes the row, then each present model, then removes stored models
 * that are no longer the active, new or compacted one. A delete removes the row and then all the
 * estimator's models. Reads query the table and turn each row into an Estimator through a row
 * mapper: its init resolves column indices before mapRow runs for each row, and models are
 * attached as LazyModel references by id.
 */
package com.huawei.estimator.kernel;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.huawei.common.database.AndroidRowMapper;
import com.huawei.common.database.IDatabaseManager;
import com.huawei.common.util.JsonUtil;
import com.huawei.estimator.kernel.data.EvaluateConfig;
import com.huawei.estimator.kernel.model.LazyModel;
import com.huawei.estimator.kernel.model.Model;
import com.huawei.estimator.kernel.model.StandardModel;
import com.huawei.intelligence.component.AbstractInitializableComponent;
import com.huawei.intelligence.hibrain.devicedb.QueryCondition;
import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.intelligence.utils.exception.Assert;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;
import com.huawei.intelligence.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import lombok.NonNull;

/**
 * The repository stores the estimator on DB.
 *
 */
public class EstimatorDbRepository extends AbstractInitializableComponent
        implements EstimatorRepository, CursorParser {
    private static final String TAG = "EstimatorDbRepository";

    /**
     * Table and column names; the same constants build the ContentValues on save and resolve
     * cursor columns on read, so a rename changes both sides together.
     */
    private static final String
            ESTIMATOR_TABLE_NAME = "estimatorTable",
            ESTIMATOR_ID = "estimatorId",
            RESOURCE_ID = "resourceId",
            VERSION = "version",
            ACTIVE_MODEL_ID = "activeModelId",
            NEW_MODEL_ID = "newModelId",
            COMPACT_MODEL_ID = "compactModelId",
            TOP_K = "topK",
            EVALUATE_CONFIGS = "evaluateConfigs",
            IS_RESIDENT = "isResident",
            LAST_TRAIN_TIME = "lastTrainTime",
            WARM_UP_DAYS = "warmUpDays",
            FEATURE_TYPE = "featureType",
            TARGET_TYPE = "targetType";

    /**
     * Delete an estimator in DB by estimatorId with queryCondition[queryCondition.asSql()].
     *
     * @param queryCondition local use
     * @param estimatorId    estimator id
     * @return true
     */
    private Boolean deleteEstimatorWithModels(QueryCondition queryCondition, String estimatorId) {
        // The row is removed first and the models second, both inside the transactionBatch started
        // by deleteEstimator; the constant true only serves as the lambda's return value.
        getDatabase().delete(ESTIMATOR_TABLE_NAME, queryCondition.asSql(), queryCondition.getArgs());
        getModelImplRepository().deleteAllModelsOfEstimator(estimatorId);
        return true;
    }

    /**
     * Save an estimator and associate models.
     *
     * @param estimator estimator to save or modify.
     * @return true
     */
    private Boolean saveEstimatorAndModels(Estimator estimator) {
        // Attributes, then models, then pruning: the current models are saved before
        // deleteDiscardedModels runs, so the ids it keeps have just been written when the rest are
        // removed.
        saveEstimatorAttributes(estimator);
        saveModelsOf(estimator);
        deleteDiscardedModels(estimator);
        return true;
    }

    /**
     * Delete models which are discarded of the estimator.
     * Only keep active model, new model and compacted model (if existing).
     *
     * @param estimator estimator to process.
     */
    private void deleteDiscardedModels(@NonNull Estimator estimator) {
        // Built from the three model slots; the active model is dereferenced without a null check,
        // so an estimator must have one when saved. For example, active m1 and compacted m3 with
        // no new model give [m1, m3], and the model repository is asked to delete the estimator's
        // other models.
        List<String> existingModelIds = new ArrayList<>();
        existingModelIds.add(estimator.getActiveModel().getModelId());
        if (estimator.getNewModel() != null) {
            existingModelIds.add(estimator.getNewModel().getModelId());
        }
        if (estimator.getCompactedModel() != null) {
            existingModelIds.add(estimator.getCompactedModel().getModelId());
        }
        getModelImplRepository().deleteDiscardedModels(estimator.getEstimatorId(), existingModelIds);
    }

    private IDatabaseManager getDatabase() {
        // Looked up from the component registry on every call rather than held in a field, so this
        // repository needs no dependencies at init.
        return ComponentAware.getComponent(IDatabaseManager.class);
    }

    private ModelRepository<StandardModel> getModelImplRepository() {
        // The raw ModelRepository registration is returned as a StandardModel repository;
        // saveModel checks each model's type before handing it over.
        return ComponentAware.getComponent(ModelRepository.class);
    }

    /**
     * Save or update the estimators' attributes to db.
     *
     * @param estimator The estimator saved to db.
     */
    private void saveEstimatorAttributes(@NonNull Estimator estimator) {
        // Every column is written on each save, so the row carries the estimator's full current
        // state whether insertOrUpdate creates it or updates it.
        ContentValues attributes = new ContentValues();
        attributes.put(ESTIMATOR_ID, estimator.getEstimatorId());
        attributes.put(RESOURCE_ID, estimator.getResourceId());
        attributes.put(VERSION, estimator.getVersion());
        attributes.put(ACTIVE_MODEL_ID, estimator.getActiveModel().getModelId());
        // The stored new model id is prefixed with the estimator id, for example estimator "e1" and
        // model "m2" give "e1_m2", and mapRow strips the prefix again. Without a new model the column
        // is cleared, so a promoted or dropped model is not read back as new.
        attributes.put(NEW_MODEL_ID, estimator.getNewModel() == null ? null : String.format(Locale.ENGLISH,
                "%s_%s", estimator.getEstimatorId(), estimator.getNewModel().getModelId()));
        // Null when there is no compacted model, which mapRow sees as empty and so leaves the
        // compacted slot unset.
        attributes.put(COMPACT_MODEL_ID, estimator.getCompactedModel() == null ? null
                : estimator.getCompactedModel().getModelId());
        attributes.put(TOP_K, estimator.getTopK());
        // Stored as JSON text and parsed back with JsonUtil.jsonToBean in mapRow.
        attributes.put(EVALUATE_CONFIGS, JsonUtil.beanToJson(estimator.getEvaluateConfig()));
        // Stored as the text "true" or "false"; mapRow reads it with Boolean.parseBoolean, where
        // any other text yields false.
        attributes.put(IS_RESIDENT, String.valueOf(estimator.isResident()));
        attributes.put(LAST_TRAIN_TIME, estimator.getLastTrainTime());
        attributes.put(WARM_UP_DAYS, estimator.getWarmUpDays());
        attributes.put(FEATURE_TYPE, estimator.getFeatureType());
        attributes.put(TARGET_TYPE, estimator.getTargetType());

        // insertOrUpdate is given this estimatorId condition to find the row belonging to this
        // estimator.
        QueryCondition queryCondition = QueryCondition.builder()
                .param(ESTIMATOR_ID).equalTo().arg(estimator.getEstimatorId());
        getDatabase().insertOrUpdate(ESTIMATOR_TABLE_NAME,
                attributes, queryCondition.asSql(), queryCondition.getArgs());
    }

    private void saveModel(@NonNull String estimatorId, @NonNull String name, Model model) {
        if (model != null) {
            // Models are unwrapped with getReal and must be StandardModel instances, the type the
            // model repository stores; an absent slot is skipped without touching the repository.
            Assert.assertTrue(model.getReal() instanceof StandardModel, "");
            getModelImplRepository().saveModel(estimatorId, (StandardModel) model.getReal());
        }
    }

    /**
     * Save or update the estimator's models to db.
     *
     * @param estimator The estimator saved to db.
     */
    private void saveModelsOf(@NonNull Estimator estimator) {
        // All three slots go through saveModel, which skips null ones, so an estimator without a
        // new or compacted model saves only its active model.
        saveModel(estimator.getEstimatorId(), "activeModel", estimator.getActiveModel());
        saveModel(estimator.getEstimatorId(), "newModel", estimator.getNewModel());
        saveModel(estimator.getEstimatorId(), "compactModel", estimator.getCompactedModel());
    }

    @Override
    public void deleteEstimator(@NonNull String estimatorId) throws IntelligenceRuntimeException {
        QueryCondition queryCondition = QueryCondition.builder()
                .param(ESTIMATOR_ID).equalTo().arg(estimatorId);
        // The condition is built once outside the lambda and reused by both delete steps inside
        // transactionBatch.
        getDatabase().transactionBatch(() -> deleteEstimatorWithModels(queryCondition, estimatorId));
    }

    @Override
    public List<Estimator> queryAllEstimator() throws IntelligenceRuntimeException {
        // Unfiltered query over all columns; the mapper keys results by estimatorId, so a row
        // whose id is already mapped is logged and dropped, and the list is built from the map's
        // values.
        Cursor cursor = getDatabase().query(ESTIMATOR_TABLE_NAME,
                null, null, null, null, null, null, null);
        return new ArrayList<>(parseCursorToType(cursor, new EstimatorRowMapper()).values());
    }

    @Override
    public List<String> queryAllEstimatorId() throws IntelligenceRuntimeException {
        // Same full-table query, but the id mapper reads only the estimatorId column.
        Cursor cursor = getDatabase().query(ESTIMATOR_TABLE_NAME,
                null, null, null, null, null, null, null);
        List<String> estimatorIds = new ArrayList<>(parseCursorToType(
                cursor, new EstimatorIdRowMapper()).values());
        Logger.info(TAG, "query list<estimatorId>.size = %d", estimatorIds.size());
        return estimatorIds;
    }

    @Override
    public Optional<Estimator> queryEstimator(@NonNull String estimatorId) throws IntelligenceRuntimeException {
        QueryCondition queryCondition = QueryCondition.builder()
                .param(ESTIMATOR_ID).equalTo().arg(estimatorId);
        Cursor cursor = getDatabase().query(ESTIMATOR_TABLE_NAME,
                null, queryCondition.asSql(), queryCondition.getArgs(), null, null, null, null);
        // The query filters on the id and the mapper keys by id, so the list holds at most one
        // estimator; an empty list means no row matched.
        List<Estimator> estimators = new ArrayList<>(parseCursorToType(cursor, new EstimatorRowMapper()).values());
        return estimators.isEmpty() ? Optional.empty() : Optional.of(estimators.get(0));
    }

    @Override
    public void saveEstimator(@NonNull Estimator estimator) throws IntelligenceRuntimeException {
        // The whole save sequence of attributes, models and pruning goes through a single
        // transactionBatch call.
        getDatabase().transactionBatch(() -> saveEstimatorAndModels(estimator));
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        // No init dependencies are declared, and doInit does nothing, because the database and
        // model repository are fetched on demand through getComponent.
        return new Object[0];
    }

    @Override
    protected void doInit() {
        // do nothing.
    }

    /**
     * Turns table rows into Estimator objects; init must run on the cursor before mapRow, because
     * mapRow reads through the column indices cached in these fields.
     */
    static class EstimatorRowMapper implements AndroidRowMapper<Estimator> {
        private int estimatorIdColumn;
        private int resourceIdColumn;
        private int versionColumn;
        private int activeModelIdColumn;
        private int newModelIdColumn;
        private int compactModelIdColumn;
        private int topkColumn;
        private int evaluateConfigsColumn;
        private int isResidentColumn;
        private int lastTrainTimeColumn;
        private int warmUpTimeColumn;
        private int featureTypeColumn;
        private int targetColumn;

        @Override
        public void init(@NonNull Cursor cursor) {
            estimatorIdColumn = cursor.getColumnIndex(ESTIMATOR_ID);
            resourceIdColumn = cursor.getColumnIndex(RESOURCE_ID);
            versionColumn = cursor.getColumnIndex(VERSION);
            activeModelIdColumn = cursor.getColumnIndex(ACTIVE_MODEL_ID);
            newModelIdColumn = cursor.getColumnIndex(NEW_MODEL_ID);
            compactModelIdColumn = cursor.getColumnIndex(COMPACT_MODEL_ID);
            topkColumn = cursor.getColumnIndex(TOP_K);
            evaluateConfigsColumn = cursor.getColumnIndex(EVALUATE_CONFIGS);
            isResidentColumn = cursor.getColumnIndex(IS_RESIDENT);
            lastTrainTimeColumn = cursor.getColumnIndex(LAST_TRAIN_TIME);
            // The warm-up value lives in the WARM_UP_DAYS column and is read with getLong in
            // mapRow.
            warmUpTimeColumn = cursor.getColumnIndex(WARM_UP_DAYS);
            featureTypeColumn = cursor.getColumnIndex(FEATURE_TYPE);
            targetColumn = cursor.getColumnIndex(TARGET_TYPE);
        }

        @Override
        public void mapRow(@NonNull Cursor cursor, @NonNull Map<String, Estimator> foundResult)
                throws IntelligenceRuntimeException {
            try {
                String estimatorId = cursor.getString(estimatorIdColumn);
                // A second row with an id already in the map raises an exception that the catch
                // below only logs, so the first row for that id is kept and the later one is
                // skipped.
                if (foundResult.containsKey(estimatorId)) {
                    throw new IntelligenceRuntimeException("Duplicate estimator id: %s", estimatorId);
                }
                // Only the active model is set while building; the new and compacted models are
                // attached afterwards because either may be missing. Each model is a LazyModel
                // holding the estimator id and model id.
                Estimator estimator = Estimator.builder()
                        .estimatorId(estimatorId)
                        .resourceId(cursor.getString(resourceIdColumn))
                        .version(cursor.getLong(versionColumn))
                        .topK(cursor.getInt(topkColumn))
                        .isResident(Boolean.parseBoolean(cursor.getString(isResidentColumn)))
                        .activeModel(new LazyModel(estimatorId, cursor.getString(activeModelIdColumn)))
                        .lastTrainTime(cursor.getLong(lastTrainTimeColumn))
                        .warmUpDays(cursor.getLong(warmUpTimeColumn))
                        .featureType(cursor.getString(featureTypeColumn))
                        .targetType(cursor.getString(targetColumn))
                        .build();
                String newModelId = cursor.getString(newModelIdColumn);
                if (!TextUtils.isEmpty(newModelId)) {
                    // The stored value has the estimator id and an underscore in front, so the
                    // model id starts at estimatorId.length() + 1; for estimator "est" and stored
                    // "est_7" this is substring(4), giving "7".
                    estimator.setNewModel(new LazyModel(estimatorId, newModelId.substring(estimatorId.length() + 1)));
                }
                String compactModelId = cursor.getString(compactModelIdColumn);
                if (!TextUtils.isEmpty(compactModelId)) {
                    estimator.setCompactedModel(new LazyModel(estimatorId, compactModelId));
                }
                // When jsonToBean yields no value, setEvaluateConfig is not called and the
                // estimator keeps the config the builder gave it.
                JsonUtil.jsonToBean(cursor.getString(evaluateConfigsColumn),
                        EvaluateConfig.class).ifPresent(estimator::setEvaluateConfig);
                foundResult.put(estimatorId, estimator);
            } catch (IntelligenceRuntimeException e) {
                // The failure is only logged and mapRow returns normally, so the caller can go on
                // with the next row.
                Logger.debug(TAG, String.format(Locale.ENGLISH, "failed to extract estimator instance: %s",
                        cursor.getString(estimatorIdColumn)));
            }
        }
    }

    /**
     * Reads only the estimatorId column and stores each id as both key and value, so repeated ids
     * collapse into one entry.
     */
    static class EstimatorIdRowMapper implements AndroidRowMapper<String> {
        private int estimatorIdColumn;

        @Override
        public void init(@NonNull Cursor rowValues) {
            estimatorIdColumn = rowValues.getColumnIndex(ESTIMATOR_ID);
        }

        @Override
        public void mapRow(@NonNull Cursor cursor, @NonNull Map<String, String> foundResult)
                throws IntelligenceRuntimeException {
            try {
                String estimatorId = cursor.getString(estimatorIdColumn);
                foundResult.put(estimatorId, estimatorId);
            } catch (IntelligenceRuntimeException e) {
                Logger.debug(TAG, String.format(Locale.ENGLISH, "failed to extract estimatorId: %s",
                        cursor.getString(estimatorIdColumn)));
            }
        }
    }
}
