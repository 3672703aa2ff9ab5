/*
 * Grows one binary decision tree over binned features and walks it for prediction. train draws
 * bagged instance indexes and a sampled feature subset, then scales each sampled feature into
 * integer bins between its minimum and maximum. It expands nodes depth-first from two paired
 * stacks of IndexTable and NodeStatus, asking the SplittingCriterion for each node's best split.
 * Nodes are eight-slot float arrays in the model's node list, and each leaf points to one output
 * vector in the prediction list. predict bins a raw instance with the stored ranges and follows
 * thresholds down to a leaf; cursor, featureIndex and instanceIndex are loop counters shared
 * across methods.
 */
package com.huawei.forecast.common.regressor;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.huawei.forecast.common.core.IndexTable;
import com.huawei.forecast.common.core.Labels;
import com.huawei.forecast.common.core.NodeStatus;
import com.huawei.forecast.common.core.Sampling;
import com.huawei.forecast.common.core.SplitInfo;
import com.huawei.forecast.common.core.TreeModel;
import com.huawei.forecast.common.criterion.SplittingCriterion;

import java.util.List;
import java.util.Stack;

/**
 * TreeRegressor.
 */
public class TreeRegressor {
    /**
     * Node array slots: 0 node index, 1 left child, 2 right child, 3 position of the binned
     * feature, 4 depth, 5 leaf output index, 6 leaf flag (1 for a leaf), 7 bin threshold; TWO,
     * THREE, FIVE, SIX and SEVEN address these slots.
     */
    private static final int TWO = 2;
    private static final int SPLIT_ARITY = 2;
    private static final int THREE = 3;
    private static final int FIVE = 5;
    private static final int SIX = 6;
    private static final int SEVEN = 7;
    private static final int TEN = 10;
    /**
     * Marks unset node slots and unfilled cutting-edge entries.
     */
    private static final int NO_SPLIT = -1;
    private static final double EPSILON = 1.0E-7;
    private SplittingCriterion criterion;
    private int maxDepth;
    private int minNodeSize;
    private int numBins;
    /**
     * Instance-level loop counters reused by newFilledArray, findBestSplit, binFeatures and
     * computePrediction, so none of these may run inside another's loop on the same object.
     */
    private int cursor = 0;
    private int featureIndex = 0;
    private int instanceIndex = 0;
    /**
     * Per sampled feature position, the range found by the last train call; binValues uses the max
     * as the upper end and the min as the lower end.
     */
    private double[] maxValues;
    private double[] minValues;
    private int numOutputs;

    /**
     * TreeRegressor object.
     */
    public TreeRegressor() {
    }

    /**
     * TreeRegressor object.
     *
     * @param maxDepth        max depth of the tree
     * @param minNodeSize     minimum number of instances in leaf
     * @param numBins         number of bins
     * @param splittingCriterion splitting criterion instance {@link SplittingCriterion}
     */
    public TreeRegressor(final int maxDepth, final int minNodeSize, final int numBins,
                         final SplittingCriterion splittingCriterion) {
        this.criterion = splittingCriterion;
        this.maxDepth = maxDepth;
        this.minNodeSize = minNodeSize;
        this.numBins = numBins;
    }

