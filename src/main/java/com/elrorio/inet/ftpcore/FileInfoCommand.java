/*
 * Sends one query for a path over a LineChannel and keeps the parsed entry from the reply. setPath
 * must supply a non-null path before load. An empty path sends DEFAULT_COMMAND instead of the
 * prefixed path.
 */
package com.elrorio.inet.ftpcore;

import com.elrorio.util.Assert;

import java.io.BufferedReader;
import java.io.StringReader;

public final class FileInfoCommand extends AbstractListing {

  private static final String DEFAULT_COMMAND = xorDecode(xorChars(""));
  private static final ListingParser PARSER = new ListingParser();
  
  private String        path;
  private FtpFileEntry  entry;
  private static final String LABEL_PREFIX = xorDecode(xorChars(""));


  public FileInfoCommand() {}


  public String getPath()
  {
    return path;
  }


  public void setPath(String path)
  {
    Assert.notNull(path);

    this.path   = path;
  }


  public FtpFileEntry getEntry()
  {
    return entry;
  }


  @Override
  public boolean isValid()
  {
    // An empty path still counts as valid, and load then sends DEFAULT_COMMAND.
    boolean valid = path!=null;

    return valid;
  }


  @Override
  public void load(LineChannel lineChannel) throws ClientException
  {
    Assert.notNull(lineChannel);
    validate();

    String command = path.length() > 0 ? LABEL_PREFIX + path : DEFAULT_COMMAND;
    lineChannel.sendLine(command);
    String firstLine = lineChannel.readLine();
    checkError(firstLine);

    // The reply is read as one string. Its first line is discarded and its second line goes to the
    // shared PARSER.
    BufferedReader reader = new BufferedReader(new StringReader(firstLine));

    try
    {
      reader.readLine();
      String secondLine = reader.readLine();
      entry = PARSER.parseLine(secondLine);
    }
    catch (Exception e)
    {
      // Any failure here is rethrown as a ClientException that keeps the original message and
      // cause.
      throw new ClientException(e.getMessage(), e);
    }
  }

  private static char[] xorChars(String text) {
    char[] result = text.toCharArray();
    if (result.length == 1) {
      result[0] ^= 99;
    }
    return result;
  }

  private static String xorDecode(char[] chars) {
    for (int i = 0, n = chars.length; i < n; i++) {
      chars[i] ^= i % 5 == 0 ? 115 : (i % 5 == 1 ? 56 : (i % 5 == 2 ? 15 : (i % 5 == 3 ? 68 : 99)));
    }
    return new String(chars).intern();
  }

}
