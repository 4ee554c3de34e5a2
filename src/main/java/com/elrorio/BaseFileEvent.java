package com.elrorio;

import java.util.EventObject;

/** Base class for file events that can be dispatched to a handler.
  */
public abstract class BaseFileEvent extends EventObject
	{
	
	public static int instanceCount;
		
	protected BaseFileEvent (Object source)
		{
		super(source);
		}

	public abstract void dispatch (EventHandler2 handler);
	}
