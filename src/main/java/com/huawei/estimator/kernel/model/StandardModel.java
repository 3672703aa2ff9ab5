package com.huawei.estimator.kernel.model;

import com.google.gson.JsonObject;
import com.huawei.estimator.kernel.algorithm.Algorithm;
import com.huawei.estimator.kernel.data.ModelConfig;
import com.huawei.estimator.kernel.data.RawData;
import com.huawei.estimator.kernel.evaluator.ModelEvaluators;
import com.huawei.estimator.kernel.exception.ModelIllegalArgumentException;
import com.huawei.estimator.kernel.generator.FeatureGenerator;
import com.huawei.estimator.kernel.generator.LabelGenerator;
import com.huawei.estimator.kernel.generator.TimestampSerialGenerator;
import com.huawei.estimator.util.ReflectUtils;
import com.huawei.estimator.util.Vector;
import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;
import com.huawei.intelligence.utils.log.Logger;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import lombok.NonNull;

/**
 * The model provides interfaces to provide training, updating, compacting, and loading capabilities for algorithms.
 * It provides a template for machine learning algorithms.
 * It is used to supply basic functions of machine learning algorithms.
 * As long as the new algorithm implements the {@code Algorithm} interface,
 * the {@code Model} can provide training and prediction functions
 */

public class StandardModel extends ComponentAware implements Model<Serializable, Serializable> {

    /**
     * Class for storing sample, normal samples and training labels
     *
     */
    public static class Sample {
        /**
         * Feature and label vectors are stored by reference, not copied.
         */
        Vector<Serializable> features;

        Vector<Serializable> targets;

        /**
         * Class arguments constructor
         *
         * @param features the features of a sample
         * @param targets the labels of a sample
         */
        public Sample(Vector<Serializable> features, Vector<Serializable> targets) {
            this.features = features;
            this.targets = targets;
        }

        /**
         * Get sample's features
         *
         * @return sample's features
         */
        public Vector<Serializable> getFeatures() {
            return features;
        }

        /**
         * Get sample's labels
         *
         * @return sample's labels
         */
        public Vector<Serializable> getTargets() {
            return targets;
        }
    }

    /**
     * Walks the timestamp serials for one training window in slices of batchSize; it reads the
     * outer model's generators and settings, so it must be created after the model is configured.
     */
    class TrainDataIterator {
        private List<Long> timestampSerials;

        private int iteratorIndex = 0;

        /**
         * Class arguments constructor.
         *
         * @param startTime the training start time
         * @param endTime the training end time
         */
        TrainDataIterator(long startTime, long endTime) {
            // 得到给定时间内的rawdata segment
            RawData.Segment segment = getRawData().asSegment(startTime, endTime);
            // 根据segment生成时间戳序列
            timestampSerials = timestampSerialGenerator.generate(segment);
        }

        /**
         * concat raw features
         *
         * @param listOfListFeature raw feature list
         */
        private List<Vector<Serializable>> concatRawFeatures(List<List<Vector<Serializable>>> listOfListFeature) {
            // The row count comes from the first generator's list, so an empty generator list
            // throws here; callers check that before calling.
            List<Vector<Serializable>> combinedFeatures = new ArrayList<>();
            for (int i = 0; i < listOfListFeature.get(0).size(); ++i) {
                // 相当于每次循环得到每一行所有编号的特征的合并（纵向的合并）
                Vector<Serializable> v = null;
                // 对每个特征遍历
                for (List<Vector<Serializable>> list : listOfListFeature) {
                    // Concatenation stops at the first generator with no row i or a null row, so
                    // later generators are dropped for that row; if the first one is missing, the
                    // row becomes null.
                    if (list.size() > i && list.get(i) != null) {
                        if (v == null) {// 第一个特征生成的时候生成
                            v = list.get(i).copy();
                        } else {
                            v.concat(list.get(i));// 每个特征的一行合并在一起
                        }
                    } else {
                        break;// 维数不够或该行特征为空时停止合并
                    }
                }
                // A null row is still added, which keeps rows aligned with labels by index.
                combinedFeatures.add(refactorFeature(v));
            }
            return combinedFeatures;
        }

