package com.elrorio.util.gui.tools;

import com.elrorio.util.IOTools;
import com.elrorio.util.event.EventContext;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

/**
 * Action that reads a file the user chooses and hands its bytes to a holder; a failure shows the notification.
 */
public class LoadDataAction extends AbstractAction {

    private final DataHolder holder;
    private final JFileChooser chooser;
    private final Notification failure;

    /** @param name the resource code of the action's name */
    public LoadDataAction(EventContext context, String name, DataHolder holder, JFileChooser chooser,
                          Notification failure) {
        super(new StringResource(context, name).toString());
        this.holder = holder;
        this.chooser = chooser;
        this.failure = failure;
    }

    public void actionPerformed(ActionEvent event) {
        if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = chooser.getSelectedFile();
        try {
            holder.setData(IOTools.readFile(file));
        } catch (IOException e) {
            failure.show(file.getAbsolutePath());
        }
    }

    /** Takes the data loaded. */
    public interface DataHolder {
        void setData(byte[] data);
    }

}
