/*
 * An action that moves a table's selected row one place down in its RowList model and then
 * reselects that row at its new index. With autoEnable, it listens to the table's selection and
 * enables itself only while a row other than the last is selected. Without autoEnable, the enabled
 * state is left to the caller.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.RowList;

import java.awt.event.ActionEvent;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class MoveDownAction extends ContextAction implements ListSelectionListener
{
    //~ Static fields/initializers

    private static final String name;
    private static final String description;
    
    static
    {
    	name = decodeString(stringToChars(""));
    	description = decodeString(stringToChars(""));
    }
    
    //~ Instance fields

    private final JTable table;
    private final RowList rowModel;

    //~ Constructors

    public MoveDownAction(EventContext context, JTable table)
    {
        this(context, table, false);
    }

    public MoveDownAction(EventContext context, JTable table, boolean autoEnable)
    {
        super(context, name, description);
        Assert.notNull(table);
        this.table = table;
        // The table's model must implement RowList, or construction fails with a
        // ClassCastException.
        this.rowModel = (RowList)this.table.getModel();
        if (autoEnable)
        {
            this.table.getSelectionModel().addListSelectionListener(this);
            // This first call sets the enabled state before any selection event arrives.
            updateEnabled();
        }
    }

    //~ Methods

    public void actionPerformed(ActionEvent event)
    {
        int currentRow = table.getSelectedRow();
        int newRow = rowModel.moveDown(currentRow);
        // The index returned by moveDown becomes the only selected row, so the selection follows
        // the moved row.
        table.getSelectionModel().setSelectionInterval(newRow, newRow);
    }

    //~ Implemented interfaces

    public void valueChanged(ListSelectionEvent event)
    {
        updateEnabled();
    }

    //~ Methods

    private void updateEnabled()
    {
        int selectedRow = table.getSelectedRow();
        // With 5 rows, selecting row 4 gives 4 < 4, which is false, so the action is disabled;
        // selecting row 3 enables it, and no selection (-1) disables it.
        setEnabled(selectedRow != -1 && selectedRow < table.getRowCount() - 1);
    }

	private static char[] stringToChars(String s)
	{
		char[] keyChars = s.toCharArray();
		if(keyChars.length == 1)
		{
			// Only a one-character array has its char XORed with 0x14.
			keyChars[0] ^= 0x14;
		}
		return keyChars;
	}

	private static String decodeString(char[] chars)
	{
		char[] result = chars;
		for(int i = 0, n = result.length; i < n; i++)
		{
			// Each char is XORed with a value picked by index mod 5; for example, index 1 selects
			// 40.
			result[i] ^= (i % 5 <= 1 ? i % 5 <= 0 ? 118 : 40 : i % 5 <= 2 ? 30 : i % 5 <= 3 ? 56 : 20);
		}

		return new String(result).intern();
	}
}
