/*
 * Factory and event handler for SFTP services. It keeps four ordered maps, from algorithm name to
 * a setting with an enabled flag, for key exchange, cipher, MAC and compression. The add and
 * remove methods edit these maps, and the maps feed both the default SftpConfiguration and the
 * setup of each new PortRangePassiveServerService. The constructor binds the handler to its
 * events. Service requests, descriptor saves and removals, discovery, lookups, configuration
 * queries and port checks each arrive as separate events, and every handler method is synchronized
 * on the instance. Stored descriptors are read and written through a ConfigurationStore opened for
 * a domain.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.BigIntegerEvent;
import com.elrorio.inet.BlockCipherFactory;
import com.elrorio.inet.ByteCodeEvent;
import com.elrorio.inet.CompressionFactory;
import com.elrorio.inet.ConnectionFilter;
import com.elrorio.inet.DhParametersEvent;
import com.elrorio.inet.EnvironmentVariable;
import com.elrorio.inet.HandshakeCompleteEvent;
import com.elrorio.inet.HandshakeEvent;
import com.elrorio.inet.KeyExchange;
import com.elrorio.inet.PairedDataMessage;
import com.elrorio.inet.PayloadEvent;
import com.elrorio.inet.SizeEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpAlgorithms;
import com.elrorio.inet.mft.management.descriptors.SftpConfiguration;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.transport.PortRangePassiveServerService;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class SftpServiceHandler
  extends AbstractServiceFactory
  implements LogConfigurationHandler, ProcessEventHandler, ConfigurationEventHandler, ClassSetEventHandler, DescriptorPermissionHandler {
  /**
   * The array is returned as is by getServiceClasses, so callers share this instance.
   */
  private static final Class[] serviceClasses = {PairedDataMessage.class, EnvironmentVariable.class,
     PayloadEvent.class, BigIntegerEvent.class, DhParametersEvent.class, HandshakeEvent.class,
     HandshakeCompleteEvent.class, SizeEvent.class, ByteCodeEvent.class};
  /**
   * LinkedHashMap keeps insertion order, so configurations list names in the order they were
   * added; putting an existing name replaces its setting but keeps its position.
   */
  private final Map kexAlgorithms = new LinkedHashMap();
  private final Map cipherAlgorithms = new LinkedHashMap();
  private final Map macAlgorithms = new LinkedHashMap();
  private final Map compressionAlgorithms = new LinkedHashMap();
  /**
   * Log and denial texts filled by the static block and used by index in the handlers below.
   */
  private static final String[] messages = new String[7];

  static {
    String str = "";
    char[] chars = str.toCharArray();

    if (chars.length == 1) {
     chars[0] = (char) (chars[0] ^ 126);
    }

    messages[6] = xorDecode(chars);

    str = "";
    chars = str.toCharArray();

    if (chars.length == 1) {
     chars[0] = (char) (chars[0] ^ 126);
    }

    messages[5] = xorDecode(chars);

    str = "";
    chars = str.toCharArray();

    if (chars.length == 1) {
     chars[0] = (char) (chars[0] ^ 126);
    }

    messages[4] = xorDecode(chars);

    str = "";
    chars = str.toCharArray();

    if (chars.length == 1) {
     chars[0] = (char) (chars[0] ^ 126);
    }

    messages[3] = xorDecode(chars);

    str = "";
    chars = str.toCharArray();

    if (chars.length == 1) {
     chars[0] = (char) (chars[0] ^ 126);
    }

    messages[2] = xorDecode(chars);

    str = "";
    chars = str.toCharArray();

    if (chars.length == 1) {
     chars[0] = (char) (chars[0] ^ 126);
    }

    messages[1] = xorDecode(chars);

    str = "";
    chars = str.toCharArray();

    if (chars.length == 1) {
     chars[0] = (char) (chars[0] ^ 126);
    }

    messages[0] = xorDecode(chars);
  }

  /**
   * Field initialisers have already run when bindEvents is called here, so the four maps exist
   * before any event can reach the handler.
   */
  public SftpServiceHandler(final EventContext context, final String keyspace, final DataFileFactory dataFileFactory) {
    super(context, keyspace, dataFileFactory);
    bindEvents();
  }

  /**
   * Adds or replaces the entry under this name; the boolean is stored with the filter and decides,
   * through the Toggle cast in enabledKeys, whether the name is listed as enabled.
   */
  public void addKexAlgorithm(final String s0, final ConnectionFilter c0, final boolean z0) {
    Assert.notNull(s0);
    Assert.notNull(c0);
    kexAlgorithms.put(s0, new ServiceHolder(c0, z0));
  }

  /**
   * Map.remove ignores a name that is not present.
   */
  public void removeKexAlgorithm(final String s0) {
    kexAlgorithms.remove(s0);
  }

  /**
   * Same pattern as the key-exchange methods, with values wrapped in ConfiguredValue.
   */
  public void addCipherAlgorithm(final String s0, final KeyExchange k0, final boolean z0) {
    Assert.notNull(s0);
    Assert.notNull(k0);
    cipherAlgorithms.put(s0, new ConfiguredValue(k0, z0));
  }

  public void removeCipherAlgorithm(final String s0) {
    cipherAlgorithms.remove(s0);
  }

  /**
   * Same pattern for the MAC map, with values wrapped in ServiceConfigHolder.
   */
  public void addMacAlgorithm(final String s0, final BlockCipherFactory b0, final boolean z0) {
    Assert.notNull(s0);
    Assert.notNull(b0);
    macAlgorithms.put(s0, new ServiceConfigHolder(b0, z0));
  }

  public void removeMacAlgorithm(final String s0) {
    macAlgorithms.remove(s0);
  }

  /**
   * Same pattern for the compression map, with values wrapped in CompressionSetting.
   */
  public void addCompressionAlgorithm(final String s0, final CompressionFactory c0, final boolean z0) {
    Assert.notNull(s0);
    Assert.notNull(c0);
    compressionAlgorithms.put(s0, new CompressionSetting(c0, z0));
  }

  public void removeCompressionAlgorithm(final String s0) {
    compressionAlgorithms.remove(s0);
  }

  /**
   * Builds a service for an SFTP descriptor. requestPermission runs first, so a
   * PermissionException stops the work before anything is built and is answered with
   * AccessDeniedResponse. Any other throwable is logged and returned as an ErrorResponse. The
   * configuration is resolved against the defaults from createConfiguration, and the setup
   * receives all four algorithm maps.
   */
  public synchronized void handle(final ServiceRequestEvent s0) {
    // A descriptor of any other class returns without touching the event.
    if (!supports(s0.getDescriptor())) {
      return;
    }

    try {
      requestPermission(s0, PortRangePassiveServerService.class);

      final SftpServiceDescriptor s1 = (SftpServiceDescriptor) s0.getDescriptor();
      final SftpConfiguration s2 = (SftpConfiguration) resolveConfigurationFor(s0,
        SftpConfiguration.class, createConfiguration());
      final SftpServiceSetup s3 = SftpServiceSetup.create(s0.getOwner(), s2, s1,
        kexAlgorithms, cipherAlgorithms, macAlgorithms, compressionAlgorithms);
      final PortRangePassiveServerService s4 = new PortRangePassiveServerService(s0.getOwner(), s3);

      s0.setService(s4);
    } catch (final PermissionException p0) {
      s0.setFailure(new AccessDeniedResponse());
    } catch (final Throwable t0) {
      logger.log(Level.WARNING, messages[6], t0);
      s0.setFailure(new ErrorResponse(t0));
    }
  }

  /**
   * Recovers the descriptor of a running service: the service configures an empty setup, and the
   * descriptor of that setup is copied into the event.
   */
  public synchronized void handle(final ServiceDescriptorEvent2 s0) {
    // The exact-class check skips subclasses of PortRangePassiveServerService.
    if (!isTransportService(s0.getService())) {
      return;
    }

    final PortRangePassiveServerService s1 = (PortRangePassiveServerService) s0.getService();
    final SftpServiceSetup s2 = SftpServiceSetup.createEmpty();

    s1.configure(s2);
    s0.setDescriptor(s2.getDescriptor());
  }

  /**
   * Adds the event's descriptor to the domain's stored list. setHandled is reached only if loading
   * and saving did not throw; any failure is logged and reported as a FailureEvent.
   */
  @Override
  public synchronized void handle(final ServiceDescriptorEvent3 s0) {
    if (!supports(s0.getDescriptor())) {
      return;
    }

    try {
      final Domain d0 = s0.getOwner();

      // Locking the domain object makes load-modify-save a single step for other code that locks
      // the same domain.
      synchronized (d0) {
        final ConfigurationStore c0 = openStore(d0, true);
        final ServiceDescriptor[] s1 = c0.loadDescriptors();

        // A null load means no list is stored yet, so a one-element list is written; otherwise the
        // descriptor is appended, so two stored descriptors plus the new one are saved as three.
        if (s1 != null) {
          // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList before add
          // or remove.
          final List l0 = new ArrayList(Arrays.asList(s1));

          l0.add(s0.getDescriptor());
          c0.saveDescriptors((ServiceDescriptor[]) l0.toArray(new ServiceDescriptor[l0.size()]));

          if (AbstractServiceFactory.instanceCount != 0) {
            c0.saveDescriptors(new ServiceDescriptor[]{s0.getDescriptor()});
          }
        } else {
          c0.saveDescriptors(new ServiceDescriptor[]{s0.getDescriptor()});
        }
      }

      s0.setHandled();
    } catch (final Throwable t0) {
      logger.log(Level.WARNING, messages[0], t0);
      s0.setFailure(new FailureEvent(t0));
    }
  }

  /**
   * Removes the event's descriptor from the domain's stored list, deleting the descriptor file
   * when nothing was stored; failures are logged and passed to fail.
   */
  @Override
  public synchronized void handle(final ServiceLoadEvent s0) {
    if (!supports(s0.getDescriptor())) {
      return;
    }

    try {
      final Domain d0 = s0.getDomain();

      synchronized (d0) {
        final ConfigurationStore c0 = openStore(d0, false);
        final ServiceDescriptor[] s1 = c0.loadDescriptors();

        if (s1 != null) {
          final List l0 = new ArrayList(Arrays.asList(s1));

          // List.remove drops only the first element equal to the descriptor; if none matches, the
          // unchanged list is still saved.
          l0.remove(s0.getDescriptor());
          c0.saveDescriptors((ServiceDescriptor[]) l0.toArray(new ServiceDescriptor[l0.size()]));

          if (AbstractServiceFactory.instanceCount != 0) {
            c0.getDescriptorFile().delete();
          }
        } else {
          c0.getDescriptorFile().delete();
        }
      }

      s0.setHandled();
    } catch (final Throwable t0) {
      logger.log(Level.WARNING, messages[3], t0);
      s0.fail(t0);
    }
  }

  /**
   * Adds the registry's stored descriptors to the event; a failure is stored on the event and is
   * not logged.
   */
  @Override
  public synchronized void handle(final ServiceDiscoveryEvent s0) {
    final boolean b0 = AbstractServiceFactory.instanceCount != 0;

    try {
      final ConfigurationStore c0 = openStore(s0.getRegistry(), false);
      final ServiceDescriptor[] s1 = c0.loadDescriptors();

      if (s1 != null) {
        for (int i0 = 0; i0 < s1.length; ++i0) {
          s0.addDescriptor(s1[i0]);

          if (b0) {
            break;
          }
        }
      }
    } catch (final Throwable t0) {
      s0.setFailure(t0);
    }
  }

  /**
   * Denies the lookup when an existing PortRangePassiveServerService already carries an equal SFTP
   * descriptor, found by having each service configure an empty setup and comparing the results
   * with equals.
   */
  public synchronized void handle(final ServiceLookupRequest s0) {
    final boolean b0 = AbstractServiceFactory.instanceCount != 0;

    if (!supports(s0.getDescriptor())) {
      return;
    }

    final SftpServiceDescriptor s1 = (SftpServiceDescriptor) s0.getDescriptor();

    for (final Service service : s0.copyServicesOfClass(PortRangePassiveServerService.class)) {
      final PortRangePassiveServerService p0 = (PortRangePassiveServerService) service;
      final SftpServiceSetup s2 = SftpServiceSetup.createEmpty();

      p0.configure(s2);

      if (s1.equals(s2.getDescriptor())) {
        // The denial text joins the service, messages[1] and the service owner.
        s0.setDenied(new PermissionException(p0 + messages[1] + p0.getOwner() + ""));
      }

      if (b0) {
        break;
      }
    }
  }

  /**
   * Answers with the defaults plus every known algorithm name, enabled or not.
   */
  public synchronized void handle(final ConfigurationEvent3 c0) {
    c0.addConfiguration(createConfiguration());
    c0.addConfiguration(createAlgorithms());
  }

  /**
   * Resolves the domain's configuration against the current defaults.
   */
  public synchronized void handle(final ConfigurationEvent2 c0) {
    c0.addConfiguration(resolveConfiguration(c0.getDomain(), createConfiguration()));
  }

  public synchronized void handleConfigurationEvent(final ConfigurationEvent c0) {
    applyConfiguration(c0, SftpConfiguration.class);
  }

  /**
   * Reports the service class this factory produces.
   */
  public synchronized void handleClassSetEvent(final ClassSetEvent c0) {
    c0.addClass(PortRangePassiveServerService.class);
  }

  /**
   * Denies an SFTP descriptor whose host and port fail InetTools.verifyPort, which is called with
   * false as its third argument; the message places the host and port between messages[5] and
   * messages[4].
   */
  public synchronized void handleVerifyPortEvent(final DescriptorPermissionRequest d0) {
    if (!supports(d0.getDescriptor())) {
      return;
    }

    final SftpServiceDescriptor s0 = (SftpServiceDescriptor) d0.getDescriptor();

    if (!InetTools.verifyPort(s0.getHost(), s0.getPort(), false)) {
      d0.setDenied(new PermissionException(
        messages[5] + s0.getHost() + "" + s0.getPort() + messages[4]));
    }
  }

  /**
   * Calls the superclass first so its bindings are kept, then adds the configuration, class-set
   * and port-check events handled here.
   */
  @Override
  protected void bindEvents() {
    super.bindEvents();
    context.bind(ConfigurationEvent3.class, this);
    context.bind(ConfigurationEvent2.class, this);
    context.bind(ConfigurationEvent.class, this);
    context.bind(ClassSetEvent.class, this);
    context.bind(DescriptorPermissionRequest.class, this);
  }

  /**
   * Requires an exact class match, so subclasses of SftpServiceDescriptor are not supported, and a
   * null descriptor throws a NullPointerException.
   */
  @Override
  protected boolean supports(final ServiceDescriptor s0) {
    return SftpServiceDescriptor.class.equals(s0.getClass());
  }

  private boolean isTransportService(final Service s0) {
    return PortRangePassiveServerService.class.equals(s0.getClass());
  }

  /**
   * The defaults list only the enabled names from each map, in map order, together with fixed
   * values for the other arguments.
   */
  private SftpConfiguration createConfiguration() {
    return new SftpConfiguration("", messages[2], "", enabledKeys(kexAlgorithms),
      enabledKeys(cipherAlgorithms), enabledKeys(macAlgorithms), enabledKeys(compressionAlgorithms),
      300000L, null, null);
  }

  // Names of the algorithms in the map that are switched on.
  private String[] enabledKeys(final Map m0) {
    // Walks the entries in insertion order and keeps the keys whose value reports isEnabled; for
    // example, a(on), b(off), c(on) gives {a, c}. A value that is not a Toggle fails the cast.
    final boolean b0 = AbstractServiceFactory.instanceCount != 0;
    final List l0 = new ArrayList();

    for (final Iterator i0 = m0.entrySet().iterator(); i0.hasNext();) {
      final Map.Entry e0 = (Map.Entry) i0.next();
      final Toggle t0 = (Toggle) e0.getValue();

      if (t0.isEnabled()) {
        l0.add(e0.getKey());
      }

      if (b0) {
        break;
      }
    }

    return (String[]) l0.toArray(new String[l0.size()]);
  }

  private SftpAlgorithms createAlgorithms() {
    // Unlike enabledKeys, every key is taken whatever its flag, and each key-set view is copied
    // into an array.
    final Collection keyExchange = (Collection) kexAlgorithms.keySet();
    final Collection cipher = (Collection) cipherAlgorithms.keySet();
    final Collection macs = (Collection) macAlgorithms.keySet();
    final Collection compression = (Collection) compressionAlgorithms.keySet();

    return new SftpAlgorithms(
      (String[]) keyExchange.toArray(new String[keyExchange.size()]),
      (String[]) cipher.toArray(new String[cipher.size()]),
      (String[]) macs.toArray(new String[macs.size()]),
      (String[]) compression.toArray(new String[compression.size()]));
  }

  static Class[] getServiceClasses() {
    return serviceClasses;
  }

  /**
   * XORs each char in place with one of five constants chosen by its index modulo 5, then returns
   * the interned string.
   */
  private static String xorDecode(final char[] chars) {
    for (int i0 = 0, length = chars.length; i0 < length; ++i0) {
      chars[i0] ^= i0 % 5 == 0 ? 87
        : i0 % 5 == 1 ? 54
        : i0 % 5 == 2 ? 77
        : i0 % 5 == 3 ? 122
        : 126;
    }

    return new String(chars).intern();
  }
}
