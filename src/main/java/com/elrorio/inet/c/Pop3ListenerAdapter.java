/*
 * Empty implementation of every Pop3Listener callback, so a subclass overrides only the events it
 * needs. It holds no state.
 */
package com.elrorio.inet.c;

import com.elrorio.inet.event.ConnectedEvent;
import com.elrorio.inet.event.DisconnectedEvent;

public class Pop3ListenerAdapter
  implements Pop3Listener
{
  public void onConnected(ConnectedEvent e)
  {
  }

  public void onDisconnected(DisconnectedEvent e)
  {
  }

  public void onMessageRetrieved(MessageRetrievedEvent e)
  {
  }

  public void onProgress(ProgressEvent e)
  {
  }

  public void onCommandSent(CommandSentEvent e)
  {
  }

  public void onResponse(ResponseEvent e)
  {
  }
}
