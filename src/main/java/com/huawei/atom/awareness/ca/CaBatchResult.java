/*
 * Gives the JSON shape of the extra string returned by a CA batch dispatch, which
 * CaDispatchUtil.parseAwarenessResult reads. Each Info reports one fence identifier and its result
 * code, and only SUCCESS_CODE counts that fence as registered.
 */
package com.huawei.atom.awareness.ca;

import java.util.List;

public class CaBatchResult {
    public static final int SUCCESS_CODE = 10000;

    private int count;

    private List<Info> info;

    public int getCount() {
        return this.count;
    }

    public List<Info> getInfo() {
        return this.info;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setInfo(List<Info> info) {
        this.info = info;
    }

    /**
     * Outcome for one fence. The identifier is matched against
     * AwarenessFenceFactory.getIdentifier() of each request.
     */
    public static class Info {
        private int code;
        private String description;
        private String identifier;

        public int getCode() {
            return this.code;
        }

        public String getDescription() {
            return this.description;
        }

        public String getIdentifier() {
            return this.identifier;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setIdentifier(String identifier) {
            this.identifier = identifier;
        }
    }
}
