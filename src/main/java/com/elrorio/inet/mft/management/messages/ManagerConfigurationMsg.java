/*
 * Message holding a ManagerConfiguration that is required to be non-null and cannot be reassigned.
 * The matching assembler serializes it as XML. Its name and parameter text are taken from a static
 * labels array built once at class load. accept dispatches the message to a
 * ManagerConfigurationMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class ManagerConfigurationMsg extends ManagerMsg {
	
	private final ManagerConfiguration configuration;
	
	/**
	 * Constructor
	 *
 	 * @param clientContext clientContext
 	 * @param id id
 	 * @param configuration ManagerConfiguration
	 */
	public ManagerConfigurationMsg(ClientSessionContext clientContext, long id, ManagerConfiguration configuration) {
		super(clientContext, id);
		// Checked before assignment, so getConfiguration and the assembler's store never see null.
		Assert.notNull(configuration);
		this.configuration = configuration;
	}

	/**
	 * @return configuration
	 */
	public ManagerConfiguration getConfiguration() {
		// Returns the stored reference itself, so changes made through it are visible to every
		// holder of this message.
		return configuration;
	}
	
	public String getName() {
		// getName returns labels[1], and getParametersString joins labels[0] with the id.
		return labels[1];
	}
	
	public String getParametersString() {
		return labels[0] + id;
	}
	
	/**
	 * Raises ClassCastException for any handler that does not implement
	 * ManagerConfigurationMsg$Handler.
	 */
	protected void accept(EventHandler eventHandler) {
		((ManagerConfigurationMsg$Handler) eventHandler).handle(this);
	}
	
	private static final String[] labels = {
		xorToString(toXorChars("")),
		xorToString(toXorChars(""))
	};
	
	/**
	 * A one-character input has its character XORed with a constant. Every other length is copied
	 * unchanged.
	 */
	private static char [] toXorChars( String in ) {
		char [] out = in.toCharArray();
		if( out.length == 1 ) {
			out[0] ^= (char) 0x7c;
		}
		return out;
	}
	
	/**
	 * Each char is XORed in place with the i%5-th of five constants, and the interned string is
	 * returned.
	 */
	private static String xorToString( char [] xorChars ) {
		for( int i = 0, len = xorChars.length; len > i ; i++ ) {
			xorChars[i] ^= (char) (
				(i%5 == 0) ? (char) 0x19 :
					(i%5 == 1) ? (char) 0x66 :
					(i%5 == 2) ? (char) 0x53 :
					(i%5 == 3) ? (char) 0x77 :
					0x7c
			);
		}
		return new String(xorChars).intern();
	}
}
