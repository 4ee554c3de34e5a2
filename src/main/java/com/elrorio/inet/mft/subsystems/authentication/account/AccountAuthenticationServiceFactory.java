/*
 * Creates AccountAuthenticationService instances for the management server, reacting to events
 * bound in the constructor. A ServiceRequestEvent whose descriptor is exactly an
 * AccountAuthenticationServiceDescriptor gets a new service for the event's owner once permission
 * is granted. Any failure is stored on the event instead of being thrown. ServiceDescriptorEvent2
 * maps such a service back to a fresh descriptor, and ClassListEvent receives the service class.
 * The handlers are synchronized on the factory, so they never run at the same time.
 */
package com.elrorio.inet.mft.subsystems.authentication.account;

import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.server.AbstractServiceFactory;
import com.elrorio.inet.mft.management.server.AccessDeniedResponse;
import com.elrorio.inet.mft.management.server.ClassListEvent;
import com.elrorio.inet.mft.management.server.ClassListEventHandler;
import com.elrorio.inet.mft.management.server.ErrorResponse;
import com.elrorio.inet.mft.management.server.ServiceDescriptorEvent2;
import com.elrorio.inet.mft.management.server.ServiceLookupRequest;
import com.elrorio.inet.mft.management.server.ServiceRequestEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

public class AccountAuthenticationServiceFactory extends AbstractServiceFactory implements ClassListEventHandler

{

    /**
     * Warning text logged when building a service fails, built once at class load.
     */
    private static final String logMessage = decodeString(toXorChars(""));

    public AccountAuthenticationServiceFactory(EventContext context, String name, DataFileFactory fileFactory)

    {

        super(context, name, fileFactory);

        bindEvents();

    }

    public synchronized void handle(ServiceRequestEvent event)

    {

        // The class must match exactly, so a descriptor subclass is not handled here.
        if (supports(event.getDescriptor())){

       

         try

        {

            // Permission is checked first, so a refused request never constructs a service.
            requestPermission(event, AccountAuthenticationService.class);

            event.setService(new AccountAuthenticationService(event.getOwner()));

    }

    catch (PermissionException pe)

    {

        // Refused permission becomes an AccessDeniedResponse on the event.
        event.setFailure(new AccessDeniedResponse());

    }

    catch (Throwable t)

    {

        // Any other Throwable, Errors included, is logged and returned as an ErrorResponse, so no
        // failure escapes handle.
        logger.log(Level.WARNING, logMessage, t);

        event.setFailure(new ErrorResponse(t));

        }

    }

    }

    public synchronized void handle(ServiceDescriptorEvent2 event)

    {

        if (supports(event.getService())){

        // Only a service of exactly this class gets a descriptor; other services leave the event
        // untouched.
        event.setDescriptor(new AccountAuthenticationServiceDescriptor());

    }

    }

    public synchronized void handle(ServiceLookupRequest event)

    {

        // Delegates to the inherited denyPermission with this factory's descriptor and service
        // classes.
        denyPermission(event, AccountAuthenticationServiceDescriptor.class,AccountAuthenticationService.class);

    }

    public synchronized void handle(ClassListEvent event)

    {

        // Adds the service class to the list the event collects.
        event.addClass(AccountAuthenticationService.class);

    }

    @Override
    protected void bindEvents()

    {

        super.bindEvents();

    // ClassListEvent is bound here in addition to the superclass bindings.
    context.bind(ClassListEvent.class,this);

    }

    @Override
    protected boolean supports(ServiceDescriptor sd)

    {

        // A null descriptor throws NullPointerException at getClass.
        return AccountAuthenticationServiceDescriptor.class.equals(sd.getClass());

    }

    private boolean supports(Service s)

    {

        return AccountAuthenticationService.class.equals(s.getClass());

    }

  private static char[] toXorChars(String encodeString){
    char[] chars = encodeString.toCharArray();
    // Only a one-character input is changed here, by XOR with 105; longer inputs pass through
    // unchanged.
    if (chars.length == 1) chars[0] ^= 105;
    return chars;
  }

      // XORs each character with a repeating five-value key
      private static String decodeString(char[] decoded){
    int strLength;
    for(int i = 0;(strLength = decoded.length) > i;i++)
      decoded[i] ^= switch (i % 5) {
        case 0 -> 8;
        case 1 -> 125;
        case 2 -> 89;
        case 3 -> 36;
        default -> 105;
      };
    // intern returns the pooled instance of the resulting text.
    return new String(decoded).intern();
  }

}
