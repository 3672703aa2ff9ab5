/*
 * Mutable, builder-built record of one ranked intent with its id, name, type, double weight and
 * related scenes, importable by the decision-flow kernel.
 */
package com.huawei.atom.data.resultdata;

import com.huawei.atom.data.Scene;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

import java.util.List;

@DecisionflowImportable
@Builder
@Getter
@Setter
public class SortIntentResult {

    private String intentId;

    private String intentName;

    private String intentType;

    private double weight;

    private List<Scene> scenes;
}
