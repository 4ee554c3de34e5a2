/*
 * Presents the triggers of one domain as a navigator item with two tabs: a table of the triggers
 * found in the domain's EventServiceDescriptor, with action buttons beneath it, and a log panel.
 * The constructor builds the table model from those triggers, creates the actions, disables the
 * start, stop and test actions and the run button, and then lays everything out with selection,
 * mouse and key listeners on the table. The triggers field is a snapshot that refreshTriggers
 * takes from the model and saveTriggers hands back to it.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.background.swing.ProgressBarDialog;
import com.elrorio.util.gui.tools.Informer;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public final class TriggerListPanel extends NamedItem implements ResourceOperationListener {

	/**
	 * Declared before icon because static fields initialize in textual order and icon needs this
	 * path.
	 */
	private static final String iconPath =
		toText(
			toChars(
				""
			)
		);

    /**
     * Loaded once through the class loader and shared by every instance.
     */
    private static final Icon icon =
        new ImageIcon(TriggerListPanel.class.getClassLoader().getResource(iconPath), "");

	private static final String decodedKey[] = {
		toText(
			toChars(
				""
			)
		),

		toText(
			toChars(
				""
			)
		),

		toText(
			toChars(
				""
			)
		),

		toText(
			toChars(
				""
			)
		),

		toText(
			toChars(
				""
			)
		),

		toText(
			toChars(
				""
			)
		),

		toText(
			toChars(
				""
			)
		),
	};

    /**
     * Field initializer; the static decodedKey array is fully built before any instance exists.
     */
    private final Resources resources = new Resources(decodedKey[4]);

    /**
     * Snapshot of the triggers, initially the array found in the domain and later replaced by
     * refreshTriggers.
     */
    private Trigger triggers[];
    private final TriggerTableModel triggerModel;
    private final JTable table;
	private final Action addAction;
    private final Action removeAction;
    private final Action enableAction;
    private final Action disableAction;
    private final Action editAction;
    private final Action startAction;
    private final Action stopAction;
    private final Action testAction;

    private final JButton runButton;
    private final ClassListPanel logPanel;

	public TriggerListPanel(EventContext context, DomainDescriptor domain) {
		super(context, domain.getName());
        triggers = findTriggers(domain);
        this.triggerModel = new TriggerTableModel(this.context, triggers);
        this.table = new JTable(triggerModel);
        this.addAction = new EventServiceSaveAction(this.context, this);
        this.removeAction = new InvokeHandlerAction(this.context, this);
        this.enableAction = new MoveUpAction(this.context, table, true);
        this.disableAction = new MoveDownAction(this.context, table, true);
        this.editAction = new TriggerConfigurationAction(this.context, table, name);
        this.startAction = new CopyTriggerAction(this.context, table);
        // Start, stop and test actions and the run button begin disabled; nothing in this class
        // turns them on again, and package classes reach them through the static accessors below.
        startAction.setEnabled(false);
        this.stopAction = new EditTriggerAction(this.context, table, name);
        stopAction.setEnabled(false);
        this.testAction = new RemoveTriggerAction(this.context, table);
        testAction.setEnabled(false);
        this.runButton = new JButton();
		runButton.setEnabled(false);
		this.logPanel = new ClassListPanel(this.context);
        Informer informer = new Informer(this);
		informer.registerComponent(table);
		informer.registerComponent(logPanel);
		initLayout();
	}
	
	public String getInfo() {
		int triggerCount = triggerModel.getRowCount();
		// Returns null for an empty table; otherwise the row count is passed as the resource
		// argument, so 3 rows give the decodedKey[0] text with 3 filled in.
		return triggerCount == 0 ? null : new StringResource(context, decodedKey[0], new Integer(triggerCount)).toString();
	}

    public Trigger[] getTriggers() {
        return triggerModel.getTriggers();
    }

    public void refreshTriggers() {
        // Takes the model's current triggers into the snapshot field that saveTriggers later hands
        // back to the model.
        this.triggers = triggerModel.getTriggers();
    }

    public void saveTriggers() {
        // The model is handed the array held since construction or the last refreshTriggers call.
        triggerModel.setTriggers(triggers);
    }

	public void showMenu(final Component component, int x, int y) {
		JPopupMenu menu = new JPopupMenu();

        JMenuItem addCommand = new JMenuItem(addAction);
        addCommand.setFont(addCommand.getFont().deriveFont(Font.PLAIN));
        menu.add(addCommand);

        JMenuItem removeCommad = new JMenuItem(removeAction);
        removeCommad.setFont(removeCommad.getFont().deriveFont(Font.PLAIN));
        menu.add(removeCommad);

        menu.show(component, x, y);
	}

	public String getText() {
		return toString();
	}

	public Icon getIcon() {
		return icon;
	}

	public void onSuccess(ParameterListener ignore) {
	}

	public void onFailure(ParameterListener ignore, Exception ignore2) {
	}

    public void runSelectedTrigger() {
        // Single selection mode makes this the one selected trigger; JTable returns -1 when no row
        // is selected.
        int row = table.getSelectedRow();

            Trigger trigger = triggerModel.getTrigger(row);
            // The task shows progress in a ProgressBarDialog owned by this panel, and
            // onParameterChanged receives this panel, the panel name and the trigger's name.
            PostEventTask task = new PostEventTask(new ProgressBarDialog(this), context);
            task.onParameterChanged(this, name, trigger.getName());
    }

	public String toString() {
		return decodedKey[3];
	}

    private Trigger[] findTriggers(DomainDescriptor domain) {
        EventServiceDescriptor eventService = (EventServiceDescriptor)domain.findServiceDescriptor(EventServiceDescriptor.class);
        return eventService != null ? eventService.getTriggers() : new Trigger[0];
    }

	private void initLayout() {
        initButtonLabels();
        configureTable();
        // Button labels are set before the table panel that contains runButton is built; the
        // trigger table becomes the first tab and the log panel the second.
        tabbedPane.addTab(toString(), createTablePanel());
		tabbedPane.addTab(logPanel.toString(), logPanel);
		// The menu buttons go into this panel under the same decodedKey[1] layout constraint used
		// for the trigger buttons beneath the table.
		add(createMenuButtonsPanel(), decodedKey[1]);
        attachActions();
	}

    private void configureTable() {
        // Single selection means getSelectedRow names the only trigger that any row action works
        // on.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
        // Columns 1 and 4 get custom renderers, so the model needs at least five columns or
        // getColumn throws.
        table.getColumnModel().getColumn(1).setCellRenderer(new NamedResourceEditor());
        table.getColumnModel().getColumn(4).setCellRenderer(new ClassNameRenderer());
        table.getSelectionModel().addListSelectionListener(new RowSelectionEnabler(this));
        table.addMouseListener(new TriggerTableMouseListener(this));
        table.addKeyListener(new TriggerToggleKeyListener(this));
    }

    private void attachActions() {
        runButton.addActionListener(new PanelActionListener2(this));
    }

    private void initButtonLabels() {
        runButton.setText(resources.getString(decodedKey[6]));
        // The mnemonic comes from the resource bundle under decodedKey[5] and the label under
        // decodedKey[6].
        runButton.setMnemonic(resources.getChar(decodedKey[5]));
    }

    private JComponent createTablePanel() {
        JPanel panel = new JPanel(new BorderLayout());
        // The table scrolls in the decodedKey[2] region and the trigger buttons sit in the
        // decodedKey[1] region of the BorderLayout.
        panel.add(new JScrollPane(table), decodedKey[2]);
        panel.add(createTriggerButtonsPanel(), decodedKey[1]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JPanel createTriggerButtonsPanel() {
        // runButton is the same instance the constructor disabled and attachActions wires, not a
        // new button.
        JPanel triggerPanel = UITools.createButtonsPanel(
                new JButton[] {
                        new JButton(editAction),
                        new JButton(startAction),
                        new JButton(stopAction),
                        new JButton(testAction),
                        runButton
                },
                2
        );
        JPanel updatePanel = UITools.createButtonsPanel(
                new JButton[]{
                        new JButton(enableAction),
                        new JButton(disableAction)
                },
                0
        );
        JPanel buttonsPanel = UITools.createHorizontalPanel(
                new JComponent[]{updatePanel, triggerPanel},
                17,
                false
        );
        // Adds 12 pixels of space above the buttons, with none on the other sides.
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonsPanel;
    }

    private JPanel createMenuButtonsPanel() {
        JPanel panel = UITools.createButtonsPanel(
            new JButton[]{
                    new JButton(addAction),
                    new JButton(removeAction)
            },
            2
        );
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    private boolean isCurrentTimeTrigger(int row) {
        // Compares by class identity, so only exactly CurrentTimeEvent matches, not a subclass.
        return triggerModel.getTrigger(row).getEventClass() == CurrentTimeEvent.class;
    }

    /**
     * Package-visible static accessors give other classes in the package access to private members
     * of a given panel.
     */
    static JTable getTable(TriggerListPanel tlp) {
        return tlp.table;
    }

    static Action getStartAction(TriggerListPanel tlp) {
        return tlp.startAction;
    }

    static Action getStopAction(TriggerListPanel tlp) {
        return tlp.stopAction;
    }

    static Action getTestAction(TriggerListPanel tlp) {
        return tlp.testAction;
    }

    static boolean isCurrentTimeTrigger(TriggerListPanel tlp, int row) {
        return tlp.isCurrentTimeTrigger(row);
    }

    static JButton getRunButton(TriggerListPanel tlp) {
        return tlp.runButton;
    }

    static TriggerTableModel getTriggerModel(TriggerListPanel tlp) {
        return tlp.triggerModel;
    }

	/**
	 * Only one-character input is changed; other input passes through unaltered.
	 */
	private static char[] toChars(String str) {
		char[] data = str.toCharArray();

		if(data.length == 1) {
			data[0] ^= 39;
		}
		return data;
	}

	// Decodes a string stored in scrambled form.
	private static String toText(char[] data) {
		// Each character is XORed with a value picked by its index modulo 5, and the interned
		// result lets equal keys share one String.
		for(int i = 0, n = data.length; i < n; i++) {
			switch(i % 5) {
				case 0:
					data[i] ^= 16;
					break;
				case 1:
					data[i] ^= 70;
					break;
				case 2:
					data[i] ^= 99;
					break;
				case 3:
					data[i] ^= 81;
					break;
				default:
					data[i] ^= 39;
			}
		}
		return new String(data).intern();
	}
}
