package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

/** Edits the workflow action selected in a trigger's action table (see {@link ActionEditorDialog}). */
final class EditPropertiesAction extends ContextAction {
  private final JTable table;
  private ObjectProperty[] properties;
  private Class type;

  public EditPropertiesAction(EventContext context, JTable table) {
    super(context, "", "");
    Assert.notNull(table);
    this.table = table;
  }

  public void setTarget(Class classType, ObjectProperty[] properties) {
    Assert.notNull(classType);
    type = classType;
    Assert.notNull(properties);
    this.properties = properties;
  }

  public void actionPerformed(ActionEvent event) {
    int row = table.getSelectedRow();
    if (row == -1) return;
    ActionContextTableModel model = (ActionContextTableModel) table.getModel();
    ActionEditorDialog dialog = new ActionEditorDialog(context, model.getContext(row), type, properties);
    dialog.setVisible(true);
    dialog.dispose();
    if (!dialog.isCanceled()) model.setContext(row, dialog.getActionContext());
  }
}
