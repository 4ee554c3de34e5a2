/*
 * Imports a key pair into the key pair panel from sources chosen in a KeyStoreImportPanel, under a
 * name the user enters. The key pair comes from the first importer that succeeds. A certificate
 * chain is then taken from the certificate importers or, with the user's consent, a self-signed
 * certificate is generated from settings in a KeyPairOptionsPanel. The chain's first certificate
 * must carry the imported public key before the entry is added, and any failure is shown before
 * the import dialog opens again.
 */
package com.elrorio.inet.mft.management.client.gui.keys;

import com.elrorio.inet.mft.management.client.gui.KeyPairOptionsPanel;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.CertificateChainImporter;
import com.elrorio.util.keystore.KeyPairImporter;
import com.elrorio.util.keystore.KeyPairRecord;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.security.cert.Certificate;

final class ImportKeyPairAction
  extends ContextAction
{
  private static final String actionName
    = decodeString(stringToChars("")); //$NON-NLS-1$

  private static final String actionDescription
    = decodeString(stringToChars("")); //$NON-NLS-1$

  private static final String dialogTitle
    = decodeString(stringToChars("")); //$NON-NLS-1$

  private static final String aliasExistsTitle
    = decodeString(stringToChars("")); //$NON-NLS-1$

  private static final String aliasExistsMessage
    = decodeString(stringToChars("")); //$NON-NLS-1$

  private static final String errorTitle
    = decodeString(stringToChars("")); //$NON-NLS-1$

  private static final String errorMessage
    = decodeString(stringToChars("")); //$NON-NLS-1$

  private static final String noKeyPairMessage
    = decodeString(stringToChars("")); //$NON-NLS-1$

  private static final String noCertificateMessage
    = decodeString(stringToChars("")); //$NON-NLS-1$

  private static final String keyMismatchMessage
    = decodeString(stringToChars("")); //$NON-NLS-1$

  private static final String confirmTitle
    = decodeString(stringToChars("")); //$NON-NLS-1$

  private static final String confirmMessage
    = decodeString(stringToChars("")); //$NON-NLS-1$

  private static final String settingsDialogTitle
    = decodeString(stringToChars("")); //$NON-NLS-1$

  private final KeyPairPanel keyPairManager;

  public ImportKeyPairAction(EventContext context,
                             KeyPairPanel keyPairManager)
  {
    super(context, actionName, actionDescription);
    Assert.notNull(keyPairManager);
    this.keyPairManager = keyPairManager;
  }

  public void actionPerformed(ActionEvent event)
  {
    int guard = KeyPairPanel.guard;
    KeyStoreImportPanel importPanel = new KeyStoreImportPanel(context);
    StandardDialog dialog = new StandardDialog(null, new StringResource(context, dialogTitle).toString(), importPanel, context);

    // A continue re-tests the always-true condition, so it restarts the pass at the dialog; the
    // loop ends only on cancel or after an entry is added.
    do
    {
      if (runDialog(dialog))
      {
        return;
      }

      String keyAlias = importPanel.getKeyName();

      // When guard is zero, a name already present in the panel sends the user back to the dialog
      // after the notice.
      if (keyPairManager.containsAlias(keyAlias))
      {
        showAliasExists(keyAlias);
        if (guard == 0)
        {
          continue;
        }
      }

      // Key pair import and chain import share one try, so any failure here (no key pair, no
      // chain, a key mismatch) shows a notification and reopens the dialog without adding an
      // entry.
      try
      {
        KeyPairRecord keyPairRecord = importKeyPair(importPanel.getKeyPairImporters());
        keyPairRecord.setCertificates(importCertificateChain(importPanel.getCertificateImporters(),
                                                             keyPairRecord));
        KeyPairEntry keyPairEntry = new KeyPairEntry(context, keyAlias, keyPairRecord);
        this.keyPairManager.addEntry(keyPairEntry);
        return;
      }
      catch (Throwable exception)
      {
        showError(exception);
      }
    }
    while (true);
  }

  private boolean runDialog(StandardDialog dialog)
  {
    dialog.setVisible(true);
    dialog.dispose();
    return dialog.isCanceled();
  }

  /**
   * Tries the importers in array order and returns the first record obtained; an exception from
   * one importer moves on to the next while KeyPairPanel.guard is zero. If no importer yields a
   * record, or the array is empty, it throws an IOException with the no-key-pair message.
   */
  private KeyPairRecord importKeyPair(KeyPairImporter[] keyPairImporters)
    throws IOException
  {
    for (int i = 0; i < keyPairImporters.length; ++i)
    {
      try
      {
        KeyPairRecord keyPairRecord = keyPairImporters[i].getKeyPair();
        return keyPairRecord;
      }
      catch (Exception e)
      {
        if (KeyPairPanel.guard != 0)
        {
          break;
        }
      }
    }
    throw new IOException(new StringResource(context, noKeyPairMessage).toString());
  }

  /**
   * Takes the first chain an importer returns; the loop stops once certificateChain is non-null,
   * and IOExceptions are dropped. For example, if importer A throws and importer B returns a
   * chain, B's chain is used and no later importer is asked.
   */
  private Certificate[] importCertificateChain(CertificateChainImporter[] importers,
                                               KeyPairRecord keyPairRecord)
    throws IOException
  {
    int guard = KeyPairPanel.guard;
    Certificate[] certificateChain = null;
    for (int i = 0; i < importers.length && certificateChain == null; ++i)
    {
      try
      {
        certificateChain = importers[i].getCertificateChain();
      }
      catch (IOException ex1)
      { /* ignore */ }
      if (guard != 0)
      {
        break;
      }
    }

    // With no imported chain, the user is asked whether to generate a certificate; declining,
    // cancelling or a failed generation all leave the chain null and lead to the exception below.
    if (certificateChain == null && confirmGenerateCertificate())
    {
      certificateChain = createSelfSignedChain(keyPairRecord);
    }

    if (certificateChain == null)
    {
      throw new IOException(new StringResource(context, noCertificateMessage).toString());
    }

    // Only the leaf certificate's public key is compared with the key pair's; the rest of the
    // chain is not checked. An empty chain fails at index 0 with an
    // ArrayIndexOutOfBoundsException, which the caller's catch also reports.
    if (!keyPairRecord.getPublic().equals(certificateChain[0].getPublicKey()))
    {
      throw new IOException(new StringResource(context, keyMismatchMessage).toString());
    }

    return certificateChain;
  }

  private void showAliasExists(String alias)
  {
    new Notification(context, ImportKeyPairAction.aliasExistsTitle, ImportKeyPairAction.aliasExistsMessage, 0).show(alias);
  }

  private void showError(Throwable exception)
  {
    new Notification(context, ImportKeyPairAction.errorTitle, ImportKeyPairAction.errorMessage, 0).show((exception.getMessage() != null)
                                                                                                         ? exception.getMessage()
                                                                                                         : exception.toString());
  }

  private boolean confirmGenerateCertificate()
  {
    return new Confirmation(context, ImportKeyPairAction.confirmTitle, ImportKeyPairAction.confirmMessage).show();
  }

  /**
   * Returns null if the user cancels the settings dialog or generation throws, so a generation
   * error is not shown itself; the caller reports it as a missing certificate.
   */
  private Certificate[] createSelfSignedChain(KeyPairRecord keyPair)
  {
    KeyPairOptionsPanel optionsPanel = new KeyPairOptionsPanel(context);
    StandardDialog dialog = new StandardDialog(null, new StringResource(context, settingsDialogTitle).toString(),
                                               optionsPanel, context);
    dialog.setVisible(true);
    dialog.dispose();
    if (dialog.isCanceled())
    {
      return null;
    }

    CertificateGenerator certificateGenerator = new SelfSignedCertificateGenerator(optionsPanel);
    try
    {
      // The resulting one-certificate chain is signed with the imported key pair's own private
      // key.
      Certificate certificate = certificateGenerator.generateCertificate(keyPair.getKeyPair());
      return new Certificate[] {certificate};
    }
    catch (Exception e)
    {
      return null;
    }
  }

  // Decodes an XOR-masked string constant.
  private static char[] stringToChars(String v)
  {
    char[] c = v.toCharArray();
    if (c.length == 1)
      c[0] ^= 113;
    return c;
  }

  private static String decodeString(char[] c)
  {
    // Each character is XORed with a five-value key chosen by index modulo 5, then the string is
    // interned.
    for (int i = 0, l = c.length; i < l; ++i)
      c[i] ^= (i % 5 == 0 ? 49 : i % 5 == 1 ? 14 : i % 5 == 2 ? 56 : i % 5 == 3 ? 88 : 113);
    return new String(c).intern();
  }
}
