package com.elrorio.inet.command;

import com.elrorio.inet.transfer2.TransferClient;

/**
 * A ranged command encapsulating a range request;  it has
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
 */
public final class RangeRequest extends RangedCommand
{
	public RangeRequest(TransferClient conn, String name, long start, long end)
	{
		super(conn, name, start, end);
	}

	@Override
	public void accept(CommandVisitor visitor)
	{
		visitor.visit(this);
	}
}
