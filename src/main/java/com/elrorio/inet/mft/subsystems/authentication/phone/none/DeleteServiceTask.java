/*
 * Wraps a management-layer delete request as a Callable so it can run under VisualCallable with
 * progress reporting. The static run overloads build the task and pass it to VisualCallable.call.
 * call runs the request, reports 0 then 100 percent, turns any error the request recorded into an
 * exception, and otherwise returns the same request object.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.none;

import com.elrorio.util.Assert;
import com.elrorio.util.CancellationException;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.tools.longtask.LongTaskView;
import com.elrorio.util.gui.tools.longtask.ProgressListener;
import com.elrorio.util.gui.tools.longtask.VisualCallable;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public class DeleteServiceTask implements Callable<com.elrorio.inet.mft.management.DeleteServiceTask> {
    private final com.elrorio.inet.mft.management.DeleteServiceTask request;
    private final ProgressListener listener;

    public static com.elrorio.inet.mft.management.DeleteServiceTask run(com.elrorio.inet.mft.management.DeleteServiceTask request, ProgressListener listener, VisualCallable.View view) throws ExecutionException, CancellationException {
        return VisualCallable.call(new DeleteServiceTask(request, listener), view);
    }

    /**
     * One LongTaskView serves as both the ProgressListener and the View, so a single dialog both
     * shows the task and tracks its progress.
     */
    public static com.elrorio.inet.mft.management.DeleteServiceTask run(com.elrorio.inet.mft.management.DeleteServiceTask request, LongTaskView view) throws ExecutionException, CancellationException {
        return run(request, view, view);
    }

    public DeleteServiceTask(com.elrorio.inet.mft.management.DeleteServiceTask request, ProgressListener listener) {
        Assert.notNull(request);
        this.request = request;
        Assert.notNull(listener);
        this.listener = listener;
    }

    /**
     * Progress jumps from 0 to 100 around the blocking request.run(). 100 is set even when the
     * request recorded an error, because the error check comes after it, so the dialog completes
     * before the exception propagates.
     */
    public com.elrorio.inet.mft.management.DeleteServiceTask call() throws Exception {
        int count = NoneServicePresenter.counter;
        listener.setProgress(0);
        request.run();
        listener.setProgress(100);
        // A failed request reports through getError instead of throwing, so the error is rethrown
        // here and the task fails rather than returning a failed request.
        if (request.getError() != null) {
            throw new Exception(request.getError());
        }
        // The shared presenter counter is increased only after a successful run, and only while
        // AbstractEvent.toggled is set.
        if (AbstractEvent.toggled) {
            count++;
            NoneServicePresenter.counter = count;
        }
        return request;
    }
}
