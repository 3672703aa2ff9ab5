/*
 * Pairs a package name with its recall sources for logging, replacing each source name with the
 * index RecallDataSource.getIndex returns; Gson writes these under the short keys pkg and s.
 */
package com.huawei.recommendsystem.hareportor;

import com.google.gson.annotations.SerializedName;
import com.huawei.recommendsystem.recall.constant.RecallDataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Paired service info and indexes of recall sources
 */
public class ServiceInfoForLog {
    @SerializedName("pkg")
    private String pkg;

    @SerializedName("s")
    private List<Integer> indexes;

    public ServiceInfoForLog(String packageName, List<String> sources) {
        this.pkg = packageName;
        // A null sources list gives an empty index list, not a null field.
        this.indexes = Optional.ofNullable(sources)
                .orElse(new ArrayList<>(0))
                .stream()
                .map(RecallDataSource::getIndex)
                .collect(Collectors.toList());
    }
}
