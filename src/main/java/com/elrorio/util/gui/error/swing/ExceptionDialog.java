/*
 * Builds a modal Swing dialog that shows an icon-backed message label and, on request, the printed
 * stack trace of a throwable in a read-only scrolling area. The constructor creates every
 * component first and then runs init, which lays out the content, routes window closing and both
 * buttons to the ExceptionView$Listener, binds keys and finally lets the subclass set texts
 * through initI18n. Buttons never act on the dialog themselves: show stores the listener, and the
 * listener decides whether to call showDetails, hideDetails or hide. Because the dialog is modal,
 * show blocks until hide disposes it.
 */
package com.elrorio.util.gui.error.swing;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.error.ExceptionView;
import com.elrorio.util.gui.error.ExceptionView$Listener;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

public abstract class ExceptionDialog implements ExceptionView {

    protected final JDialog dialog;
    protected final JLabel messageLabel;
    protected final JTextArea detailsArea;
    protected final JScrollPane detailsPane;

    /**
     * Kept in step with the details panel's visibility by showDetails and hideDetails only, so
     * callers can toggle by reading detailsVisible().
     */
    protected boolean detailsVisible;

    protected final JButton closeButton;
    protected final JButton detailsButton;
    protected final JPanel detailsPanel;
    protected final JPanel southPanel;
    /**
     * Null until the first show call; any button press or window close before that would throw
     * NullPointerException in the forwarding methods.
     */
    protected ExceptionView$Listener listener;

    public static int traceFlag;
    /**
     * Resolved once at class load; indexes 0 and 1 serve as input-map keys, 8 as the default icon
     * resource name, and the rest as BorderLayout and MigLayout constraints.
     */
    private static final String[] labels = new String[]{decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};

    /**
     * All final components are created before init because the layout and wiring methods reach
     * them through the fields.
     */
    public ExceptionDialog(Component parent, Icon icon) {
        int traceFlag_ = ExceptionDialog.traceFlag;
        dialog = UITools.createDialog(parent);
        messageLabel = new JLabel(icon);
        detailsArea = new JTextArea();
        detailsPane = new JScrollPane(detailsArea);
        closeButton = new JButton();
        detailsButton = new JButton();
        detailsPanel = new JPanel();
        southPanel = new JPanel();
        init();
        if (traceFlag_ != 0)
            AbstractEvent.toggled = !AbstractEvent.toggled;
    }

    public ExceptionDialog(Component parent) {
        this(parent, new ImageIcon(ExceptionDialog.class.getResource(labels[8]), ""));
    }

    /**
     * The listener is stored and the dialog collapsed before setVisible, since a modal setVisible
     * blocks and events arriving meanwhile need the listener.
     */
    public void show(ExceptionView$Listener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        hideDetails();
        dialog.setVisible(true);
    }

    /**
     * Disposing a modal dialog also releases the setVisible call blocked inside show.
     */
    public void hide() {
        dialog.dispose();
    }

    /**
     * printStackTrace output includes the cause chain, so nested causes appear in the details
     * text.
     */
    public void setException(Throwable throwable) {
        detailsArea.setCaretPosition(0);
        detailsArea.setText(getStackTrace(throwable));
    }

    public boolean detailsVisible() {
        return detailsVisible;
    }

    public void showDetails() {
        int traceFlag_ = ExceptionDialog.traceFlag;
        // Width follows the current dialog but never drops below 400 (dialog 500 wide gives 470,
        // 350 wide gives 400); height is fixed at 200.
        Dimension detailsPanelSize = new Dimension(Math.max(dialog.getSize().width - 30, 400), 200);
        detailsPane.setPreferredSize(detailsPanelSize);
        detailsPanel.setVisible(true);
        detailsButton.setText(getHideDetailsText());
        detailsVisible = true;
        // pack resizes to the new preferred size, and a null relative component centres the dialog
        // on the screen again.
        dialog.pack();
        dialog.setLocationRelativeTo(null);
        if (AbstractEvent.toggled)
            ExceptionDialog.traceFlag = traceFlag_ + 1;
    }

    public void hideDetails() {
        detailsPanel.setVisible(false);
        detailsButton.setText(getShowDetailsText());
        detailsVisible = false;
        // Without this pack the dialog would keep the expanded height; the 430-wide spacer keeps
        // it from shrinking narrower.
        dialog.pack();
        dialog.setLocationRelativeTo(null);
    }

    /**
     * Closing from the window frame is treated exactly like the close button.
     */
    public void windowClosing() {
        closeButtonActionPerformed();
    }

    /**
     * Called from the constructor via init, so subclass overrides run before the subclass's own
     * field initializers.
     */
    protected abstract void initI18n();

