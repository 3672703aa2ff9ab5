/*
 * Holds the string keys that the sender and receiver of dispatch messages must agree on, covering
 * dispatch results, terminal and ability identifiers, task fields and timing values. Keys are
 * matched as exact strings, so both sides must use the same spelling, including the mixed case of
 * the terminal ID list key. The terminal ID key here has the same value as the one in
 * ResourceAgreement.
 */
package com.huawei.hiai.pdk.dispatch;

/**
 * basic protocol constant class
 *
 */
public class BasicAgreement {
    /**
     * Resource dispatch Result
     */
    public static final String DISPATCH_RESULT = "dispatch_result";

    /**
     * Remote dispatch result: result code, magnitude: int
     */
    public static final String RESULT_CODE = "result_code";

    /**
     * Resource dispatch
     * ability ID
     */
    public static final String ABILITY_ID = "ability_id";

    /**
     * Resource dispatch
     * terminal ability ID list
     */
    public static final String ABILITY_ID_LIST = "ability_id_list";

    /**
     * Resource dispatch
     * terminal unique ID
     */
    public static final String TERMINAL_ID = "terminal_id";

    /**
     * Resource dispatch
     * actively register terminal device name
     */
    public static final String DEVICE_NAME = "device_name";

    /**
     * terminal ID list
     */
    public static final String TERMINAL_ID_LIST = "terminal_Id_list";

    /**
     * callback Msg package name
     */
    public static final String UID_NAME = "uid_name";

    /**
     * task dispatch: Source of the task, magnitude: String
     */
    public static final String TASK_SOURCE = "task_source";

    /**
     * task dispatch: Engine ID, magnitude: String
     */
    public static final String ENGINE_ID = "engine_id";

    /**
     * task dispatch: Task ID, magnitude: String
     */
    public static final String TASK_ID = "task_id";

    /**
     * Resource dispatch   Resource information list
     */
    public static final String TERMINAL_RESOURCE_LIST = "terminal_resource_list";

    /**
     * microphone dispatch time
     */
    public static final String MICROPHONE_DISPATCH_TIME = "microphone_dispatch_time";

    /**
    *  terminal resource information outputting time
    */
    public static final String TERMINAL_RESOURCE_TIME = "terminal_resource_time";

    /**
     * Parameters of task dispatch
     */
    public static final String INPUT_PARAM = "input_param";

    /**
     * task dispatch configuration
     */
    public static final String DISPATCH_CONFIG = "dispatch_config";

    /**
    * task dispatch
    */
    public static final String DISPATCH_TASK = "dispatch_task";

    /**
     * Private constructor: the class only carries constants, so it is never instantiated and
     * cannot be subclassed from outside.
     */
    private BasicAgreement() {}
}