        /**
         * generate samples of a batch
         *
         * @param normalFeatures training features of a batch
         * @param labels training labels of a batch
         */
        private List<Sample> generateBatchSamples(List<Vector<Serializable>> normalFeatures,
                List<Vector<Serializable>> labels) {
            List<Sample> samples = new ArrayList<>();
            for (int i = 0; i < normalFeatures.size(); i++) { // normalFeatures和labels个数一致，对齐的
                Vector<Serializable> normalFeature = normalFeatures.get(i);
                Vector<Serializable> label = labels.get(i);
                // Rows with a null feature, a null label, or a label with no indices are dropped,
                // so a batch can hold fewer samples than timestamps.
                if (normalFeature != null && label != null && !label.getIndicesView().isEmpty()) {
                    // Sample中，有一个特征，一个标签
                    samples.add(new Sample(normalFeature, label));
                }
            }
            return samples;
        }

        /**
         * extract features for all batches of train data, the sequence represents features' sequence in different
         * timestamp serial row
         *
         * @param containsNullAnchors if same sequence has single input raw feature is null, this sequence should be
         * ignore
         * @return all ordered features for model's training
         */
        private Optional<List<Vector<Serializable>>> generatorFeatureForTrain(List<RawData.Anchor> containsNullAnchors) {
            Logger.info(TAG, "Start generatorFeatureForTrain");
            List<List<Vector<Serializable>>> listOfListFeature = new ArrayList<>();// 二维数组似的结构，外层list表示特征数量。内层list表示某个特征下所有行（即时序）的特征
            for (FeatureGenerator<Serializable> featureGenerator : featureGenerators) {
                listOfListFeature.add(featureGenerator.generateForTrain(containsNullAnchors));
            }
            // Empty only when there are no feature generators.
            if (listOfListFeature.isEmpty()) {
                return Optional.empty();
            }
            // 该函数的目的是：把多个特征合并到一起，按照时序进行
            return Optional.of(concatRawFeatures(listOfListFeature));
        }

        /**
         * extract labels for all batches
         *
         * @param containsNullAnchors contains null anchors
         */
        private Optional<List<Vector<Serializable>>> generatorLabelForTrain(
                List<RawData.Anchor> containsNullAnchors) {
            return Optional.ofNullable(labelGenerator.generate(containsNullAnchors));
        }

        /**
         * whether has next element.
         *
         * @return whether has next element
         */
        boolean hasNext() {
            return iteratorIndex < timestampSerials.size();
        }

        /**
         * reset the iterator index
         */
        public void initIndex() {
            iteratorIndex = 0;
        }

        /**
         * get next batch of samples
         *
         * @return next batch of samples
         */
        Optional<List<Sample>> nextBatch() {
            // Example: 600 serials with batchSize 256 give slices [0,256), [256,512) and
            // [512,600).
            int min = Math.min(iteratorIndex + batchSize, timestampSerials.size());
            List<Long> batchTimestampSerial = timestampSerials.subList(iteratorIndex, min);
            List<RawData.Anchor> batchTimestampAnchor = getRawData().getTrainAnchorSerialBy(batchTimestampSerial);
            if (isShuffle) {
                // Shuffles the anchors before generating features and labels, so both are built
                // from the same shuffled order and stay aligned.
                Collections.shuffle(batchTimestampAnchor);
            }
            // The index can go past the list size after the last slice; hasNext compares with
            // size, so it simply ends.
            iteratorIndex = iteratorIndex + batchSize;
            List<Vector<Serializable>> normalFeaturesOfBatch = generatorFeatureForTrain(batchTimestampAnchor)
                    .orElse(Collections.emptyList());
            List<Vector<Serializable>> labelsOfBatch = generatorLabelForTrain(batchTimestampAnchor).orElse(
                    Collections.emptyList());
            // A count mismatch drops the whole batch, because features and labels are paired only
            // by position.
            if (normalFeaturesOfBatch.size() != labelsOfBatch.size()) {
                return Optional.empty();
            }
            List<Sample> samples = generateBatchSamples(normalFeaturesOfBatch, labelsOfBatch);
            Logger.info(TAG, "Next batch size = %d", samples.size());
            return Optional.of(samples);
        }

    }

    /**
     * Appended as "_c" to the id of a compacted model.
     */
    private static final String COMPACTED_SUFFIX = "c";

    private static final int DEFAULT_BATCH_SIZE = 256;

    /**
     * Milliseconds to wait for all feature generators at prediction time.
     */
    private static final int DEFAULT_TIME_OUT = 3000;

