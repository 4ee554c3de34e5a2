/*
 * Turns listing text into FtpFileEntry objects, one per line. Only lines whose fifth token equals
 * one of two constants are kept. The first four tokens fill time, size, owner and group; the fifth
 * sets the directory flag, and the rest becomes the name. The date methods read the owner and
 * group fields back as date text, trying a primary format and then a fallback.
 */
package com.elrorio.inet.ftpcore;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Parses listing lines made of whitespace-separated tokens, one entry per line.
 */
public class UnixListingParser2 implements EntryParser {

  /**
   * Compared both for equality with the fifth token and as a prefix of it.
   */
  private static final String ENTRY_PREFIX = xorDecode(xorChars(""));
  private static final String EMPTY_MARKER = xorDecode(xorChars(""));
  /**
   * Indexes 1 then 0 parse entry dates; indexes 2 then 3 parse raw date strings.
   */
  private static final String[] DATE_FORMATS = {
    xorDecode(xorChars("")),
    xorDecode(xorChars("")),
    xorDecode(xorChars("")),
    xorDecode(xorChars("")),
  };

  public UnixListingParser2() {
  }


  public Enumeration parseListing(BufferedReader br) throws IOException {
    Vector entries = new Vector();
    String line = null;

    while ((line = br.readLine()) != null) {
      FtpFileEntry entry = parseEntry(line);
      if (entry != null) {
        entries.add(entry);
      }
    }

    return entries.elements();
  }


  private FtpFileEntry parseEntry(String line) {
    StringTokenizer st = new StringTokenizer(line);

    // At least six tokens are needed: four fields, the fifth token and at least one name token.
    if (st.countTokens() < 6) {
      return (FtpFileEntry)null;
    }

    FtpFileEntry entry = new FtpFileEntry("", line, this);

    entry.setTime(st.nextToken());
    entry.setSize(st.nextToken());
    entry.setOwner(st.nextToken());
    entry.setGroup(st.nextToken());

    // Set the directory.
    String token = st.nextToken();

    // isValidName is false only for the two constants, so any other fifth token rejects the line.
    if (isValidName(token)) {
      return (FtpFileEntry)null;
    }

    // The directory flag is true when the fifth token does not start with ENTRY_PREFIX.
    entry.setDirectory(isRegularFile(token));

    String name = joinRemaining(st);
    entry.setName(name);

    return entry;
  }

  private String joinRemaining(StringTokenizer st) {
    String joined = "";

    // Each token gets a leading space and trim removes the first one, so the tokens my and file
    // become my file, and whitespace runs collapse to one space.
    while (st.hasMoreElements()) {
      joined = joined + " " + st.nextToken();
    }

    return joined.trim();
  }

  private boolean isRegularFile(String file) {
    boolean isReg = false;

    if (!file.startsWith(ENTRY_PREFIX)) {
      isReg = true;
    }

    return isReg;
  }

  private boolean isValidName(String name) {
    boolean isValid = true;

    if (name.equals(EMPTY_MARKER)) {
      isValid = false;
    }
    else if (name.equals(ENTRY_PREFIX)) {
      isValid = false;
    }

    return isValid;
  }


  public Date parseDate(String dateString) throws java.text.ParseException {
    SimpleDateFormat sdf = null;
    Date d = null;

    // No locale is passed, so both formats use the default locale. If the fallback also fails, its
    // ParseException reaches the caller.
    try
    {
      sdf = new SimpleDateFormat(DATE_FORMATS[2]);
      d = sdf.parse(dateString);
    }
    catch (ParseException e)
    {
      sdf = new SimpleDateFormat(DATE_FORMATS[3]);
      d = sdf.parse(dateString);
    }

    return d;
  }


  public Date parseDate(FtpFileEntry entry) throws java.text.ParseException {
    SimpleDateFormat sdf = null;
    Date d = null;

    try
    {
      sdf = new SimpleDateFormat(DATE_FORMATS[1]);
      d = sdf.parse(entry.getOwner() + " " + entry.getGroup());
    }
    catch (ParseException e)
    {
      sdf = new SimpleDateFormat(DATE_FORMATS[0]);
      d = sdf.parse(entry.getOwner() + " " + entry.getGroup());
    }

    return d;
  }

  private static char[] xorChars(String text) {
    char[] result = text.toCharArray();
    if (result.length == 1) {
      result[0] ^= 9;
    }
    return result;
  }

  private static String xorDecode(char[] chars) {
    for (int i = 0, n = chars.length; i < n; i++) {
      chars[i] ^= i % 5 == 0 ? 118 : (i % 5 == 1 ? 45 : (i % 5 == 2 ? 10 : (i % 5 == 3 ? 82 : 9)));
    }
    return new String(chars).intern();
  }

}
