package com.elrorio.inet.command;

import com.elrorio.inet.transfer2.TransferClient;
import com.elrorio.util.Assert;

/**
 * Base class for a command.  It is up to subclass to
 * indicate which actual command this object represents;  this can
 * be accomplished easily using a {@link CommandVisitor} and the <tt>accept()</tt>
 * method of this class.
 *
 * <p>This object is immutable.
 *
 * @see CommandVisitor
 *
 */
public abstract class Command
{
	/** Target of this command. */
	private TransferClient target;
	public static boolean flag;

	/** Protected constructor; can only be constructed by subclass. */
	protected Command(TransferClient target)
	{
		Assert.notNull(target);
		this.target = target;
	}

	/** Returns the target of this command; will be a {@link TransferClient} instance. */
	public TransferClient getTarget()
	{
		return target;
	}

	/** Callback method for <tt>CommandVisitor</tt> instances. */
	public abstract void accept(CommandVisitor visitor);
}
