/*
 * Action that saves the settings of a PasswordServicePanel by running a SetPasswordServiceTask
 * with the panel's name and descriptor. Afterwards it has the panel reload its descriptor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.SetPasswordServiceTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.task.AbstractTask;

import java.awt.event.ActionEvent;

class RunTaskAction2 extends ContextAction {

  private final PasswordServicePanel source;

  /**
   * Index 2 is the action's name and index 1 its description, while index 0 titles the task.
   */
  private static final String[] labels = {
    decodeString(stringToChars("")),
    decodeString(stringToChars("")),
    decodeString(stringToChars(""))
  };

  public RunTaskAction2(EventContext context,
                        PasswordServicePanel descriptor) {
    super(context, labels[2], labels[1]);
    Assert.notNull(descriptor);
    this.source = descriptor;
  }

  public void actionPerformed(ActionEvent event) {
    try {
      new TaskPerformer(new StringResource(context, labels[0]).toString(),
                          true,
                          new AbstractTask[]{
                            new SetPasswordServiceTask(context, source.getName(), source.getServiceDescriptor())
                          }).start();
      // Reached only if start returns normally, so the panel reloads only after the task ran
      // without throwing. Any Throwable skips the reload and is reported through ErrorEvent.
      source.loadDescriptor();
    } catch (Throwable exception) {
      new ErrorEvent(context, exception, true).fire();
    }
  }

  private static char[] stringToChars(String text) {
    char[] theChars = text.toCharArray();
    if (theChars.length == 1) theChars[0] ^= 0x15;
    return theChars;
  }

  /**
   * Position-cycled XOR over five keys, followed by interning.
   */
  private static String decodeString(char[] theChars) {
    for (int lp = 0, len = theChars.length; lp < len; lp++) {
      switch (lp % 5) {
        case 0 : theChars[lp] ^= 42; break;
        case 1 : theChars[lp] ^= 51; break;
        case 2 : theChars[lp] ^= 39; break;
        case 3 : theChars[lp] ^= 119; break;
        default : theChars[lp] ^= 21;
      }
    }
    return new String(theChars).intern();
  }
}
