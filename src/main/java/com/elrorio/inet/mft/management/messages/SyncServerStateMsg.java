/*
 * A manager message that carries a manager configuration, a substitution string and a force-start
 * flag for synchronising server state. createOutgoing gets an id by firing a GetIdRequest and then
 * calls the constructor, which rejects a null configuration or substitution.
 * SyncServerStateMsg$Assembler writes the three values in that order and rebuilds an instance
 * through the same constructor. accept hands the message to a SyncServerStateMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SyncServerStateMsg extends ManagerMsg {

	//////////////////////////////////////////
	//	Instance members
	//////////////////////////////////////////
	
	private ManagerConfiguration managerConfiguration;
	/**
	 * The fields are not final, but in this class only the constructor assigns them.
	 */
	private String substitution;
	/**
	 * A primitive, so it needs no null check; restore takes it from BooleanValue.readFlag.
	 */
	private boolean forceStart;
	
	//////////////////////////////////////////
	//	Static members
	//////////////////////////////////////////
	
	private static final String[] strings = {unmask(toChars("")),
		unmask(toChars(""))};

	//////////////////////////////////////////
	//	Static methods
	//////////////////////////////////////////
	
	public static SyncServerStateMsg createOutgoing(ClientSessionContext context, ManagerConfiguration managerConfiguration, String substitution, boolean forceStart){
		// The GetIdRequest is fired on the same context that the message is built with, so the id
		// and the message share one session.
		return new SyncServerStateMsg(context, new GetIdRequest(context).fire().getId(), managerConfiguration, substitution, forceStart);
	}

	//////////////////////////////////////////
	//	Constructors
	//////////////////////////////////////////
	
	public SyncServerStateMsg(ClientSessionContext context, long id, ManagerConfiguration managerConfiguration, String substitution, boolean forceStart){
		super(context, id);
		// The configuration and substitution must be non-null because store writes both
		// unconditionally.
		Assert.notNull(managerConfiguration);
		this.managerConfiguration = managerConfiguration;
		Assert.notNull(substitution);
		this.substitution = substitution;
		this.forceStart = forceStart;
	}
	
	//////////////////////////////////////////
	//	public methods
	//////////////////////////////////////////
	
	public ManagerConfiguration getManagerConfiguration(){
		return managerConfiguration;
	}
	
	public String getSubstitution(){
		return substitution;
	}
	
	public boolean isForceStart(){
		return forceStart;
	}
	
	//////////////////////////////////////////
	//	from ManagerMsg
	//////////////////////////////////////////
	
	@Override
	public String getName(){
		// Index 1 of the decoded table is the name; index 0 is used as the prefix in
		// getParametersString.
		return strings[1];
	}

	@Override
	public String getParametersString(){
		// The id is appended with concatenation, so id 12 yields the prefix followed by "12".
		return strings[0] + id;
	}
	
	/**
	 * The handler must be a SyncServerStateMsg$Handler, or the cast throws ClassCastException.
	 */
	@Override
	protected void accept(EventHandler handler){
		((SyncServerStateMsg$Handler)handler).handle(this);
	}
	
	//////////////////////////////////////////
	//	String decoding
	//////////////////////////////////////////
	
	// Strings are kept masked; these two steps remove the mask.
	private static char[] toChars(String s){
		char[] chars = s.toCharArray();
		// Only a one-char input gets this XOR with 0x61, before unmask's index-0 key of 53.
		if (chars.length == 1) {
			chars[0] ^= 0x61;
		}
		return chars;
	}
	
	private static String unmask(char[] chars){
		// The key is chosen by i % 5, so indexes 1 and 6 both use 12. The result is interned.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 53; break;
				case 1: key = 12; break;
				case 2: key = 6; break;
				case 3: key = 79; break;
				default: key = 97; break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