    /**
     * Train tree model.
     *
     * @param instances   array of instances
     * @param labels      target type of the labels
     * @param nFeatures    number of features
     * @param numOutputs size of the array of outputs and the array of leaf-outputs
     * @param samplings   train and feature sampling algorithms
     * @return tree model
     */
    public TreeModel train(@NonNull final double[][] instances, @NonNull final Labels labels, final int nFeatures,
                           final int numOutputs, final Sampling... samplings) {
        this.numOutputs = numOutputs;

        // samplings must hold at least two entries: index 1 gives the feature subset and index 0
        // the bagged instance indexes, which may repeat.
        final int[] features = samplings[1].sampleWithoutReplacement(TEN);
        final int[] bagged = samplings[0].sampleWithReplacement();
        final Stack<IndexTable> pool = createRootTables(instances, nFeatures, bagged, features);

        // maxValues and minValues have been computed for this call by createRootTables above.
        final TreeModel treeModel = new TreeModel(maxValues, minValues, features, numOutputs, numBins);
        // One entry per bin boundary, prefilled with NO_SPLIT, which getCuttingEdge fills for the
        // chosen feature.
        float[] cuttingEdge = newFilledArray(numBins + 1);

        final Stack<NodeStatus> stackStatus = new Stack<>();
        // NodeStatus holds depth in getDepth() and node index in getIndex(); the root starts at
        // depth 1 and index 0.
        final NodeStatus nodeStatus = new NodeStatus(1, 0);
        stackStatus.push(nodeStatus);
        // Root placeholder with depth 0 and not marked as a leaf; it is rewritten in place when
        // popped, as a split node or as a leaf.
        final float[] rootNode =
                this.copyOf(0, NO_SPLIT, NO_SPLIT, NO_SPLIT, 0, 0, 0.0f, NO_SPLIT);
        final List<float[]> nodeList = treeModel.getNodeList();
        final List<float[]> prediction = treeModel.getPrediction();
        nodeList.add(rootNode);
        // cur always equals nodeList.size(), so new children get consecutive indexes; idx counts
        // the leaves written so far and becomes each leaf's slot 5.
        int cur = 1;
        int idx = 0;
        // Each pop takes one table and one status together, so every push below keeps the two
        // stacks in the same order.
        while (pool.size() > 0) {
            final IndexTable treeTable = pool.pop();
            final NodeStatus currentStatus = stackStatus.pop();
            final int nodeIdx = currentStatus.getIndex();
            final int depth = currentStatus.getDepth();
            final float[] currentNode = nodeList.get(currentStatus.getIndex());
            // The split search runs before the depth test, so it also runs on nodes that are
            // already at maxDepth.
            final SplitInfo bestCandidate = findBestSplit(labels, treeTable);
            // A node becomes a leaf at maxDepth, at minNodeSize or fewer instances, or when no
            // feature gives a split; with maxDepth 1 the root depth of 1 makes the whole tree a
            // single leaf.
            if ((maxDepth <= depth) || (minNodeSize >= treeTable.getNodeSize()) || (bestCandidate == null)) {
                idx = addLeafPrediction(prediction, currentNode, labels, treeTable, nodeIdx, depth, idx);
            } else {
                treeTable.getCuttingEdge(cuttingEdge, bestCandidate.getFeatureIndex());

                final float threshold = cuttingEdge[bestCandidate.getSplitPosition()];
                // Rewrites the parent in place: its children are the two entries about to be
                // appended, slot 5 is NO_SPLIT and slot 6 is 0, so predict keeps descending from
                // here.
                this.copyInto(currentNode, nodeIdx, nodeList.size(), nodeList.size() + 1,
                        bestCandidate.getFeatureIndex(), depth, NO_SPLIT, 0, threshold);
                final float[] lNode =
                        this.copyOf(cur, NO_SPLIT, NO_SPLIT, NO_SPLIT, depth + 1, NO_SPLIT, 0, NO_SPLIT);
                nodeList.add(lNode);
                cur++;
                final float[] rNode =
                        this.copyOf(cur, NO_SPLIT, NO_SPLIT, NO_SPLIT, depth + 1, NO_SPLIT, 0, NO_SPLIT);
                nodeList.add(rNode);
                cur++;
                // Gives the next split a fresh NO_SPLIT-filled buffer so it never reads edges left
                // over from this feature.
                cuttingEdge = newFilledArray(cuttingEdge.length);
                // The right child is pushed before the left, so the left child is expanded first,
                // and the pool pushes below follow the same order.
                stackStatus.push(new NodeStatus(depth + 1, cur - 1));
                stackStatus.push(new NodeStatus(depth + 1, cur - TWO));
                // The above-threshold table pairs with the right child and the reused treeTable
                // with the left child, which matches predict going left when a bin is at or below
                // the threshold.
                pool.push(treeTable.splitTableAboveThr(bestCandidate.getFeatureIndex(), threshold));
                pool.push(treeTable);
            }
        }
        clearStacks(pool, stackStatus);
        treeModel.setNodeList(nodeList);
        treeModel.setPrediction(prediction);
        return treeModel;
    }

