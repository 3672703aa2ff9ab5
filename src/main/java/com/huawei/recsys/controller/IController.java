package com.huawei.recsys.controller;

/**
 * interface  IController
 */
public interface IController {

     /**
      * controller inner interface method doInit init.
      */

    void doInit();

    /**
     * controller inner interface method doRelease.
     */
    void doRelease();

    /**
     * the method set Controller  controllerManager.
     * @param controllerManager ControllerManager
     */
    void setControllerManager(ControllerManager controllerManager);
}
