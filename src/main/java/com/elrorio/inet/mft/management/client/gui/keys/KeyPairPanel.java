/*
 * Shows the key pairs of a KeyPairMap as nodes under a tree root, beside a panel of buttons wired
 * to the actions built in the constructor. The panel keeps its own list of KeyPairEntry objects
 * alongside the tree, so addEntry and removeEntry update both together. getKeyPairMap rebuilds a
 * new map from that list on each call. Tree selection changes enable or disable the buttons that
 * need a selected entry.
 */
package com.elrorio.inet.mft.management.client.gui.keys;

import com.elrorio.inet.mft.management.client.gui.ToolbarButton;
import com.elrorio.util.Assert;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.TreeNavigationPane;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.KeyPairRecord;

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

public final class KeyPairPanel extends JPanel implements TreeSelectionListener {
    private static final String titleKey = unscramble(
            scramble(""));

    private final EventContext context;
    private final EventContext actionContext;
    private final TreeNavigationPane tree;
    /**
     * Holds KeyPairEntry objects in the order they were added to the tree; getKeyPairMap and
     * containsAlias read only this list, not the tree.
     */
    private final List entries;

    private final Action addAction;
    private final JButton addButton;

    private final Action importAction;
    private final JButton importButton;

    private final Action deleteAction;
    private final JButton deleteButton;

    private final Action certificateAction;
    private final JButton certificateButton;

    private final Action keyAction;
    private final JButton keyButton;

    private final JButton enableButton;

    public KeyPairPanel(EventContext context, KeyPairMap map) {
        Assert.notNull(context);
        this.context = context;
        // A separate CommonEventContext built over the given context; only the toolbar button
        // receives it.
        actionContext = new CommonEventContext(null, context);
        tree = new TreeNavigationPane(new KeyPairRootNode(context));
        entries = new ArrayList();
        addAction = new CreateKeyPairAction(this.context, this);
        addButton = new JButton(addAction);
        importAction = new CertificateImportAction(this.context, this);
        importButton = new JButton(importAction);
        deleteAction = new DeleteKeyPairAction(this.context, this);
        deleteButton = new JButton(deleteAction);
        certificateAction = new ImportKeyPairAction(this.context, this);
        certificateButton = new JButton(certificateAction);
        keyAction = new ExportKeyPairAction(this.context, this);
        keyButton = new JButton(keyAction);
        enableButton = new ToolbarButton(this.context, actionContext, this);
        loadEntries(map);
        layoutComponents();
    }

    /**
     * Four of the six buttons follow the selection. addButton and certificateButton are never
     * disabled by this class.
     */
    public void valueChanged(TreeSelectionEvent event) {
        boolean selected = getSelectedEntry() != null;
        importButton.setEnabled(selected);
        deleteButton.setEnabled(selected);
        enableButton.setEnabled(selected);
        keyButton.setEnabled(selected);
    }

    /**
     * Builds a new map on every call from each entry's alias and current record, in list order.
     */
    public KeyPairMap getKeyPairMap() {
        KeyPairMap map = new KeyPairMap();
        for (int i = 0, size = entries.size(); i < size; ++i) {
            KeyPairEntry entry = (KeyPairEntry) entries.get(i);
            map.set(entry.getAlias(), entry.getRecord());
        }
        return map;
    }

    /**
     * Linear scan using String.equals, so the alias match is exact and case-sensitive.
     */
    public boolean containsAlias(String alias) {
        for (int i = 0, size = entries.size(); i < size; ++i) {
            if (((KeyPairEntry) entries.get(i)).getAlias().equals(alias)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when nothing is selected or when the selected node is not a KeyPairEntry, such
     * as the root.
     */
    public KeyPairEntry getSelectedEntry() {
        JComponent selectedNode = tree.getSelectedNode();
        return (selectedNode instanceof KeyPairEntry) ? (KeyPairEntry) selectedNode : null;
    }

    /**
     * New entries are always attached directly under the root.
     */
    public void addEntry(KeyPairEntry entry) {
        tree.addNode(tree.getRoot(), entry);
        entries.add(entry);
    }

    public void removeEntry(KeyPairEntry entry) {
        entries.remove(entry);
        tree.removeNode(entry);
    }

    @Override
    public String toString() {
        return new StringResource(context, titleKey).toString();
    }

    /**
     * Runs in the constructor before layoutComponents, so every entry from the map is in the tree
     * before the selection listener is registered.
     */
    private void loadEntries(KeyPairMap keyPairMap) {
        for (String alias : keyPairMap.getAliases()) {
            KeyPairRecord keyPairRecord = keyPairMap.get(alias);
            addEntry(new KeyPairEntry(context, alias, keyPairRecord));
        }
    }

    private void layoutComponents() {
        setLayout(new BorderLayout(0, 12));
        tree.getTree().addTreeSelectionListener(this);
        add(tree, strings[0]);
        add(createButtonPanel(), strings[1]);
        setBorder(UITools.createRecommendedBorder());
    }

    private JPanel createButtonPanel() {
        // Widths are equalised first. The four selection-dependent buttons start disabled,
        // matching the empty initial selection.
        UITools.makeSameWidth(addButton, certificateButton, enableButton, importButton, deleteButton, keyButton);
        JPanel panel = new JPanel(new MigLayout(strings[4], strings[2], ""));
        panel.add(addButton);
        enableButton.setEnabled(false);
        panel.add(enableButton);
        deleteButton.setEnabled(false);
        panel.add(deleteButton, strings[3]);
        panel.add(certificateButton);
        importButton.setEnabled(false);
        panel.add(importButton);
        keyButton.setEnabled(false);
        panel.add(keyButton);
        return panel;
    }

    public static int guard;
    /**
     * Layout strings: entries 0 and 1 are BorderLayout constraints for the tree and the button
     * panel. Entries 4 and 2 are the MigLayout layout and column constraints, and entry 3 is the
     * delete button's component constraint.
     */
    private static final String[] strings;
    static {
        strings = new String[5];
        strings[0] = unscramble(scramble(""));
        strings[1] = unscramble(scramble(""));
        strings[2] = unscramble(scramble(""));
        strings[3] = unscramble(scramble(""));
        strings[4] = unscramble(scramble(""));
    }

  // Decodes the obfuscated resource keys.
  private static char[] scramble(String value)
  {
    // A one-character input has that character XORed with '\007' before unscramble runs.
    char[] chars = value.toCharArray();
    if (chars.length == 1)
      chars[0] = (char) (chars[0] ^ '\007');
    return chars;
  }

  private static String unscramble(char[] chars)
  {
    // Each character is XORed with the key element at index i mod 5, and the result is interned.
    for (int i = 0, length = chars.length; i < length; i++)
      chars[i] = (char) (chars[i] ^ new char[] { '?', '"', '{', '\t', '\007' }[(i % 5)]);
    return new String(chars).intern();
  }
}
