/*
 * Wraps a message parsed from raw bytes as a MIME body part and reads typed values out of its
 * header fields. Message number and unique id are plain fields set only by protected setters, so
 * they stay 0 and null until assigned. Size, content type and three dates are each looked up by a
 * header name from the constant table, and a missing header yields -1 or null.
 */
package com.elrorio.inet.http;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import com.elrorio.inet.mime.HeaderField;
import com.elrorio.inet.mime.MessageException;
import com.elrorio.inet.mime.MimeBodyPart;

public class StoredMailMessage extends MimeBodyPart implements Serializable {

  private int messageNumber;
  private String uniqueId;
  /**
   * Header names and the date pattern used by the getters, built once at class initialization.
   */
  private static final String strings[] = {decryptString(decryptChars("")),
          decryptString(decryptChars("")),
          decryptString(decryptChars("")),
          decryptString(decryptChars("")),
          decryptString(decryptChars("")),
          decryptString(decryptChars("")),
          decryptString(decryptChars(""))};

  public StoredMailMessage(byte abyte0[])
          throws MessageException
  {
    super(abyte0);
  }

  public int getMessageNumber()
  {
    return messageNumber;
  }

  protected void setMessageNumber(int i)
  {
    messageNumber = i;
  }

  public String getUniqueId()
  {
    return uniqueId;
  }

  protected void setUniqueId(String s)
  {
    uniqueId = s;
  }

  public int getSize()
  {
    int i = -1;
    HeaderField headerfield = getHeader(strings[3]);
    if (headerfield != null)
      i = Integer.parseInt(headerfield.getQuotedValue());
    return i;
  }

  @Override
  public String getContentType2()
  {
    String s = null;
    HeaderField headerfield = getHeader(strings[5]);
    if (headerfield != null)
      s = headerfield.getQuotedValue();
    return s;
  }

  public Date getSentDate()
  {
    HeaderField headerfield = getHeader(strings[4]);
    // A present header whose value fails to parse still yields a Date, built from the -1 returned
    // by parseDate.
    if (headerfield == null)
      return null;
    else
      return new Date(parseDate(headerfield.getQuotedValue()));
  }

  public Date getReceivedDate()
  {
    HeaderField headerfield = getHeader(strings[6]);
    if (headerfield == null)
      return null;
    else
      return new Date(parseDate(headerfield.getQuotedValue()));
  }

  public Date getDate()
  {
    HeaderField headerfield = getHeader(strings[0]);
    if (headerfield == null)
      return null;
    else
      return new Date(parseDate(headerfield.getQuotedValue()));
  }

  private long parseDate(String s)
  {
    try
    {
      // A new SimpleDateFormat per call means no formatter is shared between threads; any failure,
      // including a null value, becomes -1.
      return (new SimpleDateFormat(strings[1])).parse(s).getTime();
    }
    catch(Throwable _ex)
    {
      return -1L;
    }
  }

  public Enumeration getAttachments()
          throws MessageException
  {
    Vector vector = new Vector();
    for(int i = 0; i < headers.size(); i++)
    {
      HeaderField headerfield = (HeaderField)headers.elementAt(i);
      // This alters the stored header objects themselves, not copies.
      headerfield.setWrapping(false);
      if(headerfield.getName().equalsIgnoreCase(strings[2]))
      {
        MimePart mimepart = new MimePart();
        mimepart.parse(headerfield.toString().getBytes());
        vector.addElement(mimepart);
      }
      // When HttpException.verbose is set the loop stops after the first header.
      if(HttpException.verbose)
        break;
    }

    return vector.elements();
  }

  // Decodes an obfuscated string constant.
  private static char[] decryptChars(String s) {
    char ac[] = s.toCharArray();
    if (ac.length == 1)
      ac[0] = (char) (ac[0] ^ 114);
    return ac;
  }

  private static String decryptString(char ac[]) {
    int i = ac.length;
    for (int j = 0; j < i; j++) {
      char c = ac[j];
      int k;
      switch (j % 5) {
        case 0:
          k = 89;
          break;

        case 1:
          k = 35;
          break;

        case 2:
          k = 67;
          break;

        case 3:
          k = 2;
          break;

        default:
          k = 114;
          break;
      }
      ac[j] = (char) (c ^ k);
      i = ac.length;
    }

    String s = new String(ac);
    return s.intern();
  }
}
