package com.elrorio.util.net;

/**
 * Defines a callback model for monitoring IO events of a particular {@link AsyncRawConnection}.
 */
public interface AsyncRawConnection$Listener {

  /**
   * Notifies the listener about the data that have been read by the connection.
   *
   * @param conn connection that produced event
   * @param buffer byte array containing received data
   * @param startOffset starting offset of received data in byte array
   * @param readSize size of received data
   */
  void onData(AsyncRawConnection conn, byte[] buffer, int startOffset, int readSize);

  /**
   * Notifies the listener about an exception that occurred during some I/O operation.
   *
   * @param conn connection that produced event
   * @param exception exception that caused event occurance
   */
  void onError(AsyncRawConnection conn, ConnectionException exception);

  /**
   * Notifies the listener about the closing of the connection.
   *
   * @param conn connection that produced event
   */
  void onConnectionClosed(AsyncRawConnection conn);

  /**
   * Notifies the listener about the connection becoming idle.
   *
   * @param conn connection that produced event
   */
  void onIdle(AsyncRawConnection conn);

}
