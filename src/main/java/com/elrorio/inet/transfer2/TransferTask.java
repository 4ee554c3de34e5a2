package com.elrorio.inet.transfer2;

import com.elrorio.inet.Marker;
import com.elrorio.inet.NullMarker;
import com.elrorio.inet.TimeValue;
import com.elrorio.inet.transfer.SocketConnection2;
import com.elrorio.util.Assert;

import java.io.IOException;

/**
 * Represents basic task which has to be performed in transfer.
 */
public abstract class TransferTask {
  protected static final String separator;

  private static final String strings = decode(decodeChars(""));

  static {
    separator = decode(decodeChars(""));
  }

  public static boolean abortFlag = false;

  /**
   * Shared marker packet sent by all tasks.
   */
  protected static final Marker packetFactory =
      new NullMarker();

  protected MessageCodec config;
  protected String host;
  protected String remoteDir;
  protected TransferListener options;
  protected int timeout;
  protected boolean secure;

//-------------------------------------------------
//              Initialization methods
//-------------------------------------------------

  protected TransferTask(MessageCodec config) {
    Assert.notNull(config);

    this.config = config;
    timeout = 0;
  }

//-------------------------------------------------
//                Properties methods
//-------------------------------------------------

  public MessageCodec getConfig() {
    return config;
  }

  public String getHost() {
    return host;
  }

  /**
   * @param aString String value
   */
  public void setHost(String aString) {
    Assert.notNull(aString);
    host = aString;
  }

  public String getRemoteDir() {
    return remoteDir;
  }

  /**
   * @param aString String value
   */
  public void setRemoteDir(String aString) {
    Assert.isValidString(aString);
    remoteDir = aString;
  }

  public int getTimeout() {
    return timeout;
  }

  public void setTimeout(int i) {
    Assert.isTrue((i > 0) || (i == 0), strings);
    timeout = i;
  }

  public boolean isSecure() {
    return secure;
  }

  /**
   * @param flag boolean value
   */
  public void setSecure(boolean flag) {
    secure = flag;
  }

  public TransferListener getOptions() {
    return options;
  }

  public void setOptions(TransferListener flags) {
    Assert.notNull(flags);
    options = flags;
  }

//-------------------------------------------------
//              Operations methods
//-------------------------------------------------

  /**
   * States if all required properties of this task are set
   * and task can be executed.
   * @return true if all required parameters set.
   */
  public boolean isConfigured() {
    return (host != null)
        && (remoteDir != null)
        && (options != null);
  }

  /**
   * Performs specified transfer task using established connection.
   * @param connection connection to be used for transfer.
   * @throws IOException if i/o error has occurred.
   */
  public abstract void execute(SocketConnection2 connection)
      throws IOException;

  protected String decorateName(String aString) {
    return aString + (secure ? separator : "")
        + host + remoteDir;
  }

  protected void sendRange(long filter, TransferSession session)
      throws IOException {

    if (secure)
      session.checkResponse(session.exchange((Marker)new TimeValue(
          filter, filter)));
  }

  private static char[] decodeChars(String aString) {
    char[] chars;
    chars = aString.toCharArray();
    if ((chars.length == 1)) {
      chars[0] = (char)(chars[0] ^ (char)70);
   }
   return chars;
  }

   private static String decode(char[] aChars) {
     int i = 0;
     for (int length = aChars.length; length > i; i++) {
       char c = aChars[i];
       switch (i % 5) {
         case 0: c ^= 41; break;
         case 1: c ^= 86; break;
         case 2: c ^= 29; break;
         case 3: c ^= 92; break;
         default: c ^= 70;
       }
       aChars[i] = c;
     }
   return (new String(aChars)).intern();
   }

}
