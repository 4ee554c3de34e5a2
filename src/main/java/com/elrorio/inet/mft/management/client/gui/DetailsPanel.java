/*
 * Shows a header of an icon, a title and a subject label above two more labels and two read-only
 * tables, one backed by LicenseInfoTableModel and one by NetworkInterfaceTableModel, all placed on
 * a MigLayout grid. The constructor first fills the label texts from resource keys resolved
 * through the event context, then builds the layout. Both tables share one setup: single
 * selection, no cell spacing, a header that cannot be reordered or resized, and a disabled table,
 * each wrapped in a scroll pane of the same preferred size.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.HeaderLabel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

final class DetailsPanel extends ContextPanel {

  /**
   * Loaded once from a class-path resource at class load and shared by every instance.
   */
  private static final Icon certificateIcon = new ImageIcon(DetailsPanel.class.getResource(decodeChars(toXorChars(""))), "");

  /**
   * Positions matter here: 0 is the MigLayout gap for both axes, and 1 to 5 are the resource keys
   * of the labels.
   */
  private static final String[] labelKeys = {
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars(""))
  };
  /**
   * The preferred size of both scroll panes, 200 by 84 pixels.
   */
  private static final Dimension panelSize = new Dimension(200, 84);

  private final JLabel titleLabel = new HeaderLabel(6);
  private final JLabel subjectLabel = new JLabel();
  private final JLabel issuerLabel = new JLabel();
  private final JLabel validityLabel = new JLabel();
  private final JLabel noteLabel = new JLabel();

  public DetailsPanel(EventContext context) {
    super(context);
    boolean __debug = LicenseInfoTableModel.verbose;

    applyLabels();
    buildLayout();

    if (__debug) {
      AbstractEvent.toggled = !AbstractEvent.toggled;
    }
  }

  private void applyLabels() {
    titleLabel.setText(new StringResource(context, labelKeys[5]).toString());
    subjectLabel.setText(new StringResource(context, labelKeys[4]).toString());
    issuerLabel.setText(new StringResource(context, labelKeys[3]).toString());
    validityLabel.setText(new StringResource(context, labelKeys[1]).toString());
    noteLabel.setText(new StringResource(context, labelKeys[2]).toString());
  }

  private void buildLayout() {
    setLayout(new MigLayout(new LC(), new AC().gap(labelKeys[0]), new AC().gap(labelKeys[0])));

    // CC.cell takes the column and row, then the spans. The icon covers column 0 over rows 0 and
    // 1, the title and subject sit beside it in column 1, and rows 2 to 5 each span three columns.
    add(new JLabel(certificateIcon), new CC().cell(0, 0, 1, 2));
    add(titleLabel, new CC().cell(1, 0));
    add(subjectLabel, new CC().cell(1, 1));
    add(validityLabel, new CC().cell(0, 2, 3, 1));
    // Only the two tables grow horizontally; the labels keep their preferred width.
    add(createSummaryTable(), new CC().cell(0, 3, 3, 1).growX());
    add(noteLabel, new CC().cell(0, 4, 3, 1));
    add(createDetailTable(), new CC().cell(0, 5, 3, 1).growX());
  }

  private JComponent createSummaryTable() {
    JTable table = new JTable(new LicenseInfoTableModel(context));
    table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.setIntercellSpacing(new Dimension(0, 0));
    table.getTableHeader().setReorderingAllowed(false);
    table.getTableHeader().setResizingAllowed(false);
    // Column 1 uses a TooltipTableCellRenderer, and the locked header keeps every column at its
    // view position.
    table.getColumnModel().getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
    // Disabling the table blocks selection and editing while its rows are still painted.
    table.setEnabled(false);

    JScrollPane scrollPane = new JScrollPane(table);
    scrollPane.setPreferredSize(panelSize);
    return scrollPane;
  }

  private JComponent createDetailTable() {
    JTable table = new JTable(new NetworkInterfaceTableModel(context));
    table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.setIntercellSpacing(new Dimension(0, 0));
    table.getTableHeader().setReorderingAllowed(false);
    table.getTableHeader().setResizingAllowed(false);
    table.getColumnModel().getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
    // Same setup as the summary table, with the tooltip renderer on both columns 1 and 2.
    table.getColumnModel().getColumn(2).setCellRenderer(new TooltipTableCellRenderer());
    table.setEnabled(false);

    JScrollPane scrollPane = new JScrollPane(table);
    scrollPane.setPreferredSize(panelSize);
    return scrollPane;
  }

  private static char[] toXorChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 127;
    }
    return chars;
  }

  /**
   * XORs each character in place with keyMask(i) and interns the result; toXorChars has already
   * flipped a one-character input with 127.
   */
  private static String decodeChars(char[] chars) {
    int i = 0;
    for (int len = chars.length; len > i; i++) {
      chars[i] = (char) (chars[i] ^ keyMask(i));
    }
    return new String(chars).intern();
  }

  /**
   * Offset 8 gives 8 % 5 = 3 and mask 60; offset 4 falls through to 127.
   */
  private static int keyMask(int offset) {
    switch (offset % 5) {
      case 0:
        return 45;
      case 1:
        return 74;
      case 2:
        return 12;
      case 3:
        return 60;
    }
    return 127;
  }
}
