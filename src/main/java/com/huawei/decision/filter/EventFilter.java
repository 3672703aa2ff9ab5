/*
 * Static registry that maps a fact category to a list of Handlers, plus a filter that runs every
 * handler registered for a fact's category. All three methods synchronize on the class, so
 * registration, removal and filtering never interleave.
 */
package com.huawei.decision.filter;

import com.huawei.decision.engine.framework.data.base.BaseFact;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class EventFilter {
    
    public static final boolean DEBUG = false;
    
    /**
     * Lists keep insertion order and may hold duplicates or nulls, since addHandler checks
     * neither.
     */
    private static HashMap<String, List<Handler>> handlersByCategory = new HashMap<>();
    
    private EventFilter() {
    }
    
    public static synchronized boolean filter(BaseFact fact) {
        if (fact == null) {
            return false;
        }
        
        String eventName = fact.getCategory();
        // A null fact, an unregistered category, or an empty list returns false without calling
        // any handler.
        if (!handlersByCategory.containsKey(eventName) || handlersByCategory.get(eventName).isEmpty()) {
            return false;
        }
        
        boolean process = false;
        
        List<Handler> handlers = handlersByCategory.get(eventName);
        for (Handler handler : handlers) {
            if (handler != null) {
                // |= does not short-circuit, so every non-null handler runs. Example: handlers
                // returning false, true, false are all called, and the result is true.
                process |= handler.process(fact);
            }
        }
        
        return process;
    }
    
    public static synchronized void addHandler(String eventName, Handler handler) {
        if (handlersByCategory.containsKey(eventName)) {
            handlersByCategory.get(eventName).add(handler);
        } else {
            List<Handler> handlers = new LinkedList<>();
            handlers.add(handler);
            handlersByCategory.put(eventName, handlers);
        }
    }
    
    /**
     * Drops every handler for that category at once; an unknown name is ignored.
     */
    public static synchronized void removeHandlers(String eventName) {
        if (handlersByCategory.containsKey(eventName)) {
            handlersByCategory.remove(eventName);
        }
    }
    
}
