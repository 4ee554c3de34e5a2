/*
 * Edits the group in the selected row of a sorted group table. The view row is mapped to a model
 * index through the TableSorter, and the group is removed from a copy of the model's array. A
 * ResourceListEvent supplies the descriptor names offered in a VirtualFilesGroupPanel dialog. On
 * OK the edited group is stored through GroupTask and put back at the same index before the model
 * is replaced; on failure an ErrorEvent is fired and the model keeps its old groups.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

final class EditGroupAction
	extends ContextAction {

	public EditGroupAction(EventContext context, String resourceName, JTable table, GroupTableModel model) {
		super(context, i18n, i18n0);
	
		Assert.notNull(table);
		
		this.table = table;
		
		Assert.notNull(model);
		
		this.model = model;
		
		Assert.notNull(resourceName);
		
		this.resourceName = resourceName;
	}

	public void actionPerformed(ActionEvent e) {
		int selectedRow = table.getSelectedRow();
		if (selectedRow == -1)
			return;

		// The table's model must be a TableSorter, whose modelIndex turns the view row into an
		// index into getGroups(), so a re-sorted view still edits the right group.
		int i = ((TableSorter) table.getModel()).modelIndex(selectedRow);
		// Copying into an ArrayList lets the code remove and reinsert a group without touching the
		// model's array until setGroups.
		List groups = new ArrayList(Arrays.asList(model.getGroups()));
		// Removing here and adding back at the same index later keeps the group order.
		Group group = (Group) groups.remove(i);

		ResourceListEvent event = new ResourceListEvent(context, resourceName);
		String resourceNames[] = event.dispatch().getDescriptorNames();

		VirtualFilesGroupPanel panel = new VirtualFilesGroupPanel(context, group, resourceNames);
		// No owner window is passed, and the dialog gets a fixed 500 by 400 size instead of being
		// packed.
		StandardDialog dialog = new StandardDialog(null, new StringResource(context, i18n2).toString(), panel, context);

		dialog.setPacked(false);
		dialog.setSize(new Dimension(500, 400));
		
		if (showDialog(dialog))
			return;

		Group group1 = panel.getGroup();
		try {
			(new GroupTask(context, resourceName, group1)).storeGroup();
			// The group is put back only after storeGroup returns, so a failed store leaves the
			// model as it was.
			groups.add(i, group1);
			model.setGroups((Group[]) (Group[]) groups.toArray(new Group[groups.size()]));
		} catch (Throwable ex) {
			(new ErrorEvent(context, ex, true)).fire();
		}
	}

	private boolean showDialog(StandardDialog dialog) {
		dialog.setVisible(true);
		dialog.dispose();
		// Returns true when the dialog was cancelled, in which case nothing is stored.
		return dialog.isCanceled();
	}

	private final JTable table;

	private final GroupTableModel model;

	private final String resourceName;

	private static final String i18n = decodeString(stringToChars(""));

	private static final String i18n0 = decodeString(stringToChars(""));

	private static final String i18n2 = decodeString(stringToChars(""));

	private static char[] stringToChars(String s) {
		char[] ac = s.toCharArray();

		if (ac.length == 1) {
			ac[0] ^= 0x5c;
		}

		return ac;
	}

	private static String decodeString(char[] ac) {
		int i = 0;
		for (int j = ac.length; j > i; i++) {
			ac[i] ^= (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 92 : 110 : 56 : 121 : 36);
		}
		return (new String(ac)).intern();
	}
}
