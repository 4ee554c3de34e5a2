package com.elrorio.inet.mft.management.client.gui.panels2;

import com.elrorio.inet.mft.management.client.gui.ContextPanel2;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Panel allowing for inputting two field values, choosing a size and choosing a unit.
 */
public class SizedInputPanel extends ContextPanel2 {
    
    private final static Integer[] sizeValues = new Integer[] {
        new Integer(1024), 
        new Integer(2048)
    };
    private final static String[] unitNames = new String[] {decodeString(xorChars("")), decodeString(xorChars(""))};
    
    private final JLabel firstLabel = new MarkedLabel();
    private final JTextField firstField = new JTextField(15);
    private final JLabel secondLabel = new JLabel();
    private final JTextField secondField = new JTextField(15);
    private final JLabel thirdLabel = new JLabel();
    private final JComboBox sizeCombo = new JComboBox(sizeValues);
    private final JLabel fourthLabel = new JLabel();
    private final JComboBox unitCombo = new JComboBox(unitNames);
    
    private static final String[] labels3 = {
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars(""))
    };
    
    /**
     * Creates new panel with given context.
     * 
     * @param context event context for internationalization etc.
     */
    public SizedInputPanel(EventContext context) {
        super(context, new JPanel());
        initTexts();
        initLayout();
    }
    
    /**
     * Accessor for first entered value.
     * 
     * @return value entered in the first field.
     */
    public String getFirstValue() {
        return firstField.getText();
    }
    
    /**
     * Accessor for second entered value.
     * 
     * @return value entered in the second field
     */
    public String getSecondValue() {
        return secondField.getText();
    }
    /**
     * Accessor for selected size.
     * 
     * @return size as integer selected in combo box.
     */
    public int getSelectedSize() {
        return ((Integer) sizeCombo.getSelectedItem()).intValue();
    }
    
    /**
     * Accessor for selected value of the unit combo box.
     * 
     * @return selected value as string.
     */
    public String getUnit() {
        return (unitCombo.getSelectedItem()).toString();
    }
    
    /**
     * Method verifies that the first field is not empty.
     * If input is not correct, GUI feedback is given and the field is focused.
     * 
     * @return <code>true</code> if state is correct, <code>false</code> otherwise.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(firstField, labels3[6]);
            return true; 
        } catch (VerificationException e) {
            (new Notification(context, labels3[7], e.getMessage())).show();
            e.getComponent().requestFocus();
            return false;
        }
    }
    
    private void initTexts() {
        header.addContentLabel(new StringResource(context, labels3[4]).toString(), new StringResource(context, labels3[1]).toString());
        firstLabel.setText(new StringResource(context, labels3[3]).toString());
        secondLabel.setText(new StringResource(context, labels3[0]).toString());
        thirdLabel.setText(new StringResource(context, labels3[5]).toString());
        fourthLabel.setText(new StringResource(context, labels3[2]).toString());
    }
    
    private void initLayout() {
        body.setLayout(new MigLayout("", labels3[11], labels3[8]));
        body.add(firstLabel);
        body.add(firstField, labels3[10]);
        body.add(secondLabel);
        body.add(secondField, labels3[10]);
        body.add(thirdLabel);
        body.add(sizeCombo, labels3[9]);
        body.add(fourthLabel);
        body.add(unitCombo);
    }

    private static char[] xorChars(String s) {
        char c[] = s.toCharArray();
        if(c.length == 1)
                c[0]^= 0xd;
        return c;
    }

    private static String decodeString(char c[]) {
        int l = c.length;
        for(int i = 0; i < l; i++) {
            switch(i % 5) {
            case 0:
                c[i]^= 0x6b;
                break;

            case 1:
                c[i]^= 0x5f;
                break;

            case 2:
                c[i]^= 0x6c;
                break;

            case 3:
                c[i]^= 0x2d;
                break;

            default:
                c[i]^= 0xd;
                break;
            }
        }

        return (new String(c)).intern();
    }
}
