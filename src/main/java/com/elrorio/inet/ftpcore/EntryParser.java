/*
 * Turns a directory listing read line by line into an enumeration of entries, and parses dates
 * either from raw text or from an FtpFileEntry.
 */
package com.elrorio.inet.ftpcore;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;

public interface EntryParser {
   public Enumeration parseListing(BufferedReader in) throws IOException;
   public Date parseDate(String date) throws ParseException;
   public Date parseDate(FtpFileEntry entry) throws ParseException;
}
