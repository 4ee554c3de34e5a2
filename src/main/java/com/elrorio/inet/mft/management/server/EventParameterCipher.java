/*
 * Converts event service descriptors between stored and in-use form. It walks the action contexts
 * of the descriptor's triggers and encrypts, or decrypts, one named parameter with the crypter
 * from DomainDescriptorFile. Both directions work on a new EventServiceDescriptor built from the
 * argument and return it, and contexts that lack the parameter are left untouched.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.inet.mft.workflow.Trigger;

import com.elrorio.util.event.AbstractEvent;
class EventParameterCipher
	implements ServiceDescriptorConverter {

	/**
	 * Name of the one parameter this converter transforms, computed once when the class is
	 * initialized and shared by both directions.
	 */
	private static final String encryptedParameterName = decodeString(toXorChars(""));

	/**
	 * The cast throws ClassCastException for other descriptor types; a null from getParameter
	 * means the context has no such parameter, so nothing is written for it.
	 */
	public ServiceDescriptor prepareForStorage(ServiceDescriptor descriptor) {
		boolean abort = AbstractEvent.toggled;

		EventServiceDescriptor clone = new EventServiceDescriptor((EventServiceDescriptor)descriptor);
		Trigger[] triggers = clone.getTriggers();
		for(int k = 0, triggerCount = triggers.length; k < triggerCount; k++) {
			ActionContext[] actionContexts = triggers[k].getContexts();
			for(int l = 0, contextCount = actionContexts.length; l < contextCount; l++) {
				ActionContext actionContext = actionContexts[l];
				String parameterValue = actionContext.getParameter(encryptedParameterName);

				if(parameterValue != null) {
					actionContext.setParameter(encryptedParameterName,
										  DomainDescriptorFile.getCrypter().encrypt(parameterValue));
				}

				if(abort) {
					break;
				}
			}

			if(abort) {
				break;
			}
		}

		return clone;
	}

	/**
	 * Mirror of prepareForStorage with decrypt in place of encrypt, so a value survives a
	 * storage-then-use round trip only if the crypter's decrypt undoes its encrypt.
	 */
	public ServiceDescriptor prepareForUse(ServiceDescriptor descriptor) {
		boolean abort = AbstractEvent.toggled;
		EventServiceDescriptor clone = new EventServiceDescriptor((EventServiceDescriptor)descriptor);
		Trigger[] triggers = clone.getTriggers();
		for(int i = 0; i < triggers.length; i++) {
			ActionContext[] actionContexts = triggers[i].getContexts();
			for(int j = 0; j < actionContexts.length; j++) {
				ActionContext actionContext = actionContexts[j];
				String parameterValue = actionContext.getParameter(encryptedParameterName);

				if(parameterValue != null) {
					actionContext.setParameter(encryptedParameterName,
										  DomainDescriptorFile.getCrypter().decrypt(parameterValue));
				}
				if(abort) {
					break;
				}
			}
			
			if(abort) {
				break;
			}
		}

		return clone;
	}

	private static char[] toXorChars(String value) {
		char[] chars = value.toCharArray();
		if(chars.length == 1) {
			chars[0] ^= 0x63;
		}
		return chars;
	}

	private static String decodeString(char[] chars) {
		for(int i = 0; i < chars.length; i++) {
			int key;
			switch(i % 5) {
				case 0:
					key = 109;
					break;
				case 1:
					key = 35;
					break;
				case 2:
					key = 112;
					break;
				case 3:
					key = 110;
					break;
				default:
					key = 99;
					break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
