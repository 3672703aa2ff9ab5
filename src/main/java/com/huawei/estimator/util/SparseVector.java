/*
 * Keeps a vector over Serializable indices by storing only non-zero values in a map, so any index
 * not in the map reads as 0. An optional set of universal indices names the full index space.
 * getSortedEntries uses it to place the missing indices as zero entries, and equals and hashCode
 * compare it. The constructors and setValue keep zero values out of the map, which
 * getSortedEntries relies on when it binary-searches for the zero position. Arithmetic and concat
 * accept only other SparseVector instances and read their maps directly.
 */
package com.huawei.estimator.util;

import com.huawei.intelligence.utils.exception.Assert;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;

public final class SparseVector<T extends Serializable> implements Vector<T> {
    private static final long serialVersionUID = 1L;

    /**
     * Holds only non-zero values, and an absent key means 0. It may be the caller's own map, since
     * the main constructor keeps the reference it is given.
     */
    private Map<T, Double> values;
    /**
     * Null until a universal index set is given; copy(), getSortedEntries and equals each handle
     * the null case.
     */
    private Set<T> universalIndices;

    /**
     * Every value is checked with MathFuncs.isZero, so a zero entry fails the Assert check instead
     * of being stored. The map is kept by reference, so later changes the caller makes to it show
     * in this vector.
     */
    public SparseVector(@NonNull Map<T, Double> values) {
        values.entrySet().forEach(entry -> Assert.assertTrueFormatted(!MathFuncs.isZero(entry.getValue()),
                "Could not contain 0 value in sparse vector : %s", entry.getKey()));
        this.values = values;
    }

    /**
     * Copies the values into a fresh HashMap but shares the universal index set with the source,
     * whereas copy() builds a new set.
     */
    public SparseVector(SparseVector<T> vector) {
        this(new HashMap<>(vector.values));
        universalIndices = vector.universalIndices;
    }

    public SparseVector() {
        this(new HashMap<>());
    }

    private void assertNotDuplicate(Serializable index) {
        Assert.assertTrueFormatted(!values.containsKey(index), "Could not concat with vector which contains duplicate index : %s", index);
    }

    private SparseVector<T> asHomogeneousOne(Vector<T> vector) {
        Assert.assertTrueFormatted(vector instanceof SparseVector, "Could not operate with a non-SparseVector : %s", vector);
        return (SparseVector<T>) vector;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Serializable> SparseVector<T> asSparse(Object... entries) {
        Assert.assertTrueFormatted(entries.length % 2 == 0, "There are must be key value pairs but found length is %d", entries.length);
        Map<Serializable, Double> map = new HashMap<>(entries.length / 2);
        for (int i = 0; i < entries.length - 1; i += 2) {
            Assert.assertTrueFormatted(
                    entries[i + 1] instanceof Number,
                    "The value at %d should be Number : %s ", i + 1, entries[i + 1]);
            double value = ((Number) entries[i + 1]).doubleValue();
            map.put((Serializable) entries[i], value);
        }
        return new SparseVector<>((Map<T, Double>) (Map<? extends Serializable, Double>) map);
    }

    private boolean isAbsent(Serializable index) {
        return !values.containsKey(index);
    }

    /**
     * Yields a 0-valued entry for each universal index with no stored value; callers must make
     * sure universalIndices is non-null first.
     */
    private List<Entry<T>> makeZeroValueEntries() {
        return universalIndices.stream()
                .filter(this::isAbsent)
                .map(index -> new Entry<>(index, 0D))
                .collect(Collectors.toList());
    }

    @Override
    public void concat(@NonNull Vector<T> vector) {
        Assert.assertTrueFormatted(vector instanceof SparseVector, "Could not concat with a non-SparseVector : %s", vector);
        var sparseVector = (SparseVector<T>) vector;
        // Every incoming index is checked before putAll, so nothing is added until all indices are
        // known to be new. The universal index set is left unchanged.
        sparseVector.values.keySet().forEach(this::assertNotDuplicate);
        values.putAll(sparseVector.values);
    }

    @Override
    public Vector<T> copy() {
        // Both the map and, when present, the universal index set are copied into new collections,
        // so changing the copy does not touch this vector.
        var newVector = new SparseVector<>(new HashMap<>(values));
        newVector.setUniversalIndices(
                Optional.ofNullable(universalIndices)
                .map(HashSet::new));
        return newVector;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || SparseVector.class != other.getClass()) {
            return false;
        }
        var vector = (SparseVector<?>) other;
        return values.equals(vector.values) && Objects.equals(universalIndices, vector.universalIndices);
    }

