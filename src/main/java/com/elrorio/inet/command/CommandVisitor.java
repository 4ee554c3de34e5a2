package com.elrorio.inet.command;

/**
 * A visitor for handling commands.  This is a standard visitor,
 * implementing a typical visitor pattern for callback methods.
 *
 */
public interface CommandVisitor
{
	/** Handle an incoming lookup.  */
	void visit(Lookup lookup);

	/** Handle an incoming search command. */
	void visit(Search search);

	/** Handle an incoming range request. */
	void visit(RangeRequest request);

	/** Handle an incoming range reply.     */
	void visit(RangeReply reply);

	/** Handle an incoming mode command.  */
	void visit(ModeCommand mode);
}
