/*
 * Background thread that sends one command, a fixed prefix followed by the argument, through the
 * target client. Failures never escape run. They are reported to the DirectorySynchronizer along
 * with both clients and the argument.
 */
package com.elrorio.inet.ftpcore;

import com.elrorio.inet.ftp2.FtpClient;

public class LocalCommandThread extends Thread {

  private DirectorySynchronizer  handler;
  /**
   * The source client appears only in failure reports; the command itself goes to target.
   */
  private FtpClient              source;
  private FtpClient              target;     
  private String                 argument;
  private static final String COMMAND_PREFIX = xorDecode(xorChars(""));

  public LocalCommandThread( DirectorySynchronizer handler,
                             FtpClient                  source,
                             FtpClient                  target,         
                             String                     argument) {
    this.handler                  = handler;
    this.source                   = source;
    this.target                   = target;                     
    this.argument                 = argument;                   
  }

  @Override
  public void run() {
    try {
      target.sendCommand(COMMAND_PREFIX + argument);
    }
    catch(Exception e) {
      this.handler.fireTransferFailed(this.source, 
                                      this.target, 
                                      this.argument, 
                                      e);
    }
  }

  private static char[] xorChars(String text) {
    char[] result = text.toCharArray();
    if (result.length == 1) {
      result[0] ^= 62;
    }
    return result;
  }

  private static String xorDecode(char[] chars) {
    for (int i = 0, n = chars.length; i < n; i++) {
      chars[i] ^= i % 5 == 0 ? 106 : (i % 5 == 1 ? 126 : (i % 5 == 2 ? 118 : (i % 5 == 3 ? 55 : 62)));
    }
    return new String(chars).intern();
  }

}
