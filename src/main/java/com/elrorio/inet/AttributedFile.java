/*
 * Exposes a file's metadata by reading and changing a Header held in the inherited entry field.
 * Every getter first calls ensureLoaded and then casts entry to Header, so entry must hold a
 * Header once loading is done. Setters reject null, load the header, change one field and then
 * call saveInfo, in that order. createDirectory does nothing if the path exists; otherwise it
 * writes a fresh Header through the session and then calls resetState.
 */
package com.elrorio.inet;

import com.elrorio.inet.listing.Field2;
import com.elrorio.inet.listing.FileType;
import com.elrorio.inet.listing.Node;
import com.elrorio.inet.listing.SeekableStream;
import com.elrorio.inet.listing.FileAttribute;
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

    /**
     * Unlike the other two constructors, this one hands the superclass a Header that is already
     * known.
     */
    protected AttributedFile(AttributedFile file, String path,
                             Header info, ProtocolFactory provider) {
        super(file, path, info, provider);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FileType getType() throws MessagingException {
        // ensureLoaded has to run before the cast, because entry is read right after it.
        ensureLoaded();
        return ((Header) entry).getDescriptor();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getGroup() throws MessagingException {
        ensureLoaded();
        return ((Header) entry).getSecondaryLabel();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setGroup(String gid) throws MessagingException {
        // A null group id is rejected before the header is loaded or changed, so nothing is saved
        // for bad input.
        Assert.notNull(gid);
        ensureLoaded();
        ((Header) entry).setSecondaryLabel(gid);
        // saveInfo runs only after the header has been changed. setOwner and setAttributes follow
        // the same load, change and save order.
        saveInfo();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getOwner() throws MessagingException {
        ensureLoaded();
        return ((Header) entry).getPrimaryLabel();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setOwner(String uid) throws MessagingException {
        Assert.notNull(uid);
        ensureLoaded();
        ((Header) entry).setPrimaryLabel(uid);
        saveInfo();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getAccessTime() throws MessagingException {
        ensureLoaded();
        return ((Header) entry).getLength();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getChangeTime() throws MessagingException {
        ensureLoaded();
        return ((Header) entry).getSizeLimit();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getCreateTime() throws MessagingException {
        ensureLoaded();
        return ((Header) entry).getReadTimeout();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getUpdateTime() throws MessagingException {
        ensureLoaded();
        return ((Header) entry).getWriteTimeout();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getModifiedTime() throws MessagingException {
        ensureLoaded();
        return ((Header) entry).getTimestamp2();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getAllocatedSize() throws MessagingException {
        ensureLoaded();
        return ((Header) entry).getMaxSize();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FileAttribute[] getAttributes()
            throws MessagingException {
        ensureLoaded();
        return ((Header) entry).getEntries();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAttributes(FileAttribute[] segments)
            throws MessagingException {
        // A null array is rejected before any load, so the stored attributes stay as they were.
        Assert.notNull(segments);
        ensureLoaded();
        ((Header) entry).setEntries(segments);
        saveInfo();
    }

    /**
     * Creates <code>this</code> as a directory unless it already exists.
     */
    @Override
    public void createDirectory()
            throws MessagingException {
        // An existing path returns early, so calling this twice does not overwrite the attributes
        // of a folder that is already there.
        if (exists()) {
            return;
        }
        // The new header sets only the DIRECTORY descriptor. Owner, group and times keep whatever
        // defaults Header gives them.
        Header properties = new Header();
        properties.setDescriptor(FileType.DIRECTORY);
        session.setFileAttrs(path, properties);
        // resetState is called only after setFileAttrs returns. If the write throws, the state is
        // not reset.
        resetState();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SeekableStream open(Node defaultMode,
                                             Field2 opts)
            throws MessagingException {
        Assert.notNull(defaultMode);
        Assert.notNull(opts);
        // Both arguments are checked for null before the ProtectedMessage is built around this
        // file.
        return new ProtectedMessage(this, defaultMode, opts);
    }
}
