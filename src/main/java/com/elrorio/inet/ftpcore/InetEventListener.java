/*
 * Single listener interface with one callback per client event type, so one object can receive
 * every kind of event. Each event class's dispatchTo picks the callback: FileEntryEvent calls
 * onFileEntry, FileOperationEvent calls onFileOperation and TransferProgressEvent calls
 * onTransferProgress. Implementors must supply all fourteen methods.
 */
package com.elrorio.inet.ftpcore;

import java.util.EventListener;

/*
 * Receives all client events at once for easier handling.
 */

public interface InetEventListener extends EventListener {

  //////////////////////////////////////////////////////////////////////////////

  public void onConnected(TextEvent event);
  public void onDisconnected(StatusEvent3 event);
  public void onListing(LinkEvent event);
  public void onSession(LoginEvent event);

  public void onFileOperation(FileOperationEvent event);
  public void onResponse(RenameEvent event);

  public void onError(ChangeEvent event);
  public void onFileEntry(FileEntryEvent event);
  public void onTimeout(TransferEvent event);
  public void onTransferProgress(TransferProgressEvent event);

  public void onProgress(ListingEvent2 event);
  public void onLogin(StatusEvent event);
  public void onStatus(StatusEvent4 event);
  public void onQuit(NameEvent event);

  //////////////////////////////////////////////////////////////////////////////

}
