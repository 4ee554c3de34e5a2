/*
 * Keeps one configuration per event context in memory, backed by a data file named after the
 * context. restore reads the file or falls back to a default and caches a non-null result. get
 * answers from the cache or from the caller's fallback. add writes only to the file; if the write
 * fails for a reason other than file creation, the file is rewritten from the cache. remove drops
 * both the cache entry and the file. Every public method is synchronized on the instance.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.Assert;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFile;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Configurations {

  private final String type;
  private final ServiceFileFactory fileFactory;
  private final Map<EventContext, Configuration> configurations;
  private final Logger logger;

  public Configurations(String type,
                        ServiceFileFactory fileFactory) {
    Assert.notNull(type);
    this.type = type;
    Assert.notNull(fileFactory);
    this.fileFactory = fileFactory;
    configurations = CollectionTools.newMap();
    logger = Logger.getLogger(strings[1]);
  }

  public synchronized Configuration restore(EventContext context,
                                            Configuration def)
      throws Exception {
    // The file object is created from the context's name before its readability is checked.
    DataFile file = fileFactory.create(context.getName());
    Configuration config;
    restored:
    {
      // The file is read only when it allows reading; otherwise the default is used.
      if (file.readAllowed()) {
        config = (Configuration) file.read();
        // The read result is kept only while Variables.stopAfterFirst is false; when it is set,
        // control falls through and the default replaces the result.
        if (!Variables.stopAfterFirst) {
          break restored;
        }
      }
      logger.log(Level.INFO, type + strings[0]);
      config = def;
    }
    // A null result, from the file or from a null default, leaves any earlier cached value in
    // place.
    if (config != null) {
      configurations.put(context, config);
    }
    return config;
  }

  public synchronized Configuration get(EventContext context,
                                        Configuration conf) {
    // Returns the caller's conf when the context has never been restored.
    return configurations.containsKey(context) ?
           configurations.get(context) :
           conf;
  }

  public synchronized void add(EventContext context,
                               Configuration conf)
      throws Exception {
    try {
      fileFactory.create(context.getName()).write(conf);
    } catch (DataFileFactory.CreationException e) {
      // Creation errors are passed on with no attempt to restore the file.
      throw e;
    } catch (Exception e) {
      // For any other write failure, the file is rewritten from the cached configuration before
      // the original exception is rethrown.
      safeStore(context);
      throw e;
    }
  }

  public synchronized void remove(EventContext context) {
    configurations.remove(context);
    fileFactory.deleteServiceFile(context.getName());
  }

  /**
   * With nothing cached, the file is deleted; otherwise the cached configuration is written, and a
   * failure there is only logged, so the caller still gets the first exception.
   */
  private void safeStore(EventContext context) {
    Configuration conf = configurations.get(context);
    if (conf == null) {
      fileFactory.deleteServiceFile(context.getName());
      return;
    }
    try {
      fileFactory.create(context.getName()).write(conf);
    } catch (Exception e) {
      logger.log(Level.WARNING, strings[3] + type + strings[2], e);
    }
  }

  /**
   * Index 0 is the suffix for the default log and 1 the logger name; 3 and 2 surround the type in
   * the warning.
   */
  private static final String[] strings;

  static {
    strings = new String[] {
        xorDecode(
            toXorChars(
                "")),
        xorDecode(
            toXorChars(
                "")),
        xorDecode(
            toXorChars("")),
        xorDecode(
            toXorChars(
                "")),
    };
  }

  /**
   * A one-character input gets an extra XOR with the key of position 4; inputs of any other length
   * pass through unchanged.
   */
  private static char[] toXorChars(String s) {
    char c[] = s.toCharArray();
    if (c.length == 1) {
      c[0] ^= 0x16;
    }
    return c;
  }

  /**
   * XORs each char with a key chosen by index modulo 5 and interns the result; for example, index
   * 5 gives 5 % 5 = 0 and the first key again.
   */
  private static String xorDecode(char[] a) {
    final int N = 5;
    //noinspection ConstantConditions
    for (int i = 0, l = a.length; i < l; i++) {
      char x;
      switch (i % N) {
        case 0:
          x = 0x7d;
          break;
        case 1:
          x = 0x23;
          break;
        case 2:
          x = 0x17;
          break;
        case 3:
          x = 0x58;
          break;
        default:
          x = 0x16;
          break;
      }
      a[i] ^= x;
    }
    return new String(a).intern();
  }

}
