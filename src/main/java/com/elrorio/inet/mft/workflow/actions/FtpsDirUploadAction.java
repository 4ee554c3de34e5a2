/*
 * Uploads a local directory tree into a remote directory over FTPS as a configurable workflow
 * action. Settings arrive through the bean setters, and getPropertyDescriptors exposes the shared
 * static DESCRIPTORS array that lists them. execute first opens a session with up to retryLimit +
 * 1 attempts. It then changes to remoteDirectory and passes the tree, the retry settings and the
 * checksum flag to uploadTree. Last, it closes the session and its log stream. Labels and message
 * parts are built at class load by the private XOR helpers at the end of the class.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp2.FtpClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

/**
 * FtpsDirUploadAction.java
 * FTPS Action for uploading a local directory to the remote server.
 */
public class FtpsDirUploadAction extends AbstractFtpsAction {

  /**
   * Text returned by getDescription; assigned once by the first static block.
   */
  private static final String DESCRIPTION;

  /**
   * Every caller of getPropertyDescriptors receives this same array instance, built in the first
   * static block and ending with the inherited LOG_ACTION_DESCRIPTOR.
   */
  private static final PropertyDescriptor[] DESCRIPTORS;

  // properties
  private String localDirectory;

  private String remoteDirectory;

  private boolean performChecksum;
  
  /**
   * Number of extra attempts after the first, so 0 means a single try and 2 means up to three.
   */
  private int retryLimit;

  public PropertyDescriptor[] getPropertyDescriptors() {
    return DESCRIPTORS;
  }

  public String getDescription() {
    return DESCRIPTION;
  }

  public void setLocalDirectory(String value) {
    localDirectory = value;
  }

  public String getLocalDirectory() {
    return localDirectory;
  }

  public void setPerformChecksum(boolean value) {
    performChecksum = value;
  }

  public boolean getPerformChecksum() {
    return performChecksum;
  }

  public void setRemoteDirectory(String value) {
    remoteDirectory = value;
  }

  public String getRemoteDirectory() {
    return remoteDirectory;
  }
  
  public void setRetryLimit(int value) {
    retryLimit = value;
  }

  public int getRetryLimit() {
    return retryLimit;
  }

  /**
   * Connection loop trace with retryLimit 2: attempts run at i = 0, 1 and 2, and the first two
   * failures each sleep retryInterval * 1000 milliseconds, so retryInterval counts seconds. A
   * failure at i = 2 closes the session and rethrows that attempt's exception. The try/finally
   * below is not entered until a session has opened.
   */
  @Override
  protected void execute() throws Exception {
    FtpClient ftps = createFtps();
    // retry the connection up to retryLimit times
    for (int i = 0; i <= retryLimit; i++) {
      try {
        ftps.openSession(true);
        break;
      } catch (Exception e) {
        if (i < retryLimit) {
          Thread.sleep(retryInterval * 1000);
        } else {
          // Needed here because the finally that normally closes the session has not been reached
          // yet.
          ftps.closeSession();
          throw e;
        }
      }
    }

    // The finally closes the session and the log stream whether the change of directory or the
    // upload succeeds or throws.
    try {

      ftps.changeDirectory(remoteDirectory);
      // The same retryLimit and retryInterval are passed on to uploadTree, so the tree transfer
      // gets its own retry settings beyond the connection loop above.
      ftps.uploadTree(new File(localDirectory), retryLimit, retryInterval, performChecksum, 
          null);

      // Set only after uploadTree returns, by wrapping the local path between strings[1] and
      // strings[0].
      resultMessage = strings[1] + localDirectory + strings[0];
    } finally {
      ftps.closeSession();
      IOTools.close(ftps.getLogStream());
    }
  }

  static {

    // set up action descriptors	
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
        new PropertyDescriptor(xorToString(toCharArrayMasked("")), true,
            new DirectoryField()),
        new PropertyDescriptor(xorToString(toCharArrayMasked("")),
            true),
        new PropertyDescriptor(xorToString(toCharArrayMasked("")),
            true, new ChoiceField(new String[]{xorToString(toCharArrayMasked("")), 
                xorToString(toCharArrayMasked("")),
                xorToString(toCharArrayMasked(""))})),
        new PropertyDescriptor(xorToString(toCharArrayMasked("")),
            false, new ChoiceField(new String[]{
                xorToString(toCharArrayMasked("")),
                xorToString(toCharArrayMasked("")),
                xorToString(toCharArrayMasked(""))})),
        new PropertyDescriptor(xorToString(toCharArrayMasked("")), true,
            new BooleanField(false)),
        new PropertyDescriptor(xorToString(toCharArrayMasked("")), true,
            ChoiceField.createRangeChoice(0, 9)),
        new PropertyDescriptor(xorToString(toCharArrayMasked("")), true, new IntegerField(
            '<')),
        new PropertyDescriptor(xorToString(toCharArrayMasked("")), false, new FileField()),
        LOG_ACTION_DESCRIPTOR
    };
  }

  
  /**
   * Message parts read by execute; filled by the second static block, and the first static block
   * does not read them.
   */
  private static final String[] strings;
  /**
   * Returns the input's characters; only a one-character input has that character XORed with a
   * fixed value, and any other length is returned unchanged.
   */
  private static char[] toCharArrayMasked(final String in) {
    final char[] chars = in.toCharArray();
    
    if (chars.length == 1) {
      chars[0] ^= (byte) 65;
    }
    
    return chars;
  }
  
  /**
   * XORs each character in place with a key chosen by its index modulo 5, so the keys repeat every
   * five characters and index 7 uses the same key as index 2. The caller's array is overwritten,
   * and the result is interned so equal texts share one instance.
   */
  private static String xorToString(final char[] in) {
    for (int i = 0, length = in.length; i < length; ++i) {
      final int key;
      
      switch (i % 5) {
        case 0: {
          key = 68;
          break;
        }
        case 1: {
          key = 98;
          break;
        }
        case 2: {
          key = 6;
          break;
        }
        case 3: {
          key = 63;
          break;
        }
        default: {
          key = 65;
        }
      }
      
      in[i] = (char) (in[i] ^ key);
    }
    return new String(in).intern();
  }
  static {
    strings = new String[] {
      xorToString(toCharArrayMasked("")),
      xorToString(toCharArrayMasked(""))
    };
  }
}
