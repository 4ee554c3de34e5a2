/*
 * Action that edits the template in the selected row of an account template table. It gathers the
 * named domain's administrator logins, groups, keystore aliases and service names, then opens an
 * AccountTemplateDialog seeded with the selected template. The rebuilt template is stored through
 * a StoreAccountTemplateTask. After that the model row is replaced and the full template list is
 * dispatched in an AccountTemplatesEvent. If storing fails, the error is reported and the same
 * dialog is shown again.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.StoreAccountTemplateTask;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.task.AbstractTask;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

final class EditTemplateAction extends ContextAction {
  
  private final JTable table;
  private final AccountTemplateTableModel model;
  private final String name;

  /**
   * Indexes 0 and 1 go to the superclass, index 2 titles the store task and index 3 titles the
   * dialog.
   */
  private static final String[] labels = {
    decodeString(stringToChars("")),
    decodeString(stringToChars("")),
    decodeString(stringToChars("")),
    decodeString(stringToChars(""))
  };

  public EditTemplateAction(EventContext context,
                            String name,
                            JTable table,
                            AccountTemplateTableModel model) {
    super(context, labels[0], labels[1]);
    Assert.notNull(table);
    this.table = table;
    Assert.notNull(model);
    this.model = model;
    Assert.notNull(name);
    this.name = name;
  }

  public void actionPerformed(ActionEvent event) {
    int row = table.getSelectedRow();
    // -1 means no row is selected, and the action does nothing.
    if (row == -1) return;
    // The view row is mapped to the model row through the TableSorter, which must be the table's
    // model. Without this mapping, a sorted table would pick the wrong template.
    int index = ((TableSorter)table.getModel()).modelIndex(row);
    AccountTemplate selectedTemplate;
    try {
      selectedTemplate = model.getTemplate(index);
      String[] administrators = AccountUtil.getAdministratorLogins(name, context);
      Group[] groups = AccountUtil.getGroups(name, context);
      KeystoreContext keystoreContext = KeystoreContext.getInstance(context);
      String[] services = new ResourceListEvent(context, name).dispatch().getDescriptorNames();
      AccountTemplateDialog dialog = new AccountTemplateDialog(context, administrators,
          groups, aliasesOf(keystoreContext), services, selectedTemplate);
      dialog.setTitle(new StringResource(context, labels[3]).toString());
      // The same dialog instance is reshown after each failed store; the loop ends only through
      // the returns inside it.
      do {
        if(showDialog(dialog)) return;
        AccountTemplate newTemplate = dialog.buildTemplate();
        try {
          // The store runs first, so if it throws, the model and the dispatched list keep the old
          // template.
          applyTemplate(newTemplate);
          model.setTemplate(index, newTemplate);
          new AccountTemplatesEvent(context, name, model.getTemplates()).dispatch();
          return;
        } catch (Throwable exception) {
          new ErrorEvent(context, exception, true).fire();
        }
      } while(true);
    } catch (Throwable exception) {
      // Failures while loading the domain data or building the dialog are reported once and end
      // the action.
      new ErrorEvent(context, exception, true).fire();
    }
  }

  private void applyTemplate(AccountTemplate newTemplate) throws TaskPerformer.ExecutionException {
    new TaskPerformer(new StringResource(context, labels[2]).toString(), true,
                      new AbstractTask[]{
                        new StoreAccountTemplateTask(context, name, newTemplate)
                      }).start();
  }

  private boolean showDialog(AccountTemplateDialog dialog) {
    dialog.setVisible(true);
    dialog.dispose();
    return dialog.isConfirmed();
  }

  private String[] aliasesOf(KeystoreContext context){
    // Certificate aliases come first, then public key aliases, and duplicates are kept; for
    // example {a} and {a, b} give a, a, b.
    List aliases = new ArrayList(Arrays.asList(context.getCertificateMap().getAliases()));
    aliases.addAll(Arrays.asList(context.getPublicKeyMap().getAliases()));
    return (String[])aliases.toArray(new String[aliases.size()]);
  }

  private static char[] stringToChars(String text) {
    char[] theChars = text.toCharArray();
    if (theChars.length == 1) theChars[0] ^= 0x48;
    return theChars;
  }

  /**
   * Decodes by XOR with five position-cycled keys and interns the result.
   */
  private static String decodeString(char[] theChars) {
    for (int lp = 0, len = theChars.length; lp < len; lp++) {
      switch (lp % 5) {
        case 0 : theChars[lp] ^= 120; break;
        case 1 : theChars[lp] ^= 120; break;
        case 2 : theChars[lp] ^= 125; break;
        case 3 : theChars[lp] ^= 63; break;
        default : theChars[lp] ^= 72;
      }
    }
    return new String(theChars).intern();
  }

}
