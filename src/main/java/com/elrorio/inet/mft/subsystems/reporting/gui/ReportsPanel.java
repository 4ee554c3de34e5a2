/*
 * A Swing view of a list of reports. It shows a tabbed pane with one tab, and that tab holds a
 * table of reports above a button bar with reload, add, view and delete buttons; a popup menu
 * carries reload and add items. The constructor builds every component, lays them out and sets
 * their texts from a Resources bundle, then hands the panel to listener.init so the listener can
 * fill it. Button presses are forwarded to the listener with this panel as the first argument, and
 * the listener answers through the public methods (setReports, addReport, removeSelectedRow,
 * show*Error). View and delete are enabled only while a table row is selected.
 */
package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.PopupMenuOwner;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.ConfirmationDialog;
import com.elrorio.util.gui.windows.exception.ExceptionPresenter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

public class ReportsPanel implements ReportsView,Identifiable,PopupMenuOwner,TreeItem {

    /**
     * Shared strings used by index as resource keys, layout constraints and the id prefix; code
     * refers to fixed positions, so entries must not be reordered or removed.
     */
    private static final String[] labels = {
        unscramble(scrambleChars("")),
        unscramble(scrambleChars("")),
        unscramble(scrambleChars("")),
        unscramble(scrambleChars("")),
        unscramble(scrambleChars("")),
        unscramble(scrambleChars("")),
        unscramble(scrambleChars("")),
        unscramble(scrambleChars("")),
        unscramble(scrambleChars("")),
        unscramble(scrambleChars("")),
        unscramble(scrambleChars("")),
        unscramble(scrambleChars("")),
        unscramble(scrambleChars("")),
        unscramble(scrambleChars("")),
        unscramble(scrambleChars("")),
        unscramble(scrambleChars("")),
        unscramble(scrambleChars("")),
        unscramble(scrambleChars("")),
        unscramble(scrambleChars("")),
        unscramble(scrambleChars("")),
        unscramble(scrambleChars("")),
        unscramble(scrambleChars("")),
        unscramble(scrambleChars("")),
        unscramble(scrambleChars(""))
        };
    
    /**
     * Receives every user action; it must be non-null, which the constructor asserts.
     */
    private final ReportsView.Listener listener;
    private final Resources resources;
    
    /* view */
    private final JTabbedPane tabbedPane;
    private final JPanel panel;
    /**
     * Backing rows of the table; all report reads and writes go through it rather than the JTable.
     */
    private final ReportsTableModel model;
    private final JTable table;
    private final JButton reloadButton;
    private final JButton addButton;    
    private final JButton viewButton; 
    private final JButton deleteButton;
    private final JPopupMenu menu;
    private final JMenuItem reloadItem;
    private final JMenuItem addItem;

    public static int eventCount;
    public static int flowMode;

    /**
     * Built in the constructor from labels[0] plus the class-wide counter, so panels constructed
     * one after another get suffixes 0, 1, 2 and so on.
     */
    private final String id;
    private static int idCount;
    
    /**
     * Empty subclass used only as the root component that asJComponent returns.
     */
    private class TreePanel extends JTabbedPane {
    }
    
    /**
     * Loaded once for the class; every panel returns this same instance from getIcon.
     */
    private static final Icon ICON = new ImageIcon(ReportsPanel.class.getResource(unscramble(scrambleChars(""))),"");

    /**
     * All final fields are assigned before init runs, because init and its helpers read the table,
     * buttons and menu items.
     */
    public ReportsPanel(ReportsView.Listener listener) {
        int count = eventCount;
        Assert.notNull(listener);
        this.listener = listener;
        
        // The bundle that every localized text, mnemonic and error title of the panel is read
        // from.
        this.resources = new Resources(labels[1]);
        this.tabbedPane = new TreePanel();
        this.panel = new JPanel();
        this.model = new ReportsTableModel();
        this.table = new JTable(model);
        this.reloadButton = new JButton();
        this.addButton = new JButton();
        this.viewButton = new JButton();
        this.deleteButton = new JButton();
        this.menu = new JPopupMenu();
        this.reloadItem = new JMenuItem();
        this.addItem = new JMenuItem();
        
        this.id = labels[0] + (idCount++);        
        
        init();
        
        // Called last, once the components exist, so the listener may immediately push reports or
        // call other view methods.
        listener.init(this);

        if (AbstractEvent.toggled) {
            count++;
            eventCount = count;
        }

    }
    
