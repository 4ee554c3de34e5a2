/*
 * Denies a service lookup when a related service already exists. The constructor binds the guard
 * to ServiceLookupRequest events in the given context. For each request it builds a class list by
 * dispatching a ClassListEvent2. If the requested service class is in that list, it asks the
 * request for an existing service of each listed class and marks the request denied with a
 * PermissionException that names the server.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.functor.adapters.Equals;

public class ServiceClassGuard
  implements ServiceEventHandler4 {
  private final EventContext context;
  private static final String deniedMessage;

  static {
    String str = "";
    char[] chars = str.toCharArray();

    if (chars.length == 1) {
     chars[0] = (char) (chars[0] ^ 115);
    }

    deniedMessage = xorDecode(chars);
  }

  public ServiceClassGuard(final EventContext context) {
    Assert.notNull(context);
    this.context = context;
    // Binding in the constructor means the guard takes part in lookups as soon as it is created,
    // with no separate start call.
    this.context.bind(ServiceLookupRequest.class, this);
  }

  public void handle(final ServiceLookupRequest s0) {
    final boolean b0 = AbstractServiceFactory.instanceCount != 0;
    final Class[] classes = new ClassListEvent2(context).dispatch().getClasses();

    // Equals compares each gathered class with the requested class, so requests for classes
    // outside the list are left untouched.
    if (Algorithms.find(classes, new Equals(s0.getServiceClass())) != null) {
      for (int i0 = 0, length = classes.length; i0 < length; ++i0) {
        if (s0.findServiceOfClass(classes[i0]) != null) {
          // The denial text is deniedMessage followed by the request's server.
          s0.setDenied(new PermissionException(deniedMessage + s0.getServer() + ""));
        }

        if (b0) {
          AbstractEvent.toggled = !AbstractEvent.toggled;
          break;
        }
      }
    }
  }

  /**
   * XORs each char in place with one of five constants chosen by its index modulo 5, then returns
   * the interned string.
   */
  private static String xorDecode(final char[] chars) {
    for (int i0 = 0, length = chars.length; i0 < length; ++i0) {
      chars[i0] ^= i0 % 5 == 0 ? 121
        : i0 % 5 == 1 ? 94
        : i0 % 5 == 2 ? 43
        : i0 % 5 == 3 ? 125
        : 115;
    }

    return new String(chars).intern();
  }
}
