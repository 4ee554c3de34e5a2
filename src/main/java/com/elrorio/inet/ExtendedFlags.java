/*
 * Extends FileAttributeFlags with six more attribute bits, from 0x8 to 0x100, decoded from a
 * 32-bit integer and encoded again by buildFlags. readFlags sets both base-class and extended
 * flags from the same value. buildFlags starts from the base class's bits and ORs in the extended
 * ones. Each setter only turns its flag on; nothing here clears a flag.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;

public class ExtendedFlags extends FileAttributeFlags
{

  /**
   * Each bit test is independent, so for example 0x21 sets hidden through 0x1 and locked through
   * 0x20, and buildFlags then adds 0x20 on top of the base bits.
   */
  public static FileAttributeFlags readFlags(InputStream in, String encoding)
    throws IOException
  {
    ExtendedFlags flags = new ExtendedFlags();
    int value = UInt32.readInt(in);
    if((value & 1) != 0)
      flags.setHidden();
    if((value & 2) != 0)
      flags.setSystem();
    if((value & 4) != 0)
      flags.setArchive();
    if((value & 8) != 0)
      flags.setCompressed();
    // The mask is the sign bit, 0x80000000.
    if((value & -2147483648) != 0)
      flags.setEncrypted();
    if((value & 8) != 0)
      flags.setHidden2();
    if((value & 0x10) != 0)
      flags.setArchived();
    if((value & 0x20) != 0)
      flags.setLocked();
    if((value & 0x40) != 0)
      flags.setCompressed2();
    if((value & 0x80) != 0)
      flags.setEncrypted2();
    if((value & 0x100) != 0)
      flags.setSystem2();
    return flags;
  }

  public boolean isHidden2()
  {
    return hidden2;
  }

  public void setHidden2()
  {
    hidden2 = true;
  }

  public boolean isArchived()
  {
    return archived;
  }

  public void setArchived()
  {
    archived = true;
  }

  public boolean isLocked()
  {
    return locked;
  }

  public void setLocked()
  {
    locked = true;
  }

  public boolean isCompressed2()
  {
    return compressed2;
  }

  public void setCompressed2()
  {
    compressed2 = true;
  }

  public boolean isEncrypted2()
  {
    return encrypted2;
  }

  public void setEncrypted2()
  {
    encrypted2 = true;
  }

  public boolean isSystem2()
  {
    return system2;
  }

  public void setSystem2()
  {
    system2 = true;
  }

  /**
   * Calls super first so the base-class bits are kept before the extended bits are added.
   */
  protected int buildFlags()
  {
    int flags = super.buildFlags();
    if(isHidden2())
      flags |= 8;
    if(isArchived())
      flags |= 0x10;
    if(isLocked())
      flags |= 0x20;
    if(isCompressed2())
      flags |= 0x40;
    if(isEncrypted2())
      flags |= 0x80;
    if(isSystem2())
      flags |= 0x100;
    return flags;
  }

  /**
   * These constants match the literals used in readFlags and buildFlags.
   */
  protected static final int FLAG_HIDDEN2 = 8;
  protected static final int FLAG_ARCHIVED = 16;
  protected static final int FLAG_LOCKED = 32;
  protected static final int FLAG_COMPRESSED2 = 64;
  protected static final int FLAG_ENCRYPTED2 = 128;
  protected static final int FLAG_SYSTEM2 = 256;
  protected boolean hidden2;
  protected boolean archived;
  protected boolean locked;
  protected boolean compressed2;
  protected boolean encrypted2;
  protected boolean system2;
}