    /**
     * Predict the output of an instance.
     *
     * @param instances instance
     * @param treeModel tree model
     * @return prediction of the reached leaf
     */
    public float[] predict(final double[] instances, final TreeModel treeModel) {
        if (treeModel == null || instances == null) {
            return new float[0];
        }
        // Binned values are indexed by position in the model's sampled feature list, not by the
        // raw feature number.
        final short[] binnedInstances = new short[treeModel.getFindx().length];
        binValues(binnedInstances, instances, treeModel.getFindx(), treeModel.getNumBin(), treeModel.getMxVect(),
                treeModel.getMnVect());
        float[] currentNode = treeModel.getNodeList().get(0);
        // Descends until a node has its leaf flag set; slot 3 selects the binned value and slot 7
        // holds the threshold in bin units.
        while (currentNode[SIX] != 1) {
            final int lSon = (int) (currentNode[1]);
            final int rSon = (int) (currentNode[TWO]);
            if (binnedInstances[(int) currentNode[THREE]] <= currentNode[SEVEN]) {
                currentNode = treeModel.getNodeList().get(lSon);
            } else {
                currentNode = treeModel.getNodeList().get(rSon);
            }
        }
        final List<float[]> leaves = treeModel.getPrediction();
        // Returns an empty array when the leaf's output index has no matching entry in the
        // prediction list.
        if (leaves.size() <= ((int) (currentNode[FIVE]))) {
            return new float[0];
        }
        return leaves.get((int) (currentNode[FIVE]));
    }

    public float[] newFilledArray(final int count) {
        final float[] array = new float[count];
        // Uses the shared cursor field as its counter.
        for (cursor = 0; cursor < count; cursor = cursor + 1) {
            array[cursor] = NO_SPLIT;
        }
        return array;
    }

    /**
     * params are node index, depth and leaf counter in that order. The leaf is copied over
     * currentNode in place, and the prediction is appended, so slot 5 equals its position in the
     * list. The node's table is then cleared and the next counter value returned.
     */
    private int addLeafPrediction(final List<float[]> prediction, final float[] currentNode, final Labels labels,
                                  final IndexTable treeTable, final int... params) {
        float[] rNode;
        rNode = this.copyOf(params[0], NO_SPLIT, NO_SPLIT, NO_SPLIT, params[1], params[THREE - 1],
                1, NO_SPLIT);
        this.copyInto(currentNode, rNode);
        prediction.add(computePrediction(labels, treeTable));
        treeTable.clear();
        return params[THREE - 1] + 1;
    }

    private float[] copyOf(final float... node) {
        final float[] n = new float[node.length];
        for (int i = 0; i < n.length; i++) {
            n[i] = node[i];
        }
        return n;
    }

    @Nullable
    private SplitInfo findBestSplit(final Labels labels, final IndexTable treeTable) {
        if (treeTable.getNodeSize() <= minNodeSize) {
            return null;
        }
        boolean nullSplit = true;
        int nFeatures = treeTable.getFeatures().get(0).getNumFeature();
        // The score starts at Double.MAX_VALUE so the criterion can replace it with any real
        // candidate.
        final SplitInfo bestSplit = new SplitInfo(Double.MAX_VALUE, 0, 0);
        switch (labels.getType()) {
            case "INT_ARRAY":
                for (cursor = 0; cursor < nFeatures; cursor++) {
                    // nullSplit stays true only if the criterion call reports true for every
                    // feature, so null is returned only when no feature yields a split.
                    nullSplit &= criterion.findSplitByCount(bestSplit, treeTable, labels.getIntLabels(), cursor,
                            numOutputs);
                }
                break;
            case "DOUBLE_VECTOR":
                for (cursor = 0; cursor < nFeatures; cursor++) {
                    nullSplit &= criterion.findSplitByValue(bestSplit, treeTable, labels.getDoubleLabels(), cursor,
                            numOutputs);
                }
                break;
            // Any other label type yields no split, so every node becomes a leaf and
            // computePrediction leaves its outputs at zero.
            default:
                return null;
        }
        if (nullSplit) {
            return null;
        }
        return bestSplit;
    }

    private Stack<IndexTable> createRootTables(final double[][] features, final int nFeatures, final int[] bagged,
                                               final int[] bfeatures) {
        final short[][] binnedValues = binFeatures(features, bagged, bfeatures, nFeatures);
        final IndexTable rootTable = new IndexTable();
        // The root table holds only the bagged instance indexes, although binFeatures bins every
        // row.
        rootTable.buildTable(binnedValues, bagged, null);
        final Stack<IndexTable> pool = new Stack<>();
        pool.push(rootTable);
        return pool;
    }

