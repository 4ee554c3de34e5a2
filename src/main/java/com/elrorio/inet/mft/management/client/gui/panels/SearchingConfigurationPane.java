/*
 * Tree-navigation pane that puts eight configuration editors under a HomeTreeItem root. The
 * constructor builds each editor from either the ConfigurationCache or the ManagerClientSession,
 * then fills the root's labels and attaches the editors as nodes. isCorrect reports whether the
 * checked editors are valid. saveSettings and saveDefaults write the edited values back into the
 * same two objects that were passed in and return them. The class also holds the static loopBreak
 * flag read by the row actions.
 */
package com.elrorio.inet.mft.management.client.gui.panels;

import com.elrorio.inet.mft.management.client.gui.ConfigurationCache;
import com.elrorio.inet.mft.management.client.gui.KeystoreContext;
import com.elrorio.inet.mft.management.client.gui.ManagerClientSession;
import com.elrorio.inet.mft.subsystems.searching.gui.SearchingServiceConfigurationPanel;
import com.elrorio.inet.mft.subsystems.searching.gui.VisualIndexingStarter;
import com.elrorio.inet.mft.subsystems.searching.gui.VisualSearchingServiceConfigurationPresenter;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.background.swing.ProgressBarDialog;
import com.elrorio.util.gui.containers.TreeNavigationPane;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.Verifiable;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class SearchingConfigurationPane extends TreeNavigationPane implements Verifiable {

    /**
     * The icon is loaded once, when the class is initialised, from a resource next to this class,
     * and is shared by all instances.
     */
    private static final Icon icon = new ImageIcon(SearchingConfigurationPane.class.getResource(s("")), "");

    /**
     * Entry 1 is the title and entry 0 the description given to generalPanel.
     */
    private static final String[] strings = new String[]{s(""),
            s("")};

    /**
     * Cache edited by most of the editors; saveSettings writes back into this same instance.
     */
    private final ConfigurationCache settings;
    /**
     * Session-level values edited by generalPanel and statusPanel; saveDefaults writes back into
     * this same instance.
     */
    private final ManagerClientSession defaults;

    private final ManagerConfigTreeItem generalPanel;
    private final SecurityServiceTreeItem pathsPanel;
    private final WebConfigTreeItem aliasesPanel;
    private final ListSettingsTreeItem optionsPanel;
    private final EmailServiceTreeItem indexesPanel;
    private final FailoverServiceTreeItem pathPanel;
    private final SearchingServiceConfigurationPanel searchingPanel;
    private final ClientConfigTreeItem statusPanel;

    /**
     * Read once per call by AddRowAction, EditRowAction and the StringListTableModel constructor;
     * when true, their loops stop after the first pass.
     */
    public static boolean loopBreak;

    /**
     * Any failure while building an editor, including the KeystoreContext lookup, propagates out
     * of this constructor as declared.
     */
    public SearchingConfigurationPane(EventContext context, ConfigurationCache settings, ManagerClientSession defaults) throws Throwable {
        super(new HomeTreeItem(context));

        this.settings = settings;
        this.defaults = defaults;

        generalPanel = new ManagerConfigTreeItem(context, icon, new StringResource(context, strings[1]).toString(), new StringResource(context, strings[0]).toString(), true, defaults.getConfiguration(), defaults.isModified());
        pathsPanel = new SecurityServiceTreeItem(context, settings.getManagerConfiguration(), settings.getSecurityConfiguration());
        aliasesPanel = new WebConfigTreeItem(context, KeystoreContext.getInstance(context).getKeyPairMap().getAliases(), settings.getServerNames(), settings.getWebConfiguration(), settings.getDocumentViewerConfiguration(), settings.getTaggedProperties(), settings.getKeyBytes());
        optionsPanel = new ListSettingsTreeItem(context, settings.getAliases());
        indexesPanel = new EmailServiceTreeItem(context, settings.getEmailConfiguration(), settings.getProperties());
        pathPanel = new FailoverServiceTreeItem(context, settings.getFailoverConfiguration());
        // Unlike the other editors, the searching panel is built around a presenter whose indexing
        // starter shows progress in a ProgressBarDialog owned by this pane; it is labelled through
        // getName and attached through asJComponent.
        searchingPanel = new SearchingServiceConfigurationPanel(new VisualSearchingServiceConfigurationPresenter(new VisualIndexingStarter(new ProgressBarDialog(this), context)), settings.getSearchingConfiguration());
        statusPanel = new ClientConfigTreeItem(context, defaults.getClient());

        // Both steps read every editor field, so they run only after all of them have been
        // assigned.
        fillTreeLabels();
        addTreeNodes();
    }

    public boolean isCorrect() {
        // The check short-circuits in the order general, paths, aliases, indexes, path, and these
        // five editors are the only ones consulted.
        return generalPanel.isCorrect() &&
                pathsPanel.isCorrect() &&
                aliasesPanel.isCorrect() &&
                indexesPanel.isCorrect() &&
                pathPanel.isCorrect();
    }

    /**
     * Reads every editor regardless of isCorrect and overwrites the matching cache fields in
     * place.
     */
    public ConfigurationCache saveSettings() {
        settings.setManagerConfiguration(pathsPanel.getManagerConfiguration());
        settings.setSecurityConfiguration(pathsPanel.getSecurityConfiguration());
        settings.setWebConfiguration(aliasesPanel.getWebConfiguration());
        settings.setDocumentViewerConfiguration(aliasesPanel.getDocumentViewerConfiguration());
        settings.setTaggedProperties(aliasesPanel.getTaggedProperties());
        settings.setKeyBytes(aliasesPanel.getData());
        settings.setAliases(optionsPanel.getValues());
        settings.setEmailConfiguration(indexesPanel.getServiceConfiguration());
        settings.setProperties(indexesPanel.getProperties());
        settings.setFailoverConfiguration(pathPanel.getServiceConfiguration());
        settings.setSearchingConfiguration(searchingPanel.getConfiguration());

        return settings;
    }

    public ManagerClientSession saveDefaults() {
        defaults.setConfiguration(generalPanel.getConfiguration());
        // The session's modified flag is taken from whether generalPanel is enabled.
        defaults.setModified(generalPanel.isEnabled());
        defaults.setClient(statusPanel.getClient());

        return defaults;
    }

    /**
     * The order of the labels here differs from the node order in addTreeNodes: options comes
     * before searching here and after it there. finishLayout runs only once all labels are added.
     */
    private void fillTreeLabels() {
        HomeTreeItem root = (HomeTreeItem) getRoot();

        root.addLabel(generalPanel.toString(), generalPanel.getDescription());
        root.addLabel(pathsPanel.toString(), pathsPanel.getDescription());
        root.addLabel(aliasesPanel.toString(), aliasesPanel.getDescription());
        root.addLabel(indexesPanel.toString(), indexesPanel.getDescription());
        root.addLabel(pathPanel.toString(), pathPanel.getDescription());
        root.addLabel(optionsPanel.toString(), optionsPanel.getDescription());
        root.addLabel(searchingPanel.getName(), searchingPanel.getDescription());
        root.addLabel(statusPanel.toString(), statusPanel.getDescription());
        root.finishLayout();
    }

    /**
     * Attaches each editor as a child of the root; the searching panel goes in through its Swing
     * component.
     */
    protected void addTreeNodes() {
        HomeTreeItem root = (HomeTreeItem) getRoot();

        addNode(root, generalPanel);
        addNode(root, pathsPanel);
        addNode(root, aliasesPanel);
        addNode(root, indexesPanel);
        addNode(root, pathPanel);
        addNode(root, searchingPanel.asJComponent());
        addNode(root, optionsPanel);
        addNode(root, statusPanel);
    }

    // Decodes an obfuscated string constant.
    private static String s(String encoded) {
        return xorString(xorChars(encoded));
    }

    private static char[] xorChars(String encoded) {
        char[] c = encoded.toCharArray();
        if(c.length == 1) { c[0] ^= 46; }
        return c;
    }

    /**
     * Each character is XORed with a key chosen by its index modulo 5, with keye used for the
     * fifth slot, and the result is interned.
     */
    private static String xorString(char[] c) {
        int keye = 46;
        int keyo;
        for(int i = 0, j = c.length; i < j; i++) {
            switch(i%5) {
                case 0: keyo = 10; break;
                case 1: keyo = 70; break;
                case 2: keyo = 36; break;
                case 3: keyo = 92; break;
                default: keyo = keye;
            }
            c[i] ^= keyo;
        }
        return new String(c).intern();
    }

}
