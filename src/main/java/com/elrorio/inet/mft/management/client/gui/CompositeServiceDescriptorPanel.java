/*
 * Combines several ServiceDescriptorHolder panels into one: a combo box whose items are the
 * holders themselves sits above a card area that holds each holder's component. Choosing an item
 * flips the card through a CardLayoutController listener. Reading the descriptor and verification
 * both go to whichever holder is selected. Setting a descriptor hands it to the first holder, in
 * the order given, that accepts it and then selects that holder. The panel's label is what
 * toString returns, so it can appear as an item in another selector.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.tools.CardLayoutController;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.Verifiable;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class CompositeServiceDescriptorPanel
extends JPanel
implements ServiceDescriptorHolder, Verifiable {
    /**
     * Cards are registered under each holder's toString text, which is also the text the combo box
     * shows for that item.
     */
    private final JPanel cardPanel = new JPanel(new CardLayout());
    private final JLabel titleLabel;
    private final JComboBox selector;
    private final String label;
    private final String key;

    private static final String[] strings = {
            decryptString(decodeChars("")),
            decryptString(decodeChars(""))};

    /**
     * editingState only enables or disables the selector. The holders passed in keep whatever
     * editability they already had.
     */
    public CompositeServiceDescriptorPanel(String label, String key, String title, ServiceDescriptorHolder[] panels, boolean editingState) {
        titleLabel = new JLabel(title);
        selector = new JComboBox();
        selector.setEnabled(editingState);
        selector.addItemListener(new CardLayoutController(cardPanel));
        this.label = label;
        this.key = key;
        addChoices(panels);
        layoutComponents();
    }

    public void applyBorder() {
        setBorder(UITools.createRecommendedBorder());
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        return findAcceptor(descriptor) != null;
    }

    /**
     * Casts the current selection, so at least one holder must have been supplied. With an empty
     * panels array there is no selection, and this throws NullPointerException.
     */
    public ServiceDescriptor getServiceDescriptor() {
        return ((ServiceDescriptorHolder)selector.getSelectedItem()).getServiceDescriptor();
    }

    /**
     * A descriptor that no holder accepts is ignored, leaving both the selection and the holders'
     * contents unchanged. The chosen holder is filled before it is selected, so its card already
     * shows the new values when it appears.
     */
    public void setServiceDescriptor(ServiceDescriptor descriptor) {
        ServiceDescriptorHolder holder = findAcceptor(descriptor);
        if (holder != null) {
            holder.setServiceDescriptor(descriptor);
            selector.setSelectedItem(holder);
        }
    }

    /**
     * Destroys every holder in the selector, not only the selected one.
     */
    public void destroy() {
        for (int a = 0, m = selector.getItemCount(); a < m; a++) {
            ((ServiceDescriptorHolder)selector.getItemAt(a)).destroy();
            if (GuiFlags.interrupted) break;
        }
    }

    public boolean isCorrect() {
        return ((ServiceDescriptorHolder)selector.getSelectedItem()).isCorrect();
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return label;
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());
        // The two strings entries are the BorderLayout constraints for the selector row and the
        // card area.
        add(createSelectorPanel(), strings[1]);
        add(cardPanel, strings[0]);
    }

    private JComponent createSelectorPanel() {
        StandardPanel panel = new StandardPanel();
        panel.addComboBox(titleLabel, selector);
        // Leaves a 12-pixel gap between the selector row and the cards below it.
        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 12, 0));
        return panel;
    }

    /**
     * The order of the panels array sets the order of the combo items, and that order is the
     * priority findAcceptor uses.
     */
    private void addChoices(ServiceDescriptorHolder[] panels) {
        for (int a = 0; a < panels.length; a++) {
            ServiceDescriptorHolder panel = panels[a];
            selector.addItem(panel);
            cardPanel.add((JComponent) panel, panel.toString());
            if (GuiFlags.interrupted) break;
        }
    }

    /**
     * Returns the first holder whose accepts method is true, or null if none matches. accepts on
     * this panel relies on that null.
     */
    private ServiceDescriptorHolder findAcceptor(ServiceDescriptor descriptor) {
        for (int a = 0, m = selector.getItemCount(); a < m; a++) {
            ServiceDescriptorHolder holder = (ServiceDescriptorHolder)selector.getItemAt(a);
            if (holder.accepts(descriptor)) {
                return holder;
            }
            if (GuiFlags.interrupted) break;
        }
        return null;
    }

    // Decodes the obfuscated string constants of this class.
    private static char[] decodeChars(String s) {
        char c[] = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= ']';
        }
        return c;
    }

    /**
     * XORs each char in place with one of five fixed values picked by index modulo 5, so index 7
     * uses the third value. It then returns the interned String.
     */
    private static String decryptString(char c[]) {
        for (int a = 0, m = c.length; a < m; a++) {
            int shift = 0;
            switch (a % 5) {
                case 0: {
                    shift = 112;
                    break;
                }
                case 1: {
                    shift = 39;
                    break;
                }
                case 2: {
                    shift = 49;
                    break;
                }
                case 3: {
                    shift = 57;
                    break;
                }
                default: {
                    shift = 93;
                }
            }
            c[a] ^= shift;
        }
        return new String(c).intern();
    }
}
