/*
 * Service factory that builds an IdleLimitGuard from a MaxFileUploadSizeServiceDescriptor and
 * turns such a guard back into that descriptor. Service requests are matched by exact descriptor
 * class and checked with requestPermission before the guard is built. Descriptor queries are
 * matched by exact service class. Lookup requests go through the inherited denyPermission, and the
 * guard class is added to ClassRegistrationEvent so it is registered.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.MaxFileUploadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.IdleLimitGuard;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

public class MaxFileUploadSizeHandler extends AbstractServiceFactory implements ServiceRegistrationHandler {
  /**
   * Scrambled warning text, decoded once, logged when building a guard throws.
   */
  private static final String logMessage = scrambler.unscrambleString(scrambler.toScrambledChars(""));

  public MaxFileUploadSizeHandler(EventContext context, String name, DataFileFactory factory) {
    super(context, name, factory);
    bindEvents();
   }

  /**
   * Events with other descriptor types are left untouched for other factories. A
   * PermissionException becomes an AccessDeniedResponse; any other Throwable from building the
   * guard is logged and reported as ErrorResponse instead of propagating.
   */
  public synchronized void handle(ServiceRequestEvent event) {
    if (!supports(event.getDescriptor()))
      return;

    try {
      requestPermission(event, IdleLimitGuard.class);
      MaxFileUploadSizeServiceDescriptor descriptor = (MaxFileUploadSizeServiceDescriptor)event.getDescriptor();
      event.setService(new IdleLimitGuard(event.getOwner(), descriptor.getValue()));
     }
    catch (PermissionException e) {
      event.setFailure(new AccessDeniedResponse());
     }
    catch (Throwable exception) {
      logger.log(Level.WARNING, logMessage, exception);
      event.setFailure(new ErrorResponse(exception));
     }
   }

  /**
   * Inverse of the request path: the guard's getLimit() is put where the request path took
   * descriptor.getValue().
   */
  public synchronized void handle(ServiceDescriptorEvent2 event) {
    if (!isUploadSizeService(event.getService()))
      return;

    IdleLimitGuard guard = (IdleLimitGuard)event.getService();
    event.setDescriptor(new MaxFileUploadSizeServiceDescriptor(guard.getLimit()));
   }

  public synchronized void handle(ServiceLookupRequest event) {
    denyPermission(event, MaxFileUploadSizeServiceDescriptor.class, IdleLimitGuard.class);
   }

  public synchronized void register(ClassRegistrationEvent event) {
    event.addClass(IdleLimitGuard.class);
   }

  /**
   * Called from the constructor; adds ClassRegistrationEvent to the bindings made by the
   * superclass.
   */
  @Override
  protected void bindEvents() {
    super.bindEvents();
    context.bind(ClassRegistrationEvent.class, this);
   }

  /**
   * Exact class match, so subclasses of the descriptor are not handled here.
   */
  @Override
  protected boolean supports(ServiceDescriptor descriptor) {
    return MaxFileUploadSizeServiceDescriptor.class.equals(descriptor.getClass());
   }

  /**
   * Exact class match on the service; other services leave the descriptor event untouched.
   */
  private boolean isUploadSizeService(Service service) {
    return IdleLimitGuard.class.equals(service.getClass());
   }

  // Decodes the class's scrambled string constants.
  private static class scrambler {
    private static char[] toScrambledChars(String string) {
      char[] scrambled = string.toCharArray();
      if (scrambled.length == 1)
        scrambled[0] ^= 0x7D;
      return scrambled;
     }

    /**
     * XORs the array in place with a key chosen by index modulo 5 and returns the interned string.
     */
    private static String unscrambleString(char[] chars) {
      char[] unscrambled = chars;
      for (int i = 0, length = unscrambled.length; i < length;) {
        switch (i % 5) {
          case 0 -> unscrambled[i] ^= 0x4B;
          case 1 -> unscrambled[i] ^= 0x45;
          case 2 -> unscrambled[i] ^= 0x79;
          case 3 -> unscrambled[i] ^= 0x3C;
          case 4 -> unscrambled[i] ^= 0x7D;
         }

        ++i;
       }

      return new String(unscrambled).intern();
     }
   }

}
