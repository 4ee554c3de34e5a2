package com.elrorio.util.gui.tools.longtask;

/**
 * A view of a long task that shows its progress.
 */
public interface LongTaskView extends VisualCallable.View, ProgressListener {
}
