package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * Special tree item to display public keys.
 *
 * @see com.elrorio.util.gui.tools.TreeItem
 */
class PublicKeyTreeItem extends AlgorithmsPanelBase implements Labeled, TreeItem, Identifiable {

    private static final String algorithmLabel = decodeString(stringToChars(""));
    private static final String fieldHeader = decodeString(stringToChars(""));
    private static final String valueHeader = decodeString(stringToChars(""));

    private static final String centerConstraint = decodeString(stringToChars(""));

    private static Icon icon =
        new ImageIcon(PublicKeyTreeItem.class.getResource(decodeString(stringToChars(""))), "");

    private final String name;
    private final PublicKeyRecord keyRecord;
    private final JTable table;
    private final String id;

    public PublicKeyTreeItem(EventContext context, String name, PublicKeyRecord keyRecord) {
        super(context);

        Assert.notNull(name);
        this.name = name;

        Assert.notNull(keyRecord);
        this.keyRecord = keyRecord;

        table = new JTable(
                createTableData(),
                new Object[]{
                        new StringResource(this.context, fieldHeader).toString(),
                        new StringResource(this.context, valueHeader).toString()
                }

        );
        id = new GetIdRequest(this.context).fire().getId().toString();

        configureTable();
        addDetailsTab();
    }

    /**
     * Gets card name.
     *
     * @return card name.
     */
    public String getLabel() {
        return name;
    }

    /**
     * Gets public Key record object.
     *
     * @return key record.
     */
    public PublicKeyRecord getKeyRecord() {
        return keyRecord;
    }

    /**
     * Gets name of this card.
     *
     * @return name of this card.
     */
    public String getText() {
        return toString();
    }

    /**
     * Gets icon associated with item.
     *
     * @return icon.
     */
    public Icon getIcon() {
        return icon;
    }

    /**
     * Gets ID associated with item.
     *
     * @return ID.
     */
    public String getId() {
        return id;
    }

    /**
     * Gets name of this card.
     *
     * @return name of this card.
     */
    public String toString() {
        return name;
    }

    private void configureTable() {
        table.getColumnModel().getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
        table.setCellSelectionEnabled(false);
        table.setEnabled(false);
    }

    private void addDetailsTab() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(table), centerConstraint);
        panel.setBorder(UITools.createRecommendedBorder());

        tabbedPane.addTab(toString(), panel);
    }

    private Object[][] createTableData() {
        Object[][] result = new Object[1][2];
        result[0][0] = new StringResource(context, algorithmLabel).toString();
        result[0][1] = keyRecord.getKey().getAlgorithm();

        return result;
    }

    /**
     * Converts given String to chars; a single char is XORed with a fixed key.
     *
     * @param s input String.
     * @return array of chars
     */
    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5b;
        }

        return chars;
    }

    /**
     * XOR-decodes given char array with a rotating five-value key into an interned String.
     *
     * @param chars input array of XORed chars
     * @return decoded String instance.
     */
    private static String decodeString(char[] chars) {
        int len = chars.length;
        for (int count = 0; len > count; count += 1) {
            int key;
            switch (count % 5) {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 107;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 91;
                    break;
            }
            chars[count] = (char) (chars[count] ^ key);
        }
        return new String(chars).intern();
    }
}
