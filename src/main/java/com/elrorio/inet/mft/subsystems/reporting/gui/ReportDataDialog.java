/*
 * A modal Swing dialog that shows formatted report text read-only and lets the user print it or
 * leave. A caller passes data through setData and then calls show with a Listener. After that,
 * Cancel, Print, Escape and the window close button only notify the listener (onCancel, onPrint),
 * so the listener decides when hide disposes the dialog. asPrintable exposes the same text pane
 * for printing. The error methods show exceptions relative to the dialog's parent. Titles, labels,
 * mnemonics and messages come from a Resources bundle whose name and keys are in the strings
 * table.
 */
package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.containers.PrintableComponent;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.exception.ExceptionPresenter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.Printable;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class ReportDataDialog implements ReportDataView {

    /**
     * Fixed starting size. init centres the dialog on the screen, not on its parent, because it
     * passes null to setLocationRelativeTo.
     */
    private final static Dimension SIZE = new Dimension(720, 590);

    private final Resources resources;
    private final JDialog dialog;
    private final JTextPane dataPane;
    private final JButton cancelButton;
    private final JButton printButton;

    /**
     * Set by show and used by the button, Escape and close handlers, so show must come before any
     * of those events.
     */
    private Listener listener;

    /**
     * All components are created before init runs, because init's layout, listeners and texts
     * refer to these fields.
     */
    public ReportDataDialog(Component parent) {
        resources = new Resources(strings[7]);
        dialog = UITools.createDialog(parent);
        dataPane = new JTextPane();
        cancelButton = new JButton();
        printButton = new JButton();
        init();
    }

    /**
     * The dialog is modal, so setVisible blocks until the dialog is disposed. That is why the
     * listener is stored before the call, letting button events reach it while show is still
     * waiting.
     */
    public void show(Listener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        dialog.setVisible(true);
    }

    public void hide() {
        dialog.dispose();
    }

    /**
     * The content type is set first because JTextPane swaps its editor kit and document when the
     * type changes, and text set before that would be lost or parsed with the wrong kit.
     */
    public void setData(String contentType, String text) {
        dataPane.setContentType(contentType);
        dataPane.setText(text);
    }

    /**
     * Each call wraps the live pane in a new PrintableComponent, so it prints whatever setData put
     * there last.
     */
    public Printable asPrintable() {
        return new PrintableComponent(dataPane);
    }

    public void showPrintError(Exception e) {
        ExceptionPresenter.show(dialog.getParent(), resources.getString(strings[9]), e);
    }

    /**
     * Calls back the listener it is given, not the stored one, so it also works when the dialog
     * was never shown.
     */
    public void showFormatError(Exception e, Listener listener) {
        ExceptionPresenter.show(dialog.getParent(), resources.getString(strings[5]), e);
        listener.onFormatErrorShown(this);
    }

    /**
     * DO_NOTHING_ON_CLOSE together with this window listener makes the close button act like
     * Cancel, leaving disposal to the listener.
     */
    private void init() {
        dialog.setContentPane(createContentPane());
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                ReportDataDialog.this.windowClosing();
            }
        });
        dialog.setModal(true);
        dialog.setSize(SIZE);
        dialog.setLocationRelativeTo(null);
        initStrokes();
        initI18n();
    }

    private Container createContentPane() {
        JPanel contentPane = new JPanel(new BorderLayout(0, 0));
        // The data panel and the button bar are placed with BorderLayout constraint strings from
        // the table.
        contentPane.add(createDataPanel(), strings[6]);
        contentPane.add(createButtonBar(), strings[10]);
        return contentPane;
    }

    private Component createDataPanel() {
        JPanel dataPanel = new JPanel(new BorderLayout(0, 0));
        // Read-only, so users can scroll and select the text but cannot change what gets printed.
        dataPane.setEditable(false);
        dataPanel.add(new JScrollPane(dataPane), strings[6]);
        dataPanel.setBorder(UITools.createDataBorder());
        return dataPanel;
    }

    /**
     * The MigLayout constraints come from the table; Cancel is added before Print, with its own
     * cell constraint.
     */
    private JPanel createButtonBar() {
        JPanel buttonBarPanel = new JPanel(new MigLayout(strings[12], strings[11], ""));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelButtonActionPerformed();
            }
        });
        buttonBarPanel.add(cancelButton, strings[13]);
        printButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                printButtonActionPerformed();
            }
        });
        buttonBarPanel.add(printButton);
        buttonBarPanel.setBorder(UITools.createRecommendedBorder());
        return buttonBarPanel;
    }

    private void cancelButtonActionPerformed() {
        listener.onCancel(this);
    }

    private void printButtonActionPerformed() {
        listener.onPrint(this);
    }

    private void windowClosing() {
        cancelButtonActionPerformed();
    }

    private void initStrokes() {
        // Binds Escape on the content pane, under input-map key strings[8], to the Cancel button's
        // Action.
        UITools.setupStroke(((JComponent) dialog.getContentPane()), KeyEvent.VK_ESCAPE, strings[8], cancelButton.getAction());
    }

    /**
     * makeSameWidth runs after both texts are set, so the shared width fits the longer localized
     * label.
     */
    private void initI18n() {
        dialog.setTitle(resources.getString(strings[3]));
        cancelButton.setText(resources.getString(strings[2]));
        cancelButton.setMnemonic(resources.getChar(strings[1]));
        printButton.setText(resources.getString(strings[4]));
        printButton.setMnemonic(resources.getChar(strings[0]));
        UITools.makeSameWidth(cancelButton, printButton);
    }
    /**
     * The strings are looked up by index as resource keys, the bundle name and layout constraints,
     * so the order of entries matters.
     */
    private static final String[] strings = {decodeXorString(toXorChars("")), decodeXorString(toXorChars("")),
		decodeXorString(toXorChars("")), decodeXorString(toXorChars("")), decodeXorString(toXorChars("")),
		decodeXorString(toXorChars("")), decodeXorString(toXorChars("")), decodeXorString(toXorChars("")),
		decodeXorString(toXorChars("")), decodeXorString(toXorChars("")), decodeXorString(toXorChars("")),
		decodeXorString(toXorChars("")), decodeXorString(toXorChars("")), decodeXorString(toXorChars("")),};

	/**
	 * A one-character input is XORed with 'Z' first; any other length is returned as is.
	 */
	private static char[] toXorChars(java.lang.String s) {
		char chars[] = s.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 'Z';
		return chars;
	}

	/**
	 * XORs each character in place with a five-step cycling key (2, 53, 40, 36, 90); for example,
	 * index 7 uses 40. The result is interned.
	 */
	private static java.lang.String decodeXorString(char chars[]) {
		char xored[] = chars;
		for (int i = 0, xoredLen = xored.length; i < xoredLen; i++)
			xored[i] ^= (i % 5) == 0 ? 2 : (i % 5) == 1 ? 53 : (i % 5) == 2 ? 40 : (i % 5) == 3 ? 36 : 90;

		return new String(xored).intern();
	}

}
