/*
 * Posts a TemplateLookupRequest on the EventContext as a background task. onParameterChanged
 * stores the listener and both request strings, then starts the task, so run and the callbacks use
 * the values from the latest call. Completion and cancellation are both reported to the listener
 * as success, and errors as failure.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.TemplateLookupRequest;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;

public class PostEventTask extends BackgroundTask implements ParameterListener {

    private final EventContext eventContext;
    private ResourceOperationListener listener;
    private String requestFirst;
    private String requestSecond;

    public PostEventTask(BackgroundTaskView backgroundtaskview, EventContext eventcontext) {
        super(backgroundtaskview);
        Assert.notNull(eventcontext);
        eventContext = eventcontext;
    }

    /**
     * All three arguments are asserted non-null before start. Each call replaces the listener and
     * strings stored by the previous call.
     */
    public void onParameterChanged(ResourceOperationListener resourceoperationlistener, String requestFirst, String requestSecond) {
        Assert.notNull(resourceoperationlistener);
        listener = resourceoperationlistener;
        Assert.notNull(requestFirst);
        this.requestFirst = requestFirst;
        Assert.notNull(requestSecond);
        this.requestSecond = requestSecond;
        start();
    }

    @Override
    protected void run()
            throws Exception {
        eventContext.post(new TemplateLookupRequest(requestFirst, requestSecond));
    }

    @Override
    protected void taskCompleted() {
        listener.onSuccess(this);
    }

    @Override
    protected void taskCancelled() {
        // Cancellation also goes to onSuccess, so the listener gets no separate cancel signal.
        listener.onSuccess(this);
    }

    @Override
    protected void taskError(Exception exception) {
        listener.onFailure(this, exception);
    }
}
