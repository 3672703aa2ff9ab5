/*
 * Holds a list of timestamped app entries, each carrying a package name and a flag, as plain
 * mutable beans with getters and setters and no checks or logic; the nested classes are static, so
 * each can be created on its own.
 */
package com.huawei.atom.loader.data;

import java.util.List;

public class AppLabels {

    /**
     * Starts null and is returned as the same list reference that was set, not a copy.
     */
    private List<ValueBean> value;

    public List<ValueBean> getValue() {
        return value;
    }

    public void setValue(List<ValueBean> value) {
        this.value = value;
    }

    public static class ValueBean {
        private long timestamp;
        private AppBean app;

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public AppBean getApp() {
            return app;
        }

        public void setApp(AppBean app) {
            this.app = app;
        }

        public static class AppBean {
            private String packageName;
            private boolean isFa;

            public String getPackageName() {
                return packageName;
            }

            public void setPackageName(String packageName) {
                this.packageName = packageName;
            }

            public boolean isIsFa() {
                return isFa;
            }

            public void setIsFa(boolean isFa) {
                this.isFa = isFa;
            }
        }
    }
}
