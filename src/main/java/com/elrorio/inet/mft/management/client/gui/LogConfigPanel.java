/*
 * Presents a single checkbox for the verbose flag of a LogConfiguration. The initial configuration
 * comes from the given array or, failing that, from a freshly loaded configuration set.
 * applyConfiguration copies the stored configuration into the checkbox. buildConfiguration creates
 * a new LogConfiguration from the checkbox, and refreshConfiguration stores that result as the
 * current configuration. The constructor throws if no LogConfiguration is found at all.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.adapters.Instance;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.tools.StringResource;

import javax.swing.JCheckBox;

class LogConfigPanel extends StandardPanel {

    /**
     * title is used as a StringResource key for the checkbox text, not shown directly.
     */
    private static final String title = decodeString(xorChars(""));

    private final EventContext context;

    /**
     * Not final: refreshConfiguration replaces it with the value built from the checkbox.
     */
    private LogConfiguration configuration;
    private final JCheckBox verboseCheckBox;

    public LogConfigPanel(EventContext context, Configuration[] configurations) throws Throwable {
        Assert.notNull(context);
        // context must be set before findConfiguration, which passes it to ConfigurationLoader.
        this.context = context;
        this.configuration = findConfiguration(configurations);
        this.verboseCheckBox = new JCheckBox();
        // true is only the initial state; applyConfiguration at the end of the constructor
        // overwrites it from the found configuration.
        this.verboseCheckBox.setSelected(true);
        setCheckBoxText();
        layoutPanel();
        applyConfiguration();
    }

    public LogConfiguration buildConfiguration() {
        // Returns null only when isInputValid fails. Here isInputValid returns true, so a new
        // LogConfiguration is always built.
        return !isInputValid() ? null : new LogConfiguration(verboseCheckBox.isSelected());
    }

    public void refreshConfiguration() {
        // After this call, configuration holds the checkbox state. For example, unchecking and
        // refreshing stores verbose = false, which a later applyConfiguration restores.
        this.configuration = buildConfiguration();
    }

    public void applyConfiguration() {
        this.verboseCheckBox.setSelected(configuration.getVerbose());
    }

    public boolean isInputValid() {
        return true;
    }

    public String toString() {
        return strings[0];
    }

    private LogConfiguration findConfiguration(Configuration[] configurations) throws Throwable {
        LogConfiguration descriptor =
                (LogConfiguration) Algorithms.find(configurations, new Instance(LogConfiguration.class));
        if (descriptor == null) {
            // A null result from the array search falls back to a full load through
            // ConfigurationLoader.
            descriptor = (LogConfiguration) new ConfigurationLoader(context).load().findConfiguration(LogConfiguration.class);
        }

        if (descriptor == null) {
            // A missing LogConfiguration aborts construction with a message taken from strings[1].
            throw new Exception(strings[1]);
        }
        return descriptor;
    }

    private void setCheckBoxText() {
        verboseCheckBox.setText(new StringResource(context, title).toString());
    }

    private void layoutPanel() {
        addCheckBox(verboseCheckBox);
        // finish runs after the checkbox is added, and the border is set last.
        finish();
        useEmptyBorder();
    }

    private static char[] xorChars(final String str) {
        final char[] chs = str.toCharArray();
        // A single-character input gets an extra XOR with 0x65.
        if (chs.length == 1) {
            chs[0] = (char) (chs[0] ^ 0x65);
        }
        return chs;
    }

    private static String decodeString(final char[] chs) {
        for (int i = 0, len = chs.length; i < len; i++) {
            // The key cycles through five values by i % 5. For example, i = 6 selects 0x10.
            chs[i] = (char) (chs[i] ^ ((i % 5) == 0 ? 0x6c : (i % 5) == 1 ? 0x10 : (i % 5) == 2 ? 0x08 : (i % 5) == 3 ? 0x7c : 0x65));
        }
        return new String(chs).intern();
    }


    /**
     * This field is filled by the static block below, and toString and findConfiguration index
     * into it. Index 0 is the panel's display text and index 1 is the missing-configuration
     * message.
     */
    private static final String[] strings;


    static {
        final String[] stringArr = new String[2];
        stringArr[0] = decodeString(xorChars(""));
        stringArr[1] = decodeString(xorChars(""));
        strings = stringArr;
    }
}