    @Override
    public Set<T> getIndicesView() {
        // Returns a new set holding only the stored indices; universal indices with no value are
        // not included, and changing the result does not affect the vector.
        return new HashSet<>(values.keySet());
    }

    @Override
    public List<Entry<T>> getSortedEntries() {
        var list = Vector.super.getSortedEntries();
        if (universalIndices != null && !universalIndices.isEmpty()) {
            // the insertion point of a zero entry in the descending list is where the missing indices go
            int index = Collections.binarySearch(list, new Entry<>(null, 0D), Collections.reverseOrder());
            // A non-negative result would mean a stored zero value, which setValue and the
            // constructors keep out.
            Assert.assertTrueFormatted(index < 0, "Zero value entry should not be found in SparseVector but found at %d", index);
            // Example: stored {a=3, b=-1} with universal {a, b, c} sorts to [a=3, b=-1]. The
            // search returns -2, so the zero entries go in at position 1, giving [a=3, c=0, b=-1].
            list.addAll(-(index + 1), makeZeroValueEntries());
        }
        return list;
    }

    @Override
    public Optional<Set<T>> getUniversalIndices() {
        return Optional.ofNullable(universalIndices);
    }

    @Override
    public double getValue(@NonNull T index) {
        Double value = values.get(index);
        // An index with no stored value reads as 0.
        return value == null ? 0F : value;
    }

    public Map<T, Double> getValues() {
        // A read-only view backed by the live map, so later setValue calls show through it.
        return Collections.unmodifiableMap(values);
    }

    @Override
    public int hashCode() {
        return Objects.hash(values, universalIndices);
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    @Override
    public Iterator<Entry<T>> iterator() {
        // Walks a snapshot of the stored indices and looks each value up in next(). As a result,
        // setValue during iteration does not disturb the walk, and an index removed meanwhile
        // yields 0.
        return new IteratorImpl(getIndicesView().iterator());
    }

    @Override
    public double multiply(@NonNull Vector<T> vector) {
        var sparseVector = asHomogeneousOne(vector);
        double sum = 0.0;
        // Only this vector's stored entries are visited, and indices missing from either side add
        // nothing. For {a=2, b=3} and {a=4, c=5} the sum is 2*4 = 8.
        for (var entry : values.entrySet()) {
            var value = sparseVector.values.get(entry.getKey());
            if (value != null) {
                sum += entry.getValue() * value;
            }
        }
        return sum;
    }

    @Override
    public double multiplyBinary(@NonNull Vector<T> vector) {
        var sparseVector = asHomogeneousOne(vector);
        double sum = 0F;
        // Sums this vector's values at indices the other vector also stores, asserting each such
        // value in the other vector is one, e.g. {a=2, b=3} with {b=1} gives 3. Values the other
        // vector holds at indices absent here are not checked.
        for (var entry : values.entrySet()) {
            var value = sparseVector.values.get(entry.getKey());
            if (value != null) {
                Assert.assertTrueFormatted(MathFuncs.isOne(value), "Binary vector value should be either 0 or 1 but found %f at %s", value, entry.getKey());
                sum += entry.getValue();
            }
        }
        return sum;
    }

    public void removeValue(@NonNull T index) {
        values.remove(index);
    }

    public void setUniversalIndices(@NonNull Optional<Set<T>> universalIndices) {
        // An empty Optional sets the field back to null; a present set is stored as given, not
        // copied.
        this.universalIndices = universalIndices.orElse(null);
    }

    @Override
    public void setValue(@NonNull T index, double value) {
        // A zero value removes the index instead of storing 0, keeping the no-zero rule that
        // getSortedEntries depends on.
        if (MathFuncs.isZero(value)) {
            removeValue(index);
            return;
        }
        values.put(index, value);
    }

    @Override
    public int size() {
        // Counts stored non-zero entries only, not the universal indices.
        return values.size();
    }

    public String toString() {
        return "SparseVector(values=" + this.getValues() + ", universalIndices=" + this.getUniversalIndices() + ")";
    }

    private class IteratorImpl implements Iterator<Entry<T>> {
        private Iterator<T> idxItr;

        public IteratorImpl(Iterator<T> idxItr) {
            this.idxItr = idxItr;
        }

        @Override
        public boolean hasNext() {
            return idxItr.hasNext();
        }

        @Override
        public Entry<T> next() {
            var index = idxItr.next();
            return new Entry<>(index, getValue(index));
        }
    }
}
