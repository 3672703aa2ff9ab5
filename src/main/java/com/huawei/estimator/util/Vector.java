/*
 * Defines a vector keyed by Serializable indices that can be iterated as index-value entries, with
 * default methods that rank entries by value. getSortedEntries gathers whatever the iterator
 * yields and sorts it in descending order. getTopKIndices takes the first k indices of that order,
 * so an implementation that overrides the sort, as SparseVector does to add zero entries, changes
 * the top-k result too.
 */
package com.huawei.estimator.util;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

public interface Vector<T extends Serializable> extends Iterable<Vector.Entry<T>>, Serializable {

    default List<Entry<T>> getSortedEntries() {
        var list = StreamSupport.stream(spliterator(), false)
                .collect(Collectors.toList());
        list.sort(Comparator.reverseOrder());
        return list;
    }

    default List<T> getTopKIndices(int topKSize) {
        List<Entry<T>> sortedEntries = getSortedEntries();
        // A k larger than the entry count is capped at the count.
        return sortedEntries
                .subList(0, Math.min(topKSize, sortedEntries.size()))
                .stream()
                .map(Entry::getIndex)
                .collect(Collectors.toList());
    }

    void concat(Vector<T> vector);

    Vector<T> copy();

    Set<T> getIndicesView();

    Optional<Set<T>> getUniversalIndices();

    double getValue(T index);

    double multiply(Vector<T> vector);

    double multiplyBinary(Vector<T> vector);

    void setValue(T index, double value);

    int size();

    @Getter
    @EqualsAndHashCode
    @ToString
    class Entry<T> implements Serializable, Comparable<Entry<T>> {

        private static final long serialVersionUID = 1L;

        T index;
        double value;

        public Entry(T index, double value) {
            this.index = index;
            this.value = value;
        }

        @Override
        public int compareTo(@NonNull Entry<T> other) {
            // Entries with equal values but different indices also compare as 0, so after the
            // stable sort their order follows the iterator's order.
            return Objects.equals(this, other) ? 0 : Double.compare(value, other.value);
        }
    }
}
