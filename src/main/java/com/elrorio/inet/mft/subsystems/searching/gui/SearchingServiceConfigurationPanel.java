/*
 * Builds a Swing settings panel for the searching service: one tab with an indexing-period
 * checkbox, an hour spinner and unit label, four index-update checkboxes, and a button that starts
 * file indexing. It acts as a passive view. The constructor creates the widgets, lays them out,
 * sets their localized texts, and then hands itself and the starting configuration to the
 * listener's onInit, which fills the controls. Building a configuration and starting indexing are
 * also left to the listener. The getters and setters only convert between widget state and values.
 */
package com.elrorio.inet.mft.subsystems.searching.gui;

import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.Enabler;
import com.elrorio.util.gui.windows.exception.ExceptionPresenter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import net.miginfocom.swing.MigLayout;

public class SearchingServiceConfigurationPanel implements SearchingServiceConfigurationView {
	/**
	 * One hour in milliseconds (3,600,000): the spinner shows whole hours, while the view
	 * interface passes the period in milliseconds.
	 */
	private static final long INDEXING_PERIOD_FACTOR = 60 * 60 * 1000;

	/**
	 * Shared icon, loaded once when the class initializes, that the nested panel class returns
	 * from getIcon.
	 */
	static final Icon ICON = new ImageIcon(SearchingServiceConfigurationPanel.class.getResource(unmaskString(toMaskedChars(""))), "");
	public static boolean dirty;
	private final Listener listener;
	/**
	 * Package-visible so the nested panel class can read its id and text through the same
	 * resources.
	 */
	final Resources resources;
	/**
	 * The component returned by asJComponent and used as the parent of error dialogs.
	 */
	private final SearchingServiceConfigurationPanel$Panel panel;
	private final JTabbedPane tabbedPane;
	private final JCheckBox indexingPeriodBox;
	private final IntegerSpinner indexingPeriodSpinner;
	private final JLabel indexingPeriodUnitsLabel;
	private final JCheckBox updateFileIndexUponUploadBox;
	private final JCheckBox updateFileIndexUponRenameBox;
	private final JCheckBox updateAccountIndexUponUpdatingBox;
	private final JCheckBox updateGroupIndexUponUpdatingBox;
	private final JButton startFileIndexingButton;

	/**
	 * Layout constraints, the Resources constructor argument and every text lookup pick their
	 * entry by index, so the order of entries must not change.
	 */
	private static final String[] resourceKeys = {unmaskString(toMaskedChars("")), unmaskString(toMaskedChars("")),
			unmaskString(toMaskedChars("")), unmaskString(toMaskedChars("")),
			unmaskString(toMaskedChars("")), unmaskString(toMaskedChars("")),
			unmaskString(toMaskedChars("")), unmaskString(toMaskedChars("")), unmaskString(toMaskedChars("")),
			unmaskString(toMaskedChars("")),
			unmaskString(toMaskedChars("")),
			unmaskString(toMaskedChars("")), unmaskString(toMaskedChars("")),
			unmaskString(toMaskedChars("")),
			unmaskString(toMaskedChars("")),
			unmaskString(toMaskedChars("")),
			unmaskString(toMaskedChars(""))};

	public SearchingServiceConfigurationPanel(Listener listener, SearchingServiceConfiguration configuration) {
		boolean dirty = SearchingServiceConfigurationPanel.dirty;
		// A null listener is rejected here, so later calls to onInit, getConfiguration and
		// onStartIndexing can rely on it.
		Assert.notNull(listener);
		this.listener = listener;
		this.resources = new Resources(resourceKeys[0x0009]);
		this.panel = new SearchingServiceConfigurationPanel$Panel(this);
		this.tabbedPane = new JTabbedPane();
		this.indexingPeriodBox = new JCheckBox();
		// Limits the period to whole hours from 1 to 1000.
		this.indexingPeriodSpinner = new IntegerSpinner(1L, 1000L);
		this.indexingPeriodUnitsLabel = new JLabel();
		this.updateFileIndexUponUploadBox = new JCheckBox();
		this.updateFileIndexUponRenameBox = new JCheckBox();
		this.updateAccountIndexUponUpdatingBox = new JCheckBox();
		this.updateGroupIndexUponUpdatingBox = new JCheckBox();
		this.startFileIndexingButton = new JButton();
		// Runs after every widget field is assigned, because init lays out and labels those
		// fields.
		init();
		// Comes last so the listener fills controls that already exist; the configuration is not
		// checked here but passed straight through.
		this.listener.onInit(this, configuration);
		if (dirty)
			AbstractEvent.toggled = !AbstractEvent.toggled;
	}

	public Long getIndexingPeriod() {
		// For example, a checked box with the spinner at 6 gives 6 × 3,600,000 = 21,600,000 ms; a
		// cleared box gives null.
		return indexingPeriodBox.isSelected() ? indexingPeriodSpinner.getLongValue() * INDEXING_PERIOD_FACTOR : null;
	}

	public void setIndexingPeriod(Long indexingPeriod) {
		boolean dirty = SearchingServiceConfigurationPanel.dirty;
		indexingPeriodBox.setSelected(indexingPeriod != null);
		// Integer division drops any remainder, so 5,400,000 ms (1.5 h) shows as 1. A null period
		// resets the spinner to 1, and the spinner is disabled.
		indexingPeriodSpinner.setLongValue(indexingPeriod != null ? indexingPeriod / INDEXING_PERIOD_FACTOR : 1);
		indexingPeriodSpinner.setEnabled(indexingPeriod != null);
		if (AbstractEvent.toggled)
			SearchingServiceConfigurationPanel.dirty = !dirty;
	}

