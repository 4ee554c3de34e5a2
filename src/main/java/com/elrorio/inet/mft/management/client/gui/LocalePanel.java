/*
 * Panel with a single combo box for choosing one of the given locales, drawn by
 * LocaleListCellRenderer. The header name and description are resolved once from resource keys in
 * the constructor. getSelectedLocale returns the current choice, and isCorrect always accepts.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.tools.StringResource;

import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JLabel;

public final class LocalePanel extends ContextPanel2
{
    /**
     * labelKey is private, while the display name and description keys are public so other classes
     * can resolve the same texts.
     */
    private static final String labelKey = decode(toCharArray(""));
    public static final String displayNameKey = decode(toCharArray(""));
    public static final String descriptionKey = decode(toCharArray(""));

    private final JComboBox localeSelector;

    /**
     * Resolved once in the constructor and fixed afterwards. toString and getDescription return
     * these stored values.
     */
    private final String name;
    private final String description;

    public LocalePanel(EventContext context, Locale[] locales)
    {
        super(context, new GridBagPanel());
        
        GridBagPanel bodyPanel = (GridBagPanel)this.body;
        // The combo box is built directly from the locales array. With an empty array it has no
        // selection.
        localeSelector = new JComboBox(locales);
        localeSelector.setRenderer(new LocaleListCellRenderer());
        bodyPanel.addLine(new JLabel(new StringResource(this.context, labelKey).toString()), localeSelector);
        
        name = new StringResource(this.context, displayNameKey).toString();
        description = new StringResource(this.context, descriptionKey).toString();

        header.addContentLabel(name, description);        
    }

    public String getDescription()
    {
    	return description;
    }
    
    /**
     * Returns null when nothing is selected, for example with an empty locales array.
     */
    public Locale getSelectedLocale()
    {
    	return (Locale)localeSelector.getSelectedItem();
    }

	/**
	 * No validation is done, so any state is accepted, including no selection.
	 */
	public boolean isCorrect()
	{
		return true;
	}

	@Override
	public String toString()
	{
		return name;
	}

    /**
     * Returns the characters. A single character is first XORed with the value that decode uses at
     * indices 4, 9 and so on.
     */
    private static char[] toCharArray(String s)
    {
        char[] c = s.toCharArray();
        if (c.length == 1)
            c[0] ^= 10;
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
                    i = 83;
                    break;

                case 1: // '\001'
                    i = 122;
                    break;

                case 2: // '\002'
                    i = 30;
                    break;

                case 3: // '\003'
                    i = 61;
                    break;

                default:
                    i = 10;
                    break;
            }
            ac[k] ^= i;
        }

        return new String(ac).intern();
    }
    
}