    /**
     * Number of averaged scores kept per evaluator, newest first.
     */
    private static final int MAX_EVALUATE_DAY = 15;

    private static final String TAG = "StandardModel";

    private static final String TARGETS = "targets";

    private static final String UNDER_LINE = "_";

    private static final long serialVersionUID = 1L;

    private Algorithm<Serializable, Serializable> algorithm;

    private int batchSize;

    private Set<Serializable> excludedFeatureIds;

    private String featureEvaluatorId;

    private List<FeatureGenerator<Serializable>> featureGenerators;

    /**
     * Volatile so a change from setActive is visible to threads that read isActive.
     */
    private volatile boolean isActive;

    private boolean isShuffle = false;

    private LabelGenerator<Serializable> labelGenerator;

    private int maxSize;

    /**
     * Transient, so after deserialization it holds an empty ModelConfig (see readObject); update
     * and compact then depend on whether that config verifies.
     */
    private transient ModelConfig modelConfig;

    private String modelId;

    private Map<String, List<Double>> scores;

    private double threshold;

    private TimestampSerialGenerator timestampSerialGenerator;

    private int version;

    /**
     * Class arguments default constructor.
     */
    public StandardModel() {
    }

    private boolean hasNoScore(String evaluatorId) {
        return !scores.containsKey(evaluatorId);
    }

    private void initScoreList(String evaluatorId) {
        scores.put(evaluatorId, new LinkedList<>());
    }

    /**
     * Puts the newest average at the head, then trims to MAX_EVALUATE_DAY. Example: a sum of 30.0
     * over 12 samples stores 2.5.
     */
    private void addAveragedScore(Map map, int dataCount, String evaluatorId) {
        // Assumes the list already exists; evaluate creates missing lists before calling this.
        this.scores.get(evaluatorId).add(0, (Double) map.get(evaluatorId) / dataCount);
        // Keep at most MAX_EVALUATE_DAY cached scores
        this.scores.put(evaluatorId, this.scores.get(evaluatorId).size() > MAX_EVALUATE_DAY
                ? new LinkedList<>(this.scores.get(evaluatorId).subList(0, MAX_EVALUATE_DAY))
                : this.scores.get(evaluatorId));
    }

    private List getSortedProbaEntries(Vector vector) {
        return algorithm.predictProba(vector).getSortedEntries();
    }

    private Vector toProbaVector(Vector vector) {
        return algorithm.predictProba(vector);
    }

    /**
     * Init or update the inner fields that are copied directly from the config.
     *
     * @param newConfig the new config
     */
    private void directlyUpdateFrom(ModelConfig newConfig) {
        this.maxSize = newConfig.getMaxSize();
        this.threshold = newConfig.getThreshold();
        this.featureEvaluatorId = newConfig.getFeatureEvaluatorId();
    }

    /**
     * evaluate currently trained model, the method is run before training new batch of data
     *
     * @param iterator the training iterator
     * @param evaluatorIds a {@link List} of IDs of compute evaluators
     */
    private void evaluate(TrainDataIterator iterator, int evaluationPeriod, List<String> evaluatorIds) {
        Logger.info(TAG, "Model{id=%s} starts evaluating", modelId);
        Map<String, Double> map = new HashMap<>();
        // Initialize count of all evaluation data to zero
        int dataCount = 0;
        iterator.initIndex();

        while (iterator.hasNext()) {
            Optional<List<Sample>> nextBatch = iterator.nextBatch();
            List<Sample> samples = nextBatch.orElse(Collections.emptyList());
            for (Sample sample : samples) {
                // The iterator already drops samples with an empty label, so this check only adds
                // a guard here.
                if (sample.getTargets().getIndicesView().isEmpty()) {
                    // This means sample hasn't any label
                    continue;
                }
                dataCount++;
                Vector vector = algorithm.predictProba(sample.getFeatures());
                evaluatorIds.forEach(id -> {
                    double score = ModelEvaluators.getEvaluator(id)
                            .evaluate(vector, sample.getTargets(), evaluationPeriod);
                    // Sum evaluation scores of each data
                    double tempScore = map.getOrDefault(id, 0D) + score;
                    map.put(id, tempScore);
                });
            }
        }
        // Initialize cached scores of each evaluator to empty
        evaluatorIds.stream().filter(this::hasNoScore).forEach(this::initScoreList);
        // With no usable samples, evaluators still get an empty score list, but no average is
        // added, which avoids dividing by zero.
        if (dataCount == 0) {
            return;
        }
        int finalDataCount = dataCount;
        evaluatorIds.forEach(id -> addAveragedScore(map, finalDataCount, id));
        Logger.info(TAG, "Model{id=%s} finishes evaluating", modelId);
    }

