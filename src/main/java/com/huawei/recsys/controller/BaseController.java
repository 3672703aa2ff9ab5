/*
 * Base controller that keeps the manager passed to setControllerManager and uses it to look up
 * other controllers by name; doRelease drops that reference.
 */
package com.huawei.recsys.controller;

/**
 * <p>
 *  Controller BaseController class
 * </p>
 *
 */
public abstract class BaseController implements IController {
    private ControllerManager mControllerManager;

    @Override
    public void doInit() {

    }

    @Override
    public void doRelease()
    {
        mControllerManager = null;
    }

    @SuppressWarnings("unchecked")
    public <K extends IController> K getController(String controllerName)
    {
        // The cast is unchecked, so a wrong K fails at the caller; calling before
        // setControllerManager or after doRelease throws NullPointerException.
        return (K) mControllerManager.getController(controllerName);
    }

    @Override
    public void setControllerManager(ControllerManager controllerManager)
    {
        this.mControllerManager = controllerManager;
    }
}
