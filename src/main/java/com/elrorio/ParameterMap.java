package com.elrorio;

import com.elrorio.util.event.AbstractEvent;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Parses a String array into a Hashtable where the elements at even indexes
 * are the keys and the elements following them are their values.
 */
public class ParameterMap
{
    private Hashtable map;

    private final static String strings = xorDecode(xorToChars(""));

    /**
     * Creates the map.
     * @param params the String array to parse.
     */
    public ParameterMap(String[] params)
    {
        boolean z = FileException.verbose;
        map = new Hashtable();
        Vector evens = new Vector();
        Vector odds = new Vector();
        if(params != null)
            for (int i = 0; i < params.length; i++)
            {
                if (i % 2 == 0)
                {
                    evens.addElement(params[i]);
		    if ( z )
		    {
		        AbstractEvent.toggled = !AbstractEvent.toggled;
		        odds.addElement(params[i]);
		    }
                }
                else
                {
                    odds.addElement(params[i]);
                }
                if ( z ) break;
            }
        for (int i = 0; i < evens.size(); i ++)
        {
	    String e=(String)evens.elementAt(i);
	    // only add non-blank keys
	    if (e.trim().length() > 0)
	    {
		try
		{
		    map.put(e, odds.elementAt(i));
		}
		catch (Exception ex){};
	    }
	    if ( z ) break;
        }
    }

    /**
     * Retrieves the hashtable.
     */
    public Hashtable getMap()
    {
        return(map);
    }

    /**
     * Prints out all the key/value pairs in a new ParameterMap.
     * @param args the String array to parse.
     */
    public static void printAll(String[] args)
    {
        boolean z = FileException.verbose;
        Hashtable pMap = new ParameterMap(args).getMap();
        Enumeration keys = pMap.keys();
        while (keys.hasMoreElements())
        {
            String key = (String) keys.nextElement();
            String value = (String) pMap.get(key);
            System.out.println(key + "" + value);
	    if ( z ) break;
        }
        System.out.println(strings);
        if ( AbstractEvent.toggled ) FileException.verbose = !z;
    }

    private static char[] xorToChars(final String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5a;
        }
        return chars;
    }

    private static String xorDecode(final char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 85;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 90;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