    /**
     * extract current feature for inference
     */
    private Optional<Vector<Serializable>> generateFeatureForPredict() {
        Logger.info(TAG, "Start generateFeatureForPredict");
        RawData.Anchor anchor = getRawData().asPredictAnchor(System.currentTimeMillis());
        int featureGeneratorSize = featureGenerators.size();
        CompletableFuture[] componentFutures = new CompletableFuture[featureGeneratorSize];
        for (int i = 0; i < featureGenerators.size(); ++i) {
            componentFutures[i] = featureGenerators.get(i).generateForPredict(anchor);
        }
        try {
            // Waits for all generators together for up to 3000 ms; timeout, interruption or a
            // failure in any generator makes the whole prediction empty.
            CompletableFuture.allOf(componentFutures).get(DEFAULT_TIME_OUT, TimeUnit.MILLISECONDS);
            Vector feature = null;
            for (int i = 0; i < featureGeneratorSize; i++) {
                Object rawFeature = componentFutures[i].get();
                // A result that is not a Vector, including null, makes the whole prediction empty
                // rather than skipping that generator.
                if (!(rawFeature instanceof Vector)) {
                    return Optional.empty();
                }
                Vector vector = (Vector<Serializable>) rawFeature;
                if (feature == null) {
                    // Copies the first vector so that later concatenation does not change the
                    // generator's own result.
                    feature = vector.copy();
                } else {
                    feature.concat(vector);
                }

            }
            return Optional.ofNullable(refactorFeature(feature));
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            Logger.debug(TAG, "generate feature for predict catch exception.");
            return Optional.empty();
        }
    }

    /**
     * Init or update the inner fields(e.g. featureGenerators、algorithm)
     *
     * @param newConfig the new config
     */
    private void initConfigurablesFrom(ModelConfig newConfig) {
        // Generator order follows the entry order of the config map, and features are concatenated
        // in that order, so that order fixes the feature layout.
        int size = newConfig.getFeatureGeneratorClassNames().size();
        this.featureGenerators = new ArrayList<>(size);
        Map<String, JsonObject> featureGeneratorArgsMap = newConfig.getFeatureGeneratorArgs();
        for (Map.Entry<String, String> entry : newConfig.getFeatureGeneratorClassNames().entrySet()) {
            this.featureGenerators
                    .add(instantiateFeatureGenerator(entry.getKey(), entry.getValue(), featureGeneratorArgsMap.get(
                            entry.getKey())));
        }

        this.labelGenerator = ReflectUtils
                .getNewInstance(newConfig.getLabelGeneratorClassName(), LabelGenerator.class);
        labelGenerator.instantiate(newConfig.getLabelGeneratorArgs());

        this.timestampSerialGenerator = ReflectUtils
                .getNewInstance(newConfig.getTimestampSerialGeneratorClassName(), TimestampSerialGenerator.class);
        timestampSerialGenerator.instantiate(newConfig.getTimestampSerialGeneratorArgs());

        this.algorithm = ReflectUtils
                .getNewInstance(newConfig.getAlgorithmClass(), Algorithm.class);
        algorithm.instantiate(newConfig.getAlgorithmArgs());
        // Labels are pushed after the label generator is instantiated, so the algorithm starts
        // with the current label set.
        algorithm.updateLabels(labelGenerator.getCurrentLabels());
    }

    /**
     * Resets runtime state; excluded ids and scores begin empty on every instantiate.
     */
    private void initModel() {
        isActive = false;
        batchSize = DEFAULT_BATCH_SIZE;
        scores = new HashMap<>();
        excludedFeatureIds = new HashSet<>();
    }

    private FeatureGenerator<Serializable> instantiateFeatureGenerator(String featureConfigId, String className,
            JsonObject args) {

        FeatureGenerator newInstance = ReflectUtils.getNewInstance(className, FeatureGenerator.class);
        if (args == null || args.isJsonNull()) {
            // Every feature generator needs args, because the prefix is written into them.
            throw new IntelligenceRuntimeException("feature generator arg should not be null.");
        }
        // Writes the config id into the caller's JsonObject as featurePrefix, changing the shared
        // config args.
        args.addProperty("featurePrefix", featureConfigId);
        newInstance.instantiate(args);
        return newInstance;
    }

