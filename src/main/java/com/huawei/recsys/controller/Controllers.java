package com.huawei.recsys.controller;

/**
 * <p>
 *   controller names
 * </p>
 */
public interface Controllers {

    /** name of the EventCollectController */
    String EVENTCOLLECTCONTROLLER = "event_collect_controller";
}
