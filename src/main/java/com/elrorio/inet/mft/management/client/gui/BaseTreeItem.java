/*
 * Abstract base for tree-item panels that show a titled, scrollable list of name and description
 * labels inside the tabbed pane inherited from AlgorithmsPanelBase. The constructor builds the
 * content panel and adds it as a tab whose title is toString, which resolves titleKey through the
 * event context. Subclasses fill the content with addLabel and complete it with finishLayout.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.ContentLabel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public abstract class BaseTreeItem extends AlgorithmsPanelBase {

    protected final String titleKey;
    protected final StandardPanel content;

    /**
     * titleKey must be assigned before addTab because the tab title comes from toString, which
     * reads it; content must exist before createScrollWrapper wraps it.
     */
    protected BaseTreeItem(EventContext context, String titleKey) {
        super(context);
        this.titleKey = titleKey;
        content = new StandardPanel();
        content.setBorder(UITools.createRecommendedBorder());
        tabbedPane.addTab(toString(), createScrollWrapper());
    }

    public void addLabel(String name, String description) {
        content.addLabel(new ContentLabel(name, description));
    }

    /**
     * Completes the content panel through StandardPanel.finish; call it after the addLabel calls
     * that fill it.
     */
    public void finishLayout() {
        content.finish();
    }

    @Override
    public String toString() {
        return new StringResource(context, titleKey).toString();
    }

    /**
     * Puts content in a scroll pane inside a BorderLayout panel, so the list fills the tab and
     * scrolls when it is taller; content and wrapper each get the recommended border.
     */
    private JComponent createScrollWrapper() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(content));
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }
}
