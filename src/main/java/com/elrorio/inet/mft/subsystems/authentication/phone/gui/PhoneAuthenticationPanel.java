/*
 * Swing view for phone authentication settings. A combo chooses among named subviews shown as
 * cards, with submit and cancel buttons below. Every user action is forwarded to a
 * PhoneAuthenticationView$Listener, which drives the view back through the PhoneAuthenticationView
 * methods. The view keeps the current descriptor and subview name as plain state for that
 * listener. The constructor builds every component before calling onInit, so the listener can
 * already select and show subviews.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.gui;

import com.elrorio.inet.mft.ManagedService;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Resources;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.gui.containers.CardPanel;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public class PhoneAuthenticationPanel extends JPanel implements PhoneAuthenticationView {
    private final PhoneAuthenticationView$Listener listener;
    private final Map<String, ManagedService> subviews;
    private final Resources resources;
    private final JLabel typeLabel;
    private final JComboBox typeBox;
    private final CardPanel panel;
    private final JButton submitButton;
    private final JButton cancelButton;
    private ServiceDescriptor descriptor;
    private String subviewName;

    /**
     * The descriptor argument is not stored here; it reaches the view only if the listener's
     * onInit calls setDescriptor, as PhoneAuthenticationPresenter does.
     */
    public PhoneAuthenticationPanel(PhoneAuthenticationView$Listener listener, ServiceDescriptor descriptor, ManagedService... subviews) {
        this.listener = listener;
        Assert.notNull(listener);
        // Name-to-service map built from the subviews' names and the subviews in matching order;
        // submit looks services up in it by combo text.
        this.subviews = CollectionTools.map(Algorithms.copy(TransformIterator.iterator(subviews, new UnaryFunction<ManagedService, String>() {
            public String evaluate(ManagedService managedService) {
                return managedService.getName();
            }
        })), CollectionTools.list(subviews));
        resources = new Resources(encodedStrings[13]);

        typeLabel = new JLabel();
        typeBox = new JComboBox();
        panel = new CardPanel();
        submitButton = new JButton();
        cancelButton = new JButton();

        initComponents();
        this.listener.onInit(this, descriptor);
    }

    /**
     * The array follows the map's value order, which is the order a presenter tries subviews in.
     */
    public ManagedService[] getSubviews() {
        Collection<ManagedService> values = this.subviews.values();
        return values.toArray(new ManagedService[values.size()]);
    }

    /**
     * Selecting the combo item fires the listener, which calls back here. The second call selects
     * an item that is already selected, so no further SELECTED event fires and the loop ends.
     */
    public void showSubview(String name) {
        typeBox.setSelectedItem(name);
        panel.show(name);
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(ServiceDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public String getSubviewName() {
        return subviewName;
    }

    public void setSubviewName(String subviewName) {
        this.subviewName = subviewName;
    }

    private void initComponents() {
        setLayout(new BorderLayout(0, 0));

        add(createTypePanel(), encodedStrings[7]);

        add(createSubviewPanel(), encodedStrings[0]);

        add(createButtonBar(), encodedStrings[6]);

        setBorder(UITools.createRecommendedBorder());
        initComponentsI18n();
        // Runs after the layout is in place. Adding the first name to the empty combo selects it,
        // so the listener can be notified during construction, before onInit.
        initSubviews();
    }

    private JComponent createTypePanel() {
        typeBox.setEditable(false);
        typeBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Each change also fires DESELECTED for the old item; filtering on SELECTED gives
                // the listener one call per change.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    typeBoxItemSelected();
                }
            }
        });

        JPanel typePanel = new JPanel(new MigLayout("", encodedStrings[5], encodedStrings[4]));
        typePanel.add(typeLabel);
        typePanel.add(typeBox);

        return typePanel;
    }

    private JComponent createSubviewPanel() {
        JPanel subviewPanel = new JPanel(new BorderLayout(0, 0));

        subviewPanel.add(new JScrollPane(panel.asJComponent()), encodedStrings[0]);

        // A 12-pixel bottom gap separates the scrolling card area from the button bar.
        subviewPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 12, 0));

        return subviewPanel;
    }

    private JComponent createButtonBar() {
        submitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                submitButtonActionPerformed();
            }
        });

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelButtonActionPerformed();
            }
        });

        JPanel buttonBarPanel = new JPanel(new MigLayout(encodedStrings[1], encodedStrings[2], ""));
        buttonBarPanel.add(submitButton, encodedStrings[3]);
        buttonBarPanel.add(cancelButton);

        return buttonBarPanel;
    }

    private void typeBoxItemSelected() {
        listener.onSubviewSelected(this, typeBox.getSelectedItem().toString());
    }

    private void submitButtonActionPerformed() {
        // Requires a selected combo item, since its text is dereferenced and used as the map key
        // for the subview to submit.
        listener.onSubmit(this, subviews.get(typeBox.getSelectedItem().toString()));
    }

    private void cancelButtonActionPerformed() {
        listener.onCancel(this);
    }

    /**
     * Sorted by name so the combo lists subviews alphabetically. Services that cannot supply a
     * component stay in the map but get no combo item or card.
     */
    private void initSubviews() {
        List<ManagedService> services = new ArrayList<ManagedService>(subviews.values());
        Collections.sort(services, new Comparator<ManagedService>() {
            public int compare(ManagedService s1, ManagedService s2) {
                return s1.getName().compareTo(s2.getName());
            }
        });

        for (ManagedService service : services) {
            if (service instanceof PhoneAuthenticationPanel$JComponentSubview) {
                PhoneAuthenticationPanel$JComponentSubview subview = (PhoneAuthenticationPanel$JComponentSubview) service;
                typeBox.addItem(service.getName());
                // The card is registered under the same name as the combo item, which lets
                // showSubview drive both with one string.
                panel.add(subview.asJComponent(), service.getName());
            }
        }
    }

    /**
     * Button texts and mnemonics come from the resource bundle; both buttons are then given the
     * same width.
     */
    private void initComponentsI18n() {
        typeLabel.setText(resources.getString(encodedStrings[9]));

        submitButton.setText(resources.getString(encodedStrings[12]));
        submitButton.setMnemonic(resources.getChar(encodedStrings[11]));

        cancelButton.setText(resources.getString(encodedStrings[8]));
        cancelButton.setMnemonic(resources.getChar(encodedStrings[10]));

        UITools.makeSameWidth(submitButton, cancelButton);
    }

    /**
     * Single-character strings get one extra XOR before the positional pass; longer strings pass
     * through unchanged.
     */
    private static char[] toKeyedChars(String src) {
        char[] chars = src.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x67;
        }

        return chars;
    }

    // Restores a string constant kept in masked form
    private static String decodeToString(char[] encodedChars) {
        String decodedString = null;
        for (int i = 0, length = encodedChars.length; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 103;
            }
            encodedChars[i] = (char) (encodedChars[i] ^ key);
        }

        decodedString = new String(encodedChars);
        return decodedString.intern();
    }

    /**
     * Filled once at class initialisation; each entry passes through toKeyedChars and then
     * decodeToString.
     */
    private static final String[] encodedStrings = {
            decodeToString(toKeyedChars("")),
            decodeToString(toKeyedChars("")),
            decodeToString(toKeyedChars("")),
            decodeToString(toKeyedChars("")),
            decodeToString(toKeyedChars("")),
            decodeToString(toKeyedChars("")),
            decodeToString(toKeyedChars("")),
            decodeToString(toKeyedChars("")),
            decodeToString(toKeyedChars("")),
            decodeToString(toKeyedChars("")),
            decodeToString(toKeyedChars("")),
            decodeToString(toKeyedChars("")),
            decodeToString(toKeyedChars("")),
            decodeToString(toKeyedChars(""))
    };
    public static int testFlag = 0;
}
