package com.elrorio.inet.command;

import com.elrorio.inet.transfer2.TransferClient;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

/**
 * A command encapsulating a transfer "mode"; the supported
 * modes are {@link #MODE_SEND} and {@link #MODE_RECEIVE}.
 *
 * <p>This object is immutable.
 *
 * @see CommandVisitor
 *
 */
public final class ModeCommand extends Command
{
	/** Indicates 'send' mode. */
	public static final int MODE_SEND    = 0;
	/** Indicates 'receive' mode. */
	public static final int MODE_RECEIVE = 1;

	/** Name for this command. */
	private final String name;
	/** Starting offset in transfer. */
	private final long offset;
	/** Length of the transfer. */
	private final long length;
	/** Transfer mode (given above). */
	private final int mode;
	/** Common (cached) exception message. */
	private static final String ERROR_MESSAGE;

	static
	{
    ERROR_MESSAGE = decodeString(decodeChars(""));
	}

	/**
	 * Constructor taking through-arguments:
	 *
	 * @param  conn target connection object.
	 * @param  name   string name to use for getName().
	 * @param  offset long offset in the transfer.
	 * @param  length long number of bytes to transfer
	 * @param  mode   integer value indicating transfer mode; can be:
	 *
	 * <ul>
	 *   <li> {@link ModeCommand#MODE_SEND}
	 *   <li> {@link ModeCommand#MODE_RECEIVE}
	 * </ul>
	 *
	 * @throws IllegalArgumentException if <tt>mode</tt> is not a valid mode.
	 */
	public ModeCommand(TransferClient conn, String name, long offset, long length, int mode)
	{
		super(conn);
		boolean flagValue = Command.flag;
		Assert.notNull(name);
		Assert.inRangeInclusive(mode, 0L, 1L, ERROR_MESSAGE);

		this.name   = name;
		this.offset = offset;
		this.length = length;
		this.mode   = mode;
    if(flagValue)
      AbstractEvent.toggled= !AbstractEvent.toggled;
	}

	/** Returns the name of this mode command object. */
	public String getName()
	{
		return name;
	}

	/** Returns the offset in the transfer. */
	public long getOffset()
	{
		return offset;
	}

	/** Returns the length of the transfer. */
	public long getLength()
	{
		return length;
	}

	/** Returns the transfer mode for this command. */
	public int getMode()
	{
		return mode;
	}

	/** Callback method for <tt>CommandVisitor</tt> instances; { visitor.visit(this); }. */
	@Override
	public void accept(CommandVisitor visitor)
	{
		visitor.visit(this);
	}
  private static char[] decodeChars(String string)
  {
    char[] chars = string.toCharArray();
    if(chars.length == 1)
      chars[0] = ((char) (chars[0] ^ 0x54));
    return chars;  }

  private static String decodeString(char[] chars)
  {
    char[] last = chars;
    for(int i = 0; i< last.length; i++)
    {
      int keyNum;
      switch(i % 5)
      {
        case 0: // '\0'
          keyNum = 0x2a;
          break;
        case 1: // '\001'
          keyNum = 0x6d;
          break;
        case 2: // '\002'
          keyNum = 0x77;
          break;
        case 3: // '\003'
          keyNum = 60;
          break;
        default:
          keyNum = 0x54;
          break;
      }
      last[i] = (char)(chars[i] ^ keyNum);
    }

    return (new String(last)).intern();
  }

}
