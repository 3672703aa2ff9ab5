/*
 * Both methods have defaults, so an implementation that overrides nothing reports the ability as
 * present with an empty value.
 */
package com.huawei.hosp.device;

import java.util.Optional;

public interface IAbility<T> {

    /**
     * 设备是否具备对应能力，默认为true
     *
     * @return 是否具备对应能力
     */
    default boolean hasAbility() {
        return true;
    }

    /**
     * 获取能力的真实值(假如对于具备特定能力需获取其真实值类时，可通过继承该类并重写此方法)
     *
     * @return 能力的真实值
     */
    default Optional<T> getValue() {
        return Optional.empty();
    }
}
