/*
 * Builds a tabbed panel of four selectable lists (kex, cipher, MAC and compression algorithms),
 * each filled from the matching supported list of the SftpAlgorithms configuration loaded during
 * construction. Each list is given an AtLeastOneSelectedListener. Paired get and set methods read
 * or apply the selection of one list, so callers move selections between this panel and their own
 * model. Tab titles are looked up through StringResource from static keys assigned in the static
 * initializer.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.SftpAlgorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ListPanel;
import com.elrorio.util.gui.tools.StringResource;

/**
 * context and tabbedPane, used throughout, are inherited from AlgorithmsPanelBase.
 */
class AlgorithmsPanel extends AlgorithmsPanelBase {

    /**
     * The four title keys are assigned in the static block at the end of the class and are passed,
     * together with this.context, to StringResource when the tabs are created.
     */
    private static final String kexTabTitle;

    private static final String cipherTabTitle;

    private static final String macTabTitle;

    private static final String compressionTabTitle;

    private final ListPanel kexList;

    private final ListPanel cipherList;

    private final ListPanel macList;

    private final ListPanel compressionList;

    /**
     * Declared to throw Throwable, so any failure while loading the configuration or building the
     * lists reaches the caller and no panel is returned.
     */
    public AlgorithmsPanel(EventContext context) throws Throwable {
        super(context);

        // The loaded configuration has to contain an SftpAlgorithms entry, because the result is
        // cast and used without a check before its supported lists are read.
        SftpAlgorithms algorithms =
            (SftpAlgorithms) new ConfigurationLoader(this.context)
                .load()
                .findConfiguration(SftpAlgorithms.class);

        kexList = new ListPanel(this.context, algorithms.getSupportedKexes());
        // The listener is constructed with the list and the context but is not kept in a field.
        // The same step is repeated for each of the four lists.
        new AtLeastOneSelectedListener(kexList.getList(), this.context);

        cipherList =
            new ListPanel(this.context, algorithms.getSupportedCiphers());
        new AtLeastOneSelectedListener(cipherList.getList(), this.context);

        macList = new ListPanel(this.context, algorithms.getSupportedMacs());
        new AtLeastOneSelectedListener(macList.getList(), this.context);

        compressionList =
            new ListPanel(
                this.context,
                algorithms.getSupportedCompressions()
            );
        new AtLeastOneSelectedListener(
            compressionList.getList(),
            this.context
        );

        // Tabs are added in the order kex, cipher, MAC, compression, which gives them tab indexes
        // 0 to 3.
        tabbedPane.addTab(
            new StringResource(this.context, kexTabTitle).toString(),
            kexList
        );

        tabbedPane.addTab(
            new StringResource(this.context, cipherTabTitle).toString(),
            cipherList
        );

        tabbedPane.addTab(
            new StringResource(this.context, macTabTitle).toString(),
            macList
        );

        tabbedPane.addTab(
            new StringResource(this.context, compressionTabTitle).toString(),
            compressionList
        );
    }

    /**
     * Each getter and setter only delegates to its ListPanel, so how names missing from the
     * supported list are handled is decided by ListPanel.
     */
    public String[] getSelectedKexes() {
        return kexList.getSelectedElements();
    }

    public void setSelectedKexes(String[] algorithms) {
        kexList.setSelectedElements(algorithms);
    }

    public String[] getSelectedCiphers() {
        return cipherList.getSelectedElements();
    }

    public void setSelectedCiphers(String[] algorithms) {
        cipherList.setSelectedElements(algorithms);
    }

    public String[] getSelectedMacs() {
        return macList.getSelectedElements();
    }

    public void setSelectedMacs(String[] algorithms) {
        macList.setSelectedElements(algorithms);
    }

    public String[] getSelectedCompressions() {
        return compressionList.getSelectedElements();
    }

    public void setSelectedCompressions(String[] algorithms) {
        compressionList.setSelectedElements(algorithms);
    }

    /**
     * Only a one-character input gets an extra XOR here. Longer inputs are returned unchanged as
     * the new array from toCharArray.
     */
    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x78;
        }
        return chars;
    }

    // Restores an obfuscated string constant.
    private static String decode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key is picked by index modulo 5, so the five keys repeat every five characters.
            // The result is interned, so equal constants share one String instance.
            switch (index % 5) {
                case 0:
                    key = 50;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 88;
                    break;
                default:
                    key = 120;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        macTabTitle =
            decode(toChars(""));

        cipherTabTitle =
            decode(toChars(""));

        compressionTabTitle =
            decode(toChars(""));

        kexTabTitle =
            decode(toChars(""));
    }
}
