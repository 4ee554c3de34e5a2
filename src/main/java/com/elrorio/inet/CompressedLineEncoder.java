/*
 * Converts between line-separated text and a byte stream with in-band markers, optionally
 * deflating the encoded side. transferCompressed reads text in charsetName and writes each line's
 * bytes, putting a 255 1 pair between lines and 255 3 at the end. transferDecompressed reverses
 * this: it turns each 255 pair accepted by PortFlags.isValidMode into the line separator and stops
 * where PortFlags.hasFlagB holds. Both methods report progress to the TransferEvent listener and
 * call transferCompleted once from finally, passing the caught Throwable or null.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.TransferEvent;
import com.elrorio.inet.ftp.TransferMode;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public final class CompressedLineEncoder implements TransferMode
{
  /**
   * Charset used by the two shorter constructors; decoded in the static block.
   */
  private static final String defaultCharset;
  /**
   * Value of the system property named by strings[0]; it is written in place of each marker pair
   * when decoding.
   */
  private static final String lineSeparator;
  private static final int DEFAULT_BUFFER_SIZE = 8092;
  private final String charsetName;
  private final int bufferSize;
  /**
   * When true, only the encoded side is deflated or inflated: the output of transferCompressed and
   * the input of transferDecompressed.
   */
  private final boolean compressed;
  private static final String[] strings;
  
  static
  {
    String[] values = new String[2];
    defaultCharset = decodeString(toXorChars(""));
    values[0] = decodeString(toXorChars(""));
    values[1] = decodeString(toXorChars(""));
    strings = values;
    // Must follow the assignment of strings, because the property key is strings[0].
    lineSeparator = System.getProperty(strings[0]);
  }
  
  public CompressedLineEncoder(String charsetName, int bufferSize, boolean compressed)
  {
    Assert.isValidString(charsetName);
    this.charsetName = charsetName;
    // bufferSize must exceed zero; strings[1] is the message given to the check.
    Assert.greater(bufferSize, 0L, strings[1]);
    this.bufferSize = bufferSize;
    this.compressed = compressed;
  }
  
  public CompressedLineEncoder(boolean compressed)
  {
    // 8092 is the same value as DEFAULT_BUFFER_SIZE.
    this(defaultCharset, 8092, compressed);
  }
  
  public CompressedLineEncoder()
  {
    this(defaultCharset, 8092, false);
  }
  
  public boolean isStreamable()
  {
    return false;
  }
  
  public void transferCompressed(InputStream in, OutputStream out, TransferEvent listener)
  {
    Throwable failure = null;
    long total = 0L;
    try
    {
      // The text input is only buffered here and never inflated, whatever compressed says.
      InputStreamReader reader = new InputStreamReader(wrapInput(in, false), charsetName);
      OutputStream output = wrapOutput(out, compressed);
      StringBuffer line = new StringBuffer();
      // Reads the same property again on each call instead of using the cached lineSeparator.
      String separator = System.getProperty(strings[0]);
      boolean first = true;
      // Each pass handles one line collected into line by IOTools.readSequence, until it returns
      // -1.
      while (IOTools.readSequence(reader, line, separator, false) != -1)
      {
        // every line after the first is preceded by the 255 1 marker
        if (!first)
        {
          output.write(255);
          output.write(1);
        }
        output.write(line.toString().getBytes(charsetName));
        // Adds the line's char count plus 2 for the marker pair, e.g. 5 for a three-character
        // line, whether or not a pair was written before it.
        total += line.length() + 2;
        listener.dataTransferred(this, line.length() + 2, total);
        if (first) {
          first = false;
        }
        // The buffer is reused, so it is emptied before the next line is read.
        line.setLength(0);
      }
      // 255 3 marks the end of the data
      output.write(255);
      output.write(3);
      total += 2L;
      listener.dataTransferred(this, 2L, total);
      // Writes the deflater's remaining data and then flushes; without this, buffered or
      // compressed bytes could stay unsent.
      finishStream(output);
    }
    catch (Throwable e)
    {
      failure = e;
    }
    finally
    {
      // Only the input is closed here; out is left open, whereas transferDecompressed closes its
      // out.
      IOTools.close(in);
      listener.transferCompleted(this, total, failure);
    }
  }
  
  public void transferDecompressed(InputStream in, OutputStream out, TransferEvent listener)
  {
    Throwable failure = null;
    long total = 0L;
    try
    {
      // Here the input is the encoded side, so it is inflated when compressed is set, and the
      // writer side stays plain.
      InputStream input = wrapInput(in, compressed);
      Writer writer = new OutputStreamWriter(wrapOutput(out, false), charsetName);
      int count = 0;
      int value;
      while ((value = input.read()) != -1)
      {
        // count holds the bytes used by this step: 1 for a plain byte, 2 for a marker pair, plus
        // the separator length when a separator is written.
        count = 1;
        if (value == 255)
        {
          // A 255 begins a two-byte marker; if the stream ends right after it, the loop stops
          // without writing anything for that byte.
          value = input.read();
          count++;
          if (value == -1) {
            break;
          }
          // If the second byte is not a valid mode, control falls through and only that second
          // byte is written, so the 255 itself is dropped.
          if (PortFlags.isValidMode(value))
          {
            writer.write(lineSeparator);
            count += lineSeparator.length();
            if (PortFlags.hasFlagB(value)) {
              break;
            }
            continue;
          }
        }
        // Each byte value is written as one char, which the writer then encodes with charsetName.
        writer.write(value);
        total += count;
        listener.dataTransferred(this, count, total);
      }
      // Reports the count left from the last step; after a terminating marker it covers the pair
      // and the separator.
      total += count;
      listener.dataTransferred(this, count, total);
      // Flushing pushes the chars through the writer and the BufferedOutputStream, which closing
      // out in finally does not reach.
      writer.flush();
    }
    catch (Throwable e)
    {
      failure = e;
    }
    finally
    {
      IOTools.close(out);
      listener.transferCompleted(this, total, failure);
    }
  }
  
  private InputStream wrapInput(InputStream in, boolean inflate)
  {
    BufferedInputStream buffered = new BufferedInputStream(in, bufferSize);
    // InflaterInputStream reads the zlib format that DeflaterOutputStream writes on the encode
    // side.
    return inflate ? new InflaterInputStream(buffered) : buffered;
  }
  
  private OutputStream wrapOutput(OutputStream out, boolean deflate)
  {
    BufferedOutputStream buffered = new BufferedOutputStream(out, bufferSize);
    return deflate ? new DeflaterOutputStream(buffered) : buffered;
  }
  
  private void finishStream(OutputStream out)
    throws IOException
  {
    // finish completes the compressed data without closing the underlying stream.
    if ((out instanceof DeflaterOutputStream)) {
      ((DeflaterOutputStream)out).finish();
    }
    out.flush();
  }
  
  // Masks the character of a one-character constant.
  private static char[] toXorChars(String text)
  {
    char[] chars = text.toCharArray();
    if (chars.length == 1) {
      // Only a one-character constant is changed, by XOR with 0x58.
      chars[0] = ((char)(chars[0] ^ 0x58));
    }
    return chars;
  }
  
  // Reverses the XOR masking applied to string constants.
  private static String decodeString(char[] chars)
  {
    for (int k = 0; k < chars.length; k++)
    {
      int key;
      // The key repeats every five characters, e.g. index 6 uses 6 % 5 = 1 and so key 107.
      switch (k % 5)
      {
      case 0: 
        key = 102;
        break;
      case 1: 
        key = 107;
        break;
      case 2: 
        key = 85;
        break;
      case 3: 
        key = 11;
        break;
      default: 
        key = 88;
      }
      chars[k] = ((char)(chars[k] ^ key));
    }
    return new String(chars).intern();
  }
}