    protected abstract String getHideDetailsText();

    protected abstract String getShowDetailsText();

    public void closeButtonActionPerformed() {
        listener.onClose(ExceptionDialog.this);
    }

    public void detailsButtonActionPerformed() {
        listener.onDetails(ExceptionDialog.this);
    }

    /**
     * A null throwable throws NullPointerException here; PrintWriter writes straight into the
     * StringWriter, so no flush is needed before toString.
     */
    protected String getStackTrace(Throwable t) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        t.printStackTrace(printWriter);
        return stringWriter.toString();
    }

    private void init() {
        dialog.setContentPane(createContentPane());
        // DO_NOTHING_ON_CLOSE leaves closing entirely to the window adapter below, which defers to
        // the listener.
        dialog.setDefaultCloseOperation(0);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                ExceptionDialog.this.windowClosing();
            }
        });
        dialog.setModal(true);
        dialog.setResizable(false);
        // Must run before the dialog is first shown, since setUndecorated is rejected once the
        // window is displayable.
        decorateDialog();
        setupStrokes();
        // Runs last so overrides can set texts on components that already exist.
        initI18n();
    }

    private JComponent createContentPane() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(createDataPanel(), labels[2]);
        initSouthPanel();
        panel.add(southPanel, labels[3]);
        return panel;
    }

    private JPanel createDataPanel() {
        // Left-aligned flow with no gaps; spacing comes only from the border.
        JPanel panel = new JPanel(new FlowLayout(0, 0, 0));
        panel.add(messageLabel);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private void initSouthPanel() {
        southPanel.setLayout(new BorderLayout(0, 0));
        southPanel.add(createButtonBar(), labels[2]);
        initDetailsPanel();
        southPanel.add(detailsPanel, labels[3]);
        // An empty container of fixed 430 width holds the minimum dialog width whether or not
        // details are visible.
        Container lowerSpacer = new Container();
        lowerSpacer.setMinimumSize(new Dimension(430, 0));
        lowerSpacer.setPreferredSize(new Dimension(430, 0));
        southPanel.add(lowerSpacer, labels[7]);
    }

    private JPanel createButtonBar() {
        JPanel panel = new JPanel(new MigLayout(labels[4], labels[11], ""));
        // Listeners call the public action methods, so subclasses can override them to change what
        // a press does.
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                closeButtonActionPerformed();
            }
        });
        panel.add(closeButton, labels[10]);
        detailsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                detailsButtonActionPerformed();
            }
        });
        panel.add(detailsButton, labels[9]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private void initDetailsPanel() {
        detailsPanel.setLayout(new MigLayout(labels[4], labels[5], ""));
        detailsArea.setEditable(false);
        detailsPanel.add(detailsPane, labels[6]);
        detailsPanel.setBorder(UITools.createButtonsBorder());
    }

    private void setupStrokes() {
        // Enter and Escape, registered on the content pane under separate keys, both use the close
        // button's Action.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, labels[1],
                closeButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, labels[0],
                closeButton.getAction());
    }

    private void decorateDialog() {
        // Only when the look and feel is asked to paint frames and can do so is the native frame
        // replaced by one in error-dialog style.
        if (!JDialog.isDefaultLookAndFeelDecorated())
            return;
        boolean supportsWindowDecorations = UIManager.getLookAndFeel().getSupportsWindowDecorations();
        if (supportsWindowDecorations) {
            dialog.setUndecorated(true);
            SwingUtilities.getRootPane(dialog).setWindowDecorationStyle(JRootPane.ERROR_DIALOG);
        }
    }

    /**
     * Only one-character strings get an extra XOR with the key used at position 4; toCharArray
     * returns a fresh array, which decode then overwrites.
     */
    private static char[] toChars(String decoded) {
        char[] chars = decoded.toCharArray();
        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ 14);
        return chars;
    }

    // XORs each character with a key that cycles every five positions.
    private static String decode(char[] encoded) {
        // Both locals alias the caller's array, so the transformation happens in place.
        char[] decrypted = encoded;
        char[] chars = decrypted;
        int length = decrypted.length;
        for (int i = 0; length > i; i++) {
            char aChar = chars[i];
            int alternatingKeyChar = (i % 5 == 0) ? 46 :
                    (i % 5 == 1) ? 42 :
                            (i % 5 == 2) ? 56 :
                                    (i % 5 == 3) ? 121 :
                                            14;
            chars[i] = (char) (aChar ^ alternatingKeyChar);
        }
        // Interning makes equal decoded strings share one instance.
        return (new String(decrypted)).intern();
    }
}
