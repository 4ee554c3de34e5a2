/*
 * Groups three key editors as tabs of the tabbed pane inherited from AlgorithmsPanelBase: key
 * pairs, the certificate and public-key list in AppSettings, and a PGP keyring. Each getter
 * delegates to the panel that owns that kind of data, so callers read the edited maps and the
 * keystore back from here.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.gui.keys.KeyPairPanel;
import com.elrorio.inet.mft.management.client.gui.panels2.PgpKeyringPanel;
import com.elrorio.inet.mft.subsystems.keys.gui.PgpKeySignDialog;
import com.elrorio.inet.mft.subsystems.keys.gui.SignatureDialog;
import com.elrorio.inet.mft.subsystems.keys.gui.VisualPgpKeySigner;
import com.elrorio.inet.mft.subsystems.keys.gui.VisualSignaturePresenter;
import com.elrorio.pgp.BcPgpFactory;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.error.VisualErrorPresenter;
import com.elrorio.util.gui.error.VisualExceptionPresenter;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

public class KeystorePanel extends AlgorithmsPanelBase {

    private final KeyPairPanel keyPairPanel;

    private final AppSettings keyStorePanel;

    private final PgpKeyringPanel pgpPanel;

    /**
     * certificateAliases becomes the names array of AppSettings. One PgpKeySignDialog serves the
     * signer and both of its presenters, which take their views from that dialog.
     */
    public KeystorePanel(EventContext context, CertificateMap certificates, PublicKeyMap publicKeys,
                         KeyPairMap keyPairs, PgpKeystore pgpKeystore, String[] certificateAliases ) {
        super(context);
        keyPairPanel = new KeyPairPanel(this.context, keyPairs);
        keyStorePanel = new AppSettings(this.context, certificates, publicKeys, certificateAliases);
        PgpKeySignDialog pgpSign = new PgpKeySignDialog(null);
        pgpPanel = new PgpKeyringPanel(this.context, new VisualSignaturePresenter(new SignatureDialog(this)),
                new VisualPgpKeySigner(pgpSign, new VisualErrorPresenter(pgpSign.getNoKeysErrorView()),
                        new VisualExceptionPresenter(pgpSign.getExceptionView()), new BcPgpFactory(0, 0)),
                pgpKeystore);
        addTabs();
    }

    public CertificateMap getCertificateMap() {
        return keyStorePanel.getCertificateMap();
    }

    public PublicKeyMap getPublicKeyMap() {
        return keyStorePanel.getPublicKeyMap();
    }

    public KeyPairMap getKeyPairMap() {
        return keyPairPanel.getKeyPairMap();
    }

    public PgpKeystore getKeystore() {
        return pgpPanel.buildKeystore();
    }

    /**
     * Tab order is key pairs, then AppSettings, then PGP; each tab title comes from the panel's
     * toString.
     */
    private void addTabs() {
        tabbedPane.addTab(keyPairPanel.toString(), keyPairPanel);
        tabbedPane.addTab(keyStorePanel.toString(), keyStorePanel);
        tabbedPane.addTab(pgpPanel.toString(), pgpPanel);
    }
}
