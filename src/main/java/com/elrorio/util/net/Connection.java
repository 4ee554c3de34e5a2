package com.elrorio.util.net;

import java.util.Iterator;

public interface Connection {

  /**
   * Returns timestamp of the moment this connection was created.
   *
   * @return creation timestamp
   */
  long getCreationTime();

  /**
   * Returns a description of the local address of this connection.
   *
   * @return local address description
   */
  TransportAddress getLocalAddress();

  /**
   * Returns a description of the remote address of this connection.
   *
   * @return remote address description
   */
  TransportAddress getRemoteAddress();

  /**
   * Retrieves an arbitrary value from this connection using a key.
   *
   * @param key a key for the desired attribute
   * @param <T> the type of the desired attribute
   * @return object stored associated with the given key, or <code>null</code> if no such object
   *         exists
   */
  <T> T getAttribute(Object key);

  /**
   * Stores an arbitrary value in this connection.
   *
   * @param key key that will be used to retrieve the stored object
   * @param value object to associate with the given key
   */
  void setAttribute(Object key, Object value);

  /**
   * Removes an arbitrary value from this connection.
   *
   * @param key key of the stored associated object
   * @param <T> the type returned by the method
   * @return object previously associated with the given key, or <code>null</code> if did not exist
   */
  <T> T removeAttribute(Object key);

  /**
   * Returns an iterator on all the attributes stored in this connection.
   *
   * @return iterator of the stored attributes
   */
  Iterator getAttributesIterator();

  /**
   * Checks if this connection has been closed.
   *
   * @return <code>true</code> if connection has already been closed, or <code>false</code> if
   *         connection is open
   */
  boolean isClosed();

  /**
   * Closes this connection.
   */
  void close();

}
