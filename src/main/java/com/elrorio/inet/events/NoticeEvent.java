package com.elrorio.inet.events;

import java.util.EventObject;

public class NoticeEvent extends EventObject {
  private String notice;

  //Constructor for the NoticeEvent object
  public NoticeEvent(Object source, String notice) {
    super(source);
    this.notice = notice;
  }


  //Returns the notice.
  public String getNotice() {
    return notice;
  }

}
