package com.elrorio.util.net;

/**
 * Defines a callback model for monitoring IO events of a particular {@link AsyncMessageConnection}.
 */
public interface AsyncMessageConnection$Listener {

  /**
   * Notifies the listener about a message received by the connection.
   *
   * @param conn connection that produced event
   * @param message message produced by event
   */
  void onMessage(AsyncMessageConnection conn, Object message);

  /**
   * Notifies the listener about an exception that occurred during some I/O operation.
   *
   * @param conn connection that produced event
   * @param exception exception that caused event occurance
   */
  void onError(AsyncMessageConnection conn, ConnectionException exception);

  /**
   * Notifies the listener about the closing of the connection.
   *
   * @param conn connection that produced event
   */
  void onConnectionClosed(AsyncMessageConnection conn);

  /**
   * Notifies the listener about the connection becoming idle.
   *
   * @param conn connection that produced event
   */
  void onIdle(AsyncMessageConnection conn);

}
