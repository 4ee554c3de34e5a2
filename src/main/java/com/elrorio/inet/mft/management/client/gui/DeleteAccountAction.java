package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.DeleteAccountTemplateTask;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.task.AbstractTask;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

/** Deletes the account template selected in the table, on the server and in the table. */
final class DeleteAccountAction extends ContextAction {
  private final String domainName;
  private final JTable table;
  private final AccountTemplateTableModel model;

  public DeleteAccountAction(EventContext context, String domainName, JTable table, AccountTemplateTableModel model) {
    super(context, "", "");
    Assert.notNull(domainName);
    this.domainName = domainName;
    Assert.notNull(table);
    this.table = table;
    Assert.notNull(model);
    this.model = model;
  }

  public void actionPerformed(ActionEvent event) {
    int row = table.getSelectedRow();
    if (row == -1) return;
    int index = ((TableSorter) table.getModel()).modelIndex(row);
    AccountTemplate template = model.getTemplate(index);
    if (!new Confirmation(context, "", "").show(template.getName())) return;
    try {
      new TaskPerformer("", true, new AbstractTask[]{
        new DeleteAccountTemplateTask(context, domainName, template.getName())
      }).start();
      model.removeTemplate(index);
      new AccountTemplatesEvent(context, domainName, model.getTemplates()).dispatch();
    } catch (Throwable exception) {
      new ErrorEvent(context, exception, true).fire();
    }
  }
}
