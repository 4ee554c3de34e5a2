package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.inet.ftp.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.TimeZone;

public final class TimestampSerializer implements CommandCodec {

  public String getName() {
    return strings[4];
  }

  public Class getCommandClass() {
    return DatedMessageEvent.class;
  }

  public String getKeyword() {
    return strings[0];
  }

  public boolean isMultiline() {
    return true;
  }

  public void write(Command event, OutputStream out) throws IOException {
    DatedMessageEvent e = (DatedMessageEvent) event;
    TokenIo.writeToken(this.getName(), strings[3], false, false, out);
    TokenIo.writeToken(e.getFormattedDate(), strings[3], false, true, out);
    TokenIo.writeToken(e.getMessage(), strings[3], false, true, out);
  }

  public Command read(ClientSessionContext context, InputStream in) throws IOException {
    String n = TokenIo.readToken(in, false, strings[3]);
    if (!n.equalsIgnoreCase(this.getName())) {
      return null;
    }
    Date stamp = parseDate(TokenIo.readToken(in, false, strings[3]));
    String message = TokenIo.readToken(in, true, strings[3]);
    return new DatedMessageEvent(context, stamp, message);
  }

  private Date parseDate(String datestamp) throws IOException {
    try {
      SimpleDateFormat format = new SimpleDateFormat(strings[2]);
      format.setTimeZone(TimeZone.getTimeZone(ZoneOffset.UTC));
      return format.parse(datestamp);
    } catch (ParseException e) {
      try {
        SimpleDateFormat format = new SimpleDateFormat(strings[1]);
        format.setTimeZone(TimeZone.getTimeZone(ZoneOffset.UTC));
        return format.parse(datestamp);
      } catch (ParseException e1) {
        return null;
      }
    }
  }

  private static char[] toCharKey(String str) {
    char[] cc = str.toCharArray();
    if (cc.length == 1) {
      cc[0] ^= 0x1;
    }
    return cc;
  }

  private static String xorDecode(char[] cc) {
    char[] cc0 = cc;
    for (int j = 0; j < cc0.length; j++)
      cc0[j] ^= ((j % 5) == 0) ? 0x14 :
        ((j % 5) == 1) ? 0x7a :
          ((j % 5) == 2) ? 0x2a :
            ((j % 5) == 3) ? 0x64 :
              0x1;
    return new String(cc0).intern();
  }

  private static final String[] strings = new String[]{
    /* 0 */ xorDecode(toCharKey("")),
    /* 1 */ xorDecode(toCharKey("")),
    /* 2 */ xorDecode(toCharKey("")),
    /* 3 */ xorDecode(toCharKey("")),
    /* 4 */ xorDecode(toCharKey("")),
  };
}
