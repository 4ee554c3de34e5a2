package com.elrorio.inet.command;

import com.elrorio.inet.transfer2.TransferClient;
import com.elrorio.util.Assert;

/**
 * Command to perform a search; it holds the name to search for
 * and an associated count.
 *
 * <p>This object is immutable.
 *
 * @see CommandVisitor
 *
 */
public final class Search extends Command
{
	/** Name to search for. */
	private String name;
	/** Count associated with this search. */
	private int count;

	public Search(TransferClient target, String name, int count)
	{
		super(target);
		Assert.isValidString(name);
		this.name  = name;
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
