package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ItemEventHandler extends EventHandler {

    
    /**
     * 
     * Called when a {@link ResultEvent2} is dispatched.
     * 
     * @param request Request handling context.
     */
    public void handle(ResultEvent2 request);
}
