package com.elrorio.inet.mft.management.descriptors;

/**
 * Describes a service that serves a transfer protocol (FTP, SFTP, HTTP, WebDAV).
 */
public interface TransportServiceDescriptor extends ServiceDescriptor {
}
