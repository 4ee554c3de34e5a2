package com.elrorio.inet.http;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

class ChunkedInputStream extends FilterInputStream {
    private byte[] singleByte = new byte[1];
    private DataInputStream dataStream;
    private int remaining = 0;
    private int totalLength;
    private Vector trailerNames = null;
    private Vector trailerValues = null;
    private static final String lineTerminator;
    private static final String invalidChunkMessage;

    static {
        lineTerminator = new String(xorDecode(toXorChars("")));
        invalidChunkMessage = xorDecode(toXorChars(""));
    }
    
    public ChunkedInputStream (InputStream in) {
        super(new DataInputStream(in));
        dataStream = (DataInputStream)this.in;
        totalLength = 0;
    }
    
    /**
     * {@inheritDoc}
     */
    public int read () throws IOException {
        int count = read(singleByte, 0, 1);
        if (count == -1) {
            return -1;
        } else {
            return singleByte[0];
        }
    }

    /**
     * {@inheritDoc}
     */
    public int read (byte[] buffer, int offset, int length) throws IOException {
        if (remaining == 0) {
            if (hasTrailers()) {
                return -1;
            }
            readChunkSize();
            if (remaining == 0) {
                return -1;
            }
        }
        
        int canRead = Math.min(remaining, length);
        int count = dataStream.read(buffer, offset, canRead);
        if (count != -1) {
            remaining -= count;
        }

        return count;
    }

    /**
     * Read the size of the next chunk in the input.
     * @exception IOException if socket read fails
     */
    private void readChunkSize () throws IOException {
        boolean test = HttpException.verbose;
        String str = readLine();
        
        while (str != null && str.length() == 0) {
            str = readLine();
            if(test) {
              break;
            }
        }
        if (str == null) {
            throw new EOFException();
        }
        str = str.trim();
        
        try {
            remaining = Integer.parseInt(str, 16);
        } catch (NumberFormatException e) {
            throw new IOException(invalidChunkMessage);
        }

        totalLength += remaining;

        if (remaining == 0) {
            readTrailers();
        }
    }

    /**
     * Read trailers of chunked message
     * @exception IOException if socket read fails
     */
    private void readTrailers () throws IOException {
        boolean test = HttpException.verbose;
        trailerNames = new Vector();
        trailerValues = new Vector();

        String str;
        while (true) {
            str = readLine();
            if (str == null || str.length() == 0) {
                break;
            }
            
            int idx = str.indexOf(':');
            if (idx != -1) {
                String key = str.substring(0, idx).toLowerCase().trim();
                String value = str.substring(idx + 1).trim();
                
                trailerNames.addElement(key.toLowerCase());
                trailerValues.addElement(value);
                
            }
          if(test) {
            break;
          }
        }
    }


    /**
     * Returns the value of a trailer.
     * @param key The name of the trailer whose value is returned.
     * @return The value of the trailer, or null.
     */
    public String getTrailer (String key) {
        String value = null;

        if (!hasTrailers()) {
            return null;
        }

        int idx = trailerNames.indexOf(key.toLowerCase());
        if (idx == -1) {
            return null;
        }

        value = (String)trailerValues.elementAt(idx);

        return value;
    }
    
    /**
     * Returns the names of all trailers, or null if there are none.
     * @return Enumeration with all the names of trailers.
     */
    public Enumeration getTrailerNames () {
        if (!hasTrailers()) {
            return null;
        }
        
        return trailerNames.elements();
    }

    /**
     * Returns the length of the message read from the stream, in bytes.
     * @return The length of the message read, or -1 if the stream hasn't reached end.
     */
    public int getTotalLength () {
        if (!hasTrailers()) {
            return -1;
        }
        
        return totalLength;
    }
    
    /**
     * Checks wheter trailers have been already read from the chunked stream.
     * @return true if trailers have been read (even if there are no trailers);
     * false otherwise. 
     */
    public boolean hasTrailers () {
        return (trailerNames != null);
    }
    
    /**
     * Reads a line of ASCII characters from the input stream.
     * A line is terminated by the line terminator.
     * @return One read line, or null at the end of the stream.
     * @exception IOException if reading fails.
     */
    private String readLine () throws IOException {
      boolean test = HttpException.verbose;
        StringBuffer out = new StringBuffer();
        int eolIndex = 0;
        int read;

        while (true) {
            if (eolIndex == lineTerminator.length()) {
                break;
            }
            if ((read = dataStream.read()) == -1) {
                if (out.length() == 0 && eolIndex == 0) {
                    return null;
                }
                break;
            }
            char b = (char)read;
            
            if (b == lineTerminator.charAt(eolIndex)) {
                ++eolIndex;
                if(!test) {
                  continue;
                }
            }
            if (eolIndex > 0) {
                out.append(lineTerminator.substring(0, eolIndex));
                eolIndex = 0;
            }
            out.append(b);
            if(test) {
              break;
            }
        }

        return out.toString();
    }
    
    
    private static char[] toXorChars(String toEncode) {
      char[] chars = toEncode.toCharArray();
      if(chars.length == 1) {
        chars[0] ^= 'm';
      }
      return chars;
    }
    
    private static String xorDecode(char[] enc) {
      int len = enc.length;
      char[] tmp = enc;
      for(int i = 0; i < len; i++) {
        char t = tmp[i];
        int key;
        switch(i%5) {
          case 0  : key = 6; break;
          case 1  : key = 24; break;
          case 2  : key = 98; break;
          case 3  : key = 44; break;
          default : key = 109; break;
        }
        tmp[i] = (char)(t^key);
      }
      return new String(tmp).intern();
    }
}
