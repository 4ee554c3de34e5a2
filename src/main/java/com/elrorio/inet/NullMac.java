/*
 * A javax.crypto Mac backed by NullMacSpi, initialised with a null key in its constructor so that
 * it can be used without a separate init call.
 */
package com.elrorio.inet;

import java.security.InvalidKeyException;

import javax.crypto.Mac;

public class NullMac extends Mac
{
  public static boolean enabled;
  
  public NullMac()
  {
    super(new NullMacSpi(), null, null);
    try
    {
      init(null);
    }
    catch (InvalidKeyException ignored) {}
  }
}
