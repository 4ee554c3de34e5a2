/*
 * Carries a name, a value and a description for an error event, and lets a handler attach an
 * exception that the firing code then rethrows. throwIfError runs the handlers, requires the event
 * to be handled, and throws any error stored by setError.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ErrorCarryingEvent extends AbstractEvent {
	private final String name;
	private final String value;
	private final String description;
	private boolean valueSet;
	private boolean descriptionSet;
	private BaseExtensionBase error;

	public ErrorCarryingEvent(EventContext context, String name, String description) {
		// Delegates with an empty value, then clears both flags, so callers can tell that neither
		// the value nor the description was given.
		this(context, name, "", description);
		valueSet = false;
		descriptionSet = false;
	}

	public ErrorCarryingEvent(EventContext context, String name, String value, String description) {
		super(context);
		Assert.isValidString(name);
		this.name = name;
		Assert.notNull(value);
		this.value = value;
		valueSet = true;
		descriptionSet = true;
		Assert.notNull(description);
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getDescription() {
		return description;
	}

	public boolean isValueSet() {
		return valueSet;
	}

	public boolean isDescriptionSet() {
		return descriptionSet;
	}

	@Override
	public void setHandled() {
		super.setHandled();
	}

	public void setError(BaseExtensionBase inetException) {
		Assert.notNull(inetException);
		error = inetException;
		// Setting an error also marks the event handled, so the assertHandled check in
		// throwIfError passes before the error is thrown.
		setHandled();
	}

	public void throwIfError() throws BaseExtensionBase {
		iterateHandlers();
		assertHandled();
		if (error != null) {
			throw error;
		}
	}

	@Override
	protected void accept(EventHandler handler) {
		((ErrorEventHandler) handler).onError(this);
	}
}
