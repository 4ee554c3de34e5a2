/*
 * Carries an array of Group objects together with its session id. The constructor keeps the very
 * array it receives, and getGroups returns that same reference, so callers share one array with
 * the message. Labels built at class load give the parameter-text prefix (index 0) and the display
 * name (index 1), and accept dispatches to GroupsMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class GroupsMsg extends ManagerMsg {

    private final Group[] groups;
    private static final String[] labels;
    static {
        char[] ca1=stringToChars("");
        char[] ca2=stringToChars("");

        labels = new String[] {
                decodeString(ca1),decodeString(ca2)
        };
        ca1 = null;
        ca2 = null;
    }

    public GroupsMsg(ClientSessionContext context, long id, Group[] groups) {
        super(context, id);
        // Assert.notNull guards the array that store later hands to XmlObjectAssembler.
        Assert.notNull(groups);

        this.groups = groups;
    }

    public Group[] getGroups() {
        // Returns the stored reference itself, so changes to the returned array are seen by the
        // message.
        return groups;
    }

    public String getName() {
        return labels[1];
    }

    public String getParametersString() {
        // For example, id 3 yields the prefix followed by "3".
        return labels[0] + id;
    }

    /**
     * The handler must implement GroupsMsg$Handler, or the cast throws ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((GroupsMsg$Handler) eventHandler).handle(this);
    }

    private static char[] stringToChars(String a){
        char[] result = a.toCharArray();
        if (result.length == 1)
            result[0] ^= 119;
        return result;
    }

    private static String decodeString(char[] ca) {
        for (int i = 0, length = ca.length; i < length; i++) {
            // Each char is XORed with a value chosen by its index mod 5; for example, index 2 is
            // XORed with 125.
            switch (i % 5) {
                case 0:
                    ca[i] ^= 19;
                    break;
                case 1:
                    ca[i] ^= 6;
                    break;
                case 2:
                    ca[i] ^= 125;
                    break;
                case 3:
                    ca[i] ^= 48;
                    break;
                default:
                    ca[i] ^= 119;
            }
        }
        return (new String(ca)).intern();
    }

}
