/*
 * Holds a map from string keys to lists of raw string values and implements Vector only as a
 * container. The numeric and iteration operations log an error and return 0.0, null or an empty
 * Optional. Keys are the index cast to String, so any non-String index fails with
 * ClassCastException. concat and copy copy map entries only, so the value lists are shared between
 * vectors.
 */
package com.huawei.estimator.util;

import com.huawei.common.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * DL model vector.
 *
 */
public class DLLiteVector<T extends Serializable> implements Vector<T> {
    private static final String TAG = "DLLiteVector";

    private static final long serialVersionUID = 1L;

    /**
     * values.
     */
    private Map<String, ArrayList<String>> values;

    {
        values = new HashMap<>();
    }

    @Override
    public void concat(Vector<T> other) {
        // Arguments of other Vector types are ignored without a log.
        if (!(other instanceof DLLiteVector)) {
            return;
        }

        DLLiteVector<T> miniVector = (DLLiteVector<T>) other;
        // Keys present in both vectors take the other vector's list.
        values.putAll(miniVector.values);
    }

    @Override
    public Vector<T> copy() {
        DLLiteVector<T> now = new DLLiteVector<>();
        // Shallow copy; adding to a list in the copy also changes this vector.
        now.values.putAll(values);
        return now;
    }

    @Override
    public Set<T> getIndicesView() {
        Logger.error(TAG, "getIndicesView is not supported");
        return null;
    }

    /**
     * gets raw value list
     *
     * @param index index
     * @return value list
     */
    public ArrayList<String> getRawValue(T index) {
        // For a missing key, a new empty list is returned that is not stored in the map, so adding
        // to it leaves the vector unchanged.
        return values.getOrDefault((String) index, new ArrayList<String>(0)); // avoid NullPointerException over here
    }

    @Override
    public Optional<Set<T>> getUniversalIndices() {
        Logger.error(TAG, "getUniversalIndices is not supported");
        return Optional.empty();
    }

    @Override
    public double getValue(T index) {
        Logger.error(TAG, "getValue is not supported");
        return 0.0;
    }

    public Map<String, ArrayList<String>> getValues() {
        // Returns the live map, so edits made through it change this vector.
        return values;
    }

    @Override
    public Iterator<Entry<T>> iterator() {
        Logger.error(TAG, "iterator is not supported");
        return null;
    }

    @Override
    public double multiply(Vector<T> otherVector) {
        Logger.error(TAG, "multiply is not supported");
        return 0.0;
    }

    @Override
    public double multiplyBinary(Vector<T> otherVector) {
        Logger.error(TAG, "multiplyBinary is not supported");
        return 0.0;
    }

    /**
     * sets raw string value
     *
     * @param index  index
     * @param rawVal raw value
     */
    public void setRawValue(T index, String rawVal) {
        // Replaces any existing list for the key with a one-element list.
        ArrayList<String> valList = new ArrayList<>();
        valList.add(rawVal);
        values.put((String) index, valList);
    }

    /**
     * sets raw string value list
     *
     * @param index  index
     * @param rawVal raw value list
     */
    public void setRawValueList(T index, ArrayList<String> rawVal) {
        // Stores the caller's list itself, not a copy.
        values.put((String) index, rawVal);
    }

    @Override
    public void setValue(T index, double value) {
        Logger.error(TAG, "setValue is not supported");
    }

    @Override
    public int size() {
        // Counts keys, not the total number of values.
        return values.size();
    }

    @Override
    public String toString() {
        return "DLLiteVector(values=" + this.getValues() + ")";
    }
}
