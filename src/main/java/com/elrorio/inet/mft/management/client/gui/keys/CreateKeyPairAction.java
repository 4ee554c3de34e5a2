/*
 * Runs the create-key-pair flow for the key pair panel: each time the action fires it shows a
 * KeyImportWizard, checks the chosen alias against the panel, generates a key pair with a
 * certificate through KeyPairGenerationTask, and adds the result as a new KeyPairEntry. The one
 * wizard instance is reused across retries, so a duplicate alias or a failure reopens the same
 * wizard rather than a new one. The static message strings are decoded once, when the class is
 * loaded.
 */
package com.elrorio.inet.mft.management.client.gui.keys;

import com.elrorio.inet.mft.management.client.gui.KeyPairGenerationTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.keystore.KeyPairRecord;

import java.awt.event.ActionEvent;
import java.security.KeyPair;
import java.security.cert.Certificate;

final class CreateKeyPairAction
  extends ContextAction
{
  private static final String actionName
    = decodeString(stringToChars("")); //$NON-NLS-1$

  private static final String actionDescription
    = decodeString(stringToChars("")); //$NON-NLS-1$

  private static final String duplicateAliasTitle
    = decodeString(stringToChars("")); //$NON-NLS-1$

  private static final String duplicateAliasMessage
    = decodeString(stringToChars("")); //$NON-NLS-1$

  private static final String errorTitle
    = decodeString(stringToChars("")); //$NON-NLS-1$

  private static final String errorMessage
    = decodeString(stringToChars("")); //$NON-NLS-1$

  private final KeyPairPanel keyPairManager;

  public CreateKeyPairAction(EventContext context,
                             KeyPairPanel keyPairManager)
  {
    super(context, actionName, actionDescription);
    Assert.notNull(keyPairManager);
    this.keyPairManager = keyPairManager;
  }

  /**
   * Loops until the wizard is cancelled or an entry is added; a continue inside this
   * do-while(true) only re-tests the always-true condition, so it starts the next pass at the
   * wizard.
   */
  public void actionPerformed(ActionEvent event)
  {
    int guard = KeyPairPanel.guard;
    KeyImportWizard wizard = new KeyImportWizard(context);

    do
    {
      if (runParametersDialog(wizard))
      {
        return;
      }

      if (keyPairManager.containsAlias(wizard.getKeyAlias()))
      {
        showDuplicateAliasWarning(wizard.getKeyAlias());
        // When KeyPairPanel.guard is zero, a duplicate alias sends the user back to the wizard
        // after the warning.
        if (guard == 0)
        {
          continue;
        }
      }

      // Any Throwable from generation or entry creation is shown as a notification, and the loop
      // then reopens the wizard for another try.
      try
      {
        KeyPairGenerationTask task = new KeyPairGenerationTask(context,
                                                               wizard.getKeyPassword(),
                                                               wizard.getKeySize(),
                                                               wizard.createPanelStep()).runAndCheck();
        KeyPair keyPair = task.getKeyPair();
        Certificate certificate = task.getCertificate();
        // The record holds a one-element chain containing only the freshly generated certificate.
        KeyPairEntry keyEntry = new KeyPairEntry(context, wizard.getKeyAlias(),
                                                 new KeyPairRecord(keyPair, new Certificate[] {certificate}));
        keyPairManager.addEntry(keyEntry);
        return;
      }
      catch (Throwable exception)
      {
        showError(exception);
      }
    }
    while (true);
  }

  /**
   * Returns true when the user cancelled, which makes the caller leave without adding anything.
   */
  private boolean runParametersDialog(KeyImportWizard wizard)
  {
    wizard.setVisible(true);
    wizard.dispose();
    return wizard.isCanceled();
  }

  private void showDuplicateAliasWarning(String alias)
  {
    new Notification(context, CreateKeyPairAction.duplicateAliasTitle, CreateKeyPairAction.duplicateAliasMessage, 0).show(alias);
  }

  private void showError(Throwable exception)
  {
    new Notification(context, CreateKeyPairAction.errorTitle, CreateKeyPairAction.errorMessage, 0).show(exception.getMessage());
  }

  // Decodes an XOR-masked string constant.
  private static char[] stringToChars(String v)
  {
    // A one-character input gets an extra XOR on its only character before decodeString applies
    // the positional key.
    char[] c = v.toCharArray();
    if (c.length == 1)
      c[0] ^= 121;
    return c;
  }

  /**
   * XORs each character in place with a key that repeats every five positions, chosen by index
   * modulo 5, then interns the result so equal constants share one String instance.
   */
  private static String decodeString(char[] c)
  {
    for (int i = 0, l = c.length; i < l; ++i)
      c[i] ^= (i % 5 == 0 ? 7 : i % 5 == 1 ? 30 : i % 5 == 2 ? 54 : i % 5 == 3 ? 4 : 121);
    return new String(c).intern();
  }
}
