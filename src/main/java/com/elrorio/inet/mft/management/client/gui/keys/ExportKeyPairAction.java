/*
 * Exports the selected key pair's first certificate and its public key through exporters built
 * from an ExportOptionsPanel, which is shown in a StandardDialog. Each export runs only if the
 * panel supplies an exporter for it, and an existing target file needs the user's consent before
 * the export goes ahead. The dialog is kept across passes, so a refused overwrite or a failed
 * export can show it again. Errors become notifications and do not escape the action.
 */
package com.elrorio.inet.mft.management.client.gui.keys;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.CertificateExporter;
import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.util.keystore.PublicKeyExporter;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.awt.event.ActionEvent;
import java.io.File;

public class ExportKeyPairAction
  extends ContextAction
{
  private static final String actionName
    = decodeString(stringToChars("")); //$NON-NLS-1$

  private static final String actionDescription
    = decodeString(stringToChars("")); //$NON-NLS-1$

  private static final String dialogTitle
    = decodeString(stringToChars("")); //$NON-NLS-1$

  private static final String notificationTitle
    = decodeString(stringToChars("")); //$NON-NLS-1$

  private static final String failureMessage
    = decodeString(stringToChars("")); //$NON-NLS-1$

  private static final String overwriteTitle
    = decodeString(stringToChars("")); //$NON-NLS-1$

  private static final String overwriteMessage
    = decodeString(stringToChars("")); //$NON-NLS-1$

  private final KeyPairPanel keyPairManager;

  public ExportKeyPairAction(EventContext context, KeyPairPanel keyPairManager)
  {
    super(context, actionName, actionDescription);
    Assert.notNull(keyPairManager);
    this.keyPairManager = keyPairManager;
  }

  public void actionPerformed(ActionEvent event)
  {
    int guard = KeyPairPanel.guard;
    // Does nothing when no entry is selected.
    KeyPairEntry selectedEntry = keyPairManager.getSelectedEntry();
    if (selectedEntry == null)
    {
      return;
    }
    ExportOptionsPanel optionsPanel = new ExportOptionsPanel(context, true);
    StandardDialog dialog = new StandardDialog(null, new StringResource(context, dialogTitle).toString(), optionsPanel, context);

    do
    {
      if (runDialog(dialog))
      {
        return;
      }

      // The records are rebuilt on each pass from the entry; only certificate index 0 is used, the
      // public key is taken from that certificate, and both records carry the key pair's creation
      // date.
      KeyPairRecord keyPairRecord = selectedEntry.getRecord();
      CertificateRecord certificate = new CertificateRecord(keyPairRecord.getCertificates()[0],
                                                            keyPairRecord.getCreationDate());
      PublicKeyRecord publicKeyRecord = new PublicKeyRecord(keyPairRecord.getCertificates()[0].getPublicKey(),
                                                            keyPairRecord.getCreationDate());

      // The || short-circuits: if the certificate step fails, the public key is not exported in
      // that pass. With KeyPairPanel.guard at zero, a failure reopens the dialog; otherwise the
      // loop ends after this pass.
      if ((!exportCertificate(certificate, optionsPanel.getCertificatePath(), optionsPanel.createCertificateExporter())
           || !exportPublicKey(publicKeyRecord, optionsPanel.getPublicKeyPath(),
                               optionsPanel.createPublicKeyExporter(selectedEntry.getAlias(),
                                                                    selectedEntry.getRecord().getPrivate()))) &&
          guard == 0)
      {
        continue;
      }
      break;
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
   * Returns true when there is nothing to do (a null exporter) or when the certificate was handed
   * to the exporter. Returns false when the user refuses to overwrite, or after an exception,
   * which is first shown as a notification.
   */
  private boolean exportCertificate(CertificateRecord keyPairRecord,
                                    String certificatePath,
                                    CertificateExporter exporter)
  {
    if (exporter == null)
    {
      return true;
    }
    try
    {
      // Only the existence of the path is checked here, for the overwrite prompt; the path itself
      // is not passed to the exporter in this method.
      File privateKeyFile = new File(certificatePath);
      if (privateKeyFile.exists() && !confirmOverwrite(privateKeyFile.getAbsolutePath()))
      {
        return false;
      }
      exporter.setCertificate(keyPairRecord);
      return true;
    }
    catch (Exception e)
    {
      showError(e);
    }

    return false;
  }

  /**
   * Follows exportCertificate step for step, with the same true/false contract, but for the public
   * key record.
   */
  private boolean exportPublicKey(PublicKeyRecord keyPairRecord,
                                  String certificatePath,
                                  PublicKeyExporter exporter)
  {
    if (exporter == null)
    {
      return true;
    }
    try
    {
      File privateKeyFile = new File(certificatePath);
      if (privateKeyFile.exists() && !confirmOverwrite(privateKeyFile.getAbsolutePath()))
      {
        return false;
      }
      exporter.setPublicKey(keyPairRecord);
      return true;
    }
    catch (Exception e)
    {
      showError(e);
    }

    return false;
  }

  private boolean confirmOverwrite(String keystorePath)
  {
    return new Confirmation(context, ExportKeyPairAction.overwriteTitle, ExportKeyPairAction.overwriteMessage).show(keystorePath);
  }

  private void showError(Exception exception)
  {
    // Falls back to toString when the exception has no message, so the notification still has
    // text; for example, a bare NullPointerException shows its class name.
    new Notification(context, ExportKeyPairAction.notificationTitle, ExportKeyPairAction.failureMessage, 0).show((exception.getMessage() != null)
                                                                                                                   ? exception.getMessage()
                                                                                                                   : exception.toString());
  }

  // Decodes an XOR-masked string constant.
  private static char[] stringToChars(String v)
  {
    char[] c = v.toCharArray();
    if (c.length == 1)
      c[0] ^= 3;
    return c;
  }

  private static String decodeString(char[] c)
  {
    // Each character is XORed with a five-value key chosen by index modulo 5, and the decoded
    // string is interned.
    for (int i = 0, l = c.length; i < l; ++i)
      c[i] ^= (i % 5 == 0 ? 25 : i % 5 == 1 ? 44 : i % 5 == 2 ? 51 : i % 5 == 3 ? 21 : 3);
    return new String(c).intern();
  }
}
