/*
 * Opens a dialog for a new account template on a target, stores the template through a background
 * task and then adds it to the shared table model. actionPerformed gathers administrator logins,
 * groups, keystore aliases and descriptor names first, so the dialog opens with every choice
 * filled in. A failure during that gathering is reported and no dialog is shown. Once a template
 * is kept, an AccountTemplatesEvent carrying the model's full template list is dispatched so other
 * views can refresh.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.StoreAccountTemplateTask;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.task.AbstractTask;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class CreateAccountAction extends ContextAction {
    private final AccountTemplateTableModel templateStore;
    private final String target;
    /**
     * Six keys, used by index: 1 and 2 go to the action itself, 0 titles the dialog, 3 and 4 build
     * the duplicate notice, and 5 labels the store task.
     */
    private static final String[] resourceKeys = {
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars(""))};

    public CreateAccountAction(EventContext context, String target, AccountTemplateTableModel templateStore) {
        super(context, resourceKeys[1], resourceKeys[2]);
        Assert.notNull(templateStore);
        this.templateStore = templateStore;
        Assert.notNull(target);
        this.target = target;
    }

    public void actionPerformed(ActionEvent event) {
        // Read once per click. When it is zero, a duplicate template sends the user back to the
        // dialog. Otherwise the duplicate notice is shown and creation still goes ahead.
        int loopBreak = AccountUtil.loopBreak;
        try {
            String[] administratorLogins = AccountUtil.getAdministratorLogins(target, context);
            Group[] groups = AccountUtil.getGroups(target, context);
            KeystoreContext keystoreContext = KeystoreContext.getInstance(context);
            String[] descriptorNames = new ResourceListEvent(context, target).dispatch().getDescriptorNames();
            AccountTemplateDialog dialog = new AccountTemplateDialog(context, administratorLogins, groups, collectAliases(keystoreContext), descriptorNames);
            dialog.setTitle(new StringResource(context, resourceKeys[0]).toString());
            // Each pass shows the dialog again. The body is entered only while showAndCheck
            // returns false, and a true result ends the loop and reaches the plain return below.
            while (!showAndCheck(dialog)) {
                try {
                    AccountTemplate template = dialog.buildTemplate();
                    if (templateStore.containsTemplate(template)) {
                        showCreatedNotification(template);
                        if (loopBreak == 0) {
                            continue;
                        }
                    }
                    // The remote store runs before the local model changes. If the task throws,
                    // the model and other views stay as they were, the error is reported and the
                    // dialog is shown again.
                    runCreateTask(template);
                    templateStore.addTemplate(template);
                    new AccountTemplatesEvent(context, target, templateStore.getTemplates()).dispatch();
                    return;
                } catch (Throwable e) {
                    new ErrorEvent(context, e, true).fire();
                }
            }
            return;
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
            return;
        }
    }

    private void runCreateTask(AccountTemplate template) throws TaskPerformer.ExecutionException {
        new TaskPerformer(new StringResource(context, resourceKeys[5]).toString(), true, new AbstractTask[]{new StoreAccountTemplateTask(context, target, template)}).start();
    }

    /**
     * isConfirmed is read after dispose; dispose releases the native window while the dialog
     * object can still be queried.
     */
    private boolean showAndCheck(AccountTemplateDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isConfirmed();
    }

    private void showCreatedNotification(AccountTemplate template) {
        new Notification(context, resourceKeys[3], resourceKeys[4]).show(template.getName());
    }

    /**
     * Certificate aliases come first, then public-key aliases. The list is not deduplicated, so an
     * alias present in both maps appears twice; two certificates and one key give three entries.
     */
    private String[] collectAliases(KeystoreContext keystoreContext) {
        List list = new ArrayList(Arrays.asList(keystoreContext.getCertificateMap().getAliases()));
        list.addAll(Arrays.asList(keystoreContext.getPublicKeyMap().getAliases()));
        return (String[]) (String[]) list.toArray(new String[list.size()]);
    }

    private static char[] stringToChars(String text) {
        char[] chars = text.toCharArray();
        // A one-character string is XORed here with 39 and then again with 67 at position 0 in
        // decodeString. Longer strings skip this step.
        if (chars.length == 1) {
            chars[0] ^= 39;
        }
        return chars;
    }

    // XOR-decodes a string constant with a five-value key
    private static String decodeString(char[] chars) {
        int length = chars.length;
        char[] result = chars;
        for (int i = 0; (length = length) > i; i++) {
            char[] current = result;
            int index = i;
            char ch = current[index];
            int mask;
            // The mask repeats every five characters. Position 7 gives 7 % 5 = 2, so that
            // character is XORed with 76.
            switch (i % 5) {
                case 0:
                    mask = 67;
                    break;
                case 1:
                    mask = 62;
                    break;
                case 2:
                    mask = 76;
                    break;
                case 3:
                    mask = 114;
                    break;
                default:
                    mask = 39;
            }
            current[index] = (char) (ch ^ mask);
        }
        // Decoding works in place on the array passed in, and the result is interned so equal keys
        // share one String instance.
        return new String(result).intern();
    }
}
