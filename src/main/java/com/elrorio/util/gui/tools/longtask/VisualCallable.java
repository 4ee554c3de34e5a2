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
    private final VisualCallable$View view;
    private final ExecutorService service;

    public static synchronized ExecutorService getDefaultExecutor() {
        return defaultExecutor;
    }

    public static synchronized void setDefaultExecutor(ExecutorService defaultExecutor) {
        Assert.notNull(defaultExecutor);
        VisualCallable.defaultExecutor = defaultExecutor;
    }

    public static <T> T call(Callable<T> base, VisualCallable$View view, ExecutorService service) throws ExecutionException, CancellationException {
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

    public static <T> T call(Callable<T> base, VisualCallable$View view) throws ExecutionException, CancellationException {
        return call(base, view, getDefaultExecutor());
    }

    public VisualCallable(Callable<T> base, VisualCallable$View view, ExecutorService service) {
        Assert.notNull(base);
        this.base = base;

        Assert.notNull(view);
        this.view = view;

        Assert.notNull(service);
        this.service = service;
    }

    public T call() throws Exception {
        VisualCallable$ViewFuture viewFuture = new VisualCallable$ViewFuture(service.submit(new VisualCallable$ViewCallable<T>(base, view)));
        view.setVisible(viewFuture);
        T t = (T) viewFuture.get();
        return t;
    }
}
