/*
 * Converts database authentication descriptors between stored and usable form. Each method builds
 * a new DBAuthenticationServiceDescriptor from the given one and replaces its password with the
 * crypter's encrypted or decrypted value. Both methods cast their argument, so any other
 * descriptor type fails with ClassCastException.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

class DBAuthenticationDescriptorCipher implements ServiceDescriptorConverter {

    public ServiceDescriptor prepareForStorage(ServiceDescriptor descriptor) {
        DBAuthenticationServiceDescriptor dataBaseDescriptor =
            new DBAuthenticationServiceDescriptor((DBAuthenticationServiceDescriptor)descriptor);
        dataBaseDescriptor.setPassword(DomainDescriptorFile.getCrypter().encrypt(dataBaseDescriptor.getPassword()));
        return dataBaseDescriptor;
    }

    public ServiceDescriptor prepareForUse(ServiceDescriptor descriptor) {
        DBAuthenticationServiceDescriptor dataBaseDescriptor =
                new DBAuthenticationServiceDescriptor((DBAuthenticationServiceDescriptor)descriptor);
        dataBaseDescriptor.setPassword(DomainDescriptorFile.getCrypter().decrypt(dataBaseDescriptor.getPassword()));
        return dataBaseDescriptor;
    }
}
