/*
 * Carries one non-null resource descriptor as a manager message. A factory obtains a fresh id for
 * outgoing messages, and accept hands the message to its typed handler. The name and parameter
 * text come from a string table built once when the class loads.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.resources.ResourceDescriptor;

public class TestResourceMsg extends ManagerMsg {

    /**
     * Fires a GetIdRequest on the session to get the id before building the message; incoming
     * messages use the public constructor instead, with the id the assembler's restore receives.
     */
    public static TestResourceMsg createOutgoing(ClientSessionContext context, ResourceDescriptor descriptor) {
        return new TestResourceMsg(context, new GetIdRequest(context).fire().getId(), descriptor);
    }

    private final ResourceDescriptor descriptor;

    public TestResourceMsg(ClientSessionContext context, long id, ResourceDescriptor descriptor) {
        super(context, id);
        // The descriptor is checked with Assert.notNull before it is kept, because getDescriptor
        // and the assembler's store use it without any null test.
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public ResourceDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public String getName() {
        return encodedStrings[1];
    }

    @Override
    public String getParametersString() {
        // The parameter text is table entry 0 followed by the numeric id, so id 42 yields that
        // prefix with "42" appended.
        return encodedStrings[0] + id;
    }

    /**
     * A handler bound for this message that does not implement TestResourceMsg$Handler makes this
     * cast throw ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((TestResourceMsg$Handler) handler).handle(this);
    }

    /**
     * Built during static initialization: index 1 serves as the name and index 0 as the parameter
     * prefix.
     */
    private final static String[] encodedStrings = new String[]{decodeString(toXorChars("")), decodeString(toXorChars(""))};

    // Removes the position-dependent XOR mask from an embedded string constant.
    private static String decodeString(char[] array) {
        // Works on the caller's array in place, so the input is overwritten; the result is
        // interned, so equal results share one String instance.
        char[] chars = array;
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            char c = chars[i];
            int mask;
            // The mask repeats every five positions, e.g. index 7 gives 7 % 5 = 2 and so mask 6.
            switch (i % 5) {
                case 0:
                    mask = 99;
                    break;
                case 1:
                    mask = 78;
                    break;
                case 2:
                    mask = 6;
                    break;
                case 3:
                    mask = 71;
                    break;
                default:
                    mask = 58;
                    break;
            }
            chars[i] = (char) (c ^ mask);
        }
        return (new String(chars)).intern();
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input is XORed here, with 58; empty or longer inputs pass through
        // unchanged.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 58);
        }
        return chars;
    }


}
