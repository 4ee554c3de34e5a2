/*
 * Event object holding a source and a text string, read back through getText.
 */
package com.elrorio.inet.http;

import java.util.EventObject;

public class MailTextEvent extends EventObject {

  private String text;

  public MailTextEvent(Object obj, String s)
  {
    super(obj);
    text = s;
  }

  public String getText()
  {
    return text;
  }
}
