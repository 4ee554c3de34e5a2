/*
 * Shows one OpenPGP public key ring as a read-only two-column property table in a tab of the
 * inherited tabbed pane, and lets the same object act as a tree item with a name, a shared icon
 * and an id obtained from the event context. The constructor checks its arguments, builds the rows
 * from the ring's master key (algorithm and fingerprint plus fixed texts), then configures the
 * table and adds the tab. Field order matters: name and the ring must be set before buildRows and
 * addToTabs read them.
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

import org.bouncycastle.openpgp.PGPPublicKeyRing;

public class PublicKeyRingPanel extends AlgorithmsPanelBase implements TreeItem, Identifiable {

    /**
     * Loaded once in the static block and returned by every instance's getIcon.
     */
    private static Icon icon;

    private final String name;
    private final JTable table;
    private final String itemId;

    /**
     * Non-final so setPublicKeyRing can swap it, but the table rows are computed once in the
     * constructor and are not rebuilt when it changes.
     */
    private PGPPublicKeyRing publicKeyRing;

    /**
     * Keys, constraint strings, fixed cell values and logger arguments, all addressed by index;
     * each entry is built at class load by xorChars and then decodeString.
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
        decodeString(xorChars("")),
        decodeString(xorChars(""))
    };

    static {
        icon = new ImageIcon(PublicKeyRingPanel.class.getResource(decodeString(xorChars(""))), "");
    }

    /**
     * Creates a new public key ring panel with given name and public key ring.
     *
     * @param context       event context.
     * @param name          panel name.
     * @param publicKeyRing public key ring to set in component.
     */
    public PublicKeyRingPanel(EventContext context, String name, PGPPublicKeyRing publicKeyRing) {
        super(context);
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(publicKeyRing);
        this.publicKeyRing = publicKeyRing;
        // buildRows runs here, after name and publicKeyRing are assigned, because it reads the
        // ring's master key; the column headers come from the keys at indices 1 and 2.
        this.table =
            new JTable(buildRows(), new Object[]{
                new StringResource(this.context, labels[1]).toString(),
                new StringResource(this.context, labels[2]).toString(),
            });
        // Asks the event context for an id once per instance and caches it as a string for getId.
        this.itemId = new GetIdRequest(this.context).fire().getId().toString();
        configureTable();
        // Must come after the table is built; the tab title is toString, which is the name.
        addToTabs();
    }

    public String getName() {
        return name;
    }

    /**
     * Returns internal public key ring.
     *
     * @return public key ring.
     */
    public PGPPublicKeyRing getPublicKeyRing() {
        return publicKeyRing;
    }

    /**
     * Sets internal public keyring.
     *
     * @param publicKeyRing public key ring to set in component.
     */
    public void setPublicKeyRing(PGPPublicKeyRing publicKeyRing) {
        // Rejects null as the constructor does; afterwards only getPublicKeyRing reflects the new
        // ring.
        Assert.notNull(publicKeyRing);
        this.publicKeyRing = publicKeyRing;
    }

    /**
     * Returns textual representation of item.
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
        // Column 1 holds the values, so long entries such as the fingerprint get the tooltip
        // renderer.
        tcm.getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
        // Mode 0 is ListSelectionModel.SINGLE_SELECTION; the table is also disabled below, so it
        // serves purely as a display.
        table.getSelectionModel().setSelectionMode(0);
        table.getTableHeader().setReorderingAllowed(false);
        table.setCellSelectionEnabled(false);
        table.setEnabled(false);
    }

    private void addToTabs() {
        JPanel panel = new JPanel(new BorderLayout());
        // labels[0] is the BorderLayout position given to the scroll pane.
        panel.add(new JScrollPane(table), labels[0]);
        panel.setBorder(UITools.createRecommendedBorder());
        tabbedPane.addTab(this.toString(), panel);
    }

    private Object[][] buildRows() {
        // Six label-and-value rows: column 0 is always a localized key, and column 1 holds the
        // algorithm in row 0, the spaced hex fingerprint in row 5, and label entries used as they
        // are (not looked up) in rows 1 to 4.
        Object[][] rows = new Object[6][2];
        rows[0][0] = new StringResource(context, labels[7]).toString();
        rows[0][1] = getKeyAlgorithm();
        rows[1][0] = new StringResource(context, labels[8]).toString();
        rows[1][1] = labels[3];
        rows[2][0] = new StringResource(context, labels[6]).toString();
        rows[2][1] = labels[5];
        rows[3][0] = new StringResource(context, labels[10]).toString();
        rows[3][1] = labels[5];
        rows[4][0] = new StringResource(context, labels[9]).toString();
        rows[4][1] = labels[3];
        rows[5][0] = new StringResource(context, labels[4]).toString();
        // The fingerprint bytes of the ring's master key are rendered by HexFormat with a single
        // space as the separator.
        rows[5][1] = HexFormat.formatData(publicKeyRing.getPublicKey().getFingerprint(), " ");
        return rows;
    }

    private String getKeyAlgorithm() {
        try {
            // getKey with a provider name converts the master key to a java.security.PublicKey,
            // whose algorithm name is shown.
            return publicKeyRing.getPublicKey().getKey(labels[13]).getAlgorithm();
        } catch (Exception e) {
            // Any failure during the conversion is logged as a warning, and the row shows an empty
            // value instead of aborting construction.
            Logger.getLogger(labels[12]).log(Level.WARNING, labels[11], e);
        }
        return "";
    }

    /**
     * Applies mask 0x49 only to the sole character of a one-character input; other lengths pass
     * through unchanged.
     */
    private static char[] xorChars(String s) {
        char c[] = s.toCharArray();
        if(c.length == 1)
                c[0]^= 0x49;
        return c;
    }

    private static String decodeString(char c[]) {
        int l = c.length;
        for(int i = 0; i < l; i++) {
            // The mask is chosen by position modulo 5: index 6 gives 6 % 5 = 1 and mask 0x31.
            // These masks differ from the other panels', so the helpers are not interchangeable
            // between classes.
            switch(i % 5) {
            case 0:
                c[i]^= 0x6d;
                break;

            case 1:
                c[i]^= 0x31;
                break;

            case 2:
                c[i]^= 0x10;
                break;

            case 3:
                c[i]^= 0x63;
                break;

            default:
                c[i]^= 0x49;
                break;
            }
        }

        return (new String(c)).intern();
    }
}
