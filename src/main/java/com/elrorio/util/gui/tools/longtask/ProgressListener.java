package com.elrorio.util.gui.tools.longtask;

/**
 * Told the progress of a task, in percent.
 */
public interface ProgressListener {

    void setProgress(int progress);

}
