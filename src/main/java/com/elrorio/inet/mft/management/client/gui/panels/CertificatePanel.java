/*
 * Shows a set of certificates as TaggedProperties in a combo box sorted by tag, with a table that
 * displays the properties of the selected entry. Image bytes for an icon can also be loaded
 * through a file chooser. The constructor builds the widgets, configures the table, sets the
 * labels and lays out the panel, and only then loads the certificates and icon, so the setters
 * find every component in place. Package-level helpers reach the private state through the static
 * bridge methods: CertificateDataHolder feeds loaded bytes back in through setIconData, and the
 * combo's item listener and the button actions get their own references to this panel. Fields hold
 * the current combo model and icon bytes, and getCertificates and getIconData read them back.
 */
package com.elrorio.inet.mft.management.client.gui.panels;

import com.elrorio.inet.mft.management.client.gui.ControlFlags;
import com.elrorio.inet.mft.management.client.gui.AddLanguageAction;
import com.elrorio.inet.mft.management.client.gui.PropertiesTableModel;
import com.elrorio.inet.mft.management.client.gui.TaggedPropertiesListCellRenderer;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.ImageFileChooser;
import com.elrorio.util.gui.tools.LoadDataAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

final class CertificatePanel extends ContextPanel {

    private final JLabel loadLabel;
    private final JComboBox entryCombo;
    private final JButton removeButton;
    private final JButton importButton;
    private final PropertiesTableModel tableModel;
    private final JTable table;
    private final JLabel infoLabel;
    private final JLabel iconLabel;
    /**
     * The array as the caller passed it in; the combo works on a separately built and sorted
     * array, so this one keeps its original order.
     */
    private final TaggedProperties[] certificates;
    private final JButton browseButton;

    /**
     * Current icon bytes. They are replaced only after an ImageIcon has been built from the new
     * bytes.
     */
    private byte[] iconData;

    public CertificatePanel(EventContext context, TaggedProperties[] certificates, byte[] iconData) {
        super(context);

        this.certificates = certificates;
        loadLabel = new JLabel();
        entryCombo = new JComboBox();
        entryCombo.setRenderer(new TaggedPropertiesListCellRenderer(this.context));

        entryCombo.addItemListener(new EnableItemListener(this));

        removeButton = new JButton(new AddLanguageAction(this.context, entryCombo));
        removeButton.setEnabled(false);

        importButton = new JButton(new ResetAction(this.context, this));

        tableModel = new PropertiesTableModel(this.context);
        table = new JTable(tableModel);

        infoLabel = new JLabel();
        iconLabel = new JLabel();
        browseButton = new JButton(createLoadAction());

        configureTable();
        initLabels();
        layoutPanel();

        setCertificates(certificates);
        setIconData(iconData);
    }

    /**
     * Reads the entries back from the combo model rather than the constructor array, so the result
     * is in tag order and holds the objects the combo displays. The cast holds because both
     * JComboBox's default model and the model set in setCertificates are DefaultComboBoxModel.
     */
    public TaggedProperties[] getCertificates() {
        boolean flag = ControlFlags.flag;
        List c = new ArrayList();
        DefaultComboBoxModel mdl = (DefaultComboBoxModel)entryCombo.getModel();
        for (int i = 0; i < mdl.getSize(); i++) {
            c.add((TaggedProperties)mdl.getElementAt(i));
            if (flag) {
                break;
            }
        }
        return (TaggedProperties[])c.toArray(new TaggedProperties[c.size()]);
    }

    public byte[] getIconData() {
        return iconData;
    }

    @Override
    public String toString() {
        return new StringResource(context, strings[2]).toString();
    }

    /**
     * The two preferred widths, 5 and 15, make the second column about three times as wide as the
     * first when the table resizes its columns. The minimum of 5 keeps each column from
     * collapsing.
     */
    private void configureTable() {
        table.putClientProperty(strings[0], Boolean.TRUE);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
        table.getColumnModel().getColumn(0).setMinWidth(5);
        table.getColumnModel().getColumn(0).setPreferredWidth(5);
        table.getColumnModel().getColumn(1).setMinWidth(5);
        table.getColumnModel().getColumn(1).setPreferredWidth(15);
        // Keeps the table's natural width but fixes the visible height at 250 pixels, so the
        // scroll pane scrolls instead of growing with the row count.
        table.setPreferredScrollableViewportSize(new Dimension(table.getPreferredSize().width, 250));
    }

