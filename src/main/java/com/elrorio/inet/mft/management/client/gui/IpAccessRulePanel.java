/*
 * Form panel for one IP access rule: an address mask, an optional reason and an allow or deny
 * choice. getRule builds a new IPAccessRule from the fields, and setRule fills the fields from
 * one. isCorrect requires a non-empty mask.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

final class IpAccessRulePanel extends ContextPanel2
{
    /**
     * Resource keys produced once at class load by decode, and used for labels, titles and the
     * empty-mask message.
     */
    private static final String toStringKey = decode(toCharArray(""));
    private static final String titleKey = decode(toCharArray(""));
    private static final String errorTitleKey = decode(toCharArray(""));
    private static final String emptyMessageKey = decode(toCharArray(""));
    private static final String addressMaskLabelKey = decode(toCharArray(""));
    private static final String reasonLabelKey = decode(toCharArray(""));
    private static final String allowedLabelKey = decode(toCharArray(""));
    private static final String deniedLabelKey = decode(toCharArray(""));
    /**
     * Preferred width, in columns, of both text fields.
     */
    private static final int columnCount = 15;

    private final JTextField addressMaskField;
    private final JTextField reasonField;
    private final JRadioButton allowedButton;
    private final JRadioButton deniedButton;

    public IpAccessRulePanel(EventContext context)
    {
        // The superclass keeps the GridBagPanel passed here as body. It is cast back so that rows
        // can be added with addLine.
        super(context, new GridBagPanel());
        
        GridBagPanel bodyPanel = (GridBagPanel)this.body;
        addressMaskField = new JTextField(columnCount);
        bodyPanel.addLine(new MarkedLabel(new StringResource(this.context, addressMaskLabelKey).toString()), addressMaskField);
        reasonField = new JTextField(columnCount);
        bodyPanel.addLine(new JLabel(new StringResource(this.context, reasonLabelKey).toString()), reasonField);
        // Both radio buttons share one group, and allowed is preselected, so a new rule defaults
        // to allow.
        ButtonGroup actionGroup = new ButtonGroup();
        allowedButton = new JRadioButton(new StringResource(this.context, allowedLabelKey).toString());
        bodyPanel.addLine(allowedButton);
        actionGroup.add(allowedButton);
        allowedButton.setSelected(true);
        deniedButton = new JRadioButton(new StringResource(this.context, deniedLabelKey).toString());
        bodyPanel.addLine(deniedButton);
        actionGroup.add(deniedButton);

        // The header shows the localized toString text with the localized title.
        header.addContentLabel(toString(), getTitle());
    }

    public String getTitle()
    {
        return new StringResource(context, titleKey).toString();
    }

    /**
     * The text is taken exactly as typed. Any state other than the allowed button being selected
     * gives a deny rule.
     */
    public IPAccessRule getRule()
    {
        String addressMask = addressMaskField.getText();
        String reason = reasonField.getText();
        boolean allowed = allowedButton.isSelected();

        return new IPAccessRule(addressMask, reason, allowed);
    }

    /**
     * rule must be non-null. Both radio buttons are set explicitly, so the group's state always
     * matches the rule.
     */
    public void setRule(IPAccessRule rule)
    {
        addressMaskField.setText(rule.getAddressMask());
        reasonField.setText(rule.getReason());
        allowedButton.setSelected(rule.isAllowed());
        deniedButton.setSelected(!rule.isAllowed());
    }

	/**
	 * Only the address mask must be non-empty, and the reason may be blank. On failure a
	 * notification is shown and focus moves to the mask field.
	 */
	public boolean isCorrect()
	{
        try
        {
            ComponentVerifier.notEmpty(addressMaskField, emptyMessageKey);
        }
        catch (VerificationException e)
        {
            new Notification(context, errorTitleKey, e.getMessage()).show();
            e.getComponent().requestFocus();

            return false;
        }

        return true;
	}

	/**
	 * The text is resolved through the context's StringResource on every call.
	 */
	@Override
	public String toString()
	{
		return new StringResource(context, toStringKey).toString();
	}

    /**
     * Returns the characters. A single character is first XORed with the value that decode uses at
     * indices 4, 9 and so on.
     */
    private static char[] toCharArray(String s)
    {
        char[] c = s.toCharArray();
        if (c.length == 1)
            c[0] ^= 11;
        return c;
    }

    /**
     * Each character is XORed in place with one of five values picked by its index modulo 5, and
     * the interned String is returned.
     */
    private static String decode(char[] ac)
    {
        for (int k = 0; k < ac.length; k++)
        {
            int i;
            switch (k % 5)
            {
                case 0: // '\0'
                    i = 102;
                    break;

                case 1: // '\001'
                    i = 100;
                    break;

                case 2: // '\002'
                    i = 22;
                    break;

                case 3: // '\003'
                    i = 113;
                    break;

                default:
                    i = 11;
                    break;
            }
            ac[k] ^= i;
        }

        return new String(ac).intern();
    }
}
