package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.licensing.LicenseRecord;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * This event is produced to set a license object.
 *
 * @see SessionEventHandler
 * @see LicenseRecord
 */
public class LicenseEvent extends AbstractEvent {

	private LicenseRecord license;

	/**
	 * Constructs a new event with the specified context.
	 *
	 * @param context The context of this event
	 */
	public LicenseEvent(EventContext context) {
		super(context);
	}

	public LicenseRecord getLicense() {
		return license;
	}

	public void setLicense(LicenseRecord license) {
		Assert.notNull(license);
		this.license = license;
		setHandled();
	}

	/**
	 * Performs all related event processing with the event and returns an instance of this event.
	 *
	 * @return An instance of this event
	 * @see LicenseEvent
	 */
	public LicenseEvent fire() {
		iterateHandlers();
		return this;
	}

	/**
	 * Forwards an invocation to a handler.
	 * @param handler A handler receiving an invocation
	 * @see EventHandler
	 */
	@Override
	protected void accept(EventHandler handler) {
		((SessionEventHandler)handler).handleSession(this);
	}
}
