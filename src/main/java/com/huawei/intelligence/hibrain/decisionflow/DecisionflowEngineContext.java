/*
 * Holds the engine's version and an allow-set of class names, filled through setters and queried
 * by two checks.
 */
package com.huawei.intelligence.hibrain.decisionflow;

import com.huawei.intelligence.utils.ComponentAware;

import java.util.Set;

public class DecisionflowEngineContext extends ComponentAware {
    private static final String TAG = DecisionflowEngineContext.class.getSimpleName();

    private Set<String> importClassAllowSet;

    private long engineVersion;

    public long getEngineVersion() {
        return engineVersion;
    }

    public Set<String> getImportClassAllowSet() {
        return importClassAllowSet;
    }

    /**
     * Accepts only 0 through engineVersion inclusive: with engineVersion 3, a least version of 3
     * passes while 4 and -1 fail.
     */
    public boolean isEngineVersionSupported(long leastVersion) {
        return leastVersion >= 0 && leastVersion <= engineVersion;
    }

    public boolean isImportClassAllowed(String className) {
        // An unset allow-set rejects every class name rather than throwing.
        return importClassAllowSet != null && importClassAllowSet.contains(className);
    }

    public void setEngineVersion(long engineVersion) {
        this.engineVersion = engineVersion;
    }

    public void setImportClassAllowSet(Set<String> importClassAllowSet) {
        this.importClassAllowSet = importClassAllowSet;
    }
}
