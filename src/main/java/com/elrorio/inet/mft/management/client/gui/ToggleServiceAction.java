/*
 * For one domain, runs one of two start tasks depending on the active flag and then shows that
 * domain's statistics. setActive switches the label and the flag together. actionPerformed never
 * changes the flag, so callers must call setActive to keep the label and behaviour in step.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.StringResource;

import java.awt.event.ActionEvent;

public final class ToggleServiceAction extends ContextAction {

  private static final String nameKey = decode(decode(""));
  private static final String startLabelKey = decode(decode(""));
  private static final String stopLabelKey = decode(decode(""));
  private static final String descriptionKey = decode(decode(""));

  private final String domainName;
  /**
   * False at construction, which matches the start label passed to super.
   */
  private boolean active;

  public ToggleServiceAction(EventContext context, String domainName) {
    super(context, startLabelKey, descriptionKey);
     Assert.notNull(domainName);
     this.domainName = domainName;
  }

  public void setActive(boolean active) {
    // When active, the label reads as stop; it is stored under nameKey.
    String key = active ? stopLabelKey : startLabelKey;
    putValue(nameKey, new StringResource(context, key).toString());
    this.active = active;
  }

  public void actionPerformed(ActionEvent e) {
    try {
      if (active) {
        // When active, ServiceStartTask2 runs with startAndCheck; otherwise ServiceStartTask runs
        // with startAndAwait.
        new ServiceStartTask2(context, domainName).startAndCheck();
      } else {
        new ServiceStartTask(context, domainName).startAndAwait();
      }
      // Reached only when the task returns normally; the same event is passed on and may be null.
      new ShowStatisticsAction(context, domainName).actionPerformed(e);
    } catch (Throwable ex) {
      // Errors from either task or from the statistics action are reported here.
      new ErrorEvent(context, ex, true).fire();
    }
  }

  // XOR-masked string constants
  private static char[] decode(String s) {
    char[] cs = s.toCharArray();
    // Only a one-character input is XORed with 0x59 here.
    if (cs.length == 1) {
      cs[0] ^= 0x59;
    }
    return cs;
  }

  private static String decode(char[] cs) {
    // Index mod 5 picks the key, so index 8 takes key 43.
    for (int i = 0; i < cs.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 114;
          break;
        case 1:
          key = 3;
          break;
        case 2:
          key = 4;
          break;
        case 3:
          key = 43;
          break;
        default:
          key = 89;
          break;
      }
      cs[i] = (char) (cs[i] ^ key);
    }
    return new String(cs).intern();
  }
}
