package com.elrorio.util.gui.windows;

import com.elrorio.util.Assert;
import com.elrorio.util.CancellationException;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.Verifiable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class InputDialog extends JDialog {

    private final JComponent content;

    private final JButton okButton;
    private final JButton cancelButton;

    private final Dimension size;

    private boolean canceled;

    private static final String[] decodedStrings = new String[] {
		decodeString(toXoredChars("")), decodeString(toXoredChars(""))
	};

	public InputDialog(String title, JComponent content, String okButtonLabel, char okButtonMnemonic, String cancelButtonLabel, char cancelButtonMnemonic, Dimension size) {
        super((Frame) null, title);

        Assert.notNull(content);
        this.content = content;

        this.okButton = new JButton(new InputDialog$OkAction(this, okButtonLabel, okButtonMnemonic));
        this.cancelButton = new JButton(new InputDialog$CancelAction(this, cancelButtonLabel, cancelButtonMnemonic));
        this.size = size;

        compose();
        initWindowListener();
    }

    public InputDialog(String title, JComponent content, String okButtonLabel, char okButtonMnemonic, String cancelButtonLabel, char cancelButtonMnemonic) {
        this(title, content, okButtonLabel, okButtonMnemonic, cancelButtonLabel, cancelButtonMnemonic, null);
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void confirm() throws CancellationException {
        setVisible(true);
        dispose();

        if (canceled) {
            throw new CancellationException();
        }
    }

    private void compose() {
        setModal(true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setContentPane(composeContentPane());
        if (size != null) {
            setSize(size);
        } else {
            pack();
        }
        setLocationRelativeTo(null);
    }

    private void initWindowListener() {
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancelDialog();
            }
        });
    }

    private JPanel composeContentPane() {
        JPanel contentPane = new JPanel(new BorderLayout(12, 17));
        contentPane.add(content, decodedStrings[1]);
        contentPane.add(composeButtonsPanel(), decodedStrings[0]);
        contentPane.setBorder(UITools.createRecommendedBorder());
        return contentPane;
    }

    private JPanel composeButtonsPanel() {
        JPanel panel = UITools.createButtonsPanel(new JButton[] {okButton, cancelButton}, 2);
        panel.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
        return panel;
    }

    private void confirmDialog() {
        if (!(content instanceof Verifiable) || ((Verifiable) content).isCorrect()) {
            canceled = false;
            setVisible(false);
        }
    }

    private void cancelDialog() {
        canceled = true;
        setVisible(false);
    }

    // Package-level access for the dialog's action classes
    static JComponent accessContent(InputDialog dialog) {
        return dialog.content;
    }

    static void accessConfirmDialog(InputDialog dialog) {
        dialog.confirmDialog();
    }

    static void accessCancelDialog(InputDialog dialog) {
        dialog.cancelDialog();
    }

    private static char[] toXoredChars(String str) {
        char[] baseChars = str.toCharArray();
        if (baseChars.length == 1) {
            // single characters get an extra XOR pass
            baseChars[0] ^= 25;
        }
        return baseChars;
    }

    private static String decodeString(char[] encodedStr) {
        for (int i = 0, encodedStrLength = (encodedStr.length); i <
			encodedStrLength; i++) {
			encodedStr[i] ^= ((i % 5) == 0) ? 118 : ((i % 5) == 1) ?
				47 : ((i % 5) == 2) ? 120 : ((i % 5) == 3) ? 117 : 25;
		}

		return (new String(encodedStr).intern());
	}

}
