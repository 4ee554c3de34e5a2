/*
 * Wraps a JFileChooser that selects single files and hosts a preview accessory. The object
 * registers itself for the chooser's property changes and passes the new value of one named
 * property, as a path string, to the preview. show runs the chooser's blocking dialog and reports
 * the outcome to the listener as either a selection or a cancel.
 */
package com.elrorio.util.gui.filechooser.swing;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.filechooser.FileSelectionView;
import com.elrorio.util.gui.filechooser.FileSelectionView$Listener;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JFileChooser;

public class PreviewFileSelectionDialog implements FileSelectionView, PropertyChangeListener {
    protected final Component parent;
    protected final JFileChooser chooser;
    private final PreviewFileSelectionDialog$Preview preview;
    public static int traceFlag;
    private static final String filePropertyName = decode(toChars(""));

    /**
     * The chooser exists before the null check, but init runs only after preview is known to be
     * non-null, since init installs its component.
     */
    public PreviewFileSelectionDialog(Component parent, PreviewFileSelectionDialog$Preview preview) {
        int traceFlag_ = PreviewFileSelectionDialog.traceFlag;
        this.parent = parent;
        this.chooser = new JFileChooser();
        Assert.notNull(preview);
        this.preview = preview;
        this.init();
        if (AbstractEvent.toggled) {
            PreviewFileSelectionDialog.traceFlag = traceFlag_ + 1;
        }
    }

    public PreviewFileSelectionDialog(Component parent) {
        this(parent, new PreviewFileSelectionDialog$ImagePanel());
    }

    public void show(FileSelectionView$Listener listener) {
        // A null approve text keeps the chooser's default button caption; the call blocks until
        // the dialog closes.
        int returnValue = this.chooser.showDialog(this.parent, (String) null);
        // Only APPROVE_OPTION (0) counts as a selection; cancel and error results both go to
        // onCancel.
        if (returnValue != 0) {
            listener.onCancel(this);
        } else {
            File selectedFile = this.chooser.getSelectedFile();
            listener.onSelect(this, selectedFile);
        }
    }

    /**
     * Empty because the chooser closes its own dialog before showDialog returns.
     */
    public void hide() {
    }

    /**
     * Receives every chooser property change; all but the one named property are ignored.
     */
    public void propertyChange(PropertyChangeEvent event) {
        String propertyName = event.getPropertyName();
        if (filePropertyName.equals(propertyName)) {
            // A null new value, as when the selection is cleared, leaves the current preview
            // unchanged.
            if (event.getNewValue() == null) {
                return;
            }
            String filePath = event.getNewValue().toString();
            this.preview.setFile(filePath);
        }
    }

    protected void init() {
        int traceFlag_ = PreviewFileSelectionDialog.traceFlag;
        // FILES_ONLY mode; the accept-all filter is removed from the chooser's filter list.
        this.chooser.setFileSelectionMode(0);
        this.chooser.setAcceptAllFileFilterUsed(false);
        this.chooser.setAccessory(this.preview.asJComponent());
        // Registered after the accessory is set, so every forwarded path reaches an installed
        // preview.
        this.chooser.addPropertyChangeListener(this);
        if (traceFlag_ != 0) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }

    private static char[] toChars(String decoded) {
        char[] chars = decoded.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 61);
        }
        return chars;
    }

    // XORs each character with a key that cycles every five positions.
    private static String decode(char[] encoded) {
        // Overwrites the array from toChars in place before interning the result.
        char[] decrypted = encoded;
        char[] chars = decrypted;
        int length = decrypted.length;

        for (int i = 0; length > i; ++i) {
            char aChar = chars[i];
            int alternatingKeyChar = i % 5 == 0 ? 35 :
                    i % 5 == 1 ? 63 :
                            i % 5 == 2 ? 91 :
                                    i % 5 == 3 ? 20 :
                                            61;
            chars[i] = (char) (aChar ^ alternatingKeyChar);
        }

        return (new String(decrypted)).intern();
    }
}
