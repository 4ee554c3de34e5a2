/*
 * Copies one host string onto FTP and SFTP service descriptors and onto both the HTTP and HTTPS
 * addresses of a web configuration. Nothing is changed when StringTools does not accept the host
 * as a valid string. Descriptors of any other type pass through unchanged.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.util.StringTools;

class HostApplier {

    private final String host;

    public HostApplier(String host) {
        this.host = host;
    }

    /**
     * Each element goes through applyHost in array order. A null array throws
     * NullPointerException.
     */
    public void applyHostToAll(ServiceDescriptor[] serviceDescriptors) {
        for (int i = 0; i < serviceDescriptors.length; ++i) {
            applyHost(serviceDescriptors[i]);
        }
    }

    public void applyHost(ServiceDescriptor descriptor) {
        // The host is checked for each descriptor rather than once per array; an invalid host
        // makes every call return without changes.
        if (!StringTools.isValidString(host)) {
            return;
        }
        if (descriptor instanceof FtpServiceDescriptor) {
            ((FtpServiceDescriptor) descriptor).setHost(host);
            return;
        }
        if (descriptor instanceof SftpServiceDescriptor) {
            ((SftpServiceDescriptor) descriptor).setHost(host);
        }
    }

    public void applyHostToWeb(WebConfiguration webConfiguration) {
        if (!StringTools.isValidString(host)) {
            return;
        }
        webConfiguration.setHttpAddress(host);
        webConfiguration.setHttpsAddress(host);
    }
}
