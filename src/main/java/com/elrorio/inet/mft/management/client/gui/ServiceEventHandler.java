/*
 * Supplies FTP-specific GUI pieces: an editing panel for an existing FtpServiceDescriptor, a
 * report target for one, and a new panel when a transport service is being created. The
 * constructor registers the instance for three event classes on the given context. Both panels
 * receive the key-pair aliases from KeystoreContext, which may download the key stores on first
 * use. A failure there is reported and an empty alias list is used.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.keystore.KeyPairMap;

public class ServiceEventHandler
        implements ResourceEventHandler, ReportEventHandler, AuthenticationEventHandler
{
    private static final String aliasLabel = decode(toXorChars(""));
    private static final String fallbackName = decode(toXorChars(""));

    private final EventContext eventContext;

    public ServiceEventHandler(EventContext context)
    {
        // eventContext is set before binding because every handler method and getAliases use it.
        Assert.notNull(context);
        eventContext = context;
        // Registration happens here, so creating the instance is enough to start receiving these
        // three event types.
        eventContext.bind(ServiceEvent.class, this);
        eventContext.bind(ServiceDescriptorEvent.class, this);
        eventContext.bind(TypedNamedEvent.class, this);
    }

    /**
     * Descriptors of other types get no response from this handler.
     */
    public void handle(ServiceEvent serviceevent)
    {
        ServiceDescriptor servicedescriptor = serviceevent.getDescriptor();
        if (servicedescriptor instanceof FtpServiceDescriptor)
        {
            FtpServiceDescriptor ftpservicedescriptor = (FtpServiceDescriptor)servicedescriptor;
            FtpServicePanel ftpservicepanel = new FtpServicePanel(eventContext, getAliases(), ftpservicedescriptor);
            serviceevent.setResponse(ftpservicepanel);
        }
    }

    /**
     * Only FTP descriptors get an FtpServiceTarget as response; others are left untouched here.
     */
    public void onReportEvent(ServiceDescriptorEvent descriptorEvent)
    {
        ServiceDescriptor descriptor = descriptorEvent.getDescriptor();
        if (descriptor instanceof FtpServiceDescriptor)
        {
            FtpServiceDescriptor ftpDescriptor = (FtpServiceDescriptor)descriptor;
            FtpServiceTarget target = new FtpServiceTarget(ftpDescriptor);
            descriptorEvent.setResponse(target);
        }
    }

    /**
     * Only an exact match on TransportServiceDescriptor counts, since equals is used rather than
     * isAssignableFrom; the new panel is then added to the event as a handler.
     */
    public void handle(TypedNamedEvent event)
    {
        Class class1 = event.getType();
        if (TransportServiceDescriptor.class.equals(class1))
        {
            FtpServicePanel ftpservicepanel = new FtpServicePanel(eventContext, getAliases());
            event.addHandler(ftpservicepanel);
        }
    }

    /**
     * Errors are fired as an ErrorEvent and an empty array is returned, so the panels can still be
     * built without aliases.
     */
    private String[] getAliases()
    {
        try
        {
            KeystoreContext keystoreContext = KeystoreContext.getInstance(eventContext);
            KeyPairMap keyPairMap = keystoreContext.getKeyPairMap();
            return keyPairMap.getAliases();
        }
        catch (Throwable t)
        {
            ErrorEvent errorEvent = new ErrorEvent(eventContext, t, true);
            errorEvent.fire();
            return new String[0];
        }
    }

    /**
     * Only a one-character input is changed, XORed with '$'; other lengths pass through unchanged.
     */
    private static char[] toXorChars(String s )
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= '$';
        return chars;
    }

    /**
     * XORs each char in place with a key picked by its position modulo 5, then interns the result.
     */
    private static String decode(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 6;
                    break;
                case 1:
                    key = 10;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 21;
                    break;
                default:
                    key = 36;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