    /**
     * Returns a new array filled from the model's list, so changing the array does not change the
     * table.
     */
    public Report[] getReports() {
        return model.get();
    }

    /**
     * Replaces all rows at once; the model fires a data-changed event, which refreshes the table.
     */
    public void setReports(Report[] report) {
        model.set(report);
    }
    
    /**
     * Shows the exception over the panel under a localized title; the reload variant below differs
     * only in its title key.
     */
    public void showDeletionError(Exception e) {
        ExceptionPresenter.show(panel,resources.getString(labels[17]),e);
    }
    
    public void showReloadingError(Exception e) {
        ExceptionPresenter.show(panel,resources.getString(labels[19]),e);
    }
    
    /**
     * Does nothing when no row is selected; selection is single, so at most one row is removed. No
     * row sorter is set, so the view row index equals the model index.
     */
    public void removeSelectedRow() {
        int row = table.getSelectedRow();
        if(row == -1) {
            return;
        }
    
        this.model.remove(row);
    }
    
    /**
     * Appends to the end of the model, so the new report shows as the last row.
     */
    public void addReport(Report report) {
        this.model.add(report);
    }

    public String getId() {
        return id;
    }
    
    /**
     * Coordinates are relative to the given component, as JPopupMenu.show expects.
     */
    public void showMenu(Component component, int x, int y) {
        this.menu.show(component,x,y);
    }
    
    public String getText() {
        return resources.getString(labels[18]);
    }
        
    public Icon getIcon() {
        return ICON;
    }
    
    /**
     * Returns the tabbed pane rather than the inner panel, so callers also get the tab title and
     * border.
     */
    public JComponent asJComponent() {
        return tabbedPane;
    }
    
    /**
     * The tab is added with an empty title here; initI18n later sets its title by index 0, so this
     * add must happen before initI18n.
     */
    private void init() {

        panel.setLayout(new BorderLayout(0,0));
        panel.add(createTablePanel(),labels[2]);
        panel.add(createButtonBar(),labels[3]);
        
        tabbedPane.add("",panel);
        tabbedPane.setBorder(UITools.createRecommendedBorder());
        
        initMenu();
        initI18n();
        
    }   
    
