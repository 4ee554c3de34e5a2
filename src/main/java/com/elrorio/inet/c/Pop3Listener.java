/*
 * Callbacks PopStore makes for connect, disconnect, each command written, each response line read,
 * download progress and each retrieved message. All calls run on the thread doing the store
 * operation.
 */
package com.elrorio.inet.c;

import com.elrorio.inet.event.ConnectedEvent;
import com.elrorio.inet.event.DisconnectedEvent;

import java.util.EventListener;

public abstract interface Pop3Listener extends EventListener
{
  public abstract void onConnected(ConnectedEvent event);

  public abstract void onDisconnected(DisconnectedEvent event);

  public abstract void onMessageRetrieved(MessageRetrievedEvent event);

  public abstract void onProgress(ProgressEvent event);

  public abstract void onCommandSent(CommandSentEvent event);

  public abstract void onResponse(ResponseEvent event);
}
