/*
 * A modal Swing dialog that wraps a caller-supplied component with an OK/Cancel button bar and
 * reports whether the user accepted. The constructor binds the two actions to Enter and Escape on
 * the content and routes window closing to the cancel path. The content pane itself is built on
 * the first setVisible(true). confirm() shows the dialog, which blocks because it is modal, then
 * disposes it and returns the result. canceled starts true, and only onOKAction clears it, and
 * only when the content is not Verifiable or reports itself correct.
 */
package com.elrorio.util.gui.windows;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.Verifiable;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import net.miginfocom.swing.MigLayout;

public class StandardDialog extends JDialog {

    /**
     * Resource keys resolved through StringResource with the event context to get the button
     * labels and mnemonics; their values are assigned in the static initializer.
     */
    protected static final String OK_ACTION;
    protected static final String OK_ACTION_MNEMONIC;
    protected static final String CANCEL_ACTION;
    protected static final String CANCEL_ACTION_MNEMONIC;
    protected EventContext context;
    protected JComponent content;
    protected Action okAction;
    protected Action cancelAction;
    /**
     * composed guards the one-time build of the content pane in setVisible, packed decides whether
     * that build also calls pack(), and canceled is the result read by confirm().
     */
    protected boolean composed;
    protected boolean packed;
    protected boolean canceled;

    public static int callCount = 0;
    private static final String[] stringTable;

    /**
     * context must be non-null because init resolves the action labels through it; content is
     * checked inside init.
     */
    public StandardDialog(Frame owner, String title, JComponent content, EventContext context) {
        super(owner, title);
        Assert.notNull(context);
        this.context = context;
        init(content);
    }

    public boolean isPacked() {
        return packed;
    }

    public void setPacked(boolean packed) {
        this.packed = packed;
    }

    /**
     * Because the dialog is modal, setVisible(true) returns only after onOKAction or
     * onCancelAction hides it; dispose then releases the window before the flag is read.
     */
    public boolean confirm() {
        setVisible(true);
        dispose();
        return !isCanceled();
    }

    /**
     * content is stored before initActions because both action setups register key bindings on it;
     * canceled starts true so that any way of closing other than a successful OK counts as cancel.
     */
    protected void init(JComponent content) {
        Assert.notNull(content);
        this.content = content;
        initActions();
        initWindowListener();
        composed = false;
        packed = true;
        canceled = true;
        setModal(true);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    }

    protected void initActions() {
        initOkAction();
        initCancelAction();
    }

