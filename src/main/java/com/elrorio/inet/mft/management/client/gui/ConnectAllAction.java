/*
 * A context action, bound to Ctrl+R, that walks every node set the client session returns and runs
 * a ShowStatisticsAction for each one's domain name. The constructor registers the keystroke and
 * requires a non-null session, and actionPerformed reads the domains afresh each time it runs. Its
 * text constants are computed once in the static block through stringToChars and decodeString.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientNodeSet;
import com.elrorio.inet.mft.management.client.ClientSession;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

final class ConnectAllAction extends ContextAction
{
    //~ Static fields/initializers

    private static final String name;
    private static final String description;
    private static final String acceleratorKey;
    
    static
    {
        acceleratorKey = decodeString(stringToChars(""));
        name = decodeString(stringToChars(""));
        description = decodeString(stringToChars(""));
    }
    
    //~ Instance fields
    
    private final ClientSession serviceRegistry;
    
    //~ Constructors
    
    public ConnectAllAction(EventContext context, ClientSession serviceRegistry)
    {
        super(context, name, description);
        // The keystroke is stored under the key held in acceleratorKey, which the static block has
        // already set before any constructor runs.
        putValue(acceleratorKey, KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.CTRL_MASK));
        Assert.notNull(serviceRegistry);
        this.serviceRegistry = serviceRegistry;
    }
    
    //~ Implemented interfaces
    
    public void actionPerformed(ActionEvent e)
    {
        ClientNodeSet[] nodeSets = serviceRegistry.getDomains();
        for (int i = 0, n = nodeSets.length; i < n; i++)
        {
            // Each per-domain action is built and invoked at once with a null event; an empty
            // domain array makes this loop do nothing.
            new ShowStatisticsAction(context, nodeSets[i].getDomainName()).actionPerformed(null);
        }
    }

	private static char[] stringToChars(String s)
	{
		char[] keyChars = s.toCharArray();
		// Only a one-character array has its single char XORed with 0x75; arrays of any other
		// length are returned unchanged.
		if(keyChars.length == 1)
		{
			keyChars[0] ^= 0x75;
		}
		return keyChars;
	}

	private static String decodeString(char[] chars)
	{
		char[] result = chars;
		for(int i = 0, n = result.length; i < n; i++)
		{
			// Each char is XORed with one of five values picked by its index mod 5. For example,
			// index 7 gives 7 % 5 = 2, which selects 36.
			result[i] ^= (i % 5 <= 1 ? i % 5 <= 0 ? 48 : 50 : i % 5 <= 2 ? 36 : i % 5 <= 3 ? 54 : 117);
		}

		return new String(result).intern();
	}
}
