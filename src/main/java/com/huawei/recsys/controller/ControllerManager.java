/*
 * Lazily created singleton registry that builds, initialises and caches controllers by name in a
 * Hashtable. On first request for a name, getController creates the controller, passes this
 * manager into it before its doInit runs, and then stores it. doInit preloads the event collect
 * controller, and doRelease releases each cached controller and empties the table.
 */
package com.huawei.recsys.controller;

import android.text.TextUtils;

import com.huawei.common.util.Logger;
import com.huawei.recsys.controller.highlight.eventcollect.EventCollectController;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <p>
 * controller list management
 * </p>
 */
public class ControllerManager {

    private static final String TAG = "ControllerManager";

    private Hashtable<String,IController> mControllers = new Hashtable<String, IController>();

    /**
     * Holder idiom: the JVM creates INSTANCE once, on first access through getInstance, under
     * class-initialisation locking.
     */
    private static class InstanceHolder {
        private static final ControllerManager INSTANCE = new ControllerManager();
    }

    public static ControllerManager getInstance() {
        return ControllerManager.InstanceHolder.INSTANCE;
    }

    private ControllerManager(){

    }

    public void doInit()
    {
        getController(Controllers.EVENTCOLLECTCONTROLLER);
    }


    public void doRelease()
    {
        if(this.mControllers == null || this.mControllers.isEmpty())
        {
            return;
        }
        Enumeration<IController> enums=mControllers.elements();
        IController control;
        while (enums.hasMoreElements())
        {
            control=enums.nextElement();
            // A RuntimeException from one controller is only logged, so the remaining controllers
            // are still released and the table is still cleared.
            try
            {
                control.doRelease();
            }
            catch(RuntimeException e)
            {
                Logger.error(TAG, "doRelease exception");
            }
        }

        this.mControllers.clear();
    }

    public <T extends IController> T getController(String controllerName)
    {
        if (TextUtils.isEmpty(controllerName))
        {
            throw new IllegalArgumentException("the getController conrollerName is null");
        }

        IController controller = (this.mControllers.get(controllerName));
        if(controller != null)
        {
            return (T) controller;
        }

        // Only the event collect name builds a controller; any other name returns null and nothing
        // is cached.
        if(controllerName.equals(Controllers.EVENTCOLLECTCONTROLLER))
        {
            controller = new EventCollectController();
        }
        else
        {
            Logger.info(TAG, "No match controller");
        }

        if(controller != null)
        {
            // The manager is set before doInit so that the controller can already look up other
            // controllers during its own init.
            controller.setControllerManager(this);
            controller.doInit();
            this.mControllers.put(controllerName, controller);
        }

        return (T) controller;
    }
}