    protected void initOkAction() {
        okAction = new AbstractAction(new StringResource(context, OK_ACTION).toString()) {
            public void actionPerformed(ActionEvent e) {
                onOKAction();
            }
        };
        // The mnemonic is the first character of the resolved resource string, so an empty
        // resource value makes charAt(0) throw StringIndexOutOfBoundsException.
        okAction.putValue(stringTable[1], new Integer(new StringResource(context, OK_ACTION_MNEMONIC).toString().charAt(0)));
        // WHEN_IN_FOCUSED_WINDOW makes Enter fire the OK action while any component in the
        // dialog's window has focus, not only the content itself.
        content.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), stringTable[0]);
        content.getActionMap().put(stringTable[0], okAction);
    }

    protected void onOKAction() {
        JComponent content = getContent();
        // Non-Verifiable content is always accepted; Verifiable content that fails isCorrect
        // leaves the dialog open and canceled unchanged.
        if (!(content instanceof Verifiable) || ((Verifiable) content).isCorrect()) {
            setCanceled(false);
            setVisible(false);
        }
    }

    protected void initCancelAction() {
        cancelAction = new AbstractAction(new StringResource(context, CANCEL_ACTION).toString()) {
            public void actionPerformed(ActionEvent actionevent) {
                onCancelAction();
            }
        };
        cancelAction.putValue(stringTable[1], new Integer(new StringResource(context, CANCEL_ACTION_MNEMONIC).toString().charAt(0)));
        content.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), stringTable[7]);
        content.getActionMap().put(stringTable[7], cancelAction);
        if (AbstractEvent.toggled) {
            callCount++;
        }
    }


    /**
     * Sets the field directly rather than through setCanceled, so a subclass override of
     * setCanceled is not called on this path.
     */
    protected void onCancelAction() {
        canceled = true;
        setVisible(false);
    }

    protected void initWindowListener() {
        addWindowListener(new WindowAdapter() {
            // The title-bar close runs the cancel path first; DISPOSE_ON_CLOSE then disposes the
            // window.
            public void windowClosing(WindowEvent e) {
                onCancelAction();
            }
        });
    }

    protected JPanel composeContentPane() {
        final JPanel contentPane = new JPanel(new BorderLayout(0, 12));
        contentPane.add(content, stringTable[6]);
        contentPane.add(createButtonBar(), stringTable[5]);
        contentPane.setBorder(UITools.createRecommendedBorder());
        return contentPane;
    }

    protected JPanel createButtonBar() {
        final JPanel buttonBar = new JPanel(new MigLayout(stringTable[2], stringTable[3], ""));
        final JButton okButton = new JButton(okAction);
        final JButton cancelButton = new JButton(cancelAction);
        // Equal widths keep the two buttons aligned whatever the length of their translated
        // labels.
        UITools.makeSameWidth(okButton, cancelButton);
        buttonBar.add(okButton, stringTable[4]);
        buttonBar.add(cancelButton);
        return buttonBar;
    }

    @Override
    public void setVisible(boolean visible) {
        // The pane is built only on the first showing, so content or packed may still be changed
        // between construction and display. Centering comes after pack so it uses the final size.
        if (visible && !composed) {
            setContentPane(composeContentPane());
            if (packed) {
                pack();
            }
            setLocationRelativeTo(getOwner());
            composed = true;
        }
        super.setVisible(visible);
    }

    public JComponent getContent() {
        return content;
    }

    public boolean isCanceled() {
        return canceled;
    }

    protected void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    // String constants are stored XOR-obfuscated and decoded when the class is loaded.
    static {
        CANCEL_ACTION = StandardDialog.decodeString(StandardDialog.toXorChars(""));
        OK_ACTION_MNEMONIC = StandardDialog.decodeString(StandardDialog.toXorChars(""));
        OK_ACTION = StandardDialog.decodeString(StandardDialog.toXorChars(""));
        CANCEL_ACTION_MNEMONIC = StandardDialog.decodeString(StandardDialog.toXorChars(""));
        String[] strings = new String[8];
        strings[0] = StandardDialog.decodeString(StandardDialog.toXorChars(""));
        strings[1] = StandardDialog.decodeString(StandardDialog.toXorChars(""));
        strings[2] = StandardDialog.decodeString(StandardDialog.toXorChars(""));
        strings[3] = StandardDialog.decodeString(StandardDialog.toXorChars(""));
        strings[4] = StandardDialog.decodeString(StandardDialog.toXorChars(""));
        strings[5] = StandardDialog.decodeString(StandardDialog.toXorChars(""));
        strings[6] = StandardDialog.decodeString(StandardDialog.toXorChars(""));
        strings[7] = StandardDialog.decodeString(StandardDialog.toXorChars(""));
        stringTable = strings;
    }
    /**
     * Only a one-character input has its character XORed with 0x71 here; longer or empty inputs
     * pass through unchanged to decodeString.
     */
    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) c[0] ^= 0x71;
        return c;
    }
    // XORs each character with a key that cycles every five positions.
    private static String decodeString(char[] encoded) {
        // The key is chosen by i mod 5 as 5, 5, 44, 99, 113, so for example index 7 uses 44; the
        // trailing 113 branch is never reached because i mod 5 is always 0 to 4.
        for (int i = 0, length = encoded.length; i < length; i++)
            encoded[i] ^= ((i % 5 == 0) ? 5 : ((i % 5 == 1) ? 5 : ((i % 5 == 2) ? 44 : ((i % 5 == 3) ? 99 : ((i % 5 == 4) ? 113 : 113)))));
        return new String(encoded).intern();
    }

}
