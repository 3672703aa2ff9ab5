package com.huawei.hosp.data;

/**
 * Local or current is local sender FA filter Info
 *
 */
public class FaFilter {
    /**
     * Names are null until set.
     */
    private String localBundleName;
    private String localAbilityName;
    /**
     * -1 marks a version code that has not been set; every version field starts at -1.
     */
    private int localVersionCode = -1;
    private int localMinCompatibleVersionCode = -1;

    /**
     * Target fields describe the receiving side and mirror the local ones field for field.
     */
    private String targetBundleName;
    private String targetAbilityName;
    private int targetVersionCode = -1;
    /**
     * Read together with targetVersionCode; -1 here means it was never provided, not a real
     * minimum.
     */
    private int targetMinCompatibleVersionCode = -1;

    /**
     * Getters and setters for localAbilityName
     *
     * @return Return localAbilityName
     */
    public String getLocalAbilityName() {
        return localAbilityName;
    }

    /**
     * Getters and setters for localBundleName
     *
     * @return Return localBundleName
     */
    public String getLocalBundleName() {
        return localBundleName;
    }

    /**
     * Getters and setters for localMinCompatibleVersionCode
     *
     * @return Return localMinCompatibleVersionCode
     */
    public int getLocalMinCompatibleVersionCode() {
        return localMinCompatibleVersionCode;
    }

    /**
     * Getters and setters for localVersionCode
     *
     * @return Return localVersionCode
     */
    public int getLocalVersionCode() {
        return localVersionCode;
    }

    /**
     * Getters and setters for targetAbilityName
     *
     * @return Return targetAbilityName
     */
    public String getTargetAbilityName() {
        return targetAbilityName;
    }

    /**
     * Getters and setters for targetBundleName
     *
     * @return Return targetBundleName
     */
    public String getTargetBundleName() {
        return targetBundleName;
    }

    /**
     * Getters and setters for targetMinCompatibleVersionCode
     *
     * @return Return targetMinCompatibleVersionCode
     */
    public int getTargetMinCompatibleVersionCode() {
        return targetMinCompatibleVersionCode;
    }

    /**
     * Getters and setters for targetVersionCode
     *
     * @return Return targetVersionCode
     */
    public int getTargetVersionCode() {
        return targetVersionCode;
    }

    /**
     * Getters and setters for localAbilityName
     *
     * @param localAbilityName
     *            Set localAbilityName
     */
    public void setLocalAbilityName(String localAbilityName) {
        this.localAbilityName = localAbilityName;
    }

    /**
     * Getters and setters for localBundleName
     *
     * @param localBundleName
     *            Set localBundleName
     */
    public void setLocalBundleName(String localBundleName) {
        this.localBundleName = localBundleName;
    }

    /**
     * Getters and setters for localMinCompatibleVersionCode
     *
     * @param localMinCompatibleVersionCode
     *            Set localMinCompatibleVersionCode
     */
    public void setLocalMinCompatibleVersionCode(int localMinCompatibleVersionCode) {
        this.localMinCompatibleVersionCode = localMinCompatibleVersionCode;
    }

    /**
     * Getters and setters for localVersionCode
     *
     * @param localVersionCode
     *            Set localVersionCode
     */
    public void setLocalVersionCode(int localVersionCode) {
        this.localVersionCode = localVersionCode;
    }

    /**
     * Getters and setters for targetAbilityName
     *
     * @param targetAbilityName
     *            Set targetAbilityName
     */
    public void setTargetAbilityName(String targetAbilityName) {
        this.targetAbilityName = targetAbilityName;
    }

    /**
     * Getters and setters for targetBundleName
     *
     * @param targetBundleName
     *            Set targetBundleName
     */
    public void setTargetBundleName(String targetBundleName) {
        this.targetBundleName = targetBundleName;
    }

    /**
     * Getters and setters for targetMinCompatibleVersionCode
     *
     * @param targetMinCompatibleVersionCode
     *            Set targetMinCompatibleVersionCode
     */
    public void setTargetMinCompatibleVersionCode(int targetMinCompatibleVersionCode) {
        this.targetMinCompatibleVersionCode = targetMinCompatibleVersionCode;
    }

    /**
     * Getters and setters for targetVersionCode
     *
     * @param targetVersionCode
     *            Set targetVersionCode
     */
    public void setTargetVersionCode(int targetVersionCode) {
        this.targetVersionCode = targetVersionCode;
    }
}
