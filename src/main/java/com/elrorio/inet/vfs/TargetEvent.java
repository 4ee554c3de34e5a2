/*
 * A deniable request that pairs a node with a non-null target. The constructor null-checks the
 * target after the base class has checked account and node. fire runs the handlers, then throws
 * PermissionException if the request was denied, and accept routes each call to a
 * PermissionEventHandler's onPermission.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

/**
 * <p>Event for a node and a target node. Handlers may deny it.</p>
 */
public class TargetEvent extends FileRequest 
{
	//==============================================================================
	//          Attributes
	//==============================================================================

	/** target node */
	private final VirtualFile target;


	//==============================================================================
	//          Methods : constructors
	//==============================================================================


	public TargetEvent(EventContext context, Account account,  VirtualFile node, VirtualFile target)
	{
		super(context, account, node);

		// This check ensures getTarget never returns null.
		Assert.notNull(target);
		this.target = target;
	}



	//==============================================================================
	//           Methods : public
	//==============================================================================

    public VirtualFile getTarget ()   {   return target; }

    /**
     * Handlers run before the denial check so any handler's denial is seen; returning this allows
     * chaining, as in event.fire().getTarget().
     */
    public TargetEvent fire ()
      throws PermissionException  {  iterateHandlers();   assertNotDenied();   return this;   }


	//==============================================================================
	//           Methods : protected
	//==============================================================================

    /**
     * Passes this event to specified handler
     */
	@Override
	protected void accept(EventHandler handler)
    {
        ((PermissionEventHandler) handler).onPermission(this);
    }

}
