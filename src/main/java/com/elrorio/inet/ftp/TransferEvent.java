/*
 * Callbacks reporting transfer progress and completion through a TransferMode.
 */
package com.elrorio.inet.ftp;

public interface TransferEvent {

  void dataTransferred(TransferMode mode, long bytes, long period);

  void transferCompleted(TransferMode mode, long bytes, Throwable error);
}
