/*
 * Converts database-store service descriptors between stored and in-use form by encrypting or
 * decrypting the password with the crypter from DomainDescriptorFile; each direction returns a new
 * descriptor built from the argument.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.DBStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

class DbStorePasswordCipher
	implements ServiceDescriptorConverter {

	/**
	 * Throws ClassCastException for any descriptor that is not a DBStoreServiceDescriptor;
	 * prepareForUse restores the plain password only if the crypter's decrypt undoes its encrypt.
	 */
	public ServiceDescriptor prepareForStorage(ServiceDescriptor descriptor) {
		DBStoreServiceDescriptor clone = new DBStoreServiceDescriptor((DBStoreServiceDescriptor)descriptor);
		clone.setPassword(DomainDescriptorFile.getCrypter().encrypt(clone.getPassword()));

		return clone;
	}

	public ServiceDescriptor prepareForUse(ServiceDescriptor descriptor) {
		DBStoreServiceDescriptor clone = new DBStoreServiceDescriptor((DBStoreServiceDescriptor)descriptor);
		clone.setPassword(DomainDescriptorFile.getCrypter().decrypt(clone.getPassword()));

		return clone;
	}
}
