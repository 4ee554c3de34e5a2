/*
 * An immutable manager message that asks for an authentication service, described by a
 * ServiceDescriptor, to be tested with a login and a password. createOutgoing obtains an id
 * through GetIdRequest and then delegates to the constructor. The constructor requires all three
 * values to be non-null. TestAuthenticationServiceMsg$Assembler serialises the values and restores
 * them through the same constructor, and accept forwards the message to a
 * TestAuthenticationServiceMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class TestAuthenticationServiceMsg extends ManagerMsg {

	//////////////////////////////////////////
	//	Instance members
	//////////////////////////////////////////
	
	private final ServiceDescriptor descriptor;
	/**
	 * Login and password are held as plain Strings and sent by the assembler as length-prefixed
	 * strings.
	 */
	private final String login;
	private final String password;
	
	//////////////////////////////////////////
	//	Static members
	//////////////////////////////////////////

	private static final String[] strings = {unmask(toChars("")),
		unmask(toChars(""))};
	
	//////////////////////////////////////////
	//	Static methods
	//////////////////////////////////////////
	
	public static TestAuthenticationServiceMsg createOutgoing(ClientSessionContext context, ServiceDescriptor descriptor, String login, String password){
		// The id comes from a GetIdRequest fired on the same context before the message is
		// constructed.
		return new TestAuthenticationServiceMsg(context, new GetIdRequest(context).fire().getId(), descriptor, login, password);
	}

	//////////////////////////////////////////
	//	Constructors
	//////////////////////////////////////////
	
	public TestAuthenticationServiceMsg(ClientSessionContext context, long id, ServiceDescriptor descriptor, String login, String password){
		super(context, id);
		// The three null checks match the assembler, which writes every field without testing for
		// null.
		Assert.notNull(descriptor);
		this.descriptor = descriptor;
		Assert.notNull(login);
		this.login = login;
		Assert.notNull(password);
		this.password = password;
	}
	
	//////////////////////////////////////////
	//	public methods
	//////////////////////////////////////////
	
	public ServiceDescriptor getDescriptor(){
		return descriptor;
	}
	
	public String getLogin(){
		return login;
	}
	
	public String getPassword(){
		return password;
	}
	
	//////////////////////////////////////////
	//	from ManagerMsg
	//////////////////////////////////////////
	
	@Override
	public String getName(){
		return strings[1];
	}

	@Override
	public String getParametersString(){
		// The parameter text contains only the prefix and the id, e.g. the prefix followed by "3"
		// for id 3. The login and password are not included.
		return strings[0] + id;
	}
	
	/**
	 * The cast throws ClassCastException unless the handler implements
	 * TestAuthenticationServiceMsg$Handler.
	 */
	@Override
	protected void accept(EventHandler handler){
		((TestAuthenticationServiceMsg$Handler)handler).handle(this);
	}
	
	//////////////////////////////////////////
	//	String decoding
	//////////////////////////////////////////
	
	// Strings are kept masked; these two steps remove the mask.
	private static char[] toChars(String s){
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			// Only a single-char input gets this XOR with 0x45, ahead of unmask's index-0 key of
			// 80.
			chars[0] ^= 0x45;
		}
		return chars;
	}
	
	private static String unmask(char[] chars){
		// The key depends on i % 5, so indexes 0 and 5 both use 80. The result is interned.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 80; break;
				case 1: key = 73; break;
				case 2: key = 8; break;
				case 3: key = 60; break;
				default: key = 69; break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
