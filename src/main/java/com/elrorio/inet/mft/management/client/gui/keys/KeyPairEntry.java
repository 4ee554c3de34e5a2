package com.elrorio.inet.mft.management.client.gui.keys;

import com.elrorio.inet.mft.management.client.gui.AlgorithmsPanelBase;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.keystore.KeyPairRecord;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.swing.Icon;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * A key pair of the server's keystore, shown as a node of the {@link KeyPairPanel} tree:
 * its alias, key algorithm and certificate chain.
 */
public final class KeyPairEntry extends AlgorithmsPanelBase implements TreeItem {

    private final String alias;
    private final KeyPairRecord record;

    public KeyPairEntry(EventContext context, String alias, KeyPairRecord record) {
        super(context);
        Assert.notNull(alias);
        this.alias = alias;
        Assert.notNull(record);
        this.record = record;
        tabbedPane.addTab(alias, createDetails());
    }

    public String getAlias() {
        return alias;
    }

    public KeyPairRecord getRecord() {
        return record;
    }

    /** Replaces the certificate chain of this key pair. */
    public void setCertificateChain(Certificate[] chain) {
        record.setCertificates(chain);
        tabbedPane.setComponentAt(0, createDetails());
    }

    public String getText() {
        return alias;
    }

    public Icon getIcon() {
        return null;
    }

    @Override
    public String toString() {
        return alias;
    }

    private JScrollPane createDetails() {
        Certificate[] chain = record.getCertificates();
        Object[][] rows = new Object[chain.length + 1][];
        rows[0] = new Object[]{"", record.getPublic().getAlgorithm()};
        for (int i = 0; i < chain.length; i++) {
            rows[i + 1] = new Object[]{Integer.toString(i + 1), chain[i] instanceof X509Certificate
                    ? ((X509Certificate) chain[i]).getSubjectX500Principal().getName() : chain[i].getType()};
        }
        JTable table = new JTable(rows, new Object[]{"", ""});
        table.setEnabled(false);
        JScrollPane pane = new JScrollPane(table);
        pane.setBorder(UITools.createRecommendedBorder());
        return pane;
    }
}
