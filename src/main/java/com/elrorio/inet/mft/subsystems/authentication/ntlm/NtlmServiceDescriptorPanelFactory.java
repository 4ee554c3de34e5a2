/*
 * Supplies configuration panels for NTLM authentication services to the management client's event
 * context. On construction it logs a message and binds itself for ServiceEvent and
 * TypedNamedEvent, and dispose unbinds both, so an instance answers events only between those two
 * calls. A ServiceEvent whose descriptor is an NtlmServiceDescriptor gets a panel for that
 * existing service as its response. A TypedNamedEvent asking for the
 * AuthenticationServiceDescriptor type gets a panel for a new service added as a handler.
 */
package com.elrorio.inet.mft.subsystems.authentication.ntlm;

import com.elrorio.inet.mft.management.client.gui.TypedNamedEvent;
import com.elrorio.inet.mft.management.client.gui.AuthenticationEventHandler;
import com.elrorio.inet.mft.management.client.gui.ServiceEvent;
import com.elrorio.inet.mft.management.client.gui.ResourceEventHandler;
import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.Disposable;
import com.elrorio.util.event.EventContext;

import java.util.logging.Level;
import java.util.logging.Logger;

public class NtlmServiceDescriptorPanelFactory implements Disposable, ResourceEventHandler, AuthenticationEventHandler {

    private final EventContext context;
    /**
     * Filled by the static block when the class is initialised; index 0 is used as the logger name
     * and index 1 as the message the constructor logs.
     */
    private static final String[] logMessages;

    public NtlmServiceDescriptorPanelFactory(EventContext context) {
        super();
        Assert.notNull(context);
        this.context = context;
        Logger logger = Logger.getLogger(logMessages[0]);
        logger.log(Level.INFO, logMessages[1]);
        // Binding comes last, after context is assigned, because the handlers read context as soon
        // as an event reaches them.
        bindEvents();
    }

    public void dispose() {
        unbindEvents();
    }

    public void handle(ServiceEvent event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        // instanceof also accepts subclasses of NtlmServiceDescriptor; any other descriptor leaves
        // the event untouched so another handler can answer it.
        if(descriptor instanceof NtlmServiceDescriptor) {
            event.setResponse(new NtlmServiceDescriptorPanel(context, event.getServiceName(), (NtlmServiceDescriptor) descriptor));
        }
    }

    public void handle(TypedNamedEvent event) {
        Class type = event.getType();
        // Matches the exact class only, so a request for a subtype of
        // AuthenticationServiceDescriptor adds no panel.
        if(AuthenticationServiceDescriptor.class.equals(type)) {
            event.addHandler(new NtlmServiceDescriptorPanel(context, event.getName()));
        }
    }

    private void bindEvents() {
        context.bind(ServiceEvent.class, this);
        context.bind(TypedNamedEvent.class, this);
    }

    private void unbindEvents() {
        context.unbind(ServiceEvent.class, this);
        context.unbind(TypedNamedEvent.class, this);
    }

    static {
        // Runs once at class initialisation, before any constructor, so the constructor can read
        // logMessages; each entry goes through toCharsXor and then decodeString.
        String[] logMessages1 = new String[]{"", ""};
        for(int i=0; i<logMessages1.length; i++) {
            logMessages1[i] = decodeString(toCharsXor(logMessages1[i]));
        }
        logMessages = logMessages1;
    }



    private static char[]toCharsXor(String s) {
        char[] array = s.toCharArray();
        // The extra XOR applies only to one-character strings; longer ones are returned unchanged.
        if(array.length==1) array[0]^='W';
        return array;
    }

    private static String decodeString(char[]s) {
        int l = s.length;
        // The key is chosen by position modulo 5, so index 7 falls in case 2; the array is changed
        // in place and the resulting String is interned.
        for(int i=0; i<l; i++) {
            switch (i % 5) {case 0: s[i]^='S';break;case 1: s[i]^='L';break;case 2: s[i]^='5';break;case 3: s[i]^='.';break;default: s[i]^='W';break;}
        }
        return new String(s).intern();
    }
}
