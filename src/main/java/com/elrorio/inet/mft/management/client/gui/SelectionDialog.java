/*
 * Dialog in which the user picks one string from a scrolling list, built on StandardDialog with a
 * BorderLayout content panel. The constructor allows only single selection, preselects the first
 * entry, and attaches a DoubleClickOpener that is given this dialog. confirm2 lets other classes
 * in the package run the OK action, and getSelection reads the list's current selection.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public final class SelectionDialog
    extends StandardDialog
{

    // Constants //////////////////////////////////////////////////////////////

    private static final String title = decodeString(stringToChars(""));
    private static final Dimension size = new Dimension(400, 270);


    // Instance Data //////////////////////////////////////////////////////////

    private final JList list;


    // Constructor ////////////////////////////////////////////////////////////

    public SelectionDialog(EventContext context, String[] values)
    {
        // The owner window is null; the title key is resolved through StringResource with the
        // given context.
        super(null,
              new StringResource(context, title).toString(),
              new JPanel(new BorderLayout()),
              context);
        list = new JList(values);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Preselecting index 0 gives getSelection a value whenever values is non-empty; with an
        // empty array nothing is selected, getSelectedValue returns null and getSelection throws
        // NullPointerException.
        list.setSelectedIndex(0);
        list.addMouseListener(new DoubleClickOpener(this));
        // listConstraints is declared further down, but static fields are all set during class
        // initialization, before any constructor runs.
        getContent().add(new JScrollPane(list), listConstraints);
        packed = false;
        // A fixed size of 400 by 270 is applied.
        setSize(size);
        // Closing the window disposes the dialog rather than only hiding it.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }


    // Operations /////////////////////////////////////////////////////////////

    public String getSelection()
    {
        return list.getSelectedValue().toString();
    }

    /**
     * Static accessor that gives package classes, such as the double-click listener, access to
     * onOKAction.
     */
    static void confirm2(SelectionDialog instance)
    {
        instance.onOKAction();
    }

    private static final String listConstraints = decodeString(stringToChars(""));

    /**
     * A one-character string has that character XORed with 4 before decodeString applies its own
     * key.
     */
    private static char[] stringToChars(String s)
    {
        final char[] chars = s.toCharArray();
        if (s.length() == 1) chars[0] ^= 4;
        return chars;
    }

    /**
     * XORs each character in place with a key picked by its index modulo 5, with index 4 falling
     * to the default key, then interns the result.
     */
    private static String decodeString(char[] data)
    {
        int length = data.length;
        for (int i = 0; i < length; i++)
        {
            final int chunk = i % 5;
            int key = -1;
            switch (chunk)
            {
                case 0:
                    key = 0x00000003;
                    break;

                case 1:
                    key = 0x00000060;
                    break;

                case 2:
                    key = 0x00000008;
                    break;

                case 3:
                    key = 0x0000007e;
                    break;

                default:
                    key = 0x00000004;
                    break;
            }
            data[i] ^= key;
        }
        return new String(data).intern();
    }

}
