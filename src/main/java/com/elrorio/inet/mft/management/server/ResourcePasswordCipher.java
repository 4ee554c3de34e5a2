/*
 * Converts resource service descriptors between stored form and working form by encrypting or
 * decrypting the passwords of their FTP and SFTP resource entries with the crypter from
 * DomainDescriptorFile. Both methods build a new ResourceServiceDescriptor from the given one and
 * walk the array returned by its getDescriptors. Each FTP or SFTP entry is replaced at its index
 * by a copy, made with that type's constructor, that holds the converted password; other resource
 * types are left in place. The two methods differ only in calling encrypt or decrypt.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.inet.mft.resources.SftpResourceDescriptor;
import com.elrorio.util.resources.ResourceDescriptor;

import com.elrorio.util.event.AbstractEvent;
/**
 * descriptor converter that (de)cipher passwords in descriptors for FTP and SFTP resources
 */
class ResourcePasswordCipher implements ServiceDescriptorConverter {
    /**
     * cipher passwords in descriptor's resources while preparing for storage
     *
     * @param descriptor original descriptor
     * @return adopted descriptor
     */
    public ServiceDescriptor prepareForStorage(ServiceDescriptor descriptor) {
        boolean _abortLoops = AbstractEvent.toggled;
        // The cast requires a ResourceServiceDescriptor; any other descriptor type throws
        // ClassCastException.
        ResourceServiceDescriptor originResourceDescriptor = (ResourceServiceDescriptor) descriptor;
        ResourceServiceDescriptor result = new ResourceServiceDescriptor(originResourceDescriptor);
        ResourceDescriptor[] descriptors = result.getDescriptors();
        for (int i = 0; i < descriptors.length; i++) {
            ResourceDescriptor resource = descriptors[i];
            do {
                if (resource instanceof FtpResourceDescriptor) {
                    FtpResourceDescriptor originalFtpDescriptor = (FtpResourceDescriptor) resource;
                    FtpResourceDescriptor ftpDescriptor = new FtpResourceDescriptor(originalFtpDescriptor);
                    // The password is changed on the new copy, not on the entry object itself, and
                    // the copy is stored at index i.
                    ftpDescriptor.setPassword(DomainDescriptorFile.getCrypter().encrypt(ftpDescriptor.getPassword()));
                    descriptors[i] = ftpDescriptor;
                    if (!_abortLoops) {
                        break;
                    }
                }
                if (resource instanceof SftpResourceDescriptor) {
                    SftpResourceDescriptor original = (SftpResourceDescriptor) resource;
                    SftpResourceDescriptor sftpDescriptor = new SftpResourceDescriptor(original);
                    sftpDescriptor.setPassword(DomainDescriptorFile.getCrypter().encrypt(sftpDescriptor.getPassword()));
                    descriptors[i] = sftpDescriptor;
                }
            } while (false);
            if (_abortLoops) {
                break;
            }
        }
        return result;
    }

    /**
     * decipher passwords in descriptor's resources while preparing for internal use
     *
     * @param descriptor original descriptor
     * @return adopted descriptor
     */
    public ServiceDescriptor prepareForUse(ServiceDescriptor descriptor) {
        boolean _abortLoops = AbstractEvent.toggled;
        // Same cast requirement as prepareForStorage: only a ResourceServiceDescriptor is
        // accepted.
        ResourceServiceDescriptor originResourceDescriptor = (ResourceServiceDescriptor) descriptor;
        ResourceServiceDescriptor result = new ResourceServiceDescriptor(originResourceDescriptor);
        ResourceDescriptor[] descriptors = result.getDescriptors();
        for (int i = 0; i < descriptors.length; i++) {
            ResourceDescriptor resource = descriptors[i];
            do {
                if (resource instanceof FtpResourceDescriptor) {
                    FtpResourceDescriptor originalFtpDescriptor = (FtpResourceDescriptor) resource;
                    FtpResourceDescriptor ftpDescriptor = new FtpResourceDescriptor(originalFtpDescriptor);
                    // The stored password must be in the crypter's encrypted form, as
                    // prepareForStorage writes it, for decrypt to give back the plain password.
                    ftpDescriptor.setPassword(DomainDescriptorFile.getCrypter().decrypt(ftpDescriptor.getPassword()));
                    descriptors[i] = ftpDescriptor;
                    if (!_abortLoops) {
                        break;
                    }
                }
                if (resource instanceof SftpResourceDescriptor) {
                    SftpResourceDescriptor original = (SftpResourceDescriptor) resource;
                    SftpResourceDescriptor sftpDescriptor = new SftpResourceDescriptor(original);
                    sftpDescriptor.setPassword(DomainDescriptorFile.getCrypter().decrypt(sftpDescriptor.getPassword()));
                    descriptors[i] = sftpDescriptor;
                }
            } while (false);
            if (_abortLoops) {
                break;
            }
        }
        return result;
    }
}
