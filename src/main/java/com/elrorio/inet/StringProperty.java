package com.elrorio.inet;

import com.elrorio.inet.listing.FileEntry2;
import com.elrorio.inet.session.MessagingException;
import com.elrorio.util.Assert;

/**
 * Represents a string property which maps a name to a value.
 */
public class StringProperty extends RenamableItem {

    /**
     * Creates a new instance of <code>StringProperty</code>.
     *
     * @param key The property key.
     * @param connection The connection.
     */
    public StringProperty(String key, ProtocolClientV3 connection) {
        super(key, connection);
    }

    /**
     * Creates a new instance of <code>StringProperty</code> within the
     * specified parent.
     *
     * @param parent The parent.
     * @param key The property key.
     * @param connection The connection.
     */
    public StringProperty(StringProperty parent, String key, ProtocolClientV3 connection) {
        super(parent, key, connection);
    }

    /**
     * Creates a new instance of <code>StringProperty</code> within the
     * specified parent with the supplied attributes.
     *
     * @param parent The parent.
     * @param key The name.
     * @param attrs The attributes.
     * @param connection The connection.
     */
    protected StringProperty(StringProperty parent, String key, ProfileData attrs, ProtocolClientV3 connection) {
        super(parent, key, attrs, connection);
    }

    /**
     * Returns the file associated with this remote property entry. The file is
     * the remote file represented by the value of this property.
     *
     * @return FileEntry2 The file.
     *
     * @exception MessagingException If there was a communication problem.
     */
    @Override
    public FileEntry2 resolveLink() throws MessagingException {
        String value= ((ProtocolClientV3) session).getProperty(path);
        return session.getFile(value);
    }

    /**
     * Sets the value of this property.
     *
     * @param value The value.
     *
     * @exception MessagingException If there was a communication problem.
     */
    public void setValue(String value) throws MessagingException {
        Assert.notNull(value);

        if (isReadOnly()) {
            return;
        }

        ((ProtocolClientV3) session).setProperty(path, value);
        resetState();
    }
}
