/*
 * Downloads one remote file to a local path over FTPS. Each pass of execute opens a session, sets
 * the transfer mode, sets the target's parent as the client's local directory, downloads and
 * optionally verifies the file. A failed pass is retried up to retryLimit times. The session is
 * closed after every pass, and the log stream once at the end. downloadFile switches to resuming
 * on retries and reports the finished transfer. checkIntegrity verifies only when the flag is set
 * and the server reports the feature named by strings[0]. Texts come from the private XOR helpers
 * at class load.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftpcore.ClientException;
import com.elrorio.inet.ftp2.FtpClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

/**
 * FtpsFileDownloadAction.java
 * Task that downloads a file from a remote server via FTPS.
 */
public class FtpsFileDownloadAction extends AbstractFtpsAction {

  /**
   * Text returned by getDescription; assigned in the first static block.
   */
  private static final String DESCRIPTION;

  /**
   * Shared array handed to every caller; built once in the first static block.
   */
  private static final PropertyDescriptor[] DESCRIPTORS;

  // properties
  private String remoteFile;

  private String localFile;

  private boolean performChecksum;
  
  /**
   * Extra attempts after the first; retryLimit 0 gives exactly one pass through the loop.
   */
  private int retryLimit;

  public PropertyDescriptor[] getPropertyDescriptors() {
    return DESCRIPTORS;
  }

  public String getDescription() {
    return DESCRIPTION;
  }

  public String getRemoteFile() {
    return remoteFile;
  }

  public void setRemoteFile(String remoteFile) {
    this.remoteFile = remoteFile;
  }

  public String getLocalFile() {
    return localFile;
  }

  public void setLocalFile(String localFile) {
    this.localFile = localFile;
  }

  public boolean getPerformChecksum() {
    return performChecksum;
  }

  public void setPerformChecksum(boolean value) {
    performChecksum = value;
  }

  public int getRetryLimit() {
    return retryLimit;
  }

  public void setRetryLimit(int value) {
    retryLimit = value;
  }

  /**
   * Retry trace with retryLimit 1: if pass i = 0 fails, it sleeps retryInterval seconds, and the
   * finally closes the session before i becomes 1. If pass 1 also fails, i == retryLimit, so its
   * exception propagates after that finally runs. An interrupt during the sleep is caught, and the
   * loop moves on to the next pass.
   */
  @Override
  protected void execute() throws Exception {

    FtpClient ftps = createFtps();
    int i = 0;
    try {
      while (i <= retryLimit) {
        try {
          ftps.openSession(true);

          setTransferMode(ftps);

          File target = new File(localFile);
          // downloadFile hands the client only target.getName(), so the parent directory is set on
          // the client here, before any transfer.
          ftps.setLocalDirectory(target.getParentFile());

          // retry download
          downloadFile(ftps, target, i);

          // Runs only after the download returned, so a failed checksum also counts as a failed
          // pass and triggers a retry.
          checkIntegrity(ftps, target);

          // Built only on success, from strings[2], the remote path and strings[1].
          resultMessage = strings[2] + remoteFile + strings[1];
          break;
        } catch (Exception e) {
          if (i == retryLimit) {
            throw e;
          }
          if (i < retryLimit) {
            try {
              Thread.sleep(retryInterval * 1000);
            } catch (InterruptedException ie) {
            }
          }
        } finally {
          // Closes the session on success and failure alike, so every retry starts from a fresh
          // openSession.
          ftps.closeSession();
        }
        i++;
      }
    } finally {
      // Outer finally: the log stream is closed once, after the last pass, whether execute returns
      // or throws.
      IOTools.close(ftps.getLogStream());
    }
  }

