/*
 * Keeps one serving model plus two optional candidates: a newer-version model and a compacted copy
 * of the serving model. train() runs at most once per calendar day. Each run trains all present
 * models over a time window, marks the serving model active once its scores meet the thresholds,
 * and swaps in a candidate that beats it by the configured margin. estimate() and predictProba()
 * read only the serving model, and update() routes newer configs to a matching model or a fresh
 * candidate. Public methods synchronize on the instance, so training, prediction and
 * reconfiguration never interleave.
 */
package com.huawei.estimator.kernel;

import com.huawei.estimator.kernel.data.EstimatorConfig;
import com.huawei.estimator.kernel.data.EvaluateConfig;
import com.huawei.estimator.kernel.data.EvaluatorArgs;
import com.huawei.estimator.kernel.model.Model;
import com.huawei.estimator.kernel.model.StandardModel;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.intelligence.utils.log.Logger;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.NonNull;

@DecisionflowImportable
public class Estimator extends ComponentAware implements Configurable<EstimatorConfig>, Updatable<EstimatorConfig> {

  private static final String TAG = "Estimator";
  /**
   * Fallback for an average taken over no scores, e.g. an empty score list or evaluateDays of 0.
   */
  private static final double INVALID_SCORE = -1D;

  /**
   * 24 * 3600 * 1000 = 86,400,000 milliseconds.
   */
  private static final long ONE_DAY_MILLIS = 24 * 3600 * 1000L;

  private static final long serialVersionUID = 1L;

  /** The version of this estimator. */
  private long version;

  private String resourceId;

  /** The unique ID of this estimator. */
  private String estimatorId;

  /** Whether this estimator should reside in memory. */
  private boolean isResident;

  private String featureType;

  private String targetType;

  /** The in-service model. */
  private Model<Serializable, Serializable> activeModel;

  /** The latest version but wait for evaluation before transits to active */
  private Model<Serializable, Serializable> newModel;

  /** The compacted copy of the active model, waiting for evaluation */
  private Model<Serializable, Serializable> compactedModel;

  /** The topK results to be output. */
  private int topK;

  /**
   * Wall-clock millis of the last successful doTrain. 0 means not trained since instantiate() or
   * update(), which gives already-trained models a one-day window in getStartTime.
   */
  private long lastTrainTime;

  /** The days of being warmed up */
  private long warmUpDays;

  /**
   * Supplies the minimum training count and per-evaluator thresholds used for activation and
   * replacement. Its evaluator ids are also passed to every train call.
   */
  private EvaluateConfig evaluateConfig;

  /**
   * All-args constructor used by the builder; unlike the config constructor, it builds no model
   * and fills no defaults.
   */
  public Estimator(long version, String resourceId, String estimatorId, boolean isResident, String featureType, String targetType,
      Model<Serializable, Serializable> activeModel, Model<Serializable, Serializable> newModel, Model<Serializable, Serializable> compactedModel,
      int topK, long lastTrainTime, long warmUpDays, EvaluateConfig evaluateConfig) {
    this.version = version;
    this.resourceId = resourceId;
    this.estimatorId = estimatorId;
    this.isResident = isResident;
    this.featureType = featureType;
    this.targetType = targetType;
    this.activeModel = activeModel;
    this.newModel = newModel;
    this.compactedModel = compactedModel;
    this.topK = topK;
    this.lastTrainTime = lastTrainTime;
    this.warmUpDays = warmUpDays;
    this.evaluateConfig = evaluateConfig;
  }

  /**
   * Drops non-String elements, keeping order, then truncates to topK. E.g. ["a", 3, "b", "c"] with
   * topK 2 gives ["a", "b"].
   */
  private List filterTopKStrings(List prediction) {
    return (List) prediction.stream().filter(String.class::isInstance).map(String.class::cast).limit(getTopK()).collect(Collectors.toList());
  }

  /**
   * One 0.0 per entity, so callers still get a list aligned with their input when no probability
   * vector exists.
   */
  private List zeroPredictions(List entities) {
    Logger.debug(TAG, "Estimator{id=%s} predict fail", getEstimatorId());

    return (List) entities.stream().map(item -> 0D).collect(Collectors.toList());
  }

