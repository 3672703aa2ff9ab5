/*
 * Describes a named device filter rule built by a fluent chain: create fills in defaults, and each
 * setter returns the same instance so that calls can be chained. matchesDevice judges a candidate
 * device by first fetching the host device from DeviceProfileCpt. It then tests the host pattern
 * against the host and the candidate pattern against the candidate, running the head constraints
 * before the full constraint lists. The feature key, value, sub-feature and version are only
 * stored and returned here.
 */
package com.huawei.agent.rule;

import androidx.annotation.NonNull;

import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.Logger;
import com.huawei.profile.DeviceProfileCpt;
import com.huawei.profile.data.DeviceInfo;

import java.util.Optional;

/**
 * filter rule
 *
 */
public class FilterRule {
    /**
     * filter type of prior
     */
    public static final int PRIOR_TYPE = 1;

    /**
     * filter type of property
     */
    public static final int PROPERTY_TYPE = 2;

    /**
     * filter type of default
     */
    public static final int DEFAULT_TYPE = 3;

    public static final String FEATURE_PRIOR = "feature_prior";
    public static final String FEATURE_PROPERTY = "feature_property";
    public static final String FEATURE_DEFAULT = "feature_default";

    public static final String VERSION_1 = "1.0";
    public static final String VERSION_2 = "2.0";


    /**
     * Fixed at construction; matchesDevice also uses it as the log tag.
     */
    private String name;
    /**
     * create sets this to PROPERTY_TYPE; setPriority stores any int without checking it against
     * the TYPE constants.
     */
    private int priority;
    private Pattern candidatePattern;
    private Pattern hostPattern;
    private String version;
    private String featureKey;
    private String featureValue;
    private String subFeature;

    private FilterRule(String name) {
        this.name = name;
    }

    /**
     * create filter rule
     *
     * @param name filter rule name
     * @return the new rule
     */
    public static FilterRule create(@NonNull String name) {
        // The defaults are feature key "0", PROPERTY_TYPE priority and Pattern.empty() for both
        // patterns. Pattern.empty() has no head and no constraints, so such a rule matches every
        // non-null host and candidate. Version, featureValue and subFeature stay null until they
        // are set.
        return new FilterRule(name).setFeatureKey("0")
                .setPriority(PROPERTY_TYPE)
                .setHostPattern(Pattern.empty())
                .setCandidatePattern(Pattern.empty());
    }

    public String getFeatureValue() {
        return featureValue;
    }

    public String getFeatureKey() {
        return featureKey;
    }

    public String getSubFeature() {
        return subFeature;
    }

    public String getName() {
        return name;
    }

    /**
     * get priority
     *
     * @return filter type
     */
    public int getPriority() {
        return priority;
    }

    public Pattern getCandidatePattern() {
        return candidatePattern;
    }

    public Pattern getHostPattern() {
        return hostPattern;
    }

    /**
     * get version
     *
     * @return version
     */
    public String getVersion() {
        return version;
    }

    /**
     * find match device
     *
     * @param candidateDevice device
     * @return result
     */
    boolean matchesDevice(DeviceInfo candidateDevice) {
        // Without a host device the host pattern cannot be tested, so the rule reports no match.
        Optional<DeviceInfo> optHostInfo = DeviceProfileCpt.getInstance().getHostDeviceInfo();
        if (!optHostInfo.isPresent()) {
            Logger.warn("FilterRule", "Host deviceInfo NOT find.");
            return false;
        }
        DeviceInfo hostDevice = optHostInfo.get();
        // Both head checks run before either full list. A null candidate fails matchesHead, so the
        // getDeviceId call below only ever sees a non-null device.
        if (!hostPattern.matchesHead(hostDevice) || !candidatePattern.matchesHead(candidateDevice)) {
            return false;
        }
        String anonymous = CommonUtil.anonymous(candidateDevice.getDeviceId());
        Logger.info(getName(), "Matching candidateDevice %s", anonymous);

        // Both patterns must hold. Because of &&, a failed host pattern leaves the candidate's
        // constraint list unchecked.
        boolean ret = hostPattern.matchesAll(hostDevice) && candidatePattern.matchesAll(candidateDevice);
        if (!ret) {
            Logger.info(getName(), "NOT match candidateDevice %s", anonymous);
        }
        return ret;
    }

    /**
     * set featureValue
     *
     * @param featureValue featureValue
     * @return result
     */
    public FilterRule setFeatureValue(String featureValue) {
        this.featureValue = featureValue;
        return this;
    }

    public FilterRule setFeatureKey(String featureKey) {
        this.featureKey = featureKey;
        return this;
    }

    public FilterRule setSubFeature(String subFeature) {
        this.subFeature = subFeature;
        return this;
    }

    public FilterRule setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public FilterRule setCandidatePattern(Pattern candidatePattern) {
        this.candidatePattern = candidatePattern;
        return this;
    }

    public FilterRule setHostPattern(Pattern hostPattern) {
        this.hostPattern = hostPattern;
        return this;
    }

    /**
     * set version
     *
     * @param version version
     * @return result
     */
    public FilterRule setVersion(String version) {
        this.version = version;
        return this;
    }
}
