/*
 * The view contract the presenter needs: a title for the submit task and the LongTaskView that
 * shows its progress.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.none;

import com.elrorio.util.gui.tools.longtask.LongTaskView;

public interface NoneServiceView {
    String getSubmitTaskTitle();

    LongTaskView operationView();
}