  public static EstimatorBuilder builder() {
    return new EstimatorBuilder();
  }

  /**
   * A candidate replaces the serving model only if the serving model is already active and the
   * candidate has the configured training count. For every evaluator, the candidate also needs at
   * least evaluateDays scores, an average of at least performance, and a lead over the serving
   * average of at least improvement.
   */
  private boolean couldBeReplacedBy(Model<Serializable, Serializable> model) {
    if (!activeModel.isActive()) {
      return false;
    }

    if (model.getTrainingTimes() < evaluateConfig.getTrainingTimes()) {
      return false;
    }

    Map<String, List<Double>> a_scores = activeModel.getScores();
    Map<String, List<Double>> m_scores = model.getScores();

    // E.g. days 3, serving [0.6, 0.6, 0.6], candidate [0.7, 0.8, 0.9], performance 0.7,
    // improvement 0.1: 0.8 >= 0.7 and 0.8 - 0.6 = 0.2 >= 0.1, so this evaluator passes.
    for (EvaluatorArgs arg : evaluateConfig.getEvaluatorArgs()) {
      List<Double> a_score = a_scores.get(arg.getEvaluatorId());
      List<Double> m_score = m_scores.get(arg.getEvaluatorId());
      int days = arg.getEvaluateDays();
      if (m_score.size() < days) {
        return false;
      }
      // Averages the first `days` entries of each list; only the candidate's length is checked, so
      // a shorter serving list averages fewer entries.
      double a_perf = a_score.stream().mapToDouble(i -> i).limit(days).average().orElse(INVALID_SCORE);
      double m_perf = m_score.stream().mapToDouble(i -> i).limit(days).average().orElse(INVALID_SCORE);
      if (m_perf < arg.getPerformance()) {
        return false;
      }
      if (m_perf - a_perf < arg.getImprovement()) {
        return false;
      }
    }
    return true;
  }

  /**
   * Order matters. The compacted copy is taken before the serving model trains. The serving model
   * trains and may be activated before candidates are judged, because couldBeReplacedBy requires
   * an active serving model.
   */
  private void doTrain() {
    // only train compact at date that activeModel should train
    if (activeModel.shouldCompact() && compactedModel == null) {
      compactedModel = activeModel.compact();
    }

    // train activeModel firstly
    trainModel(activeModel);

    updateActiveModelStatus();

    // If the compacted copy is promoted here, the newModel check below compares against it as the
    // new serving model.
    if (compactedModel != null) {
      trainModel(compactedModel);
      if (couldBeReplacedBy(compactedModel)) {
        activeModel = compactedModel;
        compactedModel = null;
      }
    }

    if (newModel != null) {
      trainModel(newModel);
      if (couldBeReplacedBy(newModel)) {
        activeModel = newModel;
        newModel = null;
        // The pending compacted copy was derived from the replaced model, so it is discarded too.
        compactedModel = null;
      }
    }
  }

  /**
   * Maps each evaluator id to element 0 of its score list, skipping empty lists. A null model
   * yields empty, so getScores omits its key.
   */
  private Optional<Map<String, Double>> getModelLatestScore(Model<Serializable, Serializable> model) {
    if (model == null) {
      return Optional.empty();
    }

    Map<String, Double> retMap = new HashMap<>();
    model.getScores().entrySet().stream().filter(s -> !s.getValue().isEmpty()).forEach(s -> retMap.put(s.getKey(), s.getValue().get(0)));
    return Optional.of(retMap);
  }

  /**
   * lastTrainTime is shared by all models. An untrained model looks back warmUpDays. After a reset
   * it looks back one day. A gap longer than the warm-up is clamped. E.g. warmUpDays 7: last train
   * 3 days ago starts at lastTrainTime, 10 days ago starts 7 days back.
   */
  private long getStartTime(int modelTrainingTimes, long now) {
    if (modelTrainingTimes == 0) {
      return now - warmUpDays * ONE_DAY_MILLIS;
    }
    if (lastTrainTime == 0) {
      return now - ONE_DAY_MILLIS;
    }
    if (now - lastTrainTime > warmUpDays * ONE_DAY_MILLIS) {
      return now - warmUpDays * ONE_DAY_MILLIS;
    }
    return lastTrainTime;
  }

