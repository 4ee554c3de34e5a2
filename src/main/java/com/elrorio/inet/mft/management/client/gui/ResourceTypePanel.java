/*
 * Lets the user pick a resource type from a combo box and shows the matching editor panel in a
 * card layout. The candidate panels come from firing an ItemListEvent. Each one is added to the
 * combo and registered as a card under its toString text, and CardSwitchListener is attached to
 * react to combo changes. Reading, writing and verifying the descriptor are delegated to the
 * currently selected panel, and setDescriptor first selects the panel that accepts the descriptor.
 * Title, description and label text are resolved once in the constructor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

final class ResourceTypePanel extends ContextPanel implements ResourceSelector, Verifiable {

    private final JLabel label;
    private final JComboBox typeCombo;
    private final String title;
    private final String description;

    private static final String titleKey = decodeString(xorChars(""));
    private static final String descriptionKey = decodeString(xorChars(""));
    private static final String labelKey = decodeString(xorChars(""));
    private static final String[] strings = new String[2];

    static {
        strings[0] = decodeString(xorChars(""));
        strings[1] = decodeString(xorChars(""));
    }

    public ResourceTypePanel(EventContext context, boolean allowEmpty) {
        super(context);
        int i = ItemListEvent.count;
        JPanel cardPanel = new JPanel(new CardLayout());
        label = new JLabel();
        typeCombo = new JComboBox();
        // The allowEmpty flag only decides whether the combo can be changed; it adds no empty
        // entry.
        typeCombo.setEnabled(allowEmpty);
        // The listener is attached before any item is added, so it also sees the first item
        // becoming selected.
        typeCombo.addItemListener(new CardSwitchListener(this, cardPanel));
        ResourceSelector[] panels = new ItemListEvent(this.context).fire().getItems();
        for (int count = 0; count < panels.length; count++) {
            ResourceSelector panel = panels[count];
            typeCombo.addItem(panel);
            // Each selector must also be a JComponent or this cast fails. Cards are named by
            // toString, so two selectors with the same text would share one card name.
            cardPanel.add((JComponent) panel, panel.toString());
            if (i != 0) {
                AbstractEvent.toggled = !AbstractEvent.toggled;
                break;
            }

        }

        title = new StringResource(this.context, titleKey).toString();
        description = new StringResource(this.context, descriptionKey).toString();
        setLabelText();
        setLayout(new BorderLayout());
        add(createLabelPanel(), strings[1]);
        add(cardPanel, strings[0]);
    }

    public boolean accepts(ResourceDescriptor descriptor) {
        return findPanelFor(descriptor) != null;
    }

    public ResourceDescriptor getDescriptor() {
        // This needs a selected item. With no panels, getSelectedItem is null and the call throws
        // NullPointerException, and the same holds for isCorrect.
        return ((ResourceSelector) typeCombo.getSelectedItem()).getDescriptor();
    }

    /**
     * A descriptor that no panel accepts is ignored, and the current selection stays as it is.
     */
    public void setDescriptor(ResourceDescriptor descriptor) {
        ResourceSelector panel = findPanelFor(descriptor);
        if (panel != null) {
            typeCombo.setSelectedItem(panel);
            panel.setDescriptor(descriptor);
        }
    }

    public boolean isCorrect() {
        // The selected item must implement Verifiable as well as ResourceSelector, or this cast
        // fails.
        return ((Verifiable) typeCombo.getSelectedItem()).isCorrect();
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return title;
    }

    /**
     * Panels are tried in combo order and the first one that accepts wins. The method returns null
     * when none accepts.
     */
    private ResourceSelector findPanelFor(ResourceDescriptor descriptor) {
        int i = ItemListEvent.count;
        for (int count = 0; count < typeCombo.getItemCount(); count++) {
            ResourceSelector panel = (ResourceSelector) typeCombo.getItemAt(count);
            if (panel.accepts(descriptor)) {
                return panel;
            }

            if (i != 0) {
                break;
            }
        }

        return null;
    }

    private void setLabelText() {
        label.setText(new StringResource(context, labelKey).toString());
    }

    private JPanel createLabelPanel() {
        StandardPanel panel = new StandardPanel();
        panel.addComboBox(label, typeCombo);
        // The 12-pixel bottom gap separates the type selector row from the card area below it.
        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 12, 0));
        return panel;
    }

    /**
     * Only an array of exactly one character is changed before it goes to decodeString.
     */
    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 118;
        }
        return chars;
    }

    // Decodes an obfuscated string with a repeating five-key XOR.
    private static String decodeString(char[] result) {

        // Each character is XORed in place with the mask picked by its index modulo 5; for
        // example, index 9 uses the default branch. The result is interned.
        for (int i = 0, end = result.length; end > i; ++i) {

            byte mask = (byte) switch (i % 5) {
                case 0 -> 42;
                case 1 -> 80;
                case 2 -> 52;
                case 3 -> 2;
                default -> 118;
            };

            result[i] = (char) (result[i] ^ mask);
        }
        return new String(result).intern();
    }
}
