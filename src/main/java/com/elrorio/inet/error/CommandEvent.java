/*
 * Carries the text of one written command line, including its terminator, to
 * SmtpListener.onCommandSent.
 */
package com.elrorio.inet.error;

import java.util.EventObject;

public class CommandEvent extends EventObject {
	private String command;
	
	public CommandEvent(Object source, String command) {
		super(source);
		this.command = command;
	}
	public String getCommand() {
		return this.command;
	}
}
