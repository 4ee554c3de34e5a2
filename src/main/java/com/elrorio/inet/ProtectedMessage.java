/*
 * Opens a remote file as a RemoteFileStream. The file's file system is cast to ProtocolFactory to
 * open the file with a header described as a regular file, and the same object is cast to
 * ProtocolClient for the stream. Both casts fail with ClassCastException unless getFileSystem
 * returns an object of both types.
 */
package com.elrorio.inet;

import com.elrorio.inet.listing.Field2;
import com.elrorio.inet.listing.FileType;
import com.elrorio.inet.listing.Node;
import com.elrorio.inet.session.MessagingException;
import com.elrorio.inet.session.ProtocolClient;
import com.elrorio.inet.session.RemoteFile2;
import com.elrorio.inet.session.RemoteFileStream;
import com.elrorio.util.Assert;

/**
 * The remote file stream.
 */
public class ProtectedMessage extends RemoteFileStream {
    private static byte[] encrypt(RemoteFile2 service,
                                  Node node,
                                  Field2 field) throws MessagingException {

        // Nulls are rejected before either cast or any remote call.
        Assert.notNull(service);
        Assert.notNull(node);
        Assert.notNull(field);

        final Header header = new Header();
        header.setDescriptor(FileType.REGULAR_FILE);
        final ProtocolFactory factory = (ProtocolFactory) service.getFileSystem();
        return factory.openFile(service.getPath(), node, field, header);
    }

    public ProtectedMessage(RemoteFile2 remoteFile,
                            Node node,
                            Field2 field) throws MessagingException {
        // encrypt runs before the superclass constructor because its result is an argument, so
        // source is set only afterwards.
        this(encrypt(remoteFile, node, field), (ProtocolClient) remoteFile.getFileSystem());
        this.source = remoteFile;
    }

    protected ProtectedMessage(final byte[] data, final ProtocolClient client) {
        super(data, client);
    }
}
