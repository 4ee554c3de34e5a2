/*
 * Callback contract for client events, with one method per event kind, each receiving the event
 * object that carries that kind's payload.
 */
package com.elrorio.inet.events;

import java.util.EventListener;

public interface ClientListener extends EventListener {

  void messageReceived(MessageEvent messageevent);
  void noticeReceived(NoticeEvent noticeevent);
  void connectionChanged(ConnectionEvent connectionevent);
  void progressChanged(ProgressEvent progressevent);
  void statusChanged(StatusEvent2 statusevent);
  void errorReceived(ErrorEvent2 errorevent);

}
