package com.elrorio.inet.ftpcore;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Parses listing entries whose fields are scanned character by character.
 * An entry may span several lines; continuation lines are joined before
 * the entry is parsed.
 */
public class FtpListingParser implements EntryParser {

  private static final String[] DATE_FORMATS = {
    xorDecode(xorChars("")),
    xorDecode(xorChars("")),
    xorDecode(xorChars("")),
    xorDecode(xorChars("")),
    xorDecode(xorChars("")),
    xorDecode(xorChars("")),
  };
  private static final int BLOCK_SIZE = 512;


  public Enumeration parseListing(BufferedReader br) throws IOException {
    Vector v = new Vector();
    String line = "";

    while((line = br.readLine()) != null) {
      if(line.equals("")                           ||
         line.startsWith(DATE_FORMATS[1])     ||
         line.startsWith(DATE_FORMATS[0])     ||
         line.endsWith("")) {
        continue; // skip
      }

      FtpFileEntry e = null;

      if(line.endsWith("") ||
         line.endsWith("")) {
        e = parseEntry(line);
      }
      else {
        StringBuffer sb = new StringBuffer(line);

        String tempLine = null;

        while((tempLine = br.readLine()) != null) {
          sb.append(tempLine);

          if(tempLine.endsWith("")) {
            break;
          }
        }

        String cooked = sb.toString();
        e = parseEntry(cooked);
      }

      if(e != null) {
        v.addElement(e);
      }
    }

    return v.elements();
  }


  /**
   * Parses the date of a file entry.
   *
   * @param  e         The entry to parse the date from.
   * @param  timezone  The timezone for parsing the date.
   * @param  locale    The locale for parsing the date.
   *
   * @return           Date The date for the corresponding entry, or null if
   *                   the entry lacks the date fields.
   * @throws ParseException if the entry is invalid.
   */
  public Date parseEntryDate(FtpFileEntry e,
                             TimeZone timezone,
                             Locale locale) throws ParseException {
    SimpleDateFormat sdf     = null;
    Date             result  = null;
    String           format  = null;

    String dateStr = null;

    if(locale != null) {
      format = DATE_FORMATS[4];
    }
    else {
      format = DATE_FORMATS[4];
    }

    String d = e.getOwner();
    String t = e.getGroup();

    if(d != null && t != null) {
      if(locale != null) {
        sdf = new SimpleDateFormat(format, locale);
      }
      else {
        sdf = new SimpleDateFormat(format, Locale.US);
      }

      if(timezone != null) {
        sdf.setTimeZone(timezone);
      }

      dateStr = e.getOwner() + " " + e.getGroup();
      result  = sdf.parse(dateStr);
    }
    else {
      return result;
    }

    return result;
  }


  /**
   * Parses the date of a file entry.
   *
   * @param  e      The entry to parse the date from.
   *
   * @return        Date The date for the corresponding entry.
   * @exception ParseException if the entry is invalid.
   */
  public Date parseDate(FtpFileEntry e) throws ParseException {
    return parseEntryDate(e, null, null);
  }


