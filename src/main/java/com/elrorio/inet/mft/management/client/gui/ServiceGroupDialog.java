/*
 * Runs GetGroupsTask for one domain as a titled ManagementLongTask and exposes the groups it
 * fetched. Callers chain startAndCheck() and then getGroups().
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.GetGroupsTask;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ServiceGroupDialog extends ManagementLongTask {

  private static final String titleKey = decode(decode(""));

  public ServiceGroupDialog(EventContext context, String domainName) {
    super(context, new StringResource(context, titleKey).toString(), new GetGroupsTask(context, domainName));
  }

  public Group[] getGroups() {
    // Reads from the task, so it only has results after the task has run.
    return ((GetGroupsTask) task).getGroups2();
  }

  /**
   * A failure reported by assertSuccess propagates as a Throwable; returning this allows chaining.
   */
  public ServiceGroupDialog startAndCheck() throws Throwable {
    start();
    assertSuccess();
    return this;
  }

  // XOR-masked string constants
  private static char[] decode(String s) {
    char[] cs = s.toCharArray();
    // Only a one-character input is XORed with 0x4c here.
    if (cs.length == 1) {
      cs[0] ^= 0x4c;
    }
    return cs;
  }

  private static String decode(char[] cs) {
    // Index mod 5 picks the key, so index 4 takes key 76.
    for (int i = 0; i < cs.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 14;
          break;
        case 1:
          key = 121;
          break;
        case 2:
          key = 30;
          break;
        case 3:
          key = 12;
          break;
        default:
          key = 76;
          break;
      }
      cs[i] = (char) (cs[i] ^ key);
    }
    return new String(cs).intern();
  }
}
