/*
 * Event object pairing a source with a text string that getText returns unchanged.
 */
package com.elrorio.inet.http;

import java.util.EventObject;

public class MailNoticeEvent extends EventObject {

  private String text;

  public MailNoticeEvent(Object source, String s) {
    super(source);
    text = s;
  }

  public String getText() {
    return text;
  }
}