    /**
     * initTable runs before the table is wrapped in its scroll pane, so the column setup is done
     * by the time the table is shown.
     */
    private JPanel createTablePanel() {
        JPanel panel = new JPanel(new BorderLayout(0,0));
        initTable();
        panel.add(new JScrollPane(this.table),labels[2]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }
    
    /**
     * The table looks up column 2 by index, so the model must report at least three columns; it
     * reports four.
     */
    private void initTable() {
        
        this.table.setIntercellSpacing(new Dimension(0,0));
        this.table.getTableHeader().setReorderingAllowed(false);
        this.table.getColumnModel().getColumn(2).setMinWidth(15);
        this.table.getColumnModel().getColumn(2).setPreferredWidth(15);
        // Single selection keeps getSelectedRow meaningful for view, delete and removeSelectedRow,
        // which all act on one row.
        this.table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.table.getSelectionModel().addListSelectionListener(
            new ListSelectionListener() {
                // Fires on every selection change, including when a data-changed event clears the
                // selection, so the buttons follow the current state.
                public void valueChanged(ListSelectionEvent event) {
                    rowSelected();
                }
            }
        );
        
    }
    
    /**
     * For example, after removeSelectedRow the model fires a data change, the JTable clears its
     * selection, getSelectedRow returns -1, and view and delete become disabled.
     */
    private void rowSelected() {       
        boolean enabled = table.getSelectedRow() != -1;
        viewButton.setEnabled(enabled);
        deleteButton.setEnabled(enabled);
    }
    
    private JPanel createButtonBar() { 
        // The three layout arguments are layout, column and row constraints read from labels.
        JPanel panel = new JPanel(new MigLayout(labels[20],labels[22],""));
        this.reloadButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    reloadButtonActionPerformed();
                }
            }
        );
        panel.add(this.reloadButton,labels[23]);
        this.addButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    addButtonActionPerformed();
                }
            }
        );
        panel.add(this.addButton,labels[21]);
        // View and delete start disabled because the table starts with no selection; rowSelected
        // turns them on later.
        this.viewButton.setEnabled(false);
        this.viewButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    viewButtonActionPerformed();
                }
            }
        );
        panel.add(this.viewButton);
        this.deleteButton.setEnabled(false);
        this.deleteButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    deleteButtonActionPerformed();
                }
            }
        );
        panel.add(this.deleteButton);
        panel.setBorder(UITools.createButtonsBorder());
        
        return panel;
        
    }
    
    private void reloadButtonActionPerformed() {
        this.listener.onReload(this);
    }
    
    private void addButtonActionPerformed() {
        this.listener.onAddReport(this);
    }
    
    /**
     * Guards against no selection and passes the Report object from the model, not the row index,
     * to the listener.
     */
    private void viewButtonActionPerformed() { 
        
        int row = table.getSelectedRow();
        if(row == -1) {
            return;
        }
        
        this.listener.onViewReport(this,model.get(row));
        
    }
    
    /**
     * Reads the report by row twice, once for the name in the question and once for the listener.
     * If the confirmation call throws, the listener is not called and the exception is discarded.
     */
    private void deleteButtonActionPerformed() {
  
        int row = table.getSelectedRow();
        if(row == -1) {
            return;
        }
                    
        try {
            ConfirmationDialog.confirmYesNoQuestion(
                panel,
                resources.getString(labels[4]),
                resources.getString(labels[5],model.get(row).getName())
            );
            this.listener.onDeleteReport(this,model.get(row));
        } catch (Exception ignored) {}
        
    }

    /**
     * Menu items get a plain font; only reload and add are offered here.
     */
    private void initMenu() { 

        this.reloadItem.setFont(this.reloadItem.getFont().deriveFont(Font.PLAIN));
        this.menu.add(this.reloadItem);
        
        this.addItem.setFont(this.addItem.getFont().deriveFont(Font.PLAIN));
        this.menu.add(this.addItem); 
        
    }
    
    private void initI18n() {

        // Index 0 refers to the single tab that init added.
        this.tabbedPane.setTitleAt(0,this.resources.getString(labels[10]));
        
        this.reloadButton.setText(this.resources.getString(labels[13]));
        this.reloadButton.setMnemonic(this.resources.getChar(labels[15]));
        this.addButton.setText(this.resources.getString(labels[14]));
        this.addButton.setMnemonic(this.resources.getChar(labels[9]));
        this.viewButton.setText(this.resources.getString(labels[7]));
        this.viewButton.setMnemonic(this.resources.getChar(labels[11]));
        this.deleteButton.setText(this.resources.getString(labels[6]));
        this.deleteButton.setMnemonic(this.resources.getChar(labels[8]));
        // Reload is left out, so only add, view and delete are given equal widths.
        UITools.makeSameWidth(this.addButton,this.viewButton,this.deleteButton);
        
        this.reloadItem.setText(this.resources.getString(labels[12]));
        this.addItem.setText(this.resources.getString(labels[16]));
                
    }
    
    /**
     * A one-character input has that character XORed with a fixed value; longer or empty inputs
     * come back as their plain char array.
     */
    private static char[] scrambleChars(String s) {
        
        char[] scrambled = s.toCharArray();
        
        if(scrambled.length == 1) {
            scrambled[0] ^= 8;
        }
        
        return scrambled;
        
    }
    
    /**
     * XORs each character in place with one of five values chosen by its index modulo 5, then
     * returns the interned String. The array it is given is changed as well.
     */
    private static String unscramble(char[] scrambled) {
        char[] unscrambled = scrambled;
        
        for(int i = 0, l = scrambled.length; i < l; i++) {
            scrambled[i] ^= ((i % 5) == 1 ? 14 : ((i % 5) == 2 ? 120 : ((i % 5) == 0 ? 1 : ((i % 5) == 4 ? 8 : ((i % 5) == 3 ? 97 : -1)))));
        }
        
        return new String(unscrambled).intern();
        
    }
    
}
