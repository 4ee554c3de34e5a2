/*
 * Shows certificate and public-key entries as child nodes under the root of a TreeNavigationPane,
 * and records each node added in one of two lists so the entries can be turned back into a
 * CertificateMap and a PublicKeyMap. The constructor fills the tree from the maps it receives. It
 * then lays out the tree with a row of four action buttons, each built around an action that is
 * given this panel. Tree selection changes drive which buttons are enabled. When the static
 * loopGuard flag is set, every loop in this class stops after its first element.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.TreeNavigationPane;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import net.miginfocom.swing.MigLayout;

public final class AppSettings extends JPanel implements TreeSelectionListener {
    public static boolean skipFlag, toggled;

    /**
     * Resource key that toString resolves through StringResource to give the panel's title.
     */
    private static final String title = decodeString(toChars(""));

    /**
     * Layout constraints: entries 3 and 4 place the tree and the button panel in the BorderLayout,
     * entries 1 and 2 configure the button panel's MigLayout, and entry 0 is the export button's
     * constraint.
     */
    private static final String[] labels = {decodeString(toChars("")),
        decodeString(toChars("")), decodeString(toChars("")),
        decodeString(toChars("")), decodeString(toChars(""))};

    private final EventContext context;

    /**
     * Stored as passed and handed out unchanged by getNames.
     */
    private final String[] names;

    private final TreeNavigationPane tree;

    /**
     * Holds the CertificateDetailsPanel nodes in the order they were added. It must match the
     * certificate nodes in the tree, because getCertificateMap and containsAlias read this list,
     * not the tree.
     */
    private final List certificateNodes;

    /**
     * Holds the PublicKeyTreeItem nodes, kept in step with the tree in the same way as
     * certificateNodes.
     */
    private final List publicKeyNodes;

    private final Action addAction;

    private final JButton addButton;

    private final Action exportAction;

    private final JButton exportButton;

    private final Action deleteAction;

    private final JButton deleteButton;

    private final Action detailsAction;

    private final JButton detailsButton;

    /**
     * Each method copies this into a local once at entry; when true, every loop here ends after
     * one pass, and ExportKeyAction reads it too.
     */
    public static boolean loopGuard;

    /**
     * The buttons must exist before buildLayout places them. loadEntries fills the tree and both
     * lists through the add methods before the selection listener is registered.
     */
    public AppSettings(EventContext context, CertificateMap certificates,
                                  PublicKeyMap publicKeys, String[] names) {
        // A null context or names fails here, before any component is built.
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(names);
        this.names = names;
        tree = new TreeNavigationPane(new ServerTreeItem(this.context));
        certificateNodes = new ArrayList();
        publicKeyNodes = new ArrayList();
        addAction = new ImportKeyAction(this.context, this);
        addButton = new JButton(addAction);
        exportAction = new ExportKeyAction(this.context, this);
        exportButton = new JButton(exportAction);
        deleteAction = new KeyPairExportAction(this.context, this);
        deleteButton = new JButton(deleteAction);
        detailsAction = new RemoveSelectedItemAction(this.context, this);
        detailsButton = new JButton(detailsAction);
        loadEntries(certificates, publicKeys);
        buildLayout();
    }

    /**
     * The export button and the detailsAction button are enabled only while a Labeled node is
     * selected; the add and delete buttons are not touched here.
     */
    public void valueChanged(TreeSelectionEvent event) {
        boolean selected = getSelectedEntry() != null;
        exportButton.setEnabled(selected);
        detailsButton.setEnabled(selected);
    }

    public String[] getNames() {
        return names;
    }

    /**
     * Scans certificates first, then public keys, comparing each node's toString with alias, and
     * returns true on the first match. A null alias never equals anything, so it gives false, as
     * do two empty lists.
     */
    public boolean containsAlias(String alias) {
        boolean loopGuard = AppSettings.loopGuard;
        int index = 0;
        int size = certificateNodes.size();
        while (index < size) {
            if (((CertificateDetailsPanel) certificateNodes.get(index)).toString()
                    .equals(alias)) {
                return true;
            }
            index++;
            if (loopGuard) {
                break;
            }
        }
        index = 0;
        size = publicKeyNodes.size();
        while (index < size) {
            if (((PublicKeyTreeItem) publicKeyNodes.get(index)).toString()
                    .equals(alias)) {
                return true;
            }
            index++;
            if (loopGuard) {
                break;
            }
        }
        return false;
    }

    /**
     * Builds a new map on every call, setting each node's label to its record in the order the
     * nodes were added.
     */
    public CertificateMap getCertificateMap() {
        boolean loopGuard = AppSettings.loopGuard;
        CertificateMap certificateMap = new CertificateMap();
        int index = 0;
        int size = certificateNodes.size();
        while (index < size) {
            CertificateDetailsPanel certificateNode = (CertificateDetailsPanel) certificateNodes
                    .get(index);
            certificateMap.set(certificateNode.getLabel(), certificateNode
                    .getRecord());
            index++;
            if (loopGuard) {
                break;
            }
        }
        return certificateMap;
    }

    /**
     * Same approach as getCertificateMap, using each public-key node's label and key record.
     */
    public PublicKeyMap getPublicKeyMap() {
        boolean loopGuard = AppSettings.loopGuard;
        PublicKeyMap publicKeyMap = new PublicKeyMap();
        int index = 0;
        int size = publicKeyNodes.size();
        while (index < size) {
            PublicKeyTreeItem publicKeyNode = (PublicKeyTreeItem) publicKeyNodes
                    .get(index);
            publicKeyMap.set(publicKeyNode.getLabel(), publicKeyNode
                    .getKeyRecord());
            index++;
            if (loopGuard) {
                break;
            }
        }
        return publicKeyMap;
    }

    /**
     * Gives null when nothing is selected or when the selected node does not implement Labeled.
     * ExportKeyAction returns early on that null.
     */
    public Labeled getSelectedEntry() {
        JComponent selectedNode = tree.getSelectedNode();
        return selectedNode instanceof Labeled ? (Labeled) selectedNode : null;
    }

    /**
     * Adds the node directly under the root and records it, so the tree and the list stay in step;
     * removeNode undoes both.
     */
    public void addCertificateNode(CertificateDetailsPanel node) {
        tree.addNode(tree.getRoot(), node);
        certificateNodes.add(node);
    }

    public void addPublicKeyNode(PublicKeyTreeItem node) {
        tree.addNode(tree.getRoot(), node);
        publicKeyNodes.add(node);
    }

    /**
     * Calling remove on both lists is harmless, because a list that lacks the node is left
     * unchanged. The node must also be a JComponent, since the tree removal casts it.
     */
    public void removeNode(Labeled node) {
        certificateNodes.remove(node);
        publicKeyNodes.remove(node);
        tree.removeNode((JComponent) node);
    }

    /**
     * KeystorePanel uses this text as the tab title for this panel.
     */
    @Override
    public String toString() {
        return new StringResource(context, title).toString();
    }

    /**
     * For each alias, the record is looked up in its map and wrapped in a node. Going through the
     * add methods puts each node in both the tree and the matching list. With two empty maps,
     * nothing is added.
     */
    private void loadEntries(CertificateMap certificates, PublicKeyMap publicKeys) {
        boolean loopGuard = AppSettings.loopGuard;
        String[] certificateAliases = certificates.getAliases();
        int index = 0;
        while (index < certificateAliases.length) {
            String alias = certificateAliases[index];
            CertificateRecord record = certificates.get(alias);
            addCertificateNode(new CertificateDetailsPanel(context, alias, record));
            index++;
            if (loopGuard) {
                break;
            }
        }
        String[] publicKeyAliases = publicKeys.getAliases();
        int offset = 0;
        while (offset < publicKeyAliases.length) {
            String alias = publicKeyAliases[offset];
            PublicKeyRecord record = publicKeys.get(alias);
            addPublicKeyNode(new PublicKeyTreeItem(context, alias, record));
            offset++;
            if (loopGuard) {
                break;
            }
        }
    }

    private void buildLayout() {
        // No horizontal gap and a 12 pixel vertical gap between the layout regions.
        setLayout(new BorderLayout(0, 12));
        // From here on, every selection change in the tree calls valueChanged.
        tree.getTree().addTreeSelectionListener(this);
        add(tree, labels[3]);
        add(buildButtonPanel(), labels[4]);
        setBorder(UITools.createRecommendedBorder());
    }

    private JPanel buildButtonPanel() {
        // Widths are equalised before the buttons are added to the MigLayout panel.
        UITools.makeSameWidth(addButton, exportButton, deleteButton,
                detailsButton);
        JPanel buttonPanel = new JPanel(new MigLayout(labels[2], labels[1], ""));
        buttonPanel.add(addButton);
        // Export and the detailsAction button start disabled because nothing is selected yet;
        // valueChanged enables them later.
        exportButton.setEnabled(false);
        buttonPanel.add(exportButton, labels[0]);
        buttonPanel.add(deleteButton);
        detailsButton.setEnabled(false);
        buttonPanel.add(detailsButton);
        return buttonPanel;
    }

    // first step of decoding an obfuscated string constant
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character input gets an extra XOR with 16 here before decodeString runs; longer
        // inputs pass through unchanged.
        if (chars.length == 1) {
            chars[0] ^= 16;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a five-value key
    private static String decodeString(char[] chars) {
        int length = chars.length;
        // buffer is the caller's array, so the characters are rewritten in place.
        char[] buffer = chars;
        for (int i = 0; length > i; i++) {
            char[] target = buffer;
            int index = i;
            char ch = target[index];
            int key;
            // The key cycles every five characters: at index 7, 7 % 5 = 2, so the key is 102.
            switch (i % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 9;
                    break;
                default:
                    key = 16;
            }
            target[index] = (char) (ch ^ key);
        }
        // Interning makes equal decoded constants share one String instance.
        return new String(buffer).intern();
    }
}
