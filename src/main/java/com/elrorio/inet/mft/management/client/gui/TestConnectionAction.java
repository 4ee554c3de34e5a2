/*
 * An action that tests a service connection. It asks its ServiceDescriptorHolder whether the input
 * is correct, takes the descriptor, performs a TestLogServiceLongTask with it and then shows a
 * success notification. Incorrect input or a null descriptor ends the action silently. Any
 * throwable from the task or the notification is fired as an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

public final class TestConnectionAction extends ContextAction
{
    public static boolean flag;
    private final static String name;
    private final static String description;

    private static final String notificationTitle;
    private static final String successMessage;

    private final ServiceDescriptorHolder serviceSource;

    public static boolean enabled = false;

    public TestConnectionAction( EventContext context, ServiceDescriptorHolder serviceSource )
    {
        super( context, name, description );
        Assert.notNull( serviceSource );

        this.serviceSource = serviceSource;
    }

    public void actionPerformed( ActionEvent event )
    {
        // This check comes first, so a descriptor is requested only from input that the holder
        // accepts.
        if ( !serviceSource.isCorrect() )
        {
            return;
        }

        ServiceDescriptor descriptor = serviceSource.getServiceDescriptor();
        if ( descriptor == null )
        {
            return;
        }

        try
        {
            new TestLogServiceLongTask( context, descriptor ).perform();
            // The notification is reached only when perform returns normally, so success is never
            // shown after a failure.
            new Notification( context, successMessage, notificationTitle, 1 ).show();
        }
        catch ( Throwable e )
        {
            new ErrorEvent( context, e, true ).fire();
        }
    }

    static
    {
        notificationTitle = decodeString( stringToChars( "" ) );
        description = decodeString( stringToChars( "" ) );
        name = decodeString( stringToChars( "" ) );
        successMessage = decodeString( stringToChars( "" ) );
    }
    private static char[] stringToChars(final String inStr) {
        final char[] cc = inStr.toCharArray();
        if (cc.length == 1) cc[0] ^= 0x46;
        return cc;
    }

    /**
     * Each char is XORed with one of five keys chosen by c % 5, in place, and the result is
     * interned.
     */
    private static String decodeString(final char[] cc) {
        final char[] ec = cc;
        for (int tl = ec.length, c = 0; tl > c; c++) {
            switch (c % 5) {
                case 0 : ec[c] ^= 0x8; break;
                case 1 : ec[c] ^= 0x75; break;
                case 2 : ec[c] ^= 0xe; break;
                case 3 : ec[c] ^= 0x3; break;
                default : ec[c] ^= 0x46;
            }
        }
        return new String(ec).intern();
    }
}