    private void copyInto(final float[] node, final float... params) {
        for (int i = 0; i < node.length; i++) {
            node[i] = params[i];
        }
    }

    private short[][] binFeatures(final double[][] features, final int[] bagged, final int[] bfeatures,
                                  final int nFeatures) {
        computeRanges(features, bagged, bfeatures);
        // Every row is binned, bagged or not; each row needs at least as many columns as there are
        // sampled features.
        final short[][] binnedFeatures = new short[features.length][nFeatures];
        for (cursor = 0; cursor < binnedFeatures.length; cursor++) {
            binValues(binnedFeatures[cursor], features[cursor], bfeatures, numBins, maxValues, minValues);
        }
        return binnedFeatures;
    }

    private void binValues(final short[] binnedInstance, final double[] featureValues, final int[] fIndexes,
                           final int numBins, final double[]... arrays) {
        for (int i = 0; i < arrays[0].length; i++) {
            if (Math.abs(arrays[0][i] - arrays[1][i]) < EPSILON) {
                // A feature with no spread across the range goes to the middle bin.
                binnedInstance[i] = (short) (numBins / 2);
            } else {
                // The bin is the value's fraction of the range times numBins, truncated toward
                // zero. Example: min 0, max 10, numBins 8, value 5 gives 4; the maximum gives
                // numBins, and values outside the range during predict fall outside 0..numBins.
                binnedInstance[i] =
                        (short) (((featureValues[fIndexes[i]] - arrays[1][i]) / (arrays[0][i] - arrays[1][i]))
                                * numBins);
            }
        }
    }

    private void computeRanges(final double[][] features, final int[] bagged, final int[] bfeatures) {
        maxValues = new double[bfeatures.length];
        minValues = new double[bfeatures.length];
        for (int i = 0; i < bfeatures.length; i++) {
            // Extremes start from row 0 and are then widened over the bagged rows only.
            maxValues[i] = features[0][bfeatures[i]];
            minValues[i] = features[0][bfeatures[i]];
        }
        for (int i = 0; i < bfeatures.length; i++) {
            for (int j = 0; j < bagged.length; j++) {
                if (maxValues[i] < features[bagged[j]][bfeatures[i]]) {
                    maxValues[i] = features[bagged[j]][bfeatures[i]];
                }
                if (minValues[i] > features[bagged[j]][bfeatures[i]]) {
                    minValues[i] = features[bagged[j]][bfeatures[i]];
                }
            }
        }
    }

    private void clearStacks(final Stack... stack) {
        for (Stack s : stack) {
            s.clear();
        }
    }

    private float[] computePrediction(final Labels labels, final IndexTable treeTable) {
        if (labels == null || treeTable == null) {
            return new float[0];
        }
        final float[] currentPrediction = new float[numOutputs];
        for (cursor = 0; cursor < numOutputs; cursor++) {
            currentPrediction[cursor] = 0;
        }
        // Null instance entries are skipped, and each entry counts with its bagging multiplicity
        // relative to the node size.
        final int nInstances = treeTable.getInstances().size();
        for (cursor = 0; cursor < nInstances; cursor++) {
            if (treeTable.getInstances().get(cursor) == null) {
                continue;
            }
            instanceIndex = treeTable.getInstances().get(cursor).getIndex();
            for (featureIndex = 0; featureIndex < numOutputs; featureIndex++) {
                switch (labels.getType()) {
                    case "INT_ARRAY":
                        // For class labels this adds the instance's share of the node to its class
                        // slot once, on the first output pass.
                        if (featureIndex == 0) {
                            // Class labels must lie in 0..numOutputs-1. Example: a node of size 4
                            // with one entry of class 1 counted 3 times and one of class 0 counted
                            // once gives {0.25, 0.75}.
                            currentPrediction[labels.getIntLabels()[instanceIndex]] +=
                                    (float) treeTable.getInstances().get(cursor).getCount() / treeTable.getNodeSize();
                        }
                        break;
                    case "DOUBLE_VECTOR":
                        // Regression outputs are count-weighted sums of label vectors divided by
                        // the node size.
                        currentPrediction[featureIndex] += (float) labels.getDoubleLabels()[instanceIndex][featureIndex]
                                * treeTable.getInstances().get(cursor).getCount() / treeTable.getNodeSize();
                        break;
                    default:
                        break;
                }
            }
        }
        return currentPrediction;
    }
}
