/*
 * Shows PGP key rings as a one-level tree of panels, with a row of buttons that act on the
 * selected key. The constructor copies the public rings and then the secret rings from the
 * PgpKeystore into the tree and into two lists. buildKeystore later rebuilds a new keystore from
 * those lists. Selection changes decide which buttons are enabled. viewSignatures and
 * signSelectedKey pass the selected public key and every held secret ring to the
 * SignaturePresenter or the PgpKeySigner, and the signer's completion callback puts the signed
 * ring into the selected panel.
 */
package com.elrorio.inet.mft.management.client.gui.panels2;

import com.elrorio.inet.mft.subsystems.keys.gui.PgpKeySigner;
import com.elrorio.inet.mft.subsystems.keys.gui.SignaturePresenter;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.TreeNavigationPane;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import net.miginfocom.swing.MigLayout;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public final class PgpKeyringPanel extends ContextPanel implements SignaturePresenter.Listener, PgpKeySigner.Listener, TreeSelectionListener {
    public static int guard;
    private final SignaturePresenter signaturePresenter;
    private final PgpKeySigner keySigner;
    private final TreeNavigationPane navigationPane;
    /**
     * These lists hold the same key panels that sit under the tree root, split by kind.
     * hasNodeNamed, buildKeystore and getSecretKeyRings read these lists and not the tree, so
     * every add or remove must update a list and the tree together.
     */
    private final List publicKeyNodes;
    private final List secretKeyNodes;
    private final Action generateAction;
    private final JButton generateButton;
    private final Action importAction;
    private final JButton importButton;
    private final Action exportAction;
    private final JButton exportButton;
    private final Action deleteAction;
    private final JButton deleteButton;
    private final JButton signaturesButton;
    private final JButton signButton;
    // Obfuscated string constants, decoded at class load
    private static final String[] STRINGS = {decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars(""))};

    public PgpKeyringPanel(EventContext context, SignaturePresenter signaturePresenter, PgpKeySigner keySigner, PgpKeystore keystore) {
        super(context);
        this.signaturePresenter = signaturePresenter;
        this.keySigner = keySigner;
        // The root is a ResourceTreeItem labelled from STRINGS[9]. Both add methods attach key
        // panels directly beneath it.
        this.navigationPane = new TreeNavigationPane(new ResourceTreeItem(this.context, STRINGS[9], ""));
        this.publicKeyNodes = new ArrayList();
        this.secretKeyNodes = new ArrayList();
        this.generateAction = new ImportKeyAction(this.context, this);
        this.generateButton = new JButton(this.generateAction);
        this.importAction = new KeyExportAction(this.context, this);
        this.importButton = new JButton(this.importAction);
        this.exportAction = new GenerateKeyAction(this.context, this);
        this.exportButton = new JButton(this.exportAction);
        this.deleteAction = new ConfirmedApplyAction(this.context, this);
        this.deleteButton = new JButton(this.deleteAction);
        this.signaturesButton = new JButton();
        this.signButton = new JButton();
        // Keys are loaded before initLayout attaches this panel as the selection listener, so
        // adding the nodes never reaches valueChanged and the buttons keep the disabled state set
        // in createButtonPanel.
        this.loadKeystore(keystore);
        this.initLayout();
    }

    /**
     * Checks the public panels first, then the secret panels, and returns true on the first panel
     * whose toString() equals name exactly. It compares toString(), while buildKeystore stores
     * entries under getName().
     */
    public boolean hasNodeNamed(String name) {
        for (int i = 0, size = this.publicKeyNodes.size(); i < size; i++) {
            if (((PublicKeyRingPanel) this.publicKeyNodes.get(i)).toString().equals(name)) {
                return true;
            }
        }

        for (int i = 0, size = this.secretKeyNodes.size(); i < size; i++) {
            if (((SecretKeyRingPanel) this.secretKeyNodes.get(i)).toString().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a fresh PgpKeystore on every call: the public rings in list order, then the secret
     * rings, each stored under its panel's getName(). A panel with no keys gives an empty
     * keystore.
     */
    public PgpKeystore buildKeystore() {
        PgpKeystore keystore = new PgpKeystore();
        for (int i = 0, size = this.publicKeyNodes.size(); i < size; i++) {
            PublicKeyRingPanel publicKeyPanel = (PublicKeyRingPanel) this.publicKeyNodes.get(i);
            keystore.add(publicKeyPanel.getName(), publicKeyPanel.getPublicKeyRing());
        }
        for (int i = 0, size = this.secretKeyNodes.size(); i < size; i++) {
            SecretKeyRingPanel secretKeyPanel = (SecretKeyRingPanel) this.secretKeyNodes.get(i);
            keystore.add(secretKeyPanel.getName(), secretKeyPanel.getSecretKeyRing());
        }
        return keystore;
    }

    /**
     * Callers test the result with instanceof, which is false for null, so a null or non-key
     * selection leaves the key buttons disabled and gives getSelectedPublicKey no key.
     */
    public JPanel getSelectedPanel() {
        return (JPanel) this.navigationPane.getSelectedNode();
    }

    /**
     * The panel becomes the root's last child. No name check is made here; hasNodeNamed is the
     * separate check.
     */
    public void addPublicKeyRing(String name, PGPPublicKeyRing keyRing) {
        PublicKeyRingPanel panel = new PublicKeyRingPanel(this.context, name, keyRing);
        this.navigationPane.addNode(this.navigationPane.getRoot(), panel);
        this.publicKeyNodes.add(panel);
    }

    public void addSecretKeyRing(String alias, PGPSecretKeyRing secretKeyRing) {
        SecretKeyRingPanel panel = new SecretKeyRingPanel(this.context, alias, secretKeyRing);
        this.navigationPane.addNode(this.navigationPane.getRoot(), panel);
        this.secretKeyNodes.add(panel);
    }

    /**
     * Accepts either kind of panel. List.remove on the list that does not hold the node just
     * returns false, so only the matching list changes before the node leaves the tree.
     */
    public void removeNode(JPanel node) {
        this.publicKeyNodes.remove(node);
        this.secretKeyNodes.remove(node);
        this.navigationPane.removeNode(node);
    }

    public void onCompleted(SignaturePresenter presenter) {
    }

    /**
     * Puts the signed ring into the selected panel. Because of the cast, the selection must still
     * be a PublicKeyRingPanel when the signer calls back, as it was when signSelectedKey started.
     */
    public void onCompleted(PgpKeySigner keySigner, PGPPublicKeyRing signedKey) {
        ((PublicKeyRingPanel) this.getSelectedPanel()).setPublicKeyRing(signedKey);
    }

    public void onCancelled(PgpKeySigner keySigner) {
    }

    /**
     * The signatures, import and delete buttons need any key node, and the sign button needs a
     * public one. For example, selecting a secret ring enables signatures, import and delete but
     * leaves sign disabled. generateButton and exportButton are never disabled.
     */
    public void valueChanged(TreeSelectionEvent event) {
        JPanel node = this.getSelectedPanel();
        boolean keySelected = node instanceof PublicKeyRingPanel || node instanceof SecretKeyRingPanel;
        this.signaturesButton.setEnabled(keySelected);
        this.signButton.setEnabled(node instanceof PublicKeyRingPanel);
        this.importButton.setEnabled(keySelected);
        this.deleteButton.setEnabled(keySelected);
    }

    /**
     * Passing true lets a secret ring's public key be shown too, which matches signaturesButton
     * being enabled for both kinds of node.
     */
    public void viewSignatures() {
        PGPPublicKey publicKey = this.getSelectedPublicKey(true);
        if (publicKey == null) return;

        this.signaturePresenter.showSignatures(this, publicKey, this.getSecretKeyRings());
    }

    /**
     * Passing false limits signing to public-key nodes, as signButton is enabled only for those.
     * Every held secret ring is offered, together with a char array built from STRINGS[8].
     */
    public void signSelectedKey() {
        PGPPublicKey publicKey = this.getSelectedPublicKey(false);
        if (publicKey == null) return;

        keySigner.sign(this, publicKey, this.getSecretKeyRings(), STRINGS[8].toCharArray());
    }

    @Override
    public String toString() {
        return new StringResource(this.context, STRINGS[0]).toString();
    }

    /**
     * Each iterator yields Map.Entry pairs of name to ring. Public rings are added first, so they
     * come before the secret rings under the root.
     */
    private void loadKeystore(PgpKeystore keystore) {
        for (Iterator it = keystore.getPublicKeys(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            this.addPublicKeyRing((String) entry.getKey(), (PGPPublicKeyRing) entry.getValue());
        }
        for (Iterator it = keystore.getSecretKeys(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            this.addSecretKeyRing((String) entry.getKey(), (PGPSecretKeyRing) entry.getValue());
        }
    }

    private void initLayout() {
        this.setLayout(new BorderLayout(0, 12));

        this.navigationPane.getTree().addTreeSelectionListener(this);
        
        this.add(this.navigationPane, STRINGS[6]);
        this.add(this.createButtonPanel(), STRINGS[7]);

        this.setBorder(UITools.createRecommendedBorder());
        this.configureButtons();
    }

    private JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel(new MigLayout(STRINGS[4], STRINGS[3], ""));
        buttonPanel.add(this.generateButton);
        
        // Buttons that need a selected key start disabled until valueChanged enables them.
        this.signaturesButton.setEnabled(false);
        // signaturesButton and signButton have no Action, so their behaviour comes only from these
        // listeners, and each listener receives this panel.
        this.signaturesButton.addActionListener(new PrimaryActionListener(this));
        buttonPanel.add(this.signaturesButton);

        this.importButton.setEnabled(false);
        buttonPanel.add(this.importButton, STRINGS[5]);
        
        buttonPanel.add(this.exportButton);

        this.signButton.setEnabled(false);
        this.signButton.addActionListener(new SecondaryActionListener(this));
        buttonPanel.add(this.signButton);

        this.deleteButton.setEnabled(false);
        buttonPanel.add(this.deleteButton);
        return buttonPanel;
    }

    private void configureButtons() {
        this.signaturesButton.setText(STRINGS[2]);
        this.signaturesButton.setMnemonic('V');
        this.signButton.setText(STRINGS[1]);
        this.signButton.setMnemonic('S');
        // This runs after both labels are set above, so the widths are matched against the final
        // texts of all six buttons.
        UITools.makeSameWidth(this.generateButton, this.exportButton, this.signaturesButton, this.signButton, this.importButton, this.deleteButton);
    }

    /**
     * A public-key node always gives its ring's public key. A secret-ring node gives one only when
     * includeSecret is true. Any other selection, including null, returns null, and both callers
     * then do nothing.
     */
    private PGPPublicKey getSelectedPublicKey(boolean includeSecret) {
        JPanel node = this.getSelectedPanel();
        if (node instanceof PublicKeyRingPanel) {
            return ((PublicKeyRingPanel) node).getPublicKeyRing().getPublicKey();
        }
        if (includeSecret && node instanceof SecretKeyRingPanel) {
            return ((SecretKeyRingPanel) node).getSecretKeyRing().getPublicKey();
        }
        return null;
    }

    /**
     * Builds a new linked list on every call, in secretKeyNodes order, so later adds or removes do
     * not change a list already handed out.
     */
    private Collection<PGPSecretKeyRing> getSecretKeyRings() {
        Collection result = CollectionTools.newLinkedList();
        for (int i = 0, size = this.secretKeyNodes.size(); i < size; i++) {
            result.add(((SecretKeyRingPanel) this.secretKeyNodes.get(i)).getSecretKeyRing());
        }
        return result;
    }

    // First step of string decoding: a single character gets an extra mask
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only input of length one gets this extra XOR; input of any other length passes to decode
        // unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0xa;
        }
        return chars;
    }

    // Second step of string decoding: XOR with a repeating five-value key
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles every five positions, so positions 0, 5 and 10 share one key. Chars
            // are changed in place in the given array.
            switch (i % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 10;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
