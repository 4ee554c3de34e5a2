/*
 * A Swing table model over an ordered, in-memory list of reports, used by ReportsPanel as the
 * table's data. Four columns are derived per row: name, formatted date, description and a status
 * text. Each mutating method changes the list and then fires a data-changed event, so a bound
 * JTable redraws every row. Column titles come from a Resources bundle under keys built from the
 * column index.
 */
package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Resources;
import com.elrorio.util.StringTools;

import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ReportsTableModel extends AbstractTableModel {
    
    private static final String[] labels = {
        unscramble(scrambleChars("")),
        unscramble(scrambleChars("")),
        unscramble(scrambleChars("")),
        unscramble(scrambleChars("")),
    };
        
    
	private static final String DATE_FORMAT_PATTERN = unscramble(scrambleChars(""));
    
    private final Resources resources;
    /**
     * Row order is the insertion order; row index i of the table is element i of this list.
     */
    private final List<Report> rows;
    
    public ReportsTableModel() {
        this.resources = new Resources(labels[3]);
        this.rows = CollectionTools.newList();
    }
    
    /**
     * Returns a fresh array, so the caller cannot change the rows through it.
     */
    public Report[] get() {
        return rows.toArray(new Report[rows.size()]);
    }
    
    
    /**
     * Clears and refills the list, then fires one event for the whole replacement.
     */
    public void set(Report[] reports) {
        this.rows.clear();
        this.rows.addAll(CollectionTools.list(reports));
        fireTableDataChanged();
    }
    
    public Report get(int index) {
        return rows.get(index);
    }
	
	public void add(Report report) {
        // Null reports are rejected, so getValueAt can dereference every row.
        Assert.notNull(report);
		this.rows.add(report);
		fireTableDataChanged();
	}    
    
    public void set(Report report,int index) {
        Assert.notNull(report);
        this.rows.set(index,report);
        fireTableDataChanged();
    }
	
	/**
	 * An index outside 0 to size-1 throws from the list before any event is fired.
	 */
	public void remove(int index) {
		this.rows.remove(index);
		fireTableDataChanged();
	}
	
    @Override public int getColumnCount() {
        return 4;
    }
    
    @Override public int getRowCount() {
        return rows.size();
    }
    
    @Override public Object getValueAt(int rowIndex,int columnIndex) {
    
        Report report = get(rowIndex);
        
        switch(columnIndex) {
            
            case 0:
                return report.getName();
            case 1:
                // A new SimpleDateFormat is built on each call; the class is not thread-safe, so
                // no instance is shared.
                return new SimpleDateFormat(DATE_FORMAT_PATTERN).format(report.getDate());
            case 2:
                return report.getDescription();
            case 3:
                return getStatus(report);
                
        }
        
        // Reached only for a column outside 0 to 3.
        throw new IndexOutOfBoundsException();
        
    }
    
    @Override public String getColumnName(int column) {
        // The key is built as labels[1], then the column number, then labels[0]; for example
        // column 2 gives labels[1] + "2" + labels[0].
        return resources.getString(labels[1] + column + labels[0]);
    }
    
    private String getStatus(Report report) {
        // A report with a valid error message shows labels[2]; otherwise the completeness number
        // is shown as text, so 75 becomes "75".
        return StringTools.isValidString(report.getErrorMessage()) ? labels[2] : report.getCompletenessPercents() + "";
    }     
    
    private static char[] scrambleChars(String s) {
        
        char[] scrambled = s.toCharArray();
        
        if(scrambled.length == 1) {
            scrambled[0] ^= 59;
        }
        
        return scrambled;
        
    }
    
    private static String unscramble(char[] scrambled) {
        char[] unscrambled = scrambled;
        
        for(int i = 0, l = scrambled.length; i < l; i++) {
            scrambled[i] ^= ((i % 5) == 1 ? 80 : ((i % 5) == 2 ? 106 : ((i % 5) == 0 ? 116 : ((i % 5) == 4 ? 59 : ((i % 5) == 3 ? 22 : -1)))));
        }
        
        return new String(unscrambled).intern();
        
    }
    
}
