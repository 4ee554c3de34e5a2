package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientConfig;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.keystore.CertificateRecord;

import java.awt.BorderLayout;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Gui panel that shows the details of a certificate.
 */
class CertificateDetailsPanel extends AlgorithmsPanelBase implements Labeled, TreeItem, Identifiable {

    /**
     * Label for the displaying the key algorithm.
     */
    private static final String algorithmLabel = xorDecode(toXorChars(""));

    /**
     * Label for the displaying the certificate type.
     */
    private static final String typeLabel = xorDecode(toXorChars(""));

    /**
     * Label for the displaying the certificate version.
     */
    private static final String versionLabel = xorDecode(toXorChars(""));

    /**
     * Label for the displaying the certificate serial number.
     */
    private static final String serialLabel = xorDecode(toXorChars(""));

    /**
     * Label for the displaying the certificate issuer.
     */
    private static final String issuerLabel = xorDecode(toXorChars(""));

    /**
     * Label for the displaying the certificate subject.
     */
    private static final String subjectLabel = xorDecode(toXorChars(""));

    /**
     * Label for indicating the certificate validity start date.
     */
    private static final String notBeforeLabel = xorDecode(toXorChars(""));

    /**
     * Label for indicating the certificate validity end date.
     */
    private static final String notAfterLabel = xorDecode(toXorChars(""));

    /**
     * Label for indicating the certificate signature.
     */
    private static final String signatureLabel = xorDecode(toXorChars(""));

    /**
     * Pattern for formatting the dates of the certificate.
     */
    private static final String datePattern = xorDecode(toXorChars(""));

    /**
     * Title for the table column showing names.
     */
    private static final String nameColumnTitle = xorDecode(toXorChars(""));

    /**
     * Title for the table column showing values.
     */
    private static final String valueColumnTitle = xorDecode(toXorChars(""));

    /**
     * Icon for representing certificates in a JTree.
     */
    private static Icon icon = new ImageIcon(CertificateDetailsPanel.class.getResource(xorDecode(toXorChars(""))), "");

    /**
     * Alias or name that should be shown for this certificate.
     */
    private final String alias;
    private final CertificateRecord record;
    private final JTable table;
    private final String itemId;
    /**
     * Layout constraint used for adding table to details panel.
     */
    private static final String scrollPaneConstraint = xorDecode(toXorChars(""));

    /**
     * Creates a panel that shows the details of the given certificate.
     *
     * @param context Application context.
     * @param alias   Alias or name that should be shown for this certificate.
     * @param record  Certificate to show.
     */
    public CertificateDetailsPanel(EventContext context, String alias, CertificateRecord record) {
        super(context);
        Assert.notNull(alias);
        this.alias = alias;
        Assert.notNull(record);
        this.record = record;
        table = new JTable(buildDetailRows(),
                new Object[]{new StringResource(this.context, nameColumnTitle).toString(),
                        new StringResource(this.context, valueColumnTitle).toString()});
        GetIdRequest request = new GetIdRequest(this.context);
        itemId = request.fire().getId().toString();
        configureTable();
        addDetailsTab();
    }

    /**
     * Returns the alias or name of this certificate.
     *
     * @return this certificate's alias.
     */
    public String getLabel() {
        return this.alias;
    }

    /**
     * Returns the contained public key.
     *
     * @return contained public key.
     */
    public PublicKey getPublicKey() {
        return this.record.getPublicKey();
    }

    /**
     * Returns the contained CertificateRecord.
     *
     * @return contained CertificateRecord.
     */
    public CertificateRecord getRecord() {
        return this.record;
    }

    /**
     * Returns the alias or name of this certificate.
     *
     * @return this certificate's alias.
     */
    public String getText() {
        return this.toString();
    }

    /**
     * Returns the icon to use for this certificate.
     *
     * @return Icon to use for this certificate.
     */
    public Icon getIcon() {
        return icon;
    }

