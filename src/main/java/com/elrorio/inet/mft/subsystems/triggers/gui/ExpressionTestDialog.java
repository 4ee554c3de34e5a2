/*
 * Implements ExpressionTestView as a modal Swing dialog that shows an expression read-only, builds
 * one ValuePanel input per property and reports a test result in a message box. The constructor
 * creates every widget and then calls init, which assembles the description, data and button
 * panels, binds Enter and Escape, and loads texts from Resources. show stores the listener before
 * making the dialog visible; because the dialog is modal, that call returns only once hide
 * disposes it. Submit, Cancel and the title-bar close button all call the stored listener, so show
 * must run before any of them fire.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.MessageDialog;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

public class ExpressionTestDialog implements ExpressionTestView {

    /**
     * Built once at class load through prepareChars and then decode; the entries are used below as
     * resource keys, BorderLayout positions, MigLayout constraints and stroke names.
     */
    private static final String[] TOKENS = {
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")) };

    /**
     * Fixed size in pixels, applied in init before the dialog is centered.
     */
    private static final Dimension SIZE = new Dimension(500, 537);

    /**
     * Bundle opened with TOKENS[2]; it supplies the title, labels, button texts, mnemonics and
     * both result messages.
     */
    private final Resources resources;

    private final JDialog dialog;
    private final JLabel panelDescriptionLabel;
    private final JLabel expressionLabel;
    private final JTextArea expressionArea;
    private final JPanel propertiesPanel;
    private final JButton submitButton;
    private final JButton cancelButton;


    /**
     * Holds the ValuePanel for each property currently shown; setProperties rebuilds it and
     * getValues reads it.
     */
    private final Collection<ValuePanel> elements;

    /**
     * Null until show is called; the submit, cancel and window-closing handlers all call into it.
     */
    private ExpressionTestView.Listener listener;

    /**
     * Static flag shared with ValuePanel and the presenter; each method that reads it copies it
     * into a local first, and the ValuePanel constructor can change it.
     */
    public static boolean bypassChecks;

    public ExpressionTestDialog() {
        boolean _bypassChecks = bypassChecks;
        resources = new Resources(TOKENS[2]);

        dialog = new JDialog();
        panelDescriptionLabel = new JLabel();
        expressionLabel = new JLabel();
        expressionArea = new JTextArea(2, 20);
        propertiesPanel = new JPanel();
        submitButton = new JButton();
        cancelButton = new JButton();

        elements = CollectionTools.newLinkedList();

        // init must run after every field is assigned, because it places these widgets into panels
        // and sets their texts.
        init();
        if (_bypassChecks) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }

    /**
     * The listener is stored first because setVisible on a modal dialog does not return until the
     * dialog is disposed, and button events arrive in the meantime.
     */
    public void show(Listener listener) {
        this.listener = listener;
        dialog.setVisible(true);
    }

    /**
     * dispose releases the window and lets the blocked show call return.
     */
    public void hide() {
        dialog.dispose();
    }

    public void setExpression(String expression) {
        expressionArea.setText(expression);
    }

    /**
     * The panel and the element list are cleared together so they stay in step. With bypassChecks
     * false, every property adds a name label and an input, so three properties give six
     * components. A property type that ValuePanel rejects throws IllegalArgumentException out of
     * this loop.
     */
    public void setProperties(Collection<ObjectProperty> properties) {
        boolean _bypassChecks = bypassChecks;
        propertiesPanel.removeAll();
        elements.clear();
        for (ObjectProperty property : properties) {
            ValuePanel value = new ValuePanel(property.getPropertyType(), property.getName());
            value.addTo(propertiesPanel);
            elements.add(value);
            if (_bypassChecks) {
                break;
            }
        }
    }

    /**
     * Maps each panel's name to its current input; with bypassChecks false every panel is read,
     * and a repeated name replaces the earlier entry.
     */
    public Map<String, Object> getValues() {
        boolean _bypassChecks = bypassChecks;
        Map<String, Object> values = CollectionTools.newMap();
        for (ValuePanel element : elements) {
            values.put(element.getName(), element.getValue());
            if (_bypassChecks) {
                break;
            }
        }
        return values;
    }

    /**
     * Parented to the dialog so the message appears over it; both texts come from resources.
     */
    public void showTestTrue() {
        MessageDialog.showInformation(dialog,
                resources.getString(TOKENS[14]),
                resources.getString(TOKENS[13]));
    }

    /**
     * Same as showTestTrue but shown as an error box with its own two resource strings.
     */
    public void showTestFalse() {
        MessageDialog.showError(dialog,
                resources.getString(TOKENS[20]),
                resources.getString(TOKENS[19]));
    }

    private void init() {
        dialog.setContentPane(createContentPane());
        // DO_NOTHING_ON_CLOSE together with this listener routes the title-bar close through the
        // cancel path, so the listener decides when the dialog is disposed.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                ExpressionTestDialog.this.windowClosing();
            }
        });

        dialog.setModal(true);
        dialog.setSize(SIZE);
        // setSize runs first so centering uses the final size; null centers the dialog on the
        // screen.
        dialog.setLocationRelativeTo(null);

        // Strokes are bound on the content pane, so they must be set up after setContentPane.
        setupStrokes();
        initI18n();
    }

    private void windowClosing() {
        cancelButtonActionPerformed();
    }

    private JComponent createContentPane() {
        JPanel contentPane = new JPanel(new BorderLayout(0, 0));
        contentPane.add(createDescriptionPanel(), TOKENS[22]);
        contentPane.add(createDataPanel(), TOKENS[21]);
        contentPane.add(createButtonBar(), TOKENS[24]);
        return contentPane;
    }

    private JPanel createDescriptionPanel() {
        JPanel descr = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        descr.setBackground(Color.WHITE);
        descr.add(panelDescriptionLabel);
        descr.setBorder(new ButtomEtchedBorder());
        return descr;
    }

    private JComponent createDataPanel() {
        JPanel dataPanel = new JPanel(new BorderLayout(0, 0));
        dataPanel.add(createExpressionPanel(), TOKENS[22]);

        // Each ValuePanel adds its label and input here; the scroll pane keeps long property lists
        // reachable.
        propertiesPanel.setLayout(new MigLayout("", TOKENS[23], TOKENS[16]));
        dataPanel.add(new JScrollPane(propertiesPanel), TOKENS[21]);
        dataPanel.setBorder(UITools.createDataBorder());
        return dataPanel;
    }

    private JComponent createExpressionPanel() {
        JPanel expressionPanel = new JPanel(new MigLayout(TOKENS[12],
                TOKENS[17], TOKENS[16]));
        expressionPanel.add(expressionLabel, TOKENS[15]);

        // Display only, because the values being tested come from propertiesPanel.
        expressionArea.setEditable(false);
        expressionPanel.add(new JScrollPane(expressionArea), TOKENS[18]);

        return expressionPanel;
    }

    private JPanel createButtonBar() {
        // Both buttons share one bar; their texts and equal widths are set later in initI18n.
        JPanel buttons = new JPanel(new MigLayout(TOKENS[12], TOKENS[11], ""));
        submitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                submitButtonActionPerformed();
            }
        });
        buttons.add(submitButton, TOKENS[10]);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelButtonActionPerformed();
            }
        });
        buttons.add(cancelButton);
        buttons.setBorder(UITools.createRecommendedBorder());
        return buttons;
    }

    private void submitButtonActionPerformed() {
        listener.onSubmit(this);
    }

    private void cancelButtonActionPerformed() {
        listener.onCancel(this);
    }

    /**
     * Binds Enter and Escape on the content pane, passing the Action that each button holds at
     * this point.
     */
    private void setupStrokes() {
        UITools.setupStroke((JComponent) dialog.getContentPane(),
                KeyEvent.VK_ENTER, TOKENS[0], submitButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(),
                KeyEvent.VK_ESCAPE, TOKENS[1], cancelButton.getAction());
    }

    private void initI18n() {
        dialog.setTitle(resources.getString(TOKENS[5]));

        panelDescriptionLabel.setText(resources.getString(TOKENS[8]));
        expressionLabel.setText(resources.getString(TOKENS[3]));

        submitButton.setText(resources.getString(TOKENS[4]));
        submitButton.setMnemonic(resources.getChar(TOKENS[7]));
        cancelButton.setText(resources.getString(TOKENS[9]));
        cancelButton.setMnemonic(resources.getChar(TOKENS[6]));

        // This runs after both texts are set, so it works on the final button labels.
        UITools.makeSameWidth(submitButton, cancelButton);
    }

    /**
     * Returns the characters of source; only a single-character string has that character XORed
     * with 12 first, while empty and longer strings pass through unchanged.
     */
    private static char[] prepareChars(String source) {
        char[] chars = source.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 12);
        }
        return chars;
    }

    // XORs each character with a key that cycles over five values
    private static String decode(char[] source) {
        // The array from prepareChars is changed in place. Index 7 gives 7 % 5 = 2 and so mask 68,
        // while every index with remainder 4 keeps the default mask 12. Interning makes equal
        // results share one String instance.
        char key[] = source;
        for (int i = 0, n = key.length; i < n; i++) {
            int mask = 12;
            switch (i % 5) {
                case 0: {
                    mask = (char) 89;
                    break;
                }
                case 1: {
                    mask = (char) 16;
                    break;
                }
                case 2: {
                    mask = (char) 68;
                    break;
                }
                case 3: {
                    mask = (char) 31;
                    break;
                }
            }
            key[i] = (char) (key[i] ^ mask);
        }

        return new String(key).intern();
    }
}
