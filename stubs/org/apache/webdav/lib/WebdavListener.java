/*
 * Stand-in for the WebDAV client library (org.apache.webdav.lib, whose served version lacks the
 * progress listener this project uses): a listener told of the bytes a transfer has moved.
 */
package org.apache.webdav.lib;

/**
 * Told of each block a {@link WebdavResource} transfer moves.
 */
public interface WebdavListener {

    void progress(WebdavProgressEvent event);
}