  /**
   * Compares year and day-of-year in Calendar's default time zone and locale, so "same day"
   * follows local midnight, not 24-hour spans.
   */
  private static boolean isSameDay(long day1, long day2) {
    Calendar c1 = Calendar.getInstance();
    c1.setTimeInMillis(day1);

    Calendar c2 = Calendar.getInstance();
    c2.setTimeInMillis(day2);

    return (c2.get(Calendar.DAY_OF_YEAR) == c1.get(Calendar.DAY_OF_YEAR)) && (c2.get(Calendar.YEAR) == c1.get(Calendar.YEAR));
  }

  /**
   * Skips training when the window is empty, e.g. the first training with warmUpDays 0 gives start
   * == now.
   */
  private void trainModel(@NonNull Model model) {
    long now = System.currentTimeMillis();
    long start = getStartTime(model.getTrainingTimes(), now);
    if (start < now) {
      model.train(start, now, topK, evaluateConfig.getEvaluatorArgs().stream().map(EvaluatorArgs::getEvaluatorId).collect(Collectors.toList()));
    }
  }

  /**
   * One-way activation: once active, the model is never rechecked. It needs the training count
   * and, for each evaluator, an average over the first evaluateDays scores of at least
   * performance. There is no improvement test, since nothing is compared against.
   */
  private void updateActiveModelStatus() {
    if (activeModel.isActive()) {
      return;
    }
    if (activeModel.getTrainingTimes() < evaluateConfig.getTrainingTimes()) {
      return;
    }

    Map<String, List<Double>> scores = activeModel.getScores();
    boolean result = true;
    for (EvaluatorArgs arg : evaluateConfig.getEvaluatorArgs()) {
      List<Double> a_score = scores.get(arg.getEvaluatorId());
      int days = arg.getEvaluateDays();
      if (a_score.size() < days) {
        result = false;
        break;
      }
      double a_perf = a_score.stream().mapToDouble(i -> i).limit(days).average().orElse(INVALID_SCORE);
      if (a_perf < arg.getPerformance()) {
        result = false;
        break;
      }
    }
    if (result) {
      activeModel.setActive();
    }
  }

  /**
   * Empty when the serving model predicts nothing; otherwise only String results, capped at topK.
   */
  public synchronized Optional<List<String>> estimate() {
    return activeModel.predict().map(this::filterTopKStrings);
  }

  public synchronized Model getActiveModel() {
    return activeModel;
  }

  public synchronized Model getCompactedModel() {
    return this.compactedModel;
  }

  public synchronized String getEstimatorId() {
    return estimatorId;
  }

  public synchronized EvaluateConfig getEvaluateConfig() {
    return evaluateConfig;
  }

  public synchronized String getFeatureType() {
    return this.featureType;
  }

  public synchronized long getLastTrainTime() {
    return this.lastTrainTime;
  }

  public synchronized Model getNewModel() {
    return newModel;
  }

  public synchronized String getResourceId() {
    return this.resourceId;
  }

  /**
   * Keys are "activeModel", "compactModel" and "newModel", each mapping evaluator ids to element 0
   * of that model's score list; absent models are left out.
   */
  @DecisionflowImportable
  public synchronized Map<String, Map<String, Double>> getScores() {
    Map<String, Map<String, Double>> retMap = new HashMap<>();
    getModelLatestScore(this.activeModel).ifPresent(score -> retMap.put("activeModel", score));
    getModelLatestScore(this.compactedModel).ifPresent(score -> retMap.put("compactModel", score));
    getModelLatestScore(this.newModel).ifPresent(score -> retMap.put("newModel", score));
    return retMap;
  }

  public synchronized String getTargetType() {
    return targetType;
  }

  public synchronized int getTopK() {
    return topK;
  }

  public synchronized long getVersion() {
    return this.version;
  }

  public synchronized long getWarmUpDays() {
    return warmUpDays;
  }

