package com.elrorio.inet.command;

import com.elrorio.inet.transfer2.TransferClient;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

/**
 * Ranged commands are those with a name and a starting and ending offset.
 * 
 * <p>This class cannot be directly instantiated, it is meant 
 * to be in the subclass instead.
 * 
 */
public abstract class RangedCommand extends Command 
{
	/** Name being requested. */
	private String name;
	/** Starting offset. */
	private long start;
	/** Ending offset. */
	private long end;

	protected RangedCommand(TransferClient conn, String name, long start, long end)
	{
		super(conn);
		boolean flagValue = Command.flag;
		Assert.isValidString(name);
		this.name  = name;
		this.start = start;
		this.end   = end;
		if (AbstractEvent.toggled)
		{
			Command.flag = !flagValue;
		}
	}

	/** Returns the name. */
	public String getName()
	{
		return name;
	}

	/** Returns starting offset. */
	public long getStart()
	{
		return start;
	}

	/** Returns ending offset. */
	public long getEnd()
	{
		return end;
	}
}
