package com.elrorio.util.gui.tools.longtask;

import com.elrorio.util.Assert;

import java.util.concurrent.Callable;

public class VisualCallable$ViewCallable<T> implements Callable<T> {
	private final Callable<T> base;
	private final VisualCallable.View view;

	public VisualCallable$ViewCallable(Callable<T> base, VisualCallable.View view) {
		Assert.notNull(base);
		this.base = base;
		Assert.notNull(view);
		this.view = view;

	}

	public T call() throws Exception {
		waitForViewVisiblity();
		try {
			return base.call();
		} finally {
			view.setUnvisible();
		}
	}

	private void waitForViewVisiblity() {
		while (!view.isVisible()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// keep waiting until the view is shown
			}
		}
	}
}
