/*
 * Carries a request to delete a service from a named domain. It holds the domain name and a
 * ServiceDescriptor on top of the context and id kept by ManagerMsg. Outgoing messages get a fresh
 * id from a GetIdRequest fired against the context. Incoming ones are rebuilt by
 * DeleteServiceMessage$Assembler with the id it already read. accept hands the message to a
 * DeleteServiceMessage$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DeleteServiceMessage extends ManagerMsg{

    private String domainName;
    private ServiceDescriptor descriptor;

    /**
     * Fires a GetIdRequest and takes its id before construction, so the caller receives a message
     * that already has its number.
     */
    public static DeleteServiceMessage createOutgoing(ClientSessionContext context, String domainName, ServiceDescriptor descriptor) {
        return new DeleteServiceMessage(context, new GetIdRequest(context).fire().getId(), domainName, descriptor);
    }

    /**
     * Both fields go through the setters, so their null checks apply at construction and on every
     * later change.
     */
    public DeleteServiceMessage(ClientSessionContext context, long id, String domainName, ServiceDescriptor descriptor) {
        super(context, id);
        setDomainName(domainName);
        setDescriptor(descriptor);
    }

    public String getDomainName() {
        return domainName;
    }

    /**
     * Rejects null through Assert.notNull before assigning, so the field keeps its old value when
     * the check fails.
     */
    public void setDomainName(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(ServiceDescriptor descriptor) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // Appends the numeric id to a fixed prefix.
        return strings[3] + id;
    }

    /**
     * The cast is unchecked. A handler that does not implement DeleteServiceMessage$Handler causes
     * a ClassCastException here.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((DeleteServiceMessage$Handler) eventHandler).handle(this);
    }

    @Override
    public String toString() {
        // Places fixed text before and after the descriptor's own toString, then appends the
        // superclass form.
        return strings[1] + descriptor + strings[2] + super.toString();
    }

    /**
     * Four strings built once at class load. Index 0 is used by getName, indexes 1 and 2 by
     * toString, and index 3 by getParametersString.
     */
    private static final String[] strings = {decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare(""))};

    private static char[] prepare(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 70;
        return chars;
    }

    /**
     * XORs each char in place with a value that cycles through five entries by i % 5.
     */
    private static String decode(char[] chars) {
        for (int n = chars.length, i = 0; n > i; i++) {
            chars[i] ^= switch (i % 5) {
                case 0: yield 90;
                case 1: yield 90;
                case 2: yield 124;
                case 3: yield 65;
                default: yield 70;
            };
        }
        return new String(chars).intern();
    }
}
