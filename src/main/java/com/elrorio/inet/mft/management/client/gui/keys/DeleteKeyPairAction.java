/*
 * Deletes the key pair selected in the key pair panel, but only after three checks: no other
 * component reports using the alias, the alias is not the active HTTPS key in the cached web
 * configuration, and the user confirms. The usage check fires a ResultEvent through the shared
 * context, whose result names the user of the key or is null when there is none. Each blocking
 * case shows a notification and leaves the entry in place, while failures while reading the
 * configuration or removing the entry are reported through an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui.keys;

import com.elrorio.inet.mft.management.client.gui.ResultEvent;
import com.elrorio.inet.mft.management.client.gui.ConfigurationCache;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

final class DeleteKeyPairAction
  extends ContextAction
{
  private static final String actionName
    = decodeString(stringToChars("")); //$NON-NLS-1$

  private static final String actionDescription
    = decodeString(stringToChars("")); //$NON-NLS-1$

  private static final String confirmTitle
    = decodeString(stringToChars("")); //$NON-NLS-1$

  private static final String confirmMessage
    = decodeString(stringToChars("")); //$NON-NLS-1$

  private static final String inUseMessage
    = decodeString(stringToChars("")); //$NON-NLS-1$

  private static final String notificationTitle
    = decodeString(stringToChars("")); //$NON-NLS-1$

  private static final String httpsMessage
    = decodeString(stringToChars("")); //$NON-NLS-1$

  private final KeyPairPanel keyPairManager;

  public DeleteKeyPairAction(EventContext context,
                             KeyPairPanel keyPairManager)
  {
    super(context, actionName, actionDescription);
    Assert.notNull(keyPairManager);
    this.keyPairManager = keyPairManager;
  }

  /**
   * Does nothing when no entry is selected.
   */
  public void actionPerformed(ActionEvent event)
  {
    KeyPairEntry selectedEntry = keyPairManager.getSelectedEntry();
    if (selectedEntry == null)
    {
      return;
    }
    String keyAlias = selectedEntry.getAlias();
    // The ResultEvent carries the alias; a non-null result is taken as the name of whatever uses
    // the key, and it blocks deletion.
    String keyUser = new ResultEvent(context, keyAlias).fire().getResult();
    if (keyUser != null)
    {
      showInUseNotice(keyAlias, keyUser);
      return;
    }
    try
    {
      WebConfiguration webConfiguration = ConfigurationCache.getInstance(context).getWebConfiguration();
      // The HTTPS check applies only while HTTPS is enabled, so a configuration that names this
      // alias with HTTPS turned off still lets it be deleted.
      if (webConfiguration.getHttpsEnabled() && keyAlias.equals(webConfiguration.getKeyAlias()))
      {
        showHttpsNotice(keyAlias);
        return;
      }
      if (confirmDeletion(keyAlias))
      {
        keyPairManager.removeEntry(selectedEntry);
      }
    }
    catch (Throwable exception)
    {
      // Errors from the configuration cache, the confirmation or the removal are reported as one
      // ErrorEvent instead of propagating out of the action.
      new ErrorEvent(context, exception, true).fire();
    }
  }

  private boolean confirmDeletion(String alias)
  {
    return new Confirmation(context, DeleteKeyPairAction.confirmTitle, DeleteKeyPairAction.confirmMessage).show(alias);
  }

  private void showInUseNotice(String keyAlias, String keyUser)
  {
    // The in-use message receives two arguments, the alias first and the user second.
    new Notification(context, DeleteKeyPairAction.notificationTitle, DeleteKeyPairAction.inUseMessage, 0).show(new Object[] { keyAlias, keyUser });
  }

  private void showHttpsNotice(String alias)
  {
    new Notification(context, DeleteKeyPairAction.notificationTitle, DeleteKeyPairAction.httpsMessage, 0).show(alias);
  }

  // Decodes an XOR-masked string constant.
  private static char[] stringToChars(String v)
  {
    char[] c = v.toCharArray();
    if (c.length == 1)
      c[0] ^= 5;
    return c;
  }

  private static String decodeString(char[] c)
  {
    // Same scheme as in the other key actions: each character is XORed with a five-value key
    // chosen by index modulo 5, and the result is interned.
    for (int i = 0, l = c.length; i < l; ++i)
      c[i] ^= (i % 5 == 0 ? 23 : i % 5 == 1 ? 113 : i % 5 == 2 ? 96 : i % 5 == 3 ? 30 : 5);
    return new String(c).intern();
  }
}