  /**
   * Creates a file entry from <code>line</code>.
   *
   * @param  line  The line to create the entry for.
   *
   * @return    FtpFileEntry The file entry, or null if none can be made.
   */
  private FtpFileEntry parseEntry(String line) {
    FtpFileEntry e   = null;
    String       tab = null;

    String temp = "";
    boolean symlink    = false;

    String perms = "";

    int m = 0;

outer:
    for(int i = 0; i < 1; i++) {
      int x = line.indexOf("");

      if(x == -1) {
        e = null;
        break;
      }

      try {
        String n = line.substring(0, x);

        if(n.trim().endsWith(DATE_FORMATS[5])) {
          symlink = true;
          n = n.substring(0, n.indexOf(DATE_FORMATS[5]));
        }

        e = new FtpFileEntry(n, line, this);
        e.setDirectory(symlink);
      }
      catch(Exception ex) {
        // go on with whatever has been built
      }

      try {
        tab = line.substring(x+1);

        for(int xx = 0; xx < tab.length(); xx++) {
          char ch = tab.charAt(xx);

          if(Character.isDigit(ch)) {
            temp = temp + ch;
          }
          else {
            m = xx+1;
            break;
          }
        }

        if(m == 0) {
          m = tab.length()-1;
        }
      }
      catch(Exception ex) {
      }
      finally {
        tab = tab.substring(m);
      }

      // Block count: digits up to the first whitespace; after a '/' the
      // rest of the token up to the next whitespace is skipped.
      boolean whitespacesStart  = false;
      int     j                 = 0;

      temp = "";

      for(int xx = 0; xx < tab.length(); xx++) {
        char ch = tab.charAt(xx);

        if(!whitespacesStart) {
          if(ch == '/') {
            whitespacesStart = true;
          }
          else if(Character.isWhitespace(ch)) {
            if(temp.length() > 0) {
              j = xx;
              break; // *** we have our info
            }

            // else haven't gotten any chars yet
          }
          else if(Character.isDigit(ch)) {
            temp = temp + ch;
          }
        }
        else if(Character.isWhitespace(ch)) {
          j = xx;
          break;
        }
      }

      try {
        int b = Integer.parseInt(temp);
        int s = b * BLOCK_SIZE;
        String size1 = Long.toString(s);
        e.setSize(size1);
      }
      catch(Exception ex) {
        break outer;
      }

      tab = tab.substring(j);

      // Now process the owners.

      temp = "";
      j = 0;

      for(int xx = 0; xx < tab.length(); xx++) {
        char ch = tab.charAt(xx);

        if(!Character.isWhitespace(ch)) {
          temp = temp + ch;
        }
        else if(temp.length() > 0) {
          j = xx;
          break; // we've got our owner
        }
        // else haven't gotten anything yet
      }

      e.setOwner(temp);

      tab = tab.substring(j);

      temp = "";
      j = 0;

      try {
        for(int xx = 0; xx < tab.length(); xx++) {
          char ch = tab.charAt(xx);

          if(!Character.isWhitespace(ch)) {
            temp = temp + ch;
          }
          else if(temp.length() > 0) {
            j = xx;
            break; // we've got our group
          }
          // else haven't gotten anything yet
        }

        e.setGroup(temp);
      }
      catch(Exception ex) {
      }
      finally {
        tab = tab.substring(j);
      }

      temp = "";
      j = 0;

      try {
        // The field is wrapped in one character on each side and split at the separator.
        for(int xx = 0; xx < tab.length(); xx++) {
          char ch = tab.charAt(xx);

          if(!Character.isWhitespace(ch)) {
            temp = temp + ch;
          }
          else if(temp.length() > 0) {
            j = xx;
            break; // we've got the date + time field
          }
          // else haven't gotten anything yet
        }

        String mdateTime = temp.substring(1, temp.length() - 1);
        String mdate1 = mdateTime.substring(0, mdateTime.indexOf(""));
        String mtime1 = mdateTime.substring(mdateTime.indexOf("")+1);
        e.setTime(mdate1);
        e.setDate(mtime1);
      }
      catch(Exception ex) {
      }
      finally {
        tab = tab.substring(j);
      }

      temp   = "";
      j = 0;

      try {
        for(int xx = 0; xx < tab.length(); xx++) {
          char ch = tab.charAt(xx);

          if(!Character.isWhitespace(ch)) {
            temp = temp + ch;
          }
          else if(temp.length() > 0) {
            j = xx;
            break;
          }
          // else remove whitespace
        }

        perms = temp;
        e.setPermissions(perms);
      }
      catch(Exception ex) {
      }
      finally {
        tab = tab.substring(j);
      }
    }

    return e;
  }


  public Date parseDate(String line) throws ParseException {
    Date     d   = null;

    try {
      SimpleDateFormat sdf = null;
      sdf = new SimpleDateFormat(DATE_FORMATS[3], Locale.US);
      d = sdf.parse(line);
    }
    catch(ParseException e) {
      SimpleDateFormat sdf = null;
      sdf = new SimpleDateFormat(DATE_FORMATS[2], Locale.US);
      d = sdf.parse(line);
    }

    return d;
  }

  private static char[] xorChars(String text) {
    char[] result = text.toCharArray();
    if (result.length == 1) {
      result[0] ^= 107;
    }
    return result;
  }

  private static String xorDecode(char[] chars) {
    for (int i = 0, n = chars.length; i < n; i++) {
      chars[i] ^= i % 5 == 0 ? 81 : (i % 5 == 1 ? 13 : (i % 5 == 2 ? 84 : (i % 5 == 3 ? 13 : 107)));
    }
    return new String(chars).intern();
  }

}
