package com.elrorio.inet.session;

import com.elrorio.util.Logger;
import com.elrorio.util.Logger.Level;

import java.io.PrintStream;

/**
 * Logger for client connection.
 * This class logs messages sent to and received from client connection.
 */
public class ConnectionLogger extends Logger {
  private static final String[] strings = {
    decode(decodeChars("")),
    decode(decodeChars("")),
    decode(decodeChars("")),
    decode(decodeChars("")),
    decode(decodeChars("")),
  };

//-------------------------------------------------
//              Initialization methods
//-------------------------------------------------

  /**
   * Initializes connection event logger with specified level and output stream.
   * @param level initial logging level.
   * @param out output stream to write debug messages.
   */
  public ConnectionLogger(Level level, PrintStream out) {
    super(level, out);
  }

  /**
   * Initializes connection event logger with specified output stream.
   * @param out output stream to write debug messages.
   */
  public ConnectionLogger(PrintStream out) {
    super(out);
  }

//-------------------------------------------------
//              Operations methods
//-------------------------------------------------

  /**
   * Logs connection event.
   * Connection has been connected.
   */
  public void logConnected() {
    info(strings[1]);
  }

  /**
   * Logs disconnection event.
   * Connection has been disconnected.
   */
  public void logDisconnected() {
    info(strings[3]);
  }

  /**
   * Logs sent message.
   * @param msg log message to be logged.
   */
  public void logSent(ProtocolMessage msg) {
    if (getLevel().compareTo(Level.INFO) > 0)
      return;

    info(strings[2] + msg);
  }

  /**
   * Logs received message.
   * @param msg log message to be logged.
   */
  public void logReceived(ProtocolMessage msg) {
    if (getLevel().compareTo(Level.INFO) > 0)
      return;
      
    info(strings[0] + msg);
  }

  /**
   * Logs caught exception.
   * @param e exception to be logged.
   */
  public void logError(Throwable e) {
    error(strings[4] + e.toString());
  }

  private static char[] decodeChars(String aString) {
    char[] chars;
    chars = aString.toCharArray();
    if ((chars.length == 1)) {
      chars[0] = (char)(chars[0] ^ (char)77);
   }
   return chars;
  }

   private static String decode(char[] aChars) {
     int i = 0;
     for (int length = aChars.length; length > i; i++) {
       char c = aChars[i];
       switch (i % 5) {
         case 0: c ^= 91; break;
         case 1: c ^= 118; break;
         case 2: c ^= 48; break;
         case 3: c ^= 116; break;
         default: c ^= 77;
       }
       aChars[i] = c;
     }
   return (new String(aChars)).intern();
   }

}
