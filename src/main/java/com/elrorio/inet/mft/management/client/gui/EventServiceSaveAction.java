/*
 * An action that gathers triggers from a TriggerListPanel and wraps them in an
 * EventServiceDescriptor. It then runs a ServiceStartDialog to completion under the panel's name
 * and refreshes the panel's triggers. Before any of that, it checks the ConfigurationCache for
 * EventServiceDescriptor support; if it is missing, it shows a notification with the license name
 * and stops. Any throwable along the way is fired as an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

class EventServiceSaveAction extends ContextAction
{
    private final TriggerListPanel eventSource;
    private final static String[] labels;

    public EventServiceSaveAction( EventContext context, TriggerListPanel eventSource )
    {
        // labels[2] and labels[3] serve as the name and description, while labels[1] and labels[0]
        // are kept for the notification.
        super( context, labels[ 2], labels[ 3]);
        Assert.notNull( eventSource );
        this.eventSource = eventSource;
    }

    public void actionPerformed( ActionEvent event )
    {
        try
        {
            // When the class is unavailable the action returns without an error, and the
            // notification is the only feedback.
            if ( !validateSelection() )
            {
                return;
            }

            Trigger[] srvcTriggers = eventSource.getTriggers();
            EventServiceDescriptor descriptor = new EventServiceDescriptor( srvcTriggers );

            new ServiceStartDialog( context, eventSource.getName(), descriptor ).runToCompletion();

            // This runs only if the dialog completes without throwing, so a failed start leaves
            // the list unrefreshed.
            eventSource.refreshTriggers();
        }
        catch ( Throwable e )
        {
            new ErrorEvent( context, e, true ).fire();
        }
    }

    private boolean validateSelection() throws Throwable
    {
        ConfigurationCache cache = ConfigurationCache.getInstance( context );
        // Asking the cache can throw, which is why this helper declares Throwable; actionPerformed
        // catches it.
        if ( !cache.hasClass( EventServiceDescriptor.class ) )
        {
            showMessage( cache.getLicense().getName() );
            return false;
        }

        return true;
    }

    private void showMessage( String message )
    {
        new Notification( context, labels[ 1], labels[ 0], 0).show( message );
    }

    static
    {
        labels = new String[] {
                decodeString( stringToChars( "" ) ),
                decodeString( stringToChars( "" ) ),
                decodeString( stringToChars( "" ) ),
                decodeString( stringToChars( "" ) ) };
    }
    private static char[] stringToChars(final String inStr) {
        final char[] cc = inStr.toCharArray();
        if (cc.length == 1) cc[0] ^= 0x77;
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
                case 0 : ec[c] ^= 0x2; break;
                case 1 : ec[c] ^= 0x42; break;
                case 2 : ec[c] ^= 0x36; break;
                case 3 : ec[c] ^= 0x2b; break;
                default : ec[c] ^= 0x77;
            }
        }
        return new String(ec).intern();
    }
}
