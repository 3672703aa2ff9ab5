package com.huawei.schedule.mount;

/**
 * 挂载接口
 *
 */
public interface Mount {

    /**
     * 挂载接口
     *
     * @param id ID
     */
    void onMount(int id);

    /**
     * Optional hook; by default unmounting does nothing.
     */
    default void unMount() {
    }

}