    /**
     * custom deserialization
     *
     * @param in the stream
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        this.modelConfig = new ModelConfig();
    }

    private Vector<Serializable> refactorFeature(Vector<Serializable> feature) {
        if (feature == null) {
            return null;
        }
        // Excluded features are zeroed in place, not removed, so vector indices keep their meaning
        // between full and compacted models.
        excludedFeatureIds.forEach(id -> feature.setValue(id, 0.0));
        return feature;
    }

    /**
     * custom serialize
     *
     * @param out the stream
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    /**
     * Get model's algorithm
     *
     * @return model's algorithm
     */
    public Algorithm<Serializable, Serializable> getAlgorithm() {
        return algorithm;
    }

    /**
     * Get batch size setting
     *
     * @return batch size setting
     */
    public int getBatchSize() {
        return batchSize;
    }

    /**
     * Get the IDs of the excluded features
     *
     * @return the IDs of the excluded features
     */
    public Set<Serializable> getExcludedFeatureIds() {
        return excludedFeatureIds;
    }

    /**
     * Get the ID of the feature evaluator
     *
     * @return the ID of the feature evaluator
     */
    public String getFeatureEvaluatorId() {
        return this.featureEvaluatorId;
    }

    /**
     * Get all feature generators of model
     *
     * @return all feature generators
     */
    public List<FeatureGenerator<Serializable>> getFeatureGenerators() {
        return featureGenerators;
    }

    /**
     * Get label generator of model
     *
     * @return label generator
     */
    public LabelGenerator<Serializable> getLabelGenerator() {
        return labelGenerator;
    }


    /**
     * Get model's maxSize config, used to decide whether the model should be compacted
     *
     * @return model's maxSize config
     */
    public int getMaxSize() {
        return maxSize;
    }

    /**
     * Get model's config
     *
     * @return model's config
     */
    public ModelConfig getModelConfig() {
        return modelConfig;
    }

    /**
     * Get the ID of the model
     *
     * @return the ID of the model
     */
    @Override
    public String getModelId() {
        return modelId;
    }

    RawData getRawData() {
        return getComponent(RawData.class);
    }

    @Override
    public Map<String, List<Double>> getScores() {
        return this.scores;
    }

    /**
     * Get threshold config used when compacting the model
     *
     * @return threshold config
     */
    public double getThreshold() {
        return threshold;
    }

    /**
     * Get log timestamp serial generator
     *
     * @return timestamp serial generator
     */
    public TimestampSerialGenerator getTimestampSerialGenerator() {
        return timestampSerialGenerator;
    }

    /**
     * The times a model has been trained
     *
     * @return the times a model has been trained
     */
    @Override
    public int getTrainingTimes() {
        return this.algorithm.getTrainingTimes();
    }

    /**
     * The version of the model, normally this is used to identify whether a model need updating or not
     *
     * @return the version of the model
     */
    @Override
    public int getVersion() {
        return version;
    }

    /**
     * If true, the scoring estimator can load and use it for scoring; else, the scoring estimator cannot
     *
     * @return if the model is active
     */
    @Override
    public boolean isActive() {
        return this.isActive;
    }

    public boolean isShuffle() {
        return isShuffle;
    }

    /**
     * Predict score of entries
     *
     * @return the score list of entries of the inference result
     */
    @Override
    public Optional<List<Serializable>> predict() {
        return predictProba().map(r -> r.stream()
                        .map(Vector.Entry::getIndex)
                        .collect(Collectors.toList()));
    }

    /**
     * Predict entry-score pair of each entry
     *
     * @return the entry-score list of the inference result
     */
    @Override
    public Optional<List<Vector.Entry<Serializable>>> predictProba() {
        return generateFeatureForPredict().map(this::getSortedProbaEntries);
    }

    /**
     * Predict raw vector scores of each entry
     *
     * @return the raw vector of the inference result
     */
    @Override
    public Optional<Vector<Serializable>> predictProbaVector() {
        return generateFeatureForPredict().map(this::toProbaVector);
    }