  /**
   * The argument i is the pass index, and any value above 0 means a retry. On a retry, the
   * transfer resumes at target.length(): if 4096 bytes of the local file survived a failed pass,
   * the offset passed is 4096. If the resume throws, the whole file is fetched again. The
   * downloaded event reports the absolute path, the name and the local length after the transfer.
   */
  private void downloadFile(FtpClient ftps, File target, int i)
      throws ClientException {
    // on a retry, try to resume from the local file's current length
    if (i > 0) {
      try {
        ftps.resumeFile(target.getName(), remoteFile, target.length());
      } catch (Exception e) {
        ftps.retrieveFile(target.getName(), remoteFile);
      }
    } else {
      ftps.retrieveFile(target.getName(), remoteFile);
    }

    fireExternalFileDownloaded(target.getAbsolutePath(),
        target.getName(), target.length());
  }

  /**
   * Skipped when performChecksum is false or the server lacks the feature; otherwise
   * verifyChecksum compares the local target with remoteFile.
   */
  private void checkIntegrity(FtpClient ftps, File target)
      throws ClientException {
    if (performChecksum && ftps.hasFeature(strings[0])) {
      ftps.verifyChecksum(target, remoteFile);
    }
  }

  static {

    // set up descriptors
    DESCRIPTION = xorToString(toCharArrayMasked(""));

    DESCRIPTORS = new PropertyDescriptor[] {
        new PropertyDescriptor(xorToString(toCharArrayMasked("")), true),
        new PropertyDescriptor(xorToString(toCharArrayMasked("")),
            true, new IntegerField(21, 1, 65535, 1)),
        new PropertyDescriptor(xorToString(toCharArrayMasked("")), true),
        new PropertyDescriptor(xorToString(toCharArrayMasked("")),
            true, new PasswordField()),
        new PropertyDescriptor(xorToString(toCharArrayMasked("")),
            true, new BooleanField(true)),
        new PropertyDescriptor(xorToString(toCharArrayMasked("")), true),
        new PropertyDescriptor(xorToString(toCharArrayMasked("")),
            true, new FileField()),
        new PropertyDescriptor(xorToString(toCharArrayMasked("")),
            true, new ChoiceField(new String[]{xorToString(toCharArrayMasked("")),
                xorToString(toCharArrayMasked("")),
                xorToString(toCharArrayMasked(""))})),
        new PropertyDescriptor(xorToString(toCharArrayMasked("")),
            false, new ChoiceField(new String[]{
                xorToString(toCharArrayMasked("")),
                xorToString(toCharArrayMasked("")),
                xorToString(toCharArrayMasked(""))})),
        new PropertyDescriptor(xorToString(toCharArrayMasked("")),
            true, new BooleanField(false)),
        new PropertyDescriptor(xorToString(toCharArrayMasked("")),
            true, ChoiceField.createRangeChoice(0, 9)),
        new PropertyDescriptor(xorToString(toCharArrayMasked("")),
            true, new IntegerField('<')),
        new PropertyDescriptor(xorToString(toCharArrayMasked("")),
            false, new FileField()), LOG_ACTION_DESCRIPTOR};
  }

  /**
   * Feature name and message parts used by checkIntegrity and execute; filled by the last static
   * block.
   */
  private static final String[] strings;
  /**
   * Only a one-character input is changed, by XOR with a fixed value; other lengths pass through
   * unchanged.
   */
  private static char[] toCharArrayMasked(final String in) {
    final char[] chars = in.toCharArray();
    
    if (chars.length == 1) {
      chars[0] ^= (byte) 34;
    }
    
    return chars;
  }
  
  /**
   * In-place XOR with a five-key cycle picked by index modulo 5; it overwrites the argument array
   * and returns the interned result.
   */
  private static String xorToString(final char[] in) {
    for (int i = 0, length = in.length; i < length; ++i) {
      final int key;
      
      switch (i % 5) {
        case 0: {
          key = 110;
          break;
        }
        case 1: {
          key = 93;
          break;
        }
        case 2: {
          key = 60;
          break;
        }
        case 3: {
          key = 6;
          break;
        }
        default: {
          key = 34;
        }
      }
      
      in[i] = (char) (in[i] ^ key);
    }
    return new String(in).intern();
  }
  static {
    strings = new String[] {
      xorToString(toCharArrayMasked("")),
      xorToString(toCharArrayMasked("")),
      xorToString(toCharArrayMasked(""))
    };
  }
}
