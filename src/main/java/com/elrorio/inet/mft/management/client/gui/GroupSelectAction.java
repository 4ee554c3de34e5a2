/*
 * Adds a group to a service by letting the user pick it in a FileSourcePanel dialog.
 * actionPerformed fetches the service's resource descriptors through a ResourceListEvent, then
 * reopens the same dialog until the user cancels or a new group is stored. A group already in the
 * model brings up a notification, and a failing GroupTask fires an ErrorEvent. The model's group
 * array is replaced only after storeGroup succeeds.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class GroupSelectAction
        extends ContextAction {

    /**
     * Model holding the groups already present for serviceName; it supplies the duplicate check
     * and is replaced on success.
     */
    private final GroupTableModel groupModel;
    private final String serviceName;

    private static final String[] resources = {
            decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask(""))
    };

    public GroupSelectAction(EventContext context, String serviceName, GroupTableModel groupModel) {
        // Element 3 is the action name and 4 its description. Element 2 is the dialog title key,
        // and 0 and 1 are the duplicate notification's title and message.
        super(context, resources[3], resources[4]);
        Assert.notNull(groupModel);
        this.groupModel = groupModel;
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
    }

    public void actionPerformed(ActionEvent evt) {

        // Modifiable copy of the current groups, used for the duplicate check and to build the new
        // array.
        List groups = new ArrayList(Arrays.asList(groupModel.getGroups()));
        ResourceDescriptor[] descriptors = new ResourceListEvent(context, serviceName).dispatch().getDescriptors();

        FileSourcePanel filesPanel = new FileSourcePanel(context, descriptors);
        StandardDialog dialog = new StandardDialog(null, new StringResource(context, resources[2]).toString(), filesPanel, context);

        // The same dialog and panel are shown on every pass; the loop ends only on cancel or after
        // a successful store.
        for (; ; ) {
            if (showDialog(dialog)) {
                return;
            }
            Group group = filesPanel.getGroup();

            // contains relies on Group.equals, so a group equal to an existing one is reported
            // instead of stored.
            if (groups.contains(group)) {
                showGroupNotification(group);
            } else {
                try {
                    // The list and model change only after storeGroup returns. If it throws, the
                    // error is reported and the dialog reopens with both unchanged.
                    new GroupTask(context, serviceName, group).storeGroup();
                    groups.add(group);
                    groupModel.setGroups((Group[]) groups.toArray(new Group[groups.size()]));
                    return;
                } catch (Throwable t) {
                    new ErrorEvent(context, t, true).fire();
                }
            }
        }

    }

    private boolean showDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        // A true result means the user canceled, which makes actionPerformed return without
        // storing anything.
        return dialog.isCanceled();
    }

    private void showGroupNotification(Group group) {
        new Notification(context, resources[0], resources[1]).show(group.getName());
    }

    // Prepares an encoded string constant for decoding.
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input is XORed here; all others pass straight to decode.
            chars[0] ^= 0x1e;
        }
        return chars;
    }

    // Decodes an encoded string constant with a repeating five-value key.
    private static String decode(char[] chars) {
        // Position i uses the key of case i % 5, so positions 0, 5 and 10 share one key.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 50;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 30;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
