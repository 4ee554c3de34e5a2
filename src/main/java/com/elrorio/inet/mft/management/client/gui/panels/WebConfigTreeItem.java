/*
 * Builds the settings-tree node for the web service, with three tabs: service ports and settings,
 * certificates and icon data, and a document viewer. The constructor builds all three panels, adds
 * them as tabs, and only then loads the WebConfiguration into the service panel. Getters read each
 * value back from its panel. The document viewer's configuration is read through its presenter
 * after asking it to apply changes. isCorrect combines the service panel's check with the
 * presenter's.
 */
package com.elrorio.inet.mft.management.client.gui.panels;

import com.elrorio.inet.mft.management.client.gui.AlgorithmsPanelBase;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.subsystems.docviewer.DocumentViewerConfiguration;
import com.elrorio.inet.mft.subsystems.docviewer.gui.DocumentViewerPanel;
import com.elrorio.inet.mft.subsystems.docviewer.gui.DocumentViewerPresenter;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.Verifiable;

import javax.swing.Icon;
import javax.swing.ImageIcon;

final class WebConfigTreeItem extends AlgorithmsPanelBase implements Verifiable, TreeItem {

    private static final String[] resourceKeys = new String[]{decode(toChars("")), decode(toChars(""))};
    /**
     * The icon is resolved relative to WebConfigTreeItem's own class.
     */
    private static final Icon icon = new ImageIcon(WebConfigTreeItem.class.getResource(decode(toChars(""))), "");
    
    private final ServicePanel webPanel;
    private final CertificatePanel propertiesPanel;
    private final DocumentViewerPanel documentViewer;
    
    public WebConfigTreeItem(EventContext context, String [] http, String [] https, WebConfiguration webConfig,
                            DocumentViewerConfiguration docViewerConfig, TaggedProperties[] certificates, byte[] data) {
        super(context);

        // The http and https arrays go to ServicePanel; this panel receives the constructor's
        // context argument directly.
        webPanel = new ServicePanel(context, http, https);
        // Certificates and the raw byte data are held by CertificatePanel and come back through
        // getTaggedProperties and getData.
        propertiesPanel = new CertificatePanel(this.context, certificates, data);
        // The viewer panel is driven by a presenter built from the given viewer configuration;
        // that presenter is what getListener returns later.
        documentViewer = new DocumentViewerPanel(new DocumentViewerPresenter(docViewerConfig));

        addPanelTabs();
        webPanel.setConfiguration(webConfig);
    }


    public WebConfiguration getWebConfiguration() {
        return webPanel.getConfiguration();
    }

    public TaggedProperties [] getTaggedProperties() {
        return propertiesPanel.getCertificates();
    }

    public byte[] getData() {
        return propertiesPanel.getIconData();
    }

    public DocumentViewerConfiguration getDocumentViewerConfiguration() {
        // applyChanges runs before the read, so each call first has the presenter apply its
        // pending state.
        documentViewer.getListener().applyChanges();
        return documentViewer.getListener().getConfiguration();
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String getDescription() {
        // Description uses index 0 and toString uses index 1, the reverse of ClientConfigTreeItem.
        return new StringResource(context, resourceKeys[0]).toString();
    }

    public String toString() {
        return new StringResource(context, resourceKeys[1]).toString();
    }

	public boolean isCorrect() {
		// The cast relies on the listener being the DocumentViewerPresenter created in the
		// constructor. && short-circuits, so the presenter is not checked when the service panel
		// fails.
		return webPanel.isCorrect() && ((DocumentViewerPresenter) documentViewer.getListener()).isCorrect();
	}
	
    private void addPanelTabs() {
        // Tab order is service settings, certificates, then the document viewer.
        tabbedPane.addTab(webPanel.toString(), webPanel);
        tabbedPane.addTab(propertiesPanel.toString(), propertiesPanel);
        tabbedPane.addTab(documentViewer.toString(), documentViewer);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-character input is XORed with 0x14, equal to decode's key where i % 5 is 4.
            chars[0] ^= 0x14;
        }
        return chars;
    }

    // Reverses the XOR scrambling applied to string constants.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key for each character comes from its position modulo 5.
            switch (i % 5) {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 70;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 20;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