    /**
     * Set model's active status
     *
     * @param active the model's active status
     */
    public void setActive(boolean active) {
        this.isActive = active;
    }

    /**
     * Set model's algorithm
     *
     * @param algorithm model's algorithm
     */
    public void setAlgorithm(Algorithm<Serializable, Serializable> algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * Set batch size setting
     *
     * @param batchSize batch size setting
     */
    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    /**
     * Set the IDs of the excluded features
     *
     * @param excludedFeatureIds the IDs of the excluded features
     */
    public void setExcludedFeatureIds(Set<Serializable> excludedFeatureIds) {
        this.excludedFeatureIds = excludedFeatureIds;
    }

    /**
     * Set the ID of the feature evaluator
     *
     * @param featureEvaluatorId the ID of the feature evaluator
     */
    public void setFeatureEvaluatorId(final String featureEvaluatorId) {
        this.featureEvaluatorId = featureEvaluatorId;
    }

    /**
     * Set all feature generators involved in the model
     *
     * @param featureGenerators all feature generators
     */
    public void setFeatureGenerators(List<FeatureGenerator<Serializable>> featureGenerators) {
        this.featureGenerators = featureGenerators;
    }

    /**
     * Set label generator of model
     *
     * @param labelGenerator label generator
     */
    public void setLabelGenerator(LabelGenerator<Serializable> labelGenerator) {
        this.labelGenerator = labelGenerator;
    }

    /**
     * Set model's maxSize config, used to decide whether the model should be compacted
     *
     * @param maxSize model's maxSize config
     */
    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * Set model's config
     *
     * @param modelConfig model's config
     */
    public void setModelConfig(ModelConfig modelConfig) {
        this.modelConfig = modelConfig;
    }

    /**
     * Set model's model id
     *
     * @param modelId model's model id
     */
    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public void setScores(Map<String, List<Double>> scores) {
        this.scores = scores;
    }

    public void setShuffle(boolean shuffle) {
        isShuffle = shuffle;
    }

    /**
     * Set threshold config used when compacting the model
     *
     * @param threshold threshold config
     */
    public void setThreshold(double threshold) {
        this.threshold = threshold;
    }

    /**
     * Set timestamp serial generator
     *
     * @param timestampSerialGenerator timestamp serial generator
     */
    public void setTimestampSerialGenerator(TimestampSerialGenerator timestampSerialGenerator) {
        this.timestampSerialGenerator = timestampSerialGenerator;
    }

    /**
     * Set the version of the model, normally this is used to identify whether a model need updating or not
     *
     * @param version the version of the model
     */
    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Decide whether the model should be compacted
     *
     * @return true if the model should be compacted, false otherwise
     */
    @Override
    public boolean shouldCompact() {
        return algorithm.isNeedCompact(maxSize);
    }

    /**
     * Perform training from startTime to endTime on this model
     *
     * @param startTime the start time of one specific training process
     * @param endTime the end time of one specific training process
     * @param evaluationPeriod the evaluation period passed to evaluators and the algorithm
     * @param evaluatorIds a list of IDs of compute evaluators
     */
    @Override
    public void train(long startTime, long endTime, int evaluationPeriod, @NonNull List<String> evaluatorIds) {
        Logger.info(TAG, "Model{id=%s} starts training, startTime = %d, endTime = %d", modelId, startTime, endTime);
        // Labels are refreshed before the data is read, so new labels produced by the generator
        // are known to the algorithm for this window.
        algorithm.updateLabels(labelGenerator.getCurrentLabels());

        TrainDataIterator iterator = new TrainDataIterator(startTime, endTime);
        // Evaluation runs first and advances the iterator; it is rewound below so training sees
        // the same batches.
        evaluate(iterator, evaluationPeriod, evaluatorIds);

        iterator.initIndex();
        while (iterator.hasNext()) {
            Optional<List<Sample>> nextBatchOpt = iterator.nextBatch();
            // Batches whose feature and label counts differ are skipped, not retried.
            if (!nextBatchOpt.isPresent()) {
                continue;
            }
            for (Sample sample : nextBatchOpt.get()) {
                algorithm.train(sample.getFeatures(), sample.getTargets(), evaluationPeriod);
            }
        }
        Logger.info(TAG, "Model{id=%s} finishes training", modelId);
    }

    /**
     * Compacts current model by excluding non-influential features
     *
     * @return a compacted model
     */
    @Override
    public StandardModel compact() {
        // After deserialization modelConfig is a fresh empty ModelConfig, so compacting a loaded
        // model depends on it passing verifyConfig.
        if (!modelConfig.verifyConfig()) {
            throw new ModelIllegalArgumentException("current model config is invalid");
        }
        // The new model is built from the same config but with a fresh, untrained algorithm; only
        // the excluded ids come from this one.
        StandardModel model = new StandardModel(modelConfig);
        model.setExcludedFeatureIds(algorithm.getFeatureIdsToCompact(maxSize, threshold, featureEvaluatorId));
        model.setModelId(this.modelId + UNDER_LINE + COMPACTED_SUFFIX);
        return model;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void instantiate(ModelConfig newConfig) {
        // State is reset even for a null or invalid config; in that case generators, algorithm and
        // id stay unset.
        initModel();
        if (newConfig == null || !newConfig.verifyConfig()) {
            return;
        }
        this.modelConfig = newConfig;
        this.version = newConfig.getVersion();
        // The id is derived from algorithm class and version; update refuses to change either, so
        // the id stays valid.
        this.modelId = newConfig.getAlgorithmClass() + UNDER_LINE + this.version;
        directlyUpdateFrom(newConfig);
        this.initConfigurablesFrom(newConfig);
    }

    /**
     * Set the model to be active
     */
    @Override
    public void setActive() {
        isActive = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void update(@NonNull final ModelConfig newConfig) {
        // check config validation
        if (!newConfig.verifyConfig()) {
            throw new IntelligenceRuntimeException("model config is invalid");
        }
        if (!this.modelConfig.verifyConfig()) {
            throw new ModelIllegalArgumentException("current model config is invalid");
        }
        if (newConfig.getVersion() != this.version || !this.modelConfig.getAlgorithmClass()
                .equals(newConfig.getAlgorithmClass())) {
            // this is for keeping algorithm class and model id consistent when update.
            throw new IntelligenceRuntimeException("algorithm class and version must maintain when update");
        }

        ModelConfig originalConfig = this.modelConfig;
        //check feature generator.
        Set<String> originFeatureConfigIds = originalConfig.getFeatureGeneratorClassNames().keySet();
        Set<String> newFeatureConfigIds = newConfig.getFeatureGeneratorClassNames().keySet();
        // Feature ids may be added but not removed; generators are rebuilt from the new config.
        if (!newFeatureConfigIds.containsAll(originFeatureConfigIds)) {
            // this is for update feature, can not delete feature.
            throw new IntelligenceRuntimeException("don't support delete feature.");
        }
        // The new config is assigned after the delete-feature check, so a rejected update leaves
        // the model unchanged.
        this.modelConfig = newConfig;

        directlyUpdateFrom(newConfig);

        Map<String, JsonObject> featureGeneratorArgsMap = newConfig.getFeatureGeneratorArgs();
        this.featureGenerators = new ArrayList<>(newConfig.getFeatureGeneratorClassNames().size());
        for (Map.Entry<String, String> entry : newConfig.getFeatureGeneratorClassNames().entrySet()) {
            this.featureGenerators
                    .add(
                            instantiateFeatureGenerator(entry.getKey(), entry.getValue(), featureGeneratorArgsMap.get(
                                    entry.getKey())));
        }

        this.labelGenerator = ReflectUtils
                .getNewInstance(newConfig.getLabelGeneratorClassName(), LabelGenerator.class);
        labelGenerator.instantiate(newConfig.getLabelGeneratorArgs());

        this.timestampSerialGenerator = ReflectUtils
                .getNewInstance(newConfig.getTimestampSerialGeneratorClassName(), TimestampSerialGenerator.class);
        timestampSerialGenerator.instantiate(newConfig.getTimestampSerialGeneratorArgs());

        // The algorithm is updated in place, not recreated, so learned state is kept across config
        // updates.
        this.algorithm.update(newConfig.getAlgorithmArgs());
        algorithm.updateLabels(labelGenerator.getCurrentLabels());
    }

    /**
     * Class arguments constructor
     *
     * @param modelConfig the configuration for the model
     */
    public StandardModel(ModelConfig modelConfig) throws IntelligenceRuntimeException {
        instantiate(modelConfig);
    }

    @Override
    public Model getReal() {
        return this;
    }
}
