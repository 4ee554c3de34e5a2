package com.elrorio.util.gui.tools.longtask;

import com.elrorio.util.Assert;
import com.elrorio.util.CancellationException;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class VisualCallable<T> implements Callable<T> {

    private static ExecutorService defaultExecutor = Executors.newSingleThreadExecutor();

    private final Callable<T> base;
    private final VisualCallable.View view;
    private final ExecutorService service;

    public static synchronized ExecutorService getDefaultExecutor() {
        return defaultExecutor;
    }

    public static synchronized void setDefaultExecutor(ExecutorService defaultExecutor) {
        Assert.notNull(defaultExecutor);
        VisualCallable.defaultExecutor = defaultExecutor;
    }

    public static <T> T call(Callable<T> base, VisualCallable.View view, ExecutorService service) throws ExecutionException, CancellationException {
        Callable<T> callable = new VisualCallable<T>(base, view, service);

        FutureTask<T> task = new FutureTask<T>(callable);
        task.run();

        try {
            return task.get();
        } catch (InterruptedException e) {
            throw new ExecutionException(e);
        } catch (ExecutionException e) {
            if (e.getCause() instanceof java.util.concurrent.CancellationException) {
                throw new CancellationException();
            }
            throw e;
        }
    }

    public static <T> T call(Callable<T> base, VisualCallable.View view) throws ExecutionException, CancellationException {
        return call(base, view, getDefaultExecutor());
    }

    public VisualCallable(Callable<T> base, VisualCallable.View view, ExecutorService service) {
        Assert.notNull(base);
        this.base = base;

        Assert.notNull(view);
        this.view = view;

        Assert.notNull(service);
        this.service = service;
    }

    public T call() throws Exception {
        VisualCallable.ViewFuture viewFuture = new VisualCallable.ViewFuture(service.submit(new VisualCallable$ViewCallable<T>(base, view)));
        view.setVisible(viewFuture);
        T t = (T) viewFuture.get();
        return t;
    }

    /**
     * Shows the progress of a call: visible while the call runs, until it ends or the user cancels.
     */
    public interface View {

        void setVisible(Listener listener);

        void setUnvisible();

        boolean isVisible();

        /** Told when the user cancels the call. */
        interface Listener {
            void onCancel(View view);
        }
    }

    /**
     * The future result of a call shown by a view; canceling the view cancels the call.
     */
    static class ViewFuture implements View.Listener {

        private final java.util.concurrent.Future<?> future;

        ViewFuture(java.util.concurrent.Future<?> future) {
            this.future = future;
        }

        public void onCancel(View view) {
            future.cancel(true);
        }

        Object get() throws InterruptedException, ExecutionException {
            return future.get();
        }
    }
}
