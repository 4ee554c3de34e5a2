package com.elrorio.inet;

import com.elrorio.inet.listing.Field2;
import com.elrorio.inet.listing.FileType;
import com.elrorio.inet.listing.Node;
import com.elrorio.inet.listing.SeekableStream;
import com.elrorio.inet.listing.Segment;
import com.elrorio.inet.session.MessagingException;
import com.elrorio.util.Assert;

/**
 * An <code>AttributedFile</code> represents a file or folder whose
 * attributes are kept in a {@link Header}.
 */
public class AttributedFile extends StringProperty {

    /**
     * Creates a new <code>AttributedFile</code> instance.
     *
     * @param path     The path for the file.
     * @param provider The provider.
     */
    public AttributedFile(String path, ProtocolFactory provider) {
        super(path, provider);
    }

    public AttributedFile(AttributedFile file, String path,
                          ProtocolFactory provider) {
        super(file, path, provider);
    }

    protected AttributedFile(AttributedFile file, String path,
                             Header info, ProtocolFactory provider) {
        super(file, path, info, provider);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FileType getType() throws MessagingException {
        ensureLoaded();
        return ((Header) entry).getType();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getGid() throws MessagingException {
        ensureLoaded();
        return ((Header) entry).getGid();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setGid(String gid) throws MessagingException {
        Assert.notNull(gid);
        ensureLoaded();
        ((Header) entry).setGid(gid);
        saveInfo();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getUid() throws MessagingException {
        ensureLoaded();
        return ((Header) entry).getUid();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setUid(String uid) throws MessagingException {
        Assert.notNull(uid);
        ensureLoaded();
        ((Header) entry).setUid(uid);
        saveInfo();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getLastAccessed() throws MessagingException {
        ensureLoaded();
        return ((Header) entry).getLastAccessed();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getCapacity() throws MessagingException {
        ensureLoaded();
        return ((Header) entry).getCapacity();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getAvailable() throws MessagingException {
        ensureLoaded();
        return ((Header) entry).getAvailable();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getUsed() throws MessagingException {
        ensureLoaded();
        return ((Header) entry).getUsed();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getLastModified() throws MessagingException {
        ensureLoaded();
        return ((Header) entry).getLastModified();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getAllocated() throws MessagingException {
        ensureLoaded();
        return ((Header) entry).getAllocated();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Segment[] getSegments()
            throws MessagingException {
        ensureLoaded();
        return ((Header) entry).getSegments();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setSegments(Segment[] segments)
            throws MessagingException {
        Assert.notNull(segments);
        ensureLoaded();
        ((Header) entry).setSegments(segments);
        saveInfo();
    }

    /**
     * Creates <code>this</code> as a directory unless it already exists.
     */
    @Override
    public void createDirectory()
            throws MessagingException {
        if (exists()) {
            return;
        }
        Header properties = new Header();
        properties.setType(FileType.DIRECTORY);
        session.makeDirectory(path, properties);
        resetState();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SeekableStream openChannel(Node defaultMode,
                                             Field2 opts)
            throws MessagingException {
        Assert.notNull(defaultMode);
        Assert.notNull(opts);
        return new ProtectedMessage(this, defaultMode, opts);
    }
}
