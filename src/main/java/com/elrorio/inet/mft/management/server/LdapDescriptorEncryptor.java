/*
 * Converts LDAP authentication descriptors between stored and in-use forms. prepareForStorage
 * encrypts the password and prepareForUse decrypts it, both with the crypter from
 * DomainDescriptorFile. Any other descriptor class fails the cast with ClassCastException.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

class LdapDescriptorEncryptor implements ServiceDescriptorConverter {

    public ServiceDescriptor prepareForStorage(ServiceDescriptor descriptor) {
        // Works on a new descriptor built from the argument and returns that one, not the
        // argument.
        LDAPAuthenticationServiceDescriptor ldap = new LDAPAuthenticationServiceDescriptor((LDAPAuthenticationServiceDescriptor) descriptor);
        ldap.setPassword(DomainDescriptorFile.getCrypter().encrypt(ldap.getPassword()));
        return ldap;
    }

    public ServiceDescriptor prepareForUse(ServiceDescriptor descriptor) {
        LDAPAuthenticationServiceDescriptor ldap = new LDAPAuthenticationServiceDescriptor((LDAPAuthenticationServiceDescriptor) descriptor);
        ldap.setPassword(DomainDescriptorFile.getCrypter().decrypt(ldap.getPassword()));
        return ldap;
    }
}
