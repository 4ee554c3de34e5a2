/*
 * No-op implementation of every ClientListener method, so a subclass overrides only the callbacks
 * it needs and silently ignores the rest.
 */
package com.elrorio.inet.events;

public class ListenerAdapter implements ClientListener {

  public void statusChanged(StatusEvent2 statusevent) {}
  public void messageReceived(MessageEvent messageevent) {}
  public void noticeReceived(NoticeEvent noticeevent) {}
  public void connectionChanged(ConnectionEvent connectionevent) {}
  public void progressChanged(ProgressEvent progressevent) {}
  public void errorReceived(ErrorEvent2 errorevent) {}

}
