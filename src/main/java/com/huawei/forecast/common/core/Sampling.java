/*
 * Draws row indices from 0 to sum-1 into a buffer of min(k, sum) entries, either independently
 * with replacement or as a subset without replacement. Both sampling methods return a copy of the
 * buffer, while getSampleIndices returns the buffer itself.
 */
package com.huawei.forecast.common.core;

import java.util.Random;

public class Sampling {
    private int[] sampleIndices;
    private Random random;
    private int[] indexPool;

    public Sampling(int k, int sum, Random rand) {
        if (k >= sum) {
            sampleIndices = new int[sum];
        } else {
            sampleIndices = new int[k];
        }

        indexPool = new int[sum];
        random = rand;
    }

    public void clear() {
        sampleIndices = null;
        indexPool = null;
    }

    public int[] getSampleIndices() {
        return sampleIndices;
    }

    public int[] sampleWithReplacement() {
        for (int i = 0; i < sampleIndices.length; i++) {
            sampleIndices[i] = random.nextInt(indexPool.length);
        }
        return sampleIndices.clone();
    }

    public int[] sampleWithoutReplacement(int sampleSize) {
        int index = 0;
        // the origin index of arr.
        for (int i = 0; i < indexPool.length; i++) {
            indexPool[i] = i;
        }

        int temp;
        // Each pass is a reservoir step: each later position swaps into one of the first slots
        // with chance bufferLength/(index+1). The pool is reset only once, so any further passes
        // reshuffle the previous result.
        for (int i = 0; i < sampleSize; i++) {
            index = sampleIndices.length;
            while (index < indexPool.length) {
                int index2 = random.nextInt(index + 1);
                if (index2 < sampleIndices.length) {
                    temp = indexPool[index2];
                    indexPool[index2] = indexPool[index];
                    indexPool[index] = temp;
                }
                index++;
            }
        }
        for (int i = 0; i < sampleIndices.length; i++) {
            sampleIndices[i] = indexPool[i];
        }
        return sampleIndices.clone();
    }
}
