package com.elrorio.inet.mft.management.client.gui.panels;

import com.elrorio.inet.mft.management.client.ClientConfig;
import com.elrorio.inet.mft.management.client.ClientDataEvent;
import com.elrorio.inet.mft.management.client.gui.LocaleListCellRenderer;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.ThemeInfo;
import com.elrorio.util.gui.tools.UITools;

import java.awt.GridLayout;
import java.util.Locale;

import javax.swing.JComboBox;

/** Edits the admin client's own settings: its theme and its language, chosen among those the client offers. */
final class ClientConfigPanel extends ContextPanel {

    private final JComboBox themeBox;
    private final JComboBox localeBox;

    public ClientConfigPanel(EventContext context) {
        super(context);
        ClientDataEvent data = new ClientDataEvent(this.context).dispatch();
        themeBox = new JComboBox(data.getThemes());
        localeBox = new JComboBox(data.getLocales());
        localeBox.setRenderer(new LocaleListCellRenderer());
        setLayout(new GridLayout(2, 1, 0, 12));
        add(themeBox);
        add(localeBox);
        setBorder(UITools.createRecommendedBorder());
    }

    public ClientConfig getConfiguration() {
        ClientConfig config = new ClientConfig();
        config.setTheme((ThemeInfo) themeBox.getSelectedItem());
        config.setLocale((Locale) localeBox.getSelectedItem());
        return config;
    }

    public void setConfiguration(ClientConfig config) {
        for (int i = 0; i < themeBox.getItemCount(); i++) {
            if (((ThemeInfo) themeBox.getItemAt(i)).getName().equals(config.getTheme().getName())) {
                themeBox.setSelectedIndex(i);
            }
        }
        localeBox.setSelectedItem(config.getLocale());
    }

    @Override
    public String toString() {
        return "";
    }
}
