/*
 * A modal Swing form for a report definition: name, description, chosen metrics, optional start
 * and end dates, and a user name. A controller fills the fields through the setters, then calls
 * show with a Listener. Submit and Enter call onSubmit. Cancel, Escape and the window close button
 * call onCancel. Checking the input, reporting problems through the show…Error methods and calling
 * hide are all left to the listener. Each date getter returns null unless its check box is
 * selected, so an unchecked box means "no bound" whatever the spinner shows. Layout constraints,
 * resource keys and the date pattern come from strings built at class load.
 */
package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.elements.SelectableList;
import com.elrorio.util.gui.elements.SelectableListListener;
import com.elrorio.util.gui.tools.Enabler;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.MessageDialog;
import com.elrorio.util.gui.windows.exception.ExceptionPresenter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class ReportDialog implements ReportView {

    private static final Dimension SIZE = new Dimension(500, 500);
    /**
     * One date pattern is shared by the editors of both spinners, so the start and end dates
     * display the same way.
     */
    private final static String DATE_FORMAT_PATTERN = decodeXorString(toXorChars(""));

    private final Resources resources;
    private final JDialog dialog;
    private final JLabel panelDescriptionLabel;
    private final JLabel nameLabel;
    private final JTextField nameField;
    private final JLabel metricsLabel;
    /**
     * Holds every available Metrics; only the selected entries are returned by getMetricses.
     */
    private final SelectableList<Metrics> metricsList;
    private final JCheckBox startDateBox;
    private final JSpinner startDateSpinner;
    private final JCheckBox endDateBox;
    private final JSpinner endDateSpinner;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel descriptionLabel;
    private final JTextArea descriptionArea;
    private final JButton submitButton;
    private final JButton cancelButton;

    /**
     * Set by show; the submit, cancel and close handlers use it, so they rely on show having been
     * called.
     */
    private Listener listener;

    public ReportDialog(Component parent) {
        int flowMode = ReportsPanel.flowMode;
        resources = new Resources(strings[7]);
        dialog = UITools.createDialog(parent);
        panelDescriptionLabel = new JLabel();
        nameLabel = new JLabel();
        nameField = new JTextField();
        metricsLabel = new JLabel();
        // Starts with an empty array, and setMetrics fills it later.
        metricsList = new SelectableList<Metrics>(new Metrics[0], false);
        startDateBox = new JCheckBox();
        // No minimum or maximum, and DAY_OF_YEAR is the step field, so the arrows move the date by
        // one day; it starts at the time the dialog is built.
        startDateSpinner = new JSpinner(new SpinnerDateModel(new Date(), null, null, Calendar.DAY_OF_YEAR));
        startDateSpinner.setEditor(new JSpinner.DateEditor(startDateSpinner, DATE_FORMAT_PATTERN));
        endDateBox = new JCheckBox();
        endDateSpinner = new JSpinner(new SpinnerDateModel(new Date(), null, null, Calendar.DAY_OF_YEAR));
        endDateSpinner.setEditor(new JSpinner.DateEditor(endDateSpinner, DATE_FORMAT_PATTERN));
        usernameLabel = new JLabel();
        usernameField = new JTextField();
        descriptionLabel = new JLabel();
        descriptionArea = new JTextArea(3, 20);
        submitButton = new JButton();
        cancelButton = new JButton();
        init();
        if (flowMode != 0) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }

    public void show(Listener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        dialog.setVisible(true);
    }

    public void hide() {
        dialog.dispose();
    }

    /**
     * The message uses the text currently in the name field as its argument, so it names what the
     * user typed.
     */
    public void showReportExistsError() {
        MessageDialog.showError(dialog, resources.getString(strings[3]),
            resources.getString(strings[2], getName()));
    }

    public void showBadNameError() {
        MessageDialog.showError(dialog, resources.getString(strings[30]),
            resources.getString(strings[31]));
    }

    public void showBadDatesError() {
        MessageDialog.showError(dialog, resources.getString(strings[1]),
            resources.getString(strings[0]));
    }

    /**
     * Unlike the message errors, this one shows the exception's details, placed relative to the
     * dialog itself.
     */
    public void showSavingError(Exception e) {
        ExceptionPresenter.show(dialog, resources.getString(strings[29]), e);
    }

    public String getName() {
        return nameField.getText();
    }

    public void setName(String name) {
        nameField.setText(name);
    }

    public String getDescription() {
        return descriptionArea.getText();
    }

    public void setDescription(String description) {
        descriptionArea.setText(description);
    }

    /**
     * Returns null while the box is unchecked, even though the spinner always holds a Date.
     */
    public Date getStartDate() {
        if (startDateBox.isSelected())
            return (Date) startDateSpinner.getValue();
        else
            return null;
    }

    /**
     * A null date clears the check box and moves the spinner back to the current time, so
     * getStartDate then returns null. A non-null date selects the box and loads the date into the
     * spinner.
     */
    public void setStartDate(Date date) {
        if (date != null) {
            startDateBox.setSelected(true);
            startDateSpinner.setValue(date);
            if (ReportsPanel.flowMode == 0)
                return;
        }
        startDateBox.setSelected(false);
        startDateSpinner.setValue(new Date());
    }

    /**
     * Works the same way as getStartDate, but for the end bound.
     */
    public Date getEndDate() {
        if (endDateBox.isSelected())
            return (Date) endDateSpinner.getValue();
        else
            return null;
    }

    /**
     * Same as setStartDate: a null date clears the box and resets the spinner to now.
     */
    public void setEndDate(Date date) {
        if (date != null) {
            endDateBox.setSelected(true);
            endDateSpinner.setValue(date);
            if (ReportsPanel.flowMode == 0)
                return;
        }
        endDateBox.setSelected(false);
        endDateSpinner.setValue(new Date());
    }

    public String getUsername() {
        return usernameField.getText();
    }

    public void setUsername(String username) {
        usernameField.setText(username);
    }

    public Metrics[] getMetricses() {
        return metricsList.getSelected();
    }

    /**
     * Replaces the whole list content with the given array; the second argument of set is true.
     */
    public void setMetrics(Metrics[] metrics) {
        metricsList.set(metrics, true);
    }

    /**
     * Lets callers that need a window, for example as a parent for other dialogs, reach the
     * underlying JDialog.
     */
    public JDialog asJDialog() {
        return dialog;
    }

    /**
     * With DO_NOTHING_ON_CLOSE, the window listener turns a close request into onCancel instead of
     * disposing, so the listener handles every way the form can end.
     */
    private void init() {
        dialog.setContentPane(createContentPane());
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                ReportDialog.this.windowClosing();
            }
        });
        dialog.setModal(true);
        dialog.setSize(SIZE);
        dialog.setLocationRelativeTo(null);
        initStrokes();
        initI18n();
    }

    /**
     * Three regions, placed with constraint strings from the table: a description header, the
     * form, and the button bar.
     */
    private Container createContentPane() {
        JPanel contentPane = new JPanel(new BorderLayout(0, 0));
        contentPane.add(createDescriptionPanel(), strings[9]);
        contentPane.add(createDataPanel(), strings[10]);
        contentPane.add(createButtonBar(), strings[8]);

        return contentPane;
    }

    private JPanel createDescriptionPanel() {
        // A white header with 12-pixel gaps and a bottom etched border, so it stands apart from
        // the form below.
        JPanel descriptionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        descriptionPanel.setBackground(Color.WHITE);
        descriptionPanel.add(panelDescriptionLabel);
        descriptionPanel.setBorder(new ButtomEtchedBorder());
        return descriptionPanel;
    }

    /**
     * Rows follow the order of the add calls: name, description, metrics list, start date, end
     * date, user name. Each date check box is passed to Enabler.bind together with its spinner.
     */
    private JPanel createDataPanel() {
        JPanel dataPanel = new JPanel(new MigLayout(strings[4], strings[14], strings[16]));
        dataPanel.add(nameLabel);
        dataPanel.add(nameField, strings[12]);
        dataPanel.add(descriptionLabel, strings[13]);
        dataPanel.add(new JScrollPane(descriptionArea), strings[12]);
        dataPanel.add(metricsLabel, strings[13]);
        new SelectableListListener(metricsList);
        dataPanel.add(new JScrollPane(metricsList), strings[15]);
        dataPanel.add(startDateBox);
        dataPanel.add(startDateSpinner, strings[11]);
        Enabler.bind(startDateBox, startDateSpinner);
        dataPanel.add(endDateBox);
        dataPanel.add(endDateSpinner, strings[11]);
        Enabler.bind(endDateBox, endDateSpinner);
        dataPanel.add(usernameLabel);
        dataPanel.add(usernameField, strings[12]);
        dataPanel.setBorder(UITools.createDataBorder());
        return dataPanel;
    }

    /**
     * Submit is added first with its own cell constraint, then Cancel; the panel constraints come
     * from the table.
     */
    private JPanel createButtonBar() {
        JPanel buttonBarPanel = new JPanel(new MigLayout(strings[4], strings[6], ""));
        submitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                submitButtonActionPerformed();
            }
        });
        buttonBarPanel.add(submitButton, strings[5]);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelButtonActionPerformed();
            }
        });
        buttonBarPanel.add(cancelButton);
        buttonBarPanel.setBorder(UITools.createRecommendedBorder());
        return buttonBarPanel;
    }

    private void submitButtonActionPerformed() {
        listener.onSubmit(this);
    }

    private void cancelButtonActionPerformed() {
        listener.onCancel(this);
    }

    /**
     * Closing the window is handled exactly like Cancel.
     */
    private void windowClosing() {
        cancelButtonActionPerformed();
    }

    /**
     * Enter is bound to the submit button's Action and Escape to the cancel button's Action, under
     * input-map keys strings[32] and strings[33].
     */
    private void initStrokes() {
        UITools.setupStroke(((JComponent) dialog.getContentPane()), KeyEvent.VK_ENTER, strings[32], submitButton.getAction());
        UITools.setupStroke(((JComponent) dialog.getContentPane()), KeyEvent.VK_ESCAPE, strings[33], cancelButton.getAction());
    }

    /**
     * The widths are matched only after both button texts are set, so both buttons fit the longer
     * localized label.
     */
    private void initI18n() {
        dialog.setTitle(resources.getString(strings[22]));
        panelDescriptionLabel.setText(resources.getString(strings[17]));
        nameLabel.setText(resources.getString(strings[21]));
        metricsLabel.setText(resources.getString(strings[25]));
        startDateBox.setText(resources.getString(strings[23]));
        endDateBox.setText(resources.getString(strings[20]));
        usernameLabel.setText(resources.getString(strings[18]));
        descriptionLabel.setText(resources.getString(strings[28]));
        submitButton.setText(resources.getString(strings[24]));
        submitButton.setMnemonic(resources.getChar(strings[19]));
        cancelButton.setText(resources.getString(strings[26]));
        cancelButton.setMnemonic(resources.getChar(strings[27]));
        UITools.makeSameWidth(submitButton, cancelButton);
    }
    /**
     * Thirty-four entries, looked up by index across the class as resource keys, the bundle name,
     * layout constraints and stroke keys, so entries must not be reordered.
     */
    private static final String[] strings = {decodeXorString(toXorChars("")), decodeXorString(toXorChars("")),
		decodeXorString(toXorChars("")), decodeXorString(toXorChars("")), decodeXorString(toXorChars("")),
		decodeXorString(toXorChars("")), decodeXorString(toXorChars("")), decodeXorString(toXorChars("")),
		decodeXorString(toXorChars("")), decodeXorString(toXorChars("")), decodeXorString(toXorChars("")),
		decodeXorString(toXorChars("")), decodeXorString(toXorChars("")), decodeXorString(toXorChars("")),
		decodeXorString(toXorChars("")), decodeXorString(toXorChars("")), decodeXorString(toXorChars("")),
		decodeXorString(toXorChars("")), decodeXorString(toXorChars("")), decodeXorString(toXorChars("")),
		decodeXorString(toXorChars("")), decodeXorString(toXorChars("")), decodeXorString(toXorChars("")),
		decodeXorString(toXorChars("")), decodeXorString(toXorChars("")), decodeXorString(toXorChars("")),
		decodeXorString(toXorChars("")), decodeXorString(toXorChars("")), decodeXorString(toXorChars("")),
		decodeXorString(toXorChars("")), decodeXorString(toXorChars("")), decodeXorString(toXorChars("")),
		decodeXorString(toXorChars("")), decodeXorString(toXorChars("")),};

	/**
	 * A one-character input is XORed with 'S' before decoding; inputs of any other length are left
	 * unchanged.
	 */
	private static char[] toXorChars(java.lang.String s) {
		char chars[] = s.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 'S';
		return chars;
	}

	/**
	 * XORs each character in place with a key that repeats every five positions (50, 72, 124, 24,
	 * 83); for example, index 5 uses 50 again. The result is interned.
	 */
	private static java.lang.String decodeXorString(char chars[]) {
		char xored[] = chars;
		for (int i = 0, xoredLen = xored.length; i < xoredLen; i++)
			xored[i] ^= (i % 5) == 0 ? 50 : (i % 5) == 1 ? 72 : (i % 5) == 2 ? 124 : (i % 5) == 3 ? 24 : 83;

		return new String(xored).intern();
	}

}
