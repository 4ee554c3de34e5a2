package com.elrorio.inet.command;

import com.elrorio.inet.transfer2.TransferClient;

/**
 * A ranged command encapsulating a range reply; it has
 * the following properties:
 * <p/>
 * <ul>
 *   <li><b>name</b>: name
 *   <li><b>start</b>: start offset
 *   <li><b>end</b>: end offset
 * </ul>
 *
 * <p>This object is immutable.
 *
 * @see CommandVisitor
 *
 */
public final class RangeReply extends RangedCommand
{
	public RangeReply(TransferClient client, String name, long start, long end)
	{
		super(client, name, start, end);
	}

	@Override
	public void accept(CommandVisitor visitor)
	{
		visitor.visit(this);
	}
}