  public synchronized boolean isModelActive() {
    return activeModel.isActive();
  }

  public synchronized boolean isResident() {
    return isResident;
  }

  /**
   * Looks up each entity in the serving model's probability vector, in input order. Without a
   * vector it returns zeros of the same length.
   */
  public synchronized List<Double> predictProba(List<String> entities) {
    return activeModel.predictProbaVector().map(i -> (List<Double>) entities.stream().map(i::getValue).collect(Collectors.toList())).orElseGet(() -> zeroPredictions(entities));
  }

  public synchronized void setCompactedModel(Model<Serializable, Serializable> model) {
    this.compactedModel = model;
  }

  public synchronized void setEstimatorId(String estimatorId) {
    this.estimatorId = estimatorId;
  }

  public synchronized void setEvaluateConfig(EvaluateConfig config) {
    this.evaluateConfig = config;
  }

  public synchronized void setNewModel(Model<Serializable, Serializable> model) {
    this.newModel = model;
  }

  public synchronized void setResident(boolean isResident) {
    this.isResident = isResident;
  }

  public synchronized void setResourceId(String resourceId) {
    this.resourceId = resourceId;
  }

  public synchronized void setTopK(int topK) {
    this.topK = topK;
  }

  /**
   * Runs at most once per local calendar day. lastTrainTime is set only after doTrain completes,
   * so a run that throws can be retried the same day.
   */
  public synchronized void train() {
    Logger.info(TAG, "Start training models of estimator{id=%s}", estimatorId);

    if (isSameDay(System.currentTimeMillis(), this.lastTrainTime)) {
      Logger.info(TAG, "Estimator{id=%s} has trained today, lastTime=%d", estimatorId, this.lastTrainTime);
      return;
    }

    try {
      doTrain();
      lastTrainTime = System.currentTimeMillis();
    } catch (RuntimeException e) {
      Logger.debug(TAG, "Training models of estimator{id=%s} failed", estimatorId);
      // Rethrown after logging, so callers still see the failure and lastTrainTime stays
      // unchanged.
      throw e;
    }

    Logger.info(TAG, "Finish training models of estimator{id=%s}", estimatorId);
  }

  /**
   * instantiate is final, so a subclass cannot override it while it runs from this constructor.
   */
  Estimator(EstimatorConfig config) {
    instantiate(config);
  }

  @Override
  public final synchronized void instantiate(EstimatorConfig config) {
    this.estimatorId = config.getEstimatorId();
    this.resourceId = config.getResourceId();
    this.version = config.getVersion();
    this.isResident = config.isResident();
    this.topK = config.getTopK();
    this.evaluateConfig = config.getEvaluateConfig();
    this.featureType = config.getFeatureType();
    this.targetType = config.getTargetType();

    this.lastTrainTime = 0;
    this.warmUpDays = config.getWarmUpDays();

    this.newModel = null;
    this.activeModel = new StandardModel(config.getModelConfig());
  }

  @Override
  public synchronized void update(EstimatorConfig config) {
    if (version >= config.getVersion()) {
      return;
    }

    version = config.getVersion();
    isResident = config.isResident();
    topK = config.getTopK();
    evaluateConfig = config.getEvaluateConfig();
    warmUpDays = config.getWarmUpDays();

    if (!featureType.equals(config.getFeatureType()) || !targetType.equals(config.getTargetType())) {
      Logger.debug(TAG, "featureType or targetType is not allowed to update");
    }

    // Reset so the next train() is not blocked by the once-a-day check, and already-trained models
    // get a one-day window.
    lastTrainTime = 0L;

    // Routes the model config by version. A version matching the serving model or the candidate
    // updates it in place. One newer than the newest held replaces the candidate and drops its
    // training. Anything else is ignored. E.g. serving v3 and candidate v4: v4 updates the
    // candidate, v5 replaces it, v2 is out-dated.
    if (activeModel.getVersion() == config.getModelConfig().getVersion()) {
      activeModel.update(config.getModelConfig());
      Logger.info(TAG, "update activeModel with version=%d", activeModel.getVersion());
    } else if (newModel != null && newModel.getVersion() == config.getModelConfig().getVersion()) {
      newModel.update(config.getModelConfig());
      Logger.info(TAG, "update newModel with version=%d", newModel.getVersion());
    } else if ((newModel == null && config.getModelConfig().getVersion() > activeModel.getVersion()) || (newModel != null && config.getModelConfig().getVersion() > newModel.getVersion())) {
      if (newModel != null && activeModel.getVersion() >= newModel.getVersion()) {
        Logger.debug(TAG, "illegal state: activeModel.version >= newModel.version");
      }

      newModel = new StandardModel(config.getModelConfig());
      Logger.info(TAG, "construct newModel with version=%d", newModel.getVersion());
    } else {
      Logger.debug(TAG, "the model config to update is out-dated, current version of active model is %d", activeModel.getVersion());
    }
  }

