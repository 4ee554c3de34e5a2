/*
 * Shows the statistics of one named service as a tab of label/value rows, with pause, refresh and
 * clear buttons that also appear in a popup menu. The constructor builds labels, fields and
 * actions and binds the panel to StatisticsEvent on the context. It then runs the refresh action
 * once, so values arrive through handleValueEvent. Each event carrying this panel's name rewrites
 * every field and tells the pause action whether the service is active. destroy removes the
 * binding.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.util.ByteFormat;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.LabelField;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

final class StatisticsPanel extends NamedItem implements ValueHandler {

  private final JLabel statusLabel = new JLabel();
  private final LabelField statusField = new LabelField();
  /**
   * These pairs are shown in buildFieldPanel's call order, not declaration order: status, start,
   * stop, sessions, total, upload, download and then the three quotas.
   */
  private final JLabel startLabel;
  private final LabelField startField;
  private final JLabel stopLabel;
  private final LabelField stopField;
  private final JLabel sessionsLabel = new JLabel();
  private final LabelField sessionsField = new LabelField();
  private final JLabel totalLabel = new JLabel();
  private final LabelField totalField = new LabelField();
  private final JLabel uploadLabel;
  private final LabelField uploadField;
  private final JLabel downloadLabel;
  private final LabelField downloadField;
  private final JLabel uploadsQuotaLabel;
  private final LabelField uploadsQuotaField;
  private final JLabel downloadsQuotaLabel;
  private final LabelField downloadsQuotaField;
  private final JLabel transfersQuotaLabel;
  private final LabelField transfersQuotaField;

  /**
   * The pause action is shared by its button and menu item and receives the active flag from every
   * matching event.
   */
  private final ToggleServiceAction pauseAction;
  private final Action refreshAction;
  private final Action clearAction;

  /**
   * Resource keys for the row labels, state texts and message formats are computed once at class
   * load by prepareChars and decodeChars.
   */
  private static final String statusKey = decodeChars(prepareChars(""));
  private static final String sessionsKey = decodeChars(prepareChars(""));
  private static final String totalKey = decodeChars(prepareChars(""));
  private static final String startKey = decodeChars(prepareChars(""));
  private static final String stopKey = decodeChars(prepareChars(""));
  private static final String uploadKey = decodeChars(prepareChars(""));
  private static final String downloadKey = decodeChars(prepareChars(""));
  private static final String uploadsQuotaKey = decodeChars(prepareChars(""));
  private static final String downloadsQuotaKey = decodeChars(prepareChars(""));
  private static final String transfersQuotaKey = decodeChars(prepareChars(""));
  private static final String activeText = decodeChars(prepareChars(""));
  private static final String inactiveText = decodeChars(prepareChars(""));
  private static final String notSetText = decodeChars(prepareChars(""));
  /**
   * transferFormat receives the formatted byte count and then the file count. quotaFormat receives
   * current usage and then the quota, both formatted with ByteFormat.
   */
  private static final String transferFormat = decodeChars(prepareChars(""));
  private static final String quotaFormat = decodeChars(prepareChars(""));
  /**
   * This is a SimpleDateFormat pattern that is used directly, not looked up as a string resource.
   */
  private static final String dateFormat = decodeChars(prepareChars(""));
  private static final String iconPath = decodeChars(prepareChars(""));
  /**
   * Loaded through the class loader once at class initialisation and shared by every panel
   * instance.
   */
  private static final Icon icon = new ImageIcon(StatisticsPanel.class.getClassLoader().getResource(iconPath), "");
  /**
   * Layout constraint used when adding the button panel to this panel.
   */
  private static final String buttonConstraints = decodeChars(prepareChars(""));

  /**
   * Order matters here. The fields and actions must exist before loadLabels and the two build
   * methods use them. The StatisticsEvent binding is made before the first refresh so that any
   * event it leads to can reach this panel.
   */
  public StatisticsPanel(EventContext context, String name, com.elrorio.inet.mft.management.client.ClientSession connectionFactory) {
    super(context, name);
    boolean t = ShowStatisticsAction.enabled;
    startLabel = new JLabel();
    startField = new LabelField();
    stopLabel = new JLabel();
    stopField = new LabelField();
    uploadLabel = new JLabel();
    uploadField = new LabelField();
    downloadLabel = new JLabel();
    downloadField = new LabelField();
    uploadsQuotaLabel = new JLabel();
    uploadsQuotaField = new LabelField();
    downloadsQuotaLabel = new JLabel();
    downloadsQuotaField = new LabelField();
    transfersQuotaLabel = new JLabel();
    transfersQuotaField = new LabelField();
    pauseAction = new ToggleServiceAction(this.context, name);
    refreshAction = new ShowStatisticsAction(this.context, name);
    // Only the clear action receives the client session passed to this constructor.
    clearAction = new DeleteItemAction(this.context, name, connectionFactory);
    loadLabels();
    this.tabbedPane.addTab(toString(), buildFieldPanel());
    this.add(buildButtonPanel(), buttonConstraints);
    this.context.bind(StatisticsEvent.class, this);
    // The action is run with a null ActionEvent, so ShowStatisticsAction must not rely on its
    // argument here.
    refreshAction.actionPerformed(null);

    if (t) {
      AbstractEvent.toggled = !AbstractEvent.toggled;
    }
  }

  /**
   * Several panels may be bound to the same context, so events for a different service name are
   * skipped.
   */
  public void handleValueEvent(StatisticsEvent event) {
    if (!event.getName().equals(name)) {
      return;
    }

    Statistics statistics = event.getStatistics();
    // Active means started and not stopped: a start date with a null stop date. A service that was
    // never started, or one stopped after starting, counts as inactive.
    boolean active = statistics.getStartDate() != null && statistics.getStopDate() == null;
    statusField.setText(new StringResource(context, active ? activeText : inactiveText).toString());
    pauseAction.setActive(active);
    sessionsField.setText(Integer.toString(statistics.getCurrentSessions()));
    totalField.setText(Integer.toString(statistics.getTotalSessions()));
    // A null date shows the not-set text instead of a formatted date.
    startField.setText(formatDate(statistics.getStartDate()));
    stopField.setText(formatDate(statistics.getStopDate()));
    uploadField.setText(formatTransfer(statistics.getBytesUploaded(), statistics.getFilesUploaded()));
    downloadField.setText(formatTransfer(statistics.getBytesDownloaded(), statistics.getFilesDownloaded()));
    // With a null quota the row shows the not-set text. Otherwise it shows current usage against
    // the quota, e.g. both values formatted by ByteFormat and placed into quotaFormat.
    uploadsQuotaField.setText(formatQuota(statistics.getUploadsQuota(), statistics.getCurrentUploads()));
    downloadsQuotaField.setText(formatQuota(statistics.getDownloadsQuota(), statistics.getCurrentDownloads()));
    transfersQuotaField.setText(formatQuota(statistics.getTransfersQuota(), statistics.getCurrentTransfers()));
  }

  /**
   * A fresh popup is built on each call from the same three actions, so the menu items share their
   * enabled state and text with the buttons.
   */
  public void showMenu(Component component, int x, int y) {
    JPopupMenu menu = new JPopupMenu();
    JMenuItem pauseItem = new JMenuItem(pauseAction);
    // deriveFont(0) selects the plain style, so the item text is not bold whatever the look and
    // feel supplies.
    pauseItem.setFont(pauseItem.getFont().deriveFont(0));
    menu.add(pauseItem);
    JMenuItem refreshItem = new JMenuItem(refreshAction);
    refreshItem.setFont(refreshItem.getFont().deriveFont(0));
    menu.add(refreshItem);
    // The separator keeps the clear action apart from pause and refresh, matching the two button
    // groups.
    menu.addSeparator();
    JMenuItem clearItem = new JMenuItem(clearAction);
    clearItem.setFont(clearItem.getFont().deriveFont(0));
    menu.add(clearItem);
    menu.show(component, x, y);
  }

  /**
   * Same text as toString, which is the service name given at construction.
   */
  public String getText() {
    return toString();
  }

  public Icon getIcon() {
    return icon;
  }

  /**
   * Removes the binding made in the constructor. Until this runs, the panel still receives
   * StatisticsEvents.
   */
  public void destroy() {
    context.unbind(StatisticsEvent.class, this);
  }

  public String toString() {
    return name;
  }

  /**
   * Each row label is resolved once, at construction.
   */
  private void loadLabels() {
    statusLabel.setText(new StringResource(context, statusKey).toString());
    sessionsLabel.setText(new StringResource(context, sessionsKey).toString());
    totalLabel.setText(new StringResource(context, totalKey).toString());
    startLabel.setText(new StringResource(context, startKey).toString());
    stopLabel.setText(new StringResource(context, stopKey).toString());
    uploadLabel.setText(new StringResource(context, uploadKey).toString());
    downloadLabel.setText(new StringResource(context, downloadKey).toString());
    uploadsQuotaLabel.setText(new StringResource(context, uploadsQuotaKey).toString());
    downloadsQuotaLabel.setText(new StringResource(context, downloadsQuotaKey).toString());
    transfersQuotaLabel.setText(new StringResource(context, transfersQuotaKey).toString());
  }

  /**
   * Rows appear in this call order. finish follows the last row, and the empty border is applied
   * after it.
   */
  private JComponent buildFieldPanel() {
    StandardPanel panel = new StandardPanel();
    panel.addTextField(statusLabel, statusField);
    panel.addTextField(startLabel, startField);
    panel.addTextField(stopLabel, stopField);
    panel.addTextField(sessionsLabel, sessionsField);
    panel.addTextField(totalLabel, totalField);
    panel.addTextField(uploadLabel, uploadField);
    panel.addTextField(downloadLabel, downloadField);
    panel.addTextField(uploadsQuotaLabel, uploadsQuotaField);
    panel.addTextField(downloadsQuotaLabel, downloadsQuotaField);
    panel.addTextField(transfersQuotaLabel, transfersQuotaField);
    panel.finish();
    panel.useEmptyBorder();
    return panel;
  }

  /**
   * Pause and refresh form one button group and clear forms another. The two groups are placed
   * side by side, and a 12-pixel empty top border separates them from the fields above.
   */
  private JPanel buildButtonPanel() {
    JPanel typePanel = UITools.createButtonsPanel(new JButton[]{
        new JButton(pauseAction),
        new JButton(refreshAction)
    }, 0);
    JPanel editPanel = UITools.createButtonsPanel(new JButton[]{
        new JButton(clearAction)
    }, 2);
    JPanel buttonPanel = UITools.createHorizontalPanel(new JComponent[]{typePanel, editPanel}, 17, false);
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
    return buttonPanel;
  }

  /**
   * A formatter is created per call rather than shared, because SimpleDateFormat is not
   * thread-safe.
   */
  private String formatDate(Date date) {
    if (date != null) {
      return new SimpleDateFormat(dateFormat).format(date);
    }
    return new StringResource(context, notSetText).toString();
  }

  /**
   * The file count is boxed as a Long so that it can be passed with the formatted size as message
   * arguments.
   */
  private String formatTransfer(long size, long files) {
    Object[] args = {ByteFormat.format(size), new Long(files)};
    return new StringResource(context, transferFormat).toString(args);
  }

  /**
   * When quota is non-null, current must be non-null too, since it is unboxed without a check. A
   * null quota gives the not-set text whatever current holds.
   */
  private String formatQuota(Long quota, Long current) {
    if (quota != null) {
      Object[] args = {ByteFormat.format(current.longValue()), ByteFormat.format(quota.longValue())};
      return new StringResource(context, quotaFormat).toString(args);
    }
    return new StringResource(context, notSetText).toString();
  }

  private static char[] prepareChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x56;
    }
    return chars;
  }

  /**
   * XORs each char with one of five values picked by index modulo 5 and interns the result.
   */
  private static String decodeChars(char[] chars) {
    for (int i = 0, length; (length = chars.length) > i; i++) {
      int xorValue;
      switch (i % 5){
        case 0: xorValue = 0x0c; break;
        case 1: xorValue = 0x02; break;
        case 2: xorValue = 0x17; break;
        case 3: xorValue = 0x0a; break;
        default: xorValue = 0x56;
      }
      chars[i] = (char) (chars[i] ^ xorValue);
    }
    return new String(chars).intern();
  }
}
