/*
 * A wizard step that asks for one file path, entered in a text field or picked with a browse
 * button backed by a file chooser filtered to configured extensions. Every visible text is
 * resolved through StringResource with the panel's event context before use. isCorrect, which
 * ContextPanel2.allowsNext calls, rejects an empty path by showing a notification and moving focus
 * to the field. The body is created as a StandardPanel here, and layoutFields casts it back to
 * that type.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SimpleFileFilter;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

class FileSelectionPanel extends ContextPanel2 {

    private final JLabel pathLabel;
    private final JTextField pathField;
    private final JButton browseButton;

    /**
     * These keys are decoded once at class load; each is resolved through StringResource with the
     * panel's context where it is used.
     */
    private static final String headerTitle =
            decodeString(
                    xorChars("")
            );

    private static final String headerDescription =
            decodeString(
                    xorChars("")
            );

    private static final String pathLabelText =
            decodeString(
                    xorChars("")
            );

    private static final String browseText =
            decodeString(
                    xorChars("")
            );

    private static final String emptyPathMessage =
            decodeString(
                    xorChars("")
            );

    private static final String errorTitle =
            decodeString(
                    xorChars("")
            );

    private static final String chooserTitle =
            decodeString(
                    xorChars("")
            );

    private static final String[] fileExtensions =
            {
                    decodeString(
                            xorChars("")
                    )
            };

    private static final String filterDescription =
            decodeString(
                    xorChars("")
            );

    public FileSelectionPanel(EventContext context) {
        // A new StandardPanel becomes the body, and layoutFields depends on that type.
        super(context, new StandardPanel());
        int i = ToolbarButton.instanceCount;

        pathLabel = new MarkedLabel();
        pathField = new JTextField(20);

        // The chooser is created once here, and the action keeps it along with pathField as its
        // target field.
        browseButton=new JButton(
                new BrowseFileAction(
                        new StringResource(this.context, browseText).toString(),
                        '\0',
                        createFileChooser(),
                        pathField)
        );

        // initLabels writes into the header created by ContextPanel2's constructor, which has
        // already run.
        initLabels();
        layoutFields();
        if (i != 0){
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }

    /**
     * Returns the raw field text without trimming or checking, so isCorrect must be called first
     * to reject an empty value.
     */
    public String getPath() {
        return pathField.getText();
    }

    public boolean isCorrect() {
        try {
            // notEmpty throws VerificationException carrying the failing component; the catch uses
            // it to show the message and return focus to that field.
            ComponentVerifier.notEmpty(pathField, emptyPathMessage);
            return true;
        }catch(VerificationException e){
            new Notification(context, errorTitle, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * The chooser title and filter description are resolved at construction, not each time the
     * chooser opens.
     */
    private JFileChooser createFileChooser(){
        JFileChooser fileChooser = new JFileChooser();

        fileChooser.setDialogTitle((new StringResource(context, chooserTitle)).toString());
        fileChooser.setFileFilter(
                new SimpleFileFilter(
                        new StringResource(context, filterDescription).toString(),
                        fileExtensions
                )
        );

        return fileChooser;
    }

    private void initLabels(){
        pathLabel.setText((new StringResource(context,pathLabelText)).toString());

        header.addContentLabel(
                new StringResource(context, headerTitle).toString(),
                new StringResource(context, headerDescription).toString()
        );
    }

    /**
     * Adds the label, field and button as one row, then calls finish to complete the StandardPanel
     * layout.
     */
    private void layoutFields(){
        ((StandardPanel) body).addTextField(pathLabel, pathField, browseButton);
        ((StandardPanel) body).finish();
    }

    private static char[] xorChars(String s) {
        char[] bytes = s.toCharArray();
        if (bytes.length == 1) {
            bytes[0] ^= '{';
        }
        return bytes;
    }

    /**
     * XORs each character in place with a repeating five-character key (index i % 5) and returns
     * the interned string.
     */
    private static String decodeString(char[] bytes) {
        char[] charArray;
        for(int length = (charArray = bytes).length, i = 0; i < length; ++i) {
            char aByte;
            bytes[i] = (char) ((aByte = charArray[i]) ^ ",\030\033c{".charAt(i % 5));
        }
        return new String(bytes).intern();
    }
}
