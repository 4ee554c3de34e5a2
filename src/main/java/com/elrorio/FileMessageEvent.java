package com.elrorio;

/** An event that carries a message.
  */
public class FileMessageEvent extends BaseFileEvent
	{
	private String message;
	
	/** constructs this object with the given Object that acts as the source and
	 * the message describing the event. @param str the message describing
	 * the event. */
	public FileMessageEvent (Object source, String str)
		{
		super(source);
		message = str;
		}

	/** returns the message describing the event. @return the
	 * message describing the event. */
	public String getMessage ()
		{
		return message;
		}

	/** dispatches this event to the given handler. @param handler handler to
	 * which this event should be dispatched. */
	public void dispatch (EventHandler2 handler)
		{
		if (handler != null)
			handler.onConnect(this);
		}
	}
