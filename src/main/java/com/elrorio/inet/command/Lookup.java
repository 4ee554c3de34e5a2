package com.elrorio.inet.command;

import com.elrorio.inet.transfer2.TransferClient;
import com.elrorio.util.Assert;

/**
 * Command to look up a name; it holds the name and an associated "count".
 *
 * <p>This object is immutable.
 *
 * @see CommandVisitor
 *
 */
public final class Lookup extends Command
{
	/** Name to look up. */
	private String name;
	/** Count associated with this request. */
	private int count;
	
	public Lookup(TransferClient target, String name, int count)
	{
		super(target);
		Assert.isValidString(name);
		this.name = name;
		this.count = count;
	}

	public String getName()
	{
		return name;
	}
	
	public int getCount()
	{
		return count;
	}

	@Override
	public void accept(CommandVisitor visitor)
	{
		visitor.visit(this);
	}
}
