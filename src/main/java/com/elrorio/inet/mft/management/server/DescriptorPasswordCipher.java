/*
 * Converts DB log service descriptors between their stored and usable forms. Each method builds a
 * new DBLogServiceDescriptor from the one passed in and changes only its password. The password is
 * encrypted for storage and decrypted for use, with the crypter shared through
 * DomainDescriptorFile.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

class DescriptorPasswordCipher implements ServiceDescriptorConverter {

    public ServiceDescriptor prepareForStorage(ServiceDescriptor original) {
        // The cast throws ClassCastException for any other descriptor type. Setting the password
        // on the new instance leaves the caller's object unchanged.
        DBLogServiceDescriptor storageDescriptor = new DBLogServiceDescriptor((DBLogServiceDescriptor) original);
        storageDescriptor.setPassword(DomainDescriptorFile.getCrypter().encrypt(storageDescriptor.getPassword()));
        return storageDescriptor;
    }

    public ServiceDescriptor prepareForUse(ServiceDescriptor storageDescriptor) {
        DBLogServiceDescriptor usageDescriptor = new DBLogServiceDescriptor((DBLogServiceDescriptor) storageDescriptor);
        usageDescriptor.setPassword(DomainDescriptorFile.getCrypter().decrypt(usageDescriptor.getPassword()));
        return usageDescriptor;
    }

}
