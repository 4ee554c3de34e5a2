/*
 * Table model over a mutable linked list of workflow triggers. Columns 0 to 4 show name, event
 * class, enabled flag, expression and action classes. Each mutator changes the list and then fires
 * a full data-changed event, so views redraw all rows. moveUp and moveDown return the resulting
 * index so the caller can reselect the row. Column titles are resolved from resource keys once, in
 * the constructor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.gui.tools.StringResource;

import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class TriggerTableModel extends AbstractTableModel implements RowList {	
               
	/**
	 * The key order must match the cases in getValueAt and getColumnClass.
	 */
	private static final String[] columnKeys = new String[]{         
    	decodeString(decodeChars("")),      
        decodeString(decodeChars("")),      
        decodeString(decodeChars("")),       
        decodeString(decodeChars("")),        
        decodeString(decodeChars(""))            
    };
	
    /**
     * Holds localized titles, with the same length and order as columnKeys.
     */
    private final String[] columnNames = new String[columnKeys.length];
    private final List<Trigger> triggers;
	
    /**
     * The trigger array must be non-null, since setTriggers passes it to Arrays.asList.
     */
    public TriggerTableModel(final EventContext context, final Trigger[] triggers) {
    	final int l = ExecutionFlags.flag;
        for (int i = 0, n = columnNames.length; i < n; i++) {
            columnNames[i] = new StringResource(context, columnKeys[i]).toString();
            if(l!=0)break;
        }
        this.triggers = CollectionTools.newLinkedList();
        setTriggers(triggers);
    }

	/**
	 * Returns a new array, so changing it leaves the model's list unchanged.
	 */
	public Trigger[] getTriggers() {
        return triggers.toArray(new Trigger[triggers.size()]);
    }

    /**
     * Replaces all rows, keeping the array order. Unlike addTrigger and setTrigger, null elements
     * are not rejected here.
     */
    public void setTriggers(final Trigger[] triggers) {
        this.triggers.clear();
        this.triggers.addAll(Arrays.asList(triggers));
        fireTableDataChanged();
    }

    /**
     * An out-of-range index throws IndexOutOfBoundsException from the list.
     */
    public Trigger getTrigger(final int index) {
        return triggers.get(index);
    }

    public void addTrigger(final Trigger trigger) {
        Assert.notNull(trigger);     
        triggers.add(trigger);
        fireTableDataChanged();
    }

    public void setTrigger(int index, Trigger trigger) {
        Assert.notNull(trigger);
        triggers.set(index, trigger);
        fireTableDataChanged();
    }
 
    public void removeTrigger(final int index) {
        triggers.remove(index);
        fireTableDataChanged();
    }

    /**
     * Membership is decided by Trigger.equals.
     */
    public boolean containsTrigger(final Trigger trigger) {
        return triggers.contains(trigger);
    }

  
    /**
     * Example: at index 3 the trigger is removed and reinserted at 2, shifting the former row 2 to
     * 3, and 2 is returned. Index 0 returns 0 with no event fired.
     */
    public int moveUp(final int index) {
        if (index > 0) {
            final int newIndex = index - 1;
            triggers.add(newIndex, triggers.remove(index));
            fireTableDataChanged();
            return newIndex;
        }
        return index;
    }

 
    /**
     * Example with 4 rows: index 2 moves to 3 and 3 is returned. Index 3 is the last row and is
     * returned unchanged with no event fired.
     */
    public int moveDown(final int index) {
        if (index < getRowCount() - 1) {
            final int newIndex = index + 1;
            triggers.add(newIndex, triggers.remove(index));
            fireTableDataChanged();
            return newIndex;
        }
        return index;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    /**
     * Column 1 reports Class and column 2 reports Boolean, so JTable renders that column as
     * checkboxes. Every other column reports Object.
     */
    @Override
    public Class getColumnClass(final int columnIndex) {
        return
            (columnIndex == 1) ?
                Class.class :
                (columnIndex == 2) ?
                    Boolean.class :
                    Object.class
        ;
    }


    public int getRowCount() {
        return triggers.size();
    }

    @Override
    public String getColumnName(final int column) {
        return columnNames[column];
    }

    /**
     * Column indices follow the columnKeys order, and any other index throws
     * IndexOutOfBoundsException. Column 2 autoboxes the flag to Boolean.
     */
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        final Trigger trigger = getTrigger(rowIndex);
        switch (columnIndex) {
            case 0:
                return trigger.getName();
            case 1:
                return trigger.getEventClass();
            case 2:
                return trigger.isEnabled();
            case 3:
                return trigger.getExpression();
            case 4:
                return getActionClasses(trigger);
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * The array's length equals the number of the trigger's action contexts. Entries are filled
     * from the context at the same position.
     */
    private Class[] getActionClasses(final Trigger trigger) {
    	final int l = ExecutionFlags.flag;
        final ActionContext[] contexts = trigger.getContexts();
        Class[] classes = new Class[contexts.length];
        for (int i = 0, n = contexts.length; i < n; i++) {
            classes[i] = contexts[i].getActionClass();
            if(l!=0)break;
        }
        return classes;
    }
  
    /**
     * Converts the argument to a char array, XOR-ing the only character when the string has length
     * one.
     */
    private static char[] decodeChars(String hex) {
    	final char[] chars = hex.toCharArray();
    	if (chars.length == 1) {
    		chars[0] = (char)(chars[0] ^ 47);
    	}
    	return chars;
    }
    
    /**
     * XORs each character in place with a key chosen by its index modulo 5, then returns the
     * interned string.
     */
    private static String decodeString(char[] chars) {
    	for (int i = 0; i < chars.length; i++) {
    		chars[i] = (char) (chars[i] ^ ((i % 5 == 0) ? 119 : ((i % 5 == 1) ? 2 : ((i % 5 == 2) ? 100 : ((i % 5 == 3) ? 109 : 47)))));
    	}
    	return new String(chars).intern();
    }

}
