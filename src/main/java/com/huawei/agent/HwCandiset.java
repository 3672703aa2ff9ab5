package com.huawei.agent;

/**
 * 用于存储与 HiPlay 相关联的应用Entry
 */
public class HwCandiset {
    private int rank;

    private String name;

    private String title;

    private String subType;

    private String label;

    private String description;

    private String packageName;

    private String serviceName;

    private int model;

    /**
     * Recommendation score as a double, while rank and weight are integers.
     */
    private double score;

    private String alias;

    private String version;

    private int weight;

    /**
     * An int flag, printed as isSc in toString.
     */
    private int sceneFlag;

    /**
     * 设置应用别名
     *
     * @param alias 设置应用别名
     */
    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * 设置应用版本
     *
     * @param version 应用版本
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * 获得应用名称
     *
     * @return 获得应用名称
     */
    public String getName() {
        return name;
    }

    /**
     * 获得应用标题
     *
     * @return 获得应用标题
     */
    public String getTitle() {
        return title;
    }

    /**
     * 获得应用标签
     *
     * @return 获得应用标签
     */
    public String getLabel() {
        return label;
    }

    /**
     * 获得优先级
     *
     * @return 获得优先级
     */
    public int getRank() {
        return rank;
    }

    /**
     * 获得应用描述
     *
     * @return 获得应用描述
     */
    public String getDescription() {
        return description;
    }

    /**
     * 获得权重
     *
     * @return 获得权重
     */
    public int getWeight() {
        return weight;
    }

    /**
     * 获得包名
     *
     * @return 获得包名
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * 获得分数
     *
     * @return 获得分数
     */
    public double getScore() {
        return score;
    }

    /**
     * 获得服务名称
     *
     * @return 获得服务名称
     */
    public String getServiceName() {
        return serviceName;
    }

    /**
     * 获得应用模式
     *
     * @return 获得应用模式
     */
    public int getModel() {
        return model;
    }

    /**
     * 获得子类型
     *
     * @return 获得子类型
     */
    public String getSubType() {
        return subType;
    }

    /**
     * 获得应用别名
     *
     * @return 获得应用别名
     */
    public String getAlias() {
        return alias;
    }

    /**
     * 获得应用版本
     *
     * @return 获得应用版本
     */
    public String getVersion() {
        return version;
    }

    /**
     * 获得场景标志
     *
     * @return 获得场景标志
     */
    public int getSceneFlag() {
        return sceneFlag;
    }

    /**
     * 设置应用名称
     *
     * @param name 设置应用名称
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 设置权重
     * @param weight 权重
     */
    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * 设置应用标题
     *
     * @param title 设置应用标题
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 设置应用标签
     *
     * @param label 设置应用标签
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * 设置 rank
     * @param rank rank
     */
    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * 设置应用描述
     *
     * @param description 应用描述
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 设置应用的包名
     *
     * @param packageName 包名
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * 设置分数
     *
     * @param score 分数
     */
    public void setScore(double score) {
        this.score = score;
    }

    /**
     * 设置应用的服务名称
     *
     * @param serviceName 服务名称
     */
    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    /**
     *设置场景标志
     * @param sceneFlag 场景标志
     */
    public void setSceneFlag(int sceneFlag) {
        this.sceneFlag = sceneFlag;
    }

    /**
     * 设置应用模式
     *
     * @param model 应用模式
     */
    public void setModel(int model) {
        this.model = model;
    }

    /**
     * 设置子类型
     *
     * @param subType 子类型
     */
    public void setSubType(String subType) {
        this.subType = subType;
    }

    /**
     * Prints only package, service, model, version and scene flag, the identifying fields.
     */
    @Override
    public String toString() {
        // Despite its name this is a single quote, used to wrap the string values.
        final char slash = '\'';
        return new StringBuilder().append("Candiset{")
                .append("pkg=")
                .append(slash)
                .append(packageName)
                .append(slash)
                .append(",srv=")
                .append(slash)
                .append(serviceName)
                .append(slash)
                .append(",Md=")
                .append(model)
                .append(slash)
                .append(",ver=")
                .append(slash)
                .append(version)
                .append(slash)
                .append(",isSc=")
                .append(sceneFlag)
                .append('}')
                .toString();
    }

}
