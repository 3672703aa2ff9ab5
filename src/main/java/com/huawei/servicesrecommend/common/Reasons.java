/*
 * Holds the rank and recall explanations attached to a recommendation. Rank entries pair a JSON
 * parameter with a type, and each Recall entry's parameter carries a recommended intent string.
 */
package com.huawei.servicesrecommend.common;

import com.google.gson.JsonObject;

import lombok.Getter;
import lombok.Setter;

import java.util.ArrayList;
import java.util.List;

@Getter
@Setter
public class Reasons {
    /**
     * Both lists start empty rather than null unless a setter replaces them.
     */
    private List<Rank> rank = new ArrayList<>();
    private List<Recall> recall = new ArrayList<>();

    @Getter
    @Setter
    public static class Rank {
        private JsonObject rankParam;
        private String rankType;
    }

    @Getter
    @Setter
    public static class Recall {
        private RecallParam recallParam;
        private String recallType;

        @Getter
        @Setter
        public static class RecallParam {
            private String recIntent;
        }
    }
}
