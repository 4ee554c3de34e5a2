package com.elrorio.util.log;

import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.serialization.DataSource;

import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class LogManagerTools {

  private LogManagerTools() {
  }

  /**
   * Reads a logging configuration from the given data source and initializes the log manager
   * with the provided configuration.
   *
   * @param config a data source that provides the log manager configuration
   */
  public static void initLogManager(DataSource config) {
    int toggleFlag = LogManagerTools.toggleFlag;
    LogManager manager = LogManager.getLogManager();
    InputStream input = null;
    try {
      input = config.getInputStream();
      manager.readConfiguration(input);
    } catch (Exception e) {
      Logger.getLogger("").log(Level.WARNING, strings, e);
    } finally {
      IOTools.close(input);
    }
    if (toggleFlag != 0) {
      AbstractEvent.toggled = !AbstractEvent.toggled;
    }
  }

// Encoded string and its decoder.
          private static final String strings = decryptString(scrambleChars("")); 
  private static char[] scrambleChars(String toScramble){ char[] orig = toScramble.toCharArray();   if( orig.length == 1 )   {        orig[0] ^= 37;   }   return orig;}private static String decryptString(char[] orig){ char[] unscrambled = orig;   for (int ii=0, sz=unscrambled.length; ii<sz; ++ii)   {      int mod = 0;      switch( (ii % 5) )      {         case 0  : { mod = 46; break; }         case 1  : { mod = 2; break; }         case 2  : { mod = 79; break; }         case 3  : { mod = 11; break; }         default : { mod = 37; break; }      }      unscrambled[ii] ^= (char) mod;}   return new String(unscrambled).intern();}public static int toggleFlag;

}
