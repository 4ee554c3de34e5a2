/*
 * Runs a key-export wizard in a loop, generates a key pair and certificate from its choices,
 * passes the results to the exporters the wizard creates, and finally gives a
 * CertificateDetailsPanel to the AppSettings handler. Each pass shows the same wizard instance,
 * disposes it and reads its cancel flag. A cancel ends the loop, an alias already known to the
 * handler or a failure reopens the wizard, and a completed pass breaks out. The three export
 * helpers ask before overwriting an existing file and show their own exceptions, answering false
 * in those cases.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.keystore.CertificateExporter;
import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.keystore.KeyPairExporter;
import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.util.keystore.PublicKeyExporter;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.awt.event.ActionEvent;
import java.io.File;
import java.security.cert.Certificate;

final class KeyPairExportAction extends ContextAction {

  private static final String overwriteTitle = decodeString(stringToChars(""));
  private static final String overwriteMessage = decodeString(stringToChars(""));
  private static final String errorTitle = decodeString(stringToChars(""));
  private static final String errorMessage = decodeString(stringToChars(""));
  private static final String exceptionMessage = decodeString(stringToChars(""));
  private static final String successTitle = decodeString(stringToChars(""));
  private static final String successMessage = decodeString(stringToChars(""));
  private static final String actionName = decodeString(stringToChars(""));
  private static final String actionDescription = decodeString(stringToChars(""));

  /**
   * Never null, as the constructor checks; it is asked whether an alias exists and is handed the
   * finished certificate panel.
   */
  private final AppSettings exportHandler;

  public KeyPairExportAction(EventContext eventContext, AppSettings exportHandler) {
    super(eventContext, actionName, actionDescription);

    Assert.notNull(exportHandler);

    this.exportHandler = exportHandler;
  }

  public void actionPerformed(ActionEvent e) {
    // Read once per action. While it is false, an existing alias or a failure restarts the loop;
    // while it is true, an existing alias still proceeds to generation and a failure falls through
    // to the break.
    boolean __debug = AppSettings.toggled;

    KeyExportWizard wizard = new KeyExportWizard(context);
    // reopen the wizard until the key pair is created or the user cancels
    while (!showDialog(wizard)) {
      // The lookup uses the wizard's key-store path; a hit shows the success notification with
      // that path.
      if (exportHandler.containsAlias(wizard.getKeyStorePath())) {
        notifySuccess(wizard.getKeyStorePath());

        if (!__debug) {
          continue;
        }
      }

      try {
        // runAndCheck runs on the calling thread and throws on failure, which the catch below
        // turns into an error notification.
        KeyPairGenerationTask keyPairTask = new KeyPairGenerationTask(context,
                                                                      wizard.getKeyAlias(),
                                                                      wizard.getKeySize(),
                                                                      wizard.createPageNavigator()).runAndCheck();

        // The record holds exactly one certificate, so index 0 below is that certificate.
        KeyPairRecord keyPair = new KeyPairRecord(keyPairTask.getKeyPair(),
                                                  new Certificate[]{keyPairTask.getCertificate()});

        KeyPairExporter keyPairExporter = wizard.createKeyPairExporter(keyPair.getCertificates());

        exportKeyPair(keyPair, wizard.getExportFileName(), keyPairExporter);

        CertificateRecord certificate = new CertificateRecord(keyPair.getCertificates()[0],
                                                              keyPair.getCreationDate());
        CertificateExporter certificateExporter = wizard.createCertificateExporter();

        // A null certificate or public-key exporter skips that export, while the key-pair export
        // always runs.
        if (certificateExporter != null) {
          exportCertificate(certificate, wizard.getExportPassword(), certificateExporter);
        }

        PublicKeyExporter publicKeyExporter = wizard.createPublicKeyExporter(keyPair.getPrivate());

        if (publicKeyExporter != null) {
          PublicKeyRecord publicKey = new PublicKeyRecord(keyPair.getPublic(), keyPair.getCreationDate());
          exportPublicKey(publicKey, wizard.getExportPath(), publicKeyExporter);
        }

        CertificateDetailsPanel certificatePanel = new CertificateDetailsPanel(context, wizard.getKeyStorePath(), certificate);
        exportHandler.addCertificateNode(certificatePanel);
      } catch (Throwable ex) {
        showError(ex);

        if (!__debug) {
          continue;
        }
      }

      // Reached after a full pass, or after an error when the flag is true.
      break;
    }
  }

  /**
   * Returns true when the user cancelled, and that is what ends the while loop.
   */
  private boolean showDialog(KeyExportWizard wizard) {
    wizard.setVisible(true);
    wizard.dispose();
    return wizard.isCanceled();
  }

  private void notifySuccess(String keyStorePath) {
    Notification notification = new Notification(context, successTitle, successMessage, 0);
    notification.show(keyStorePath);
  }

  private void showError(Throwable error) {
    Notification notification = new Notification(context, errorTitle, errorMessage, 0);
    // Shows the throwable's message, which may be null.
    notification.show(error.getMessage());
  }

  /**
   * Returns false when the user declines to overwrite an existing file or when an exception
   * occurs, which is shown through showException. It returns true once the record has been given
   * to the exporter.
   */
  private boolean exportKeyPair(KeyPairRecord keyPair, String exportFileName, KeyPairExporter exporter) {
    try {
      File file = new File(exportFileName);
      if (file.exists() && !confirmOverwrite(file.getAbsolutePath())) {
        return false;
      }
      exporter.setKeyPair(keyPair);

      return true;
    } catch (Exception e) {
      showException(e);
    }
    return false;
  }

  private boolean exportCertificate(CertificateRecord certificate,
                                    String exportFileName,
                                    CertificateExporter exporter) {
    // A null exporter counts as success, so callers need not check it first.
    if (exporter == null) {
      return true;
    }

    try {
      File file = new File(exportFileName);
      if (file.exists() && !confirmOverwrite(file.getAbsolutePath())) {
        return false;
      }
      exporter.setCertificate(certificate);

      return true;
    } catch (Exception e) {
      showException(e);
    }
    return false;
  }

  private boolean exportPublicKey(PublicKeyRecord publicKey,
                                  String exportFileName,
                                  PublicKeyExporter exporter) {
    if (exporter == null) {
      return true;
    }

    try {
      File file = new File(exportFileName);
      if (file.exists() && !confirmOverwrite(file.getAbsolutePath())) {
        return false;
      }

      exporter.setPublicKey(publicKey);

      return true;
    } catch (Exception e) {
      showException(e);
    }

    return false;
  }

  private boolean confirmOverwrite(String exportFileName) {
    // The absolute path fills the confirmation message, and a false answer makes the caller return
    // false.
    return new Confirmation(context, overwriteTitle, overwriteMessage).show(exportFileName);
  }

  private void showException(Exception e) {
    Notification notification = new Notification(context, errorTitle,
                                                 exceptionMessage, 0);
    // Falls back to toString when the message is null, so an exception without a message still
    // shows its class name.
    notification.show(e.getMessage() != null ? e.getMessage() : e.toString());
  }

  private static char[] stringToChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 5;
    }
    return chars;
  }

  /**
   * XORs each character in place with keyMask(i) and interns the result; a one-character input was
   * already flipped with 5.
   */
  private static String decodeString(char[] chars) {
    int i = 0;
    for (int len = chars.length; len > i; i++) {
      chars[i] = (char) (chars[i] ^ keyMask(i));
    }
    return new String(chars).intern();
  }

  /**
   * Offset 5 gives 5 % 5 = 0 and mask 57; offset 9 falls through to 5.
   */
  private static int keyMask(int offset) {
    switch (offset % 5) {
      case 0:
        return 57;
      case 1:
        return 50;
      case 2:
        return 70;
      case 3:
        return 8;
    }
    return 5;
  }
}