	/**
	 * Each update flag maps directly onto one checkbox's selection, with no conversion.
	 */
	public boolean isUpdateFileIndexUponUpload() {
		return updateFileIndexUponUploadBox.isSelected();
	}

	public void setUpdateFileIndexUponUpload(boolean updateFileIndexUponUpload) {
		updateFileIndexUponUploadBox.setSelected(updateFileIndexUponUpload);
	}

	public boolean isUpdateFileIndexUponRename() {
		return updateFileIndexUponRenameBox.isSelected();
	}

	public void setUpdateFileIndexUponRename(boolean updateFileIndexUponRename) {
		updateFileIndexUponRenameBox.setSelected(updateFileIndexUponRename);
	}

	public boolean isUpdateAccountIndexUponUpdating() {
		return updateAccountIndexUponUpdatingBox.isSelected();
	}

	public void setUpdateAccountIndexUponUpdating(boolean updateAccountIndexUponUpdating) {
		updateAccountIndexUponUpdatingBox.setSelected(updateAccountIndexUponUpdating);
	}

	public boolean isUpdateGroupIndexUponUpdating() {
		return updateGroupIndexUponUpdatingBox.isSelected();
	}

	public void setUpdateGroupIndexUponUpdating(boolean updateGroupIndexUponUpdating) {
		updateGroupIndexUponUpdatingBox.setSelected(updateGroupIndexUponUpdating);
	}

	public void showErrorStartingIndexing(Exception e) {
		// Shows the exception with the panel as parent and a localized title.
		ExceptionPresenter.show(panel, resources.getString(resourceKeys[0x0000]), e);
	}

	public JComponent asJComponent() {
		return panel;
	}

	public SearchingServiceConfiguration getConfiguration() {
		// Nothing is read here: the listener builds the configuration by calling this view's
		// getters.
		return listener.getConfiguration(this);
	}

	public String getName() {
		// Uses the same key as the tab title set in initI18n.
		return resources.getString(resourceKeys[0x0003]);
	}

	public String getDescription() {
		return resources.getString(resourceKeys[0x0002]);
	}

	/**
	 * Public, and reached from the button's anonymous listener; it only forwards the request to
	 * the listener.
	 */
	public void startFileIndexingButtonActionPerformed() {
		listener.onStartIndexing(this);
	}

	private void init() {
		panel.setLayout(new BorderLayout(0, 0));
		// The tab is added untitled; initI18n sets its title at index 0, so this must happen first
		// or setTitleAt would fail on a missing tab.
		tabbedPane.addTab("", createTab0());
		// The tabbed pane is placed in the BorderLayout using a constraint string taken from
		// resourceKeys.
		panel.add(tabbedPane, resourceKeys[0x0001]);
		initI18n();
	}

	private Component createTab0() {
		// This local panel shadows the field; it is the tab content, built with MigLayout using
		// the layout and row constraints from resourceKeys.
		final JPanel panel = new JPanel(new MigLayout("", resourceKeys[0x0004], resourceKeys[0x0008]));
		Enabler.bind(indexingPeriodBox, indexingPeriodSpinner);
		// Components are added in display order; the checkbox, spinner and unit label share a row,
		// and the rest follow with the constraint at index 6.
		panel.add(indexingPeriodBox);
		panel.add(indexingPeriodSpinner);
		panel.add(indexingPeriodUnitsLabel, resourceKeys[0x0007]);
		panel.add(updateFileIndexUponUploadBox, resourceKeys[0x0006]);
		panel.add(updateFileIndexUponRenameBox, resourceKeys[0x0006]);
		panel.add(updateAccountIndexUponUpdatingBox, resourceKeys[0x0006]);
		panel.add(updateGroupIndexUponUpdatingBox, resourceKeys[0x0006]);
		// Clicks go through startFileIndexingButtonActionPerformed, so indexing can be started by
		// calling that method directly as well.
		startFileIndexingButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				startFileIndexingButtonActionPerformed();
			}
		});
		panel.add(startFileIndexingButton, resourceKeys[0x0005]);
		return panel;
	}

	private void initI18n() {
		// Each widget's text comes from its own key index; the index 3 title is also returned by
		// getName.
		tabbedPane.setTitleAt(0x0000, resources.getString(resourceKeys[0x0003]));
		indexingPeriodBox.setText(resources.getString(resourceKeys[0x000b]));
		indexingPeriodUnitsLabel.setText(resources.getString(resourceKeys[0x000c]));
		updateFileIndexUponUploadBox.setText(resources.getString(resourceKeys[0x0010]));
		updateFileIndexUponRenameBox.setText(resources.getString(resourceKeys[0x000f]));
		updateAccountIndexUponUpdatingBox.setText(resources.getString(resourceKeys[0x000a]));
		updateGroupIndexUponUpdatingBox.setText(resources.getString(resourceKeys[0x000d]));
		startFileIndexingButton.setText(resources.getString(resourceKeys[0x000e]));
	}

	private static char[] toMaskedChars(String str) {
		// Only a one-character input has its character XORed with a fixed value; other inputs are
		// returned as their characters unchanged.
		char[] chars = str.toCharArray();
		if (chars.length == 1)
			chars[0] = (char)(chars[0] ^ '1');
		return chars;
	}

	// XORs each character with a five-value cycling key
	private static String unmaskString(char[] chars) {
		final int charsLength = chars.length;
		for (int i = 0; i < charsLength; ++i)
			chars[i] = (char)(chars[i] ^ ((i % 5) != 0 ? (i % 5) != 1 ? (i % 5) != 2 ? (i % 5) != 3 ? 49 : 126 : 76 : 15 : 61));
		// Interned, so equal results share one String instance.
		return new String(chars).intern();
	}
}