    /**
     * The holder routes the bytes the action loads into setIconData on this panel. The
     * notification is passed along to the action together with the file chooser.
     */
    private LoadDataAction createLoadAction() {
        LoadDataAction.DataHolder holder = new CertificateDataHolder(this);
        Notification success = new Notification(context, strings[12], strings[13], 0);
        return new LoadDataAction(context, strings[11], holder, createFileChooser(), success);
    }

    private JFileChooser createFileChooser() {
        return new ImageFileChooser(new StringResource(context, strings[1]).toString());
    }

    private void initLabels() {
        loadLabel.setText(new StringResource(context, strings[9]).toString());
        infoLabel.setText(new StringResource(context, strings[10]).toString());
    }


    private void layoutPanel() {
        setLayout(new BorderLayout(0, 0));
        add(createTopPanel(), strings[4]);
        add(createTablePanel(), strings[3]);
    }

    /**
     * All eight components go into one MigLayout panel, and the constraint strings passed with
     * some of them decide where the rows break and which cells stretch.
     */
    private JPanel createTopPanel() {
        JPanel panel = new JPanel(new MigLayout("", strings[6], strings[8]));
        panel.add(infoLabel);
        JScrollPane scroller = new JScrollPane(iconLabel);
        scroller.setPreferredSize(new Dimension(150, 70));
        panel.add(scroller);
        panel.add(browseButton, strings[5]);
        panel.add(loadLabel);
        panel.add(entryCombo, strings[7]);
        panel.add(removeButton, strings[7]);
        panel.add(importButton, strings[5]);
        return panel;
    }

    private JPanel createTablePanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(new JScrollPane(table), strings[3]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    /**
     * A null array leaves the current model in place, but the finally block still runs, so the
     * remove button's enabled state always matches the model size. An empty array installs an
     * empty model, and updateSelection then passes a null selection to the table model.
     */
    private void setCertificates(TaggedProperties[] certificates) {
        boolean flag = ControlFlags.flag;
        try {
            if (certificates == null) {
                return;
            }

            // A new array of new TaggedProperties objects is sorted, so Arrays.sort never reorders
            // the caller's array.
            TaggedProperties[] sorted = new TaggedProperties[certificates.length];
            for (int i = 0; i < sorted.length; i++) {
                sorted[i] = new TaggedProperties(certificates[i]);
                if (flag) {
                    break;
                }
            }

            Arrays.sort(sorted, new TaggedProperties.TagComparator());
            DefaultComboBoxModel mdl = new DefaultComboBoxModel(sorted);
            entryCombo.setModel(mdl);
            // DefaultComboBoxModel selects its first element when it is given a non-empty array,
            // so the table then shows the properties of the first entry in tag order.
            updateSelection();
        } finally {
            updateButtons();
        }
    }

    /**
     * The remove button is usable only while the combo has at least one entry.
     */
    private void updateButtons() {
        removeButton.setEnabled(entryCombo.getModel().getSize() > 0);
    }

    /**
     * If building the ImageIcon throws, the field is never assigned and keeps its previous bytes.
     */
    private void setIconData(byte[] iconData) {
        iconLabel.setIcon(new ImageIcon(iconData));
        this.iconData = iconData;
    }

    private void updateSelection() {
        TaggedProperties properties = (TaggedProperties)entryCombo.getSelectedItem();
        tableModel.setProperties(properties);
    }

    /**
     * The static bridges below let other classes in this package call the private members of a
     * given panel instance.
     */
    static void setIconData(CertificatePanel controller, byte[] iconData) {
        controller.setIconData(iconData);
    }

    static void updateSelection(CertificatePanel controller) {
        controller.updateSelection();
    }

    static TaggedProperties[] getInitialCertificates(CertificatePanel panel) {
        return panel.certificates;
    }

    static void setCertificates(CertificatePanel panel, TaggedProperties[] certificates) {
        panel.setCertificates(certificates);
    }

    /**
     * Only a one-character input is changed here, with its single char XORed with 0x6b; longer
     * inputs are returned as they are.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6b;
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five constants chosen by its index modulo 5, then
     * interns the result so equal strings share one instance.
     */
    private static String decryptString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            chars[i] ^= ((i % 5) == 0) ? 104 : (((i % 5) == 1) ? 29 : (((i % 5) == 2) ? 71 : (((i % 5) == 3) ? 102 : 107)));
        }

        return new String(chars).intern();
    }

    /**
     * Built once when the class loads. Entries are used by index as resource keys and layout
     * constraints throughout the class.
     */
    private static final String[] strings = new String[] {
        decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), // 0-2
        decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), // 3-5
        decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), // 6-8
        decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), // 9-11
        decryptString(toXorChars("")), decryptString(toXorChars("")) // 12-13
    };

    private static final int VIEWPORT_HEIGHT = 250;
}
