/*
 * Displays one OpenPGP secret key ring as a read-only two-column property table in a tab of the
 * inherited tabbed pane, and also acts as a tree item with a name, a shared icon and an id. The
 * ring is fixed at construction and has no setter. The constructor checks the name and ring,
 * builds rows from the ring's master public key, fetches an id from the event context, configures
 * the table and adds the tab, in that order.
 */
package com.elrorio.inet.mft.management.client.gui.panels2;

import com.elrorio.inet.mft.management.client.gui.AlgorithmsPanelBase;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class SecretKeyRingPanel extends AlgorithmsPanelBase implements TreeItem, Identifiable {

    /**
     * Shared by all instances and set once in the static block.
     */
    private static Icon icon;

    private final String name;
    /**
     * Read only through getSecretKeyRing; the display uses only its public key.
     */
    private final PGPSecretKeyRing secretKeyRing;
    private final JTable table;
    private final String itemId;

    /**
     * Index-addressed keys, fixed values, a layout position and logger arguments; the index layout
     * differs from PublicKeyRingPanel's, so positions cannot be carried over between the two
     * classes.
     */
    private static final String labels[] = {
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

    static {
        // Looks the resource up through PublicKeyRingPanel.class; both classes sit in the same
        // package, so a relative name resolves to the same folder either way.
        icon = new ImageIcon(PublicKeyRingPanel.class.getResource(decodeString(xorChars(""))), "");
    }

    /**
     * Creates tree item with given name and secret key ring.
     *
     * @param context       event context.
     * @param name          item name.
     * @param secretKeyRing secret key ring to set on panel.
     */
    public SecretKeyRingPanel(EventContext context, String name, PGPSecretKeyRing secretKeyRing) {
        super(context);
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(secretKeyRing);
        this.secretKeyRing = secretKeyRing;
        // Headers use the keys at indices 12 and 11; buildRows needs secretKeyRing, which is
        // assigned just above.
        this.table =
            new JTable(buildRows(), new Object[]{
                new StringResource(this.context, labels[12]).toString(),
                new StringResource(this.context, labels[11]).toString()});
        // Fetches a per-instance id from the event context once and keeps its string form for
        // getId.
        this.itemId = new GetIdRequest(this.context).fire().getId().toString();
        configureTable();
        // Runs last, once the table is configured; the tab title is the name via toString.
        addToTabs();
    }

    /**
     * Returns name of keychain.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns internal secret keyring.
     *
     * @return secret keyring.
     */
    public PGPSecretKeyRing getSecretKeyRing() {
        return secretKeyRing;
    }

    /**
     * Returns textual representation of the item.
     */
    public String getText() {
        return toString();
    }

    /**
     * Returns icon to display by item.
     */
    public Icon getIcon() {
        return icon;
    }

    /**
     * Returns unique identifier of item.
     */
    public String getId() {
        return itemId;
    }

    @Override
    public String toString() {
        return name;
    }

    private void configureTable() {
        TableColumnModel tcm = table.getColumnModel();
        tcm.getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
        // Mode 0 means single selection; since the table is disabled below, it only displays
        // values.
        table.getSelectionModel().setSelectionMode(0);
        table.getTableHeader().setReorderingAllowed(false);
        table.setCellSelectionEnabled(false);
        table.setEnabled(false);
    }

    private void addToTabs() {
        JPanel panel = new JPanel(new BorderLayout());
        // labels[7] is the BorderLayout position given to the scroll pane.
        panel.add(new JScrollPane(table), labels[7]);
        panel.setBorder(UITools.createRecommendedBorder());
        tabbedPane.addTab(this.toString(), panel);
    }

    private Object[][] buildRows() {
        // Rows 1 to 4 all show the same unlocalized value from labels[6]; only rows 0 and 5 are
        // computed from the ring.
        Object[][] rows = new Object[6][2];
        rows[0][0] = new StringResource(context, labels[0]).toString();
        rows[0][1] = getKeyAlgorithm();
        rows[1][0] = new StringResource(context, labels[1]).toString();
        rows[1][1] = labels[6];
        rows[2][0] = new StringResource(context, labels[5]).toString();
        rows[2][1] = labels[6];
        rows[3][0] = new StringResource(context, labels[4]).toString();
        rows[3][1] = labels[6];
        rows[4][0] = new StringResource(context, labels[3]).toString();
        rows[4][1] = labels[6];
        rows[5][0] = new StringResource(context, labels[2]).toString();
        // Fingerprint of the ring's master public key, formatted as hex with a space separator.
        rows[5][1] = HexFormat.formatData(secretKeyRing.getPublicKey().getFingerprint(), " ");
        return rows;
    }

    private String getKeyAlgorithm() {
        try {
            // Converts the master public key through the provider named by labels[10] and reads
            // its algorithm name.
            return secretKeyRing.getPublicKey().getKey(labels[10]).getAlgorithm();
        } catch (Exception e) {
            // Any exception is logged at WARNING under the logger named by labels[8], and the
            // algorithm cell is left empty.
            Logger.getLogger(labels[8]).log(Level.WARNING, labels[9], e);
        }
        return "";
    }

    /**
     * Applies mask 0x69 only when the input is exactly one character; other lengths pass through
     * unchanged.
     */
    private static char[] xorChars(String s) {
        char c[] = s.toCharArray();
        if(c.length == 1)
                c[0]^= 0x69;
        return c;
    }

    private static String decodeString(char c[]) {
        int l = c.length;
        for(int i = 0; i < l; i++) {
            // Mask by position modulo 5: index 4 falls to the default branch and mask 0x69, while
            // a one-character input gets 0x69 from xorChars and then 0x5c at position 0.
            switch(i % 5) {
            case 0:
                c[i]^= 0x5c;
                break;

            case 1:
                c[i]^= 0x1f;
                break;

            case 2:
                c[i]^= 0x13;
                break;

            case 3:
                c[i]^= 0x17;
                break;

            default:
                c[i]^= 0x69;
                break;
            }
        }

        // Returns the interned string, so equal texts share one instance.
        return (new String(c)).intern();
    }
}
