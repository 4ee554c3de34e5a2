/*
 * Message naming a domain plus an old and a new service descriptor. Outgoing instances come from
 * createOutgoing, which fetches a new id through GetIdRequest; received instances are built by the
 * assembler with an id it already has. The constructor routes every field through its setter, so
 * construction and later updates apply the same checks. Name, parameter and toString text are
 * built from a five-entry static labels array.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Replaces service descriptor.
 */
public class ReplaceServiceMessage extends ManagerMsg {

	public static ReplaceServiceMessage createOutgoing(
		ClientSessionContext clientContext,
		String domainName,
		ServiceDescriptor oldDescriptor,
		ServiceDescriptor newDescriptor
	) {
		// Fires a GetIdRequest on the same context to obtain the message id before construction.
		long messageId = (new GetIdRequest(clientContext)).fire().getId();
		return new ReplaceServiceMessage(clientContext, messageId, domainName, oldDescriptor, newDescriptor);
	}

	/**
	 * These fields are not final: the public setters can replace them after construction,
	 * including after the message has been created.
	 */
	private String domainName;
	private ServiceDescriptor oldDescriptor;
	private ServiceDescriptor newDescriptor;
	
	/**
	 * Creates new ReplaceServiceMessage.
	 * @param clientContext session's context.
	 * @param id	id
	 */
	public ReplaceServiceMessage(
		ClientSessionContext clientContext, 
		long id,
		String domainName,
		ServiceDescriptor oldDescriptor,
		ServiceDescriptor newDescriptor
	) {
		// The setters run after super, so a null domain name or new descriptor is rejected by
		// Assert.notNull during construction, just as it is on a later setter call.
		super(clientContext, id);
		setDomainName(domainName);
		setOldDescriptor(oldDescriptor);
		setNewDescriptor(newDescriptor);
	}
	
	public String getDomainName() {
		return domainName;
	}
	
	public void setDomainName(String domainName) {
		// The assembler's store writes this value with LengthPrefixedIO.writeString, so it is
		// checked here rather than at write time.
		Assert.notNull(domainName);
		this.domainName = domainName;
	}

	public ServiceDescriptor getOldDescriptor() {
		return oldDescriptor;
	}

	public void setOldDescriptor(ServiceDescriptor oldDescriptor) {
		this.oldDescriptor = oldDescriptor;
	}
	
	public ServiceDescriptor getNewDescriptor() {
		return newDescriptor;
	}

	public void setNewDescriptor(ServiceDescriptor newDescriptor) {
		Assert.notNull(newDescriptor);
		this.newDescriptor = newDescriptor;
	}

	public String getName() {
		// getName uses labels[3], and getParametersString joins labels[4] with the id.
		return labels[3];
	}
	
	public String getParametersString() {
		return labels[4] + id;
	}
	
	protected void accept(EventHandler eventHandler) {
		((ReplaceServiceMessage$Handler) eventHandler).handle(this);
	}
	
	public String toString() {
		// Builds the text as labels[1], the old descriptor, labels[0], the new descriptor,
		// labels[2], then the superclass's toString.
		return labels[1] + oldDescriptor + labels[0] + newDescriptor + labels[2] + super.toString();
	}
	
	/**
	 * Five entries addressed by fixed index from getName, getParametersString and toString, so
	 * reordering them changes all three outputs.
	 */
	private static final String[] labels = {
		xorToString(toXorChars("")),
		xorToString(toXorChars("")),
		xorToString(toXorChars("")),
		xorToString(toXorChars("")),
		xorToString(toXorChars(""))
	};
	
	/**
	 * XORs the character of a one-character input with a constant; any other input is copied
	 * unchanged.
	 */
	private static char [] toXorChars( String in ) {
		char [] out = in.toCharArray();
		if( out.length == 1 ) {
			out[0] ^= (char) 0x2e;
		}
		return out;
	}
	
	/**
	 * Applies a five-entry XOR mask, cycling by i%5, to the array in place and interns the result.
	 */
	private static String xorToString( char [] xorChars ) {
		for( int i = 0, len = xorChars.length; len > i ; i++ ) {
			xorChars[i] ^= (char) (
				(i%5 == 0) ? (char) 0x59 :
					(i%5 == 1) ? (char) 0x44 :
					(i%5 == 2) ? (char) 0x0c :
					(i%5 == 3) ? (char) 0x7f :
					0x2e
			);
		}
		return new String(xorChars).intern();
	}
}