    /**
     * Returns the ID of this item.
     *
     * @return The ID of this item.
     */
    public String getId() {
        return itemId;
    }

    public String toString() {
        return alias;
    }

    /**
     * Sets up the table for display.
     */
    private void configureTable() {
        // assign a tooltip text renderer to the value column
        TableColumnModel columnModel = table.getColumnModel();
        TableColumn valueColumn = columnModel.getColumn(1);
        valueColumn.setCellRenderer(new TooltipTableCellRenderer());
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JTableHeader header = table.getTableHeader();
        header.setReorderingAllowed(false);
        table.setCellSelectionEnabled(false);
        table.setEnabled(false);
    }

    /**
     * Adds a tab that displays certificate details.
     */
    private void addDetailsTab() {
        JPanel panel = new JPanel(new BorderLayout());
        JScrollPane scrollPane = new JScrollPane(table);
        panel.add(scrollPane, scrollPaneConstraint);
        Border border = UITools.createRecommendedBorder();
        panel.setBorder(border);
        tabbedPane.addTab(toString(), panel);
    }

    /**
     * Create an array of certificate details to show in the table.
     */
    private Object[][] buildDetailRows() {
        Object[][] detailRows = new Object[9][2];
        Certificate certificate = record.getCertificate();
        detailRows[0][0] = new StringResource(context, algorithmLabel).toString();
        detailRows[0][1] = record.getPublicKey().getAlgorithm();
        detailRows[1][0] = new StringResource(context, typeLabel).toString();
        detailRows[1][1] = certificate.getType();
        if (certificate instanceof X509Certificate) {
            X509Certificate x509Certificate = (X509Certificate) certificate;
            detailRows[2][0] = new StringResource(context, versionLabel).toString();
            detailRows[2][1] = Integer.toString(x509Certificate.getVersion());
            detailRows[3][0] = new StringResource(context, serialLabel).toString();
            detailRows[3][1] = x509Certificate.getSerialNumber().toString();
            detailRows[4][0] = new StringResource(context, issuerLabel).toString();
            detailRows[4][1] = x509Certificate.getIssuerX500Principal().getName();
            detailRows[5][0] = new StringResource(context, subjectLabel).toString();
            detailRows[5][1] = x509Certificate.getSubjectX500Principal().getName();
            ClientSelectionEvent clientSelectionEvent = new ClientSelectionEvent(context);
            ClientSelectionEvent fired = clientSelectionEvent.fire();
            ClientConfig selection = fired.getSelection();
            Locale selectedLocale = selection.getLocale();
            DateFormat dateFormat = new SimpleDateFormat(datePattern, selectedLocale);
            detailRows[6][0] = new StringResource(context, notBeforeLabel).toString();
            detailRows[6][1] = dateFormat.format(x509Certificate.getNotBefore());
            detailRows[7][0] = new StringResource(context, notAfterLabel).toString();
            detailRows[7][1] = dateFormat.format(x509Certificate.getNotAfter());
            detailRows[8][0] = new StringResource(context, signatureLabel).toString();
            byte[] signatureBytes = x509Certificate.getSignature();
            detailRows[8][1] = HexFormat.formatData(signatureBytes);
        }
        return detailRows;
    }


    private static String xorDecode(char[] chars) {
        length_char:
        for (int i = 0,
             length = chars.length;
             i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ '\177');
                    continue length_char;

                case 1:
                    chars[i] = (char) (chars[i] ^ 'u');
                    continue length_char;

                case 2:
                    chars[i] = (char) (chars[i] ^ '-');
                    continue length_char;

                case 3:
                    chars[i] = (char) (chars[i] ^ '7');
                    continue length_char;

                default:
                    chars[i] = (char) (chars[i] ^ 'N');
                    break;
            }
        }

        return (new String(chars)).intern();
    }

    private static char[] toXorChars(String string) {
        char[] ret = string.toCharArray();
        if (ret.length == 1) {
            ret[0] ^= 'N';
        }
        return ret;
    }

}
