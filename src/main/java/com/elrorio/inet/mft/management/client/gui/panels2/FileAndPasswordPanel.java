/*
 * Builds a form step that asks for a file path and a password; the path can be typed or picked
 * with a browse button that opens a filtered file chooser. The constructor fills in the header and
 * label texts, then lays the widgets out in the inherited body. Callers read getPath and
 * getPassword once isCorrect has confirmed that the path is filled. Every text key and layout
 * constraint comes from static string tables, which the two private XOR helpers build when the
 * class loads.
 */
package com.elrorio.inet.mft.management.client.gui.panels2;

import com.elrorio.inet.mft.management.client.gui.BrowseFileAction;
import com.elrorio.inet.mft.management.client.gui.ContextPanel2;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SimpleFileFilter;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Panel allowing for choosing a file and providing a password for it.
 */
public class FileAndPasswordPanel extends ContextPanel2 {
    
    /**
     * Extensions handed to the chooser's SimpleFileFilter; being static, they are ready before any
     * instance field below calls createFileChooser.
     */
    private final static String filterExtensions[] = new String[] {
        decodeString(xorChars("")), 
        decodeString(xorChars(""))
        };
    
    private final JLabel nameLabel = new MarkedLabel();
    private final JTextField pathField = new JTextField(15);
    /**
     * Built during field initialization, which runs after the superclass constructor returns and
     * before initTexts; pathField must stay declared above this line, otherwise the action would
     * receive null instead of the field it fills.
     */
    private final JButton browseButton = new JButton(
        new BrowseFileAction(new StringResource(context, labels4[10]).toString(), '\0', createFileChooser(), pathField)
    );
    private final JLabel passwordLabel = new JLabel();
    private final JPasswordField passwordField = new JPasswordField(15);
    
    /**
     * Resource keys and MigLayout constraint strings, each looked up by a fixed index across the
     * class, so changing the order or length of this array shifts every lookup.
     */
    private static final String[] labels4 = {
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars(""))
    };
    
    /**
     * Creates new panel with given context.
     * 
     * @param context event context for internationalization etc.
     */
    public FileAndPasswordPanel(EventContext context) {
        super(context, new JPanel());
        initTexts();
        initLayout();
    }
    
    /**
     * Accessor for path field.
     * 
     * @return value entered in the path field.
     */
    public String getPath() {
        return pathField.getText();
    }
    
    /**
     * Accessor for password.
     * 
     * @return password as <code>char</code> array.
     */
    public char[] getPassword() {
        // JPasswordField returns a fresh array on each call, so a caller can clear its copy after
        // use without touching the field.
        return passwordField.getPassword();
    }
    
    /**
     * Method verifies that the path field is not empty.
     * If input is not correct, GUI feedback is given and the field is focused.
     * 
     * @return <code>true</code> if state is correct, <code>false</code> otherwise.
     */
    public boolean isCorrect() {
        try {
            // Passes the key at index 8 to the verifier; when the path is blank it throws, and the
            // exception's message is what the notification below shows.
            ComponentVerifier.notEmpty(pathField, labels4[8]);
            return true; 
        } catch (VerificationException e) {
            (new Notification(context, labels4[9], e.getMessage())).show();
            // Moves focus to the component the exception reports, so the user lands on the field
            // that needs input.
            e.getComponent().requestFocus();
            return false;
        }
    }
    
    /**
     * Called from the browseButton field initializer, so it may use only context and static data,
     * not fields declared after browseButton.
     */
    private JFileChooser createFileChooser() {
        JFileChooser jfilechooser = new JFileChooser();
        jfilechooser.setDialogTitle((new StringResource(context, labels4[11])).toString());
        jfilechooser.setFileFilter(
            new SimpleFileFilter(
                (new StringResource(context, labels4[12])).toString(), 
                filterExtensions
            )
        );
        return jfilechooser;
    }
    
    private void initTexts() {
        header.addContentLabel(new StringResource(context, labels4[6]).toString(), new StringResource(context, labels4[5]).toString());
        nameLabel.setText(new StringResource(context, labels4[4]).toString());
        passwordLabel.setText(new StringResource(context, labels4[7]).toString());
    }
    
    private void initLayout() {
        // MigLayout takes layout, column and row constraints in that order; the column and row
        // specs come from indices 0 and 1.
        body.setLayout(new MigLayout("", labels4[0], labels4[1]));
        body.add(nameLabel);
        // Index 3 is shared by both text fields, giving them the same cell constraint, while index
        // 2 applies only to the browse button.
        body.add(pathField, labels4[3]);
        body.add(browseButton, labels4[2]);
        body.add(passwordLabel);
        body.add(passwordField, labels4[3]);
    }

    /**
     * Applies mask 0x61 to the only character of a one-character input; longer or empty input
     * passes through unchanged to decodeString.
     */
    private static char[] xorChars(String s) {
        char c[] = s.toCharArray();
        if(c.length == 1)
                c[0]^= 0x61;
        return c;
    }

    private static String decodeString(char c[]) {
        int l = c.length;
        for(int i = 0; i < l; i++) {
            // Each character is XORed with one of five masks chosen by i % 5: index 7 gives 7 % 5
            // = 2 and mask 0x18, and a one-character input gets 0x61 from xorChars and then 0x5a
            // at position 0.
            switch(i % 5) {
            case 0:
                c[i]^= 0x5a;
                break;

            case 1:
                c[i]^= 0x70;
                break;

            case 2:
                c[i]^= 0x18;
                break;

            case 3:
                c[i]^= 0x31;
                break;

            default:
                c[i]^= 0x61;
                break;
            }
        }

        return (new String(c)).intern();
    }
}
