/*
 * Maps a resource key to the resource ids used on phone and car devices; valueOfKey matches the
 * key exactly and falls back to OTHER_REC_DATA, whose empty ids make RegisterToIdsProxy skip the
 * request.
 */
package com.huawei.atom.idschannel;

/**
 * 注册共有资源枚举
 *
 */
public enum RegisterResId {
    SUGGESTION_RECSYS("suggestion_recsys",
        "suggestion_recsys_group", "suggestion_recsys_car_group"),

    // 无定义的资源ID 不注册ids
    OTHER_REC_DATA("", "", "");

    RegisterResId(String resIdKey, String resIdPhone, String resIdCar) {
        this.resIdKey = resIdKey;
        this.resIdPhone = resIdPhone;
        this.resIdCar = resIdCar;
    }

    private String resIdKey;

    private String resIdPhone;

    private String resIdCar;

    /**
     * 根据recKey获取对应的枚举
     *
     * @param key 资源id的key
     * @return RegisterResId key对应的枚举ID
     */
    public static RegisterResId valueOfKey(String key) {
        // A null or unknown key matches nothing and gives OTHER_REC_DATA; an empty key matches
        // OTHER_REC_DATA directly.
        for (RegisterResId id : RegisterResId.values()) {
            if (id.resIdKey.equals(key)) {
                return id;
            }
        }
        return OTHER_REC_DATA;
    }

    // 获取car端ids服务中资源标识
    public String getRecIdCar() {
        return this.resIdCar;
    }

    // 获取phone端ids服务中资源标识
    public String getRecIdPhone() {
        return this.resIdPhone;
    }
}