  /**
   * Mirrors every Estimator field. Unset fields stay 0, false or null and pass straight to the
   * all-args constructor.
   */
  public static class EstimatorBuilder {
    private long version;
    private String resourceId;
    private String estimatorId;
    private boolean isResident;
    private String featureType;
    private String targetType;
    private Model<Serializable, Serializable> activeModel;
    private Model<Serializable, Serializable> newModel;
    private Model<Serializable, Serializable> compactedModel;
    private int topK;
    private long lastTrainTime;
    private long warmUpDays;
    private EvaluateConfig evaluateConfig;

    EstimatorBuilder() {
    }

    public EstimatorBuilder activeModel(Model<Serializable, Serializable> activeModel) {
      this.activeModel = activeModel;
      return this;
    }

    /**
     * No validation: train(), estimate() and predictProba() dereference activeModel, and training
     * also reads evaluateConfig, so those must be set first.
     */
    public Estimator build() {
      return new Estimator(version, resourceId, estimatorId, isResident, featureType, targetType, activeModel, newModel, compactedModel, topK, lastTrainTime, warmUpDays,
          evaluateConfig);
    }

    public EstimatorBuilder compactedModel(Model<Serializable, Serializable> compactedModel) {
      this.compactedModel = compactedModel;
      return this;
    }

    public EstimatorBuilder estimatorId(String estimatorId) {
      this.estimatorId = estimatorId;
      return this;
    }

    public EstimatorBuilder evaluateConfig(EvaluateConfig evaluateConfig) {
      this.evaluateConfig = evaluateConfig;
      return this;
    }

    public EstimatorBuilder featureType(String featureType) {
      this.featureType = featureType;
      return this;
    }

    public EstimatorBuilder isResident(boolean isResident) {
      this.isResident = isResident;
      return this;
    }

    public EstimatorBuilder lastTrainTime(long lastTrainTime) {
      this.lastTrainTime = lastTrainTime;
      return this;
    }

    public EstimatorBuilder newModel(Model<Serializable, Serializable> newModel) {
      this.newModel = newModel;
      return this;
    }

    public EstimatorBuilder resourceId(String resourceId) {
      this.resourceId = resourceId;
      return this;
    }

    public EstimatorBuilder targetType(String targetType) {
      this.targetType = targetType;
      return this;
    }

    @Override
    public String toString() {
      return "Estimator.EstimatorBuilder(version=" + this.version + ", resourceId=" + this.resourceId + ", estimatorId=" + this.estimatorId + ", isResident=" + this.isResident + ", featureType=" + this.featureType + ", targetType=" + this.targetType + ", activeModel=" + this.activeModel + ", newModel=" + this.newModel + ", compactedModel=" + this.compactedModel + ", topK=" + this.topK + ", lastTrainTime=" + this.lastTrainTime + ", warmUpDays=" + this.warmUpDays + ", evaluateConfig=" + this.evaluateConfig + ")";
    }

    public EstimatorBuilder topK(int topK) {
      this.topK = topK;
      return this;
    }

    public EstimatorBuilder version(long version) {
      this.version = version;
      return this;
    }

    public EstimatorBuilder warmUpDays(long warmUpDays) {
      this.warmUpDays = warmUpDays;
      return this;
    }
  }
}
