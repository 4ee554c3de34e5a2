package com.elrorio.inet.mime;

import com.elrorio.inet.EmailAddress;
import com.elrorio.inet.HeaderTokenizer;
import com.elrorio.util.ByteBuffer;
import com.elrorio.util.ByteBufferTokenizer;
import com.elrorio.util.event.AbstractEvent;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The HeaderField class represents a MIME header field.
 */
public class HeaderField implements MimeEntity, Serializable {
  /**
   * Characters which delimit tokens of this field.
   */
  private static final byte[] DELIMITERS = { SEMICOLON};

  /**
   * The name of the field.
   */
  protected String name;

  /**
   * The value of the field.
   */
  protected String value;

  /**
   * Extra header fields which accompany this header.
   */
  private Vector fields = null;

  /** 
   * Indiciates whether this header should wrap long lines.
   */
  private boolean wrapping = true;

  /**
   * Indicates whether this header has previously been wrapped.
   */
  private boolean wrapped = false;

  private static final String[] strings = { 
    xorDecode(xorChars("")), 
    xorDecode(xorChars("")), 
    xorDecode(xorChars("")), 
    xorDecode(xorChars("")), 
    xorDecode(xorChars("")), 
    xorDecode(xorChars("")), 
    xorDecode(xorChars("")), 
    xorDecode(xorChars("")), 
    xorDecode(xorChars("")), 
    xorDecode(xorChars("")), 
    xorDecode(xorChars("")), 
    xorDecode(xorChars("")), 
    xorDecode(xorChars("")), 
    xorDecode(xorChars("")), 
    xorDecode(xorChars("")), 
    xorDecode(xorChars("")), 
    xorDecode(xorChars("")),
    xorDecode(xorChars("")),
    xorDecode(xorChars("")),
    xorDecode(xorChars("")),
    xorDecode(xorChars(""))
  };

  /**
   * Creates a <code>HeaderField</code> object.
   * 
   * @exception MessageException if an error occurs while accessing the MIME
   *            message.
   */
  public HeaderField() throws MessageException {
    this("", "",strings[1]);
  }

  /**
   * Creates a <code>HeaderField</code> object.
   * 
   * @param name the field name (e.g., "Content-Type").
   * @param value the field value (e.g., "text/plain").
   * 
   * @exception MessageException if an error occurs while accessing the MIME
   *            message.
   */
  public HeaderField(String name, String value) throws MessageException {
    this(name, value, strings[1]);
  }
  
    /**
     * Creates a <code>HeaderField</code> object.
     * 
     * @param name the field name (e.g., "Content-Type").
     * @param value the field value (e.g., "text/plain").
     * @param encoding the encoding to use to encode the value when non-ascii
     *        chars are encountered.
     * 
     * @exception MessageException if an error occurs while accessing the MIME
     *            message.
     */
  public HeaderField(String name, String value, String encoding) throws MessageException {
    this.name = name;
    this.value = value;
    this.fields = new Vector();
    
    try {
      this.value = encodeValue(name, value, encoding);
    }
    catch (UnsupportedEncodingException uee) {
      throw new MessageException(strings[2] + encoding);
    }
  }

  /**
   * Creates a <code>HeaderField</code> object.
   * 
   * @param part the MIME-encoded header field (e.g., "Header: value").
   * 
   * @exception MessageException if an error occurs while accessing the MIME
   *            message.
   */
  public HeaderField(byte[] part) throws MessageException {
    this();
    parse(part);
  }

  /**
   * Encode the value of this header (if necessary) using encoded-words.
   */
  private String encodeValue(String name, String value, String encoding) throws UnsupportedEncodingException {
        boolean loopBreakLabel = MimeBodyPart.loopBreak;
    if (name.equalsIgnoreCase(strings[15]) || 
        name.equalsIgnoreCase(strings[13]) ||
        name.equalsIgnoreCase(strings[12])) {
      return value;
    }
    
    if (name.equalsIgnoreCase(strings[14]) ||
        name.equalsIgnoreCase(strings[11]) ||
        name.equalsIgnoreCase(strings[7]) || 
        name.equalsIgnoreCase(strings[10])) {
      Enumeration addresses = (new HeaderTokenizer(value)).getTokens();
      
      StringBuffer buffer = new StringBuffer();
      int addressIndex = 0;
      
      while (addresses.hasMoreElements()) {
        addressIndex++;
        EmailAddress address = (EmailAddress)addresses.nextElement();
        String personal = address.getPersonal();
        String mailbox = address.getMailbox();
        
        if (addressIndex != 1) {
          buffer.append(strings[9]);
        }
        
        appendAddress: {
          if (personal == null || personal.trim().length() == 0) {
            buffer.append(mailbox);

            if (!loopBreakLabel) {
              break appendAddress;
            }
          }

          StringBuffer entry = new StringBuffer();
          String personalName = personal.trim();
          String mailboxName = mailbox.trim();
          
          if (personalName.startsWith("") && personalName.endsWith("")) {
            entry.append("");
            entry.append(encodeWord(personalName.substring(1, personalName.length() - 1), encoding, 0));
            entry.append("");
            
            if (loopBreakLabel) {
              entry.append(encodeWord(personalName, encoding, 0));
            }
          }
          else {
            entry.append(encodeWord(personalName, encoding, 0));            
          }
          
          entry.append(strings[8] + mailboxName + "");
          buffer.append(entry.toString());
        }
                
        if (loopBreakLabel) {
          break;
        }
      }
      
      return buffer.toString();
    }

    return encodeWord(value, encoding, name.length() + 2);
  }

  /**
   * Encode a string containing non-ascii chars using encoded-words.
   */
  private String encodeWord(String value, String encoding, int startColumn) 
    throws UnsupportedEncodingException {
    if (value == null) {
      value = "";
    }
    
    return EncodedWordCodec.encodeFolded(value, encoding, startColumn);
  }
  
  /**
   * Parse a MIME-encoded header field.
   * 
   * @param part the MIME-encoded header field (e.g., "Header: value").
   * 
   * @exception MessageException if an error occurs while accessing the MIME
   *            message.
   */
  protected void parse(byte[] part) throws MessageException {
    parse(new ByteBuffer(part));
  }

  /**
   * Parses a MIME-encoded header field.
   * 
   * @param part the MIME-encoded header field (e.g., "Header: value").
   * 
   * @exception MessageException if an error occurs while accessing the MIME
   *            message.
   */
  protected void parse(ByteBuffer part) throws MessageException {
        boolean loopBreakLabel = MimeBodyPart.loopBreak;
    part = new ByteBuffer(unfold(part.toString()).getBytes());

    try {
      ByteBuffer nameBuffer, valueBuffer;

      int index = part.indexOf(COLON);

      nameBuffer = part.getBuffer(0, index);
      valueBuffer = part.getBuffer(index + 1);

      if (valueBuffer.startsWith(" ", strings[20])) {
        valueBuffer = valueBuffer.getBuffer(1);
      }

      this.name = nameBuffer.toString(strings[20]);

      // Some fields carry parameters after the value.
      if (this.name.toLowerCase().startsWith(strings[3]) || 
          this.name.toLowerCase().startsWith(strings[5])) {
        ByteBufferTokenizer bbt = new ByteBufferTokenizer(valueBuffer, DELIMITERS);

        this.value = bbt.nextToken().toString(strings[20]);

        while (bbt.hasMoreElements()) {
                ByteBuffer nextToken = bbt.nextToken();
                if (nextToken.toString().trim().length() == 0) {
                  break;
                }
                HeaderParameter headerParameter = new HeaderParameter();
                headerParameter.parse(nextToken);
                this.addField(headerParameter);

                if (loopBreakLabel) { // break out of loop.
                  AbstractEvent.toggled = !AbstractEvent.toggled;
                  break;
                }
        }

        if (!loopBreakLabel) {
          return;
        }
      }

      this.value = valueBuffer.toString(strings[20]);
    }
    catch (UnsupportedEncodingException uee) {
      throw new MessageException(strings[19]);
    }
    catch (Exception e) {
      throw new MessageException(strings[18] + e, e);
    }
  }

  /**
   * Returns the name of the header field.
   * 
   * @return the name of the header field.
   */
  public String getName() {
    return this.name;
  }

  /**
   * Returns the header field's decoded value with quote characters removed.
   * 
   * @return the header field's value.
   */
  public String getQuotedValue() {
    return MimeBodyPart.removeChar(getDecodedValue(), '"');
  }

  /**
   * Returns the decoded value of the header field without removing quotes.
   * 
   * @return the decoded value of the header field.
   */
  public String getDecodedValue() {
    if (this.name.toLowerCase().equals(strings[3]) || 
        this.name.toLowerCase().equals(strings[5])) {
      return this.value;
    }
    
    if (this.value.indexOf(strings[4]) == -1) {
      return this.value;
    }
    
    return EncodedWordCodec.decodeEncodedWords(this.value);
  }

  /**
   * Sets the name of the field.
   * 
   * @param name the name of the field (e.g., "Content-Type").
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * Sets the field's value.
   * 
   * @param value the value of the field (e.g., "text\plain").
   */
  public void setValue(String value) {
    this.value = value;
  }

  /**
   * Adds a field to this header, replacing any field with the same name.
   * 
   * @param field the field to add.
   */
  public void addField(HeaderParameter field) {
        boolean loopBreakLabel = MimeBodyPart.loopBreak;
    int index = -1;

    for (int i = 0; i < this.fields.size(); i++) {
      HeaderParameter parameter = (HeaderParameter)this.fields.elementAt(i);

      if (parameter.name.toLowerCase().equals(field.name.toLowerCase())) {
        index = i;
      }

      if (loopBreakLabel) { // break out of loop.
        break;
      }
    }

    if (index != -1) {
      fields.set(index, field);

      if (!loopBreakLabel) {
        return;
      }
    }

    fields.add(field);
  }

  /**
   * Adds a field to this header.
   * 
   * @param name the name of the field.
   * @param value the value of the field.
   * 
   * @exception MessageException if an error occurs while accessing the MIME
   *            message.
   */
  public void addField(String name, String value) throws MessageException {
    addField(new HeaderParameter(name, value));
  }

  /**
   * Removes a field from this header.
   * 
   * @param index the index of the field to remove.
   */
  public void removeField(int index) {
    fields.removeElementAt(index);
  }

  /**
   * Retrieve the HeaderParameter of the field with the given name.
   * 
   * @param field the name of the field to retrieve.
   * 
   * @return the HeaderParameter of the field if it exists, otherwise 
   *         <code>null</code>.
   */
  public HeaderParameter getField(String field) {
        boolean loopBreakLabel = MimeBodyPart.loopBreak;
    for (int i = 0; i < fields.size(); i++) {
      HeaderParameter fieldParameter = (HeaderParameter)fields.elementAt(i);

      if (fieldParameter.name.toLowerCase().equals(field.toLowerCase())) {
        return fieldParameter;
      }

      if (loopBreakLabel) { // Break out of for loop.
        break;
      }
    }

    return null;
  }

  /**
   * Returns an enumeration of all the <code>HeaderParameter</code> objects in
   * this header.
   * 
   * @return an enumeration of all the <code>HeaderParameter</code> objects in 
   *         this header.
   */
  public Enumeration getFields() {
    return this.fields.elements();
  }

  /**
   * Returns the name, value and header parameters of this HeaderField as a
   * string, wrapping long lines if wrapping is enabled.
   * 
   * @return the name, value and header parameters of this HeaderField.
   */
  public String toString() {
        boolean loopBreakLabel = MimeBodyPart.loopBreak;
    StringBuffer buffer = new StringBuffer(this.name);

    buffer.append(strings[17]);
    buffer.append(this.value);

    for (int i = 0; i < this.fields.size(); i++) {
      buffer.append(strings[16]);
      buffer.append(((HeaderParameter)this.fields.elementAt(i)).toString());

      if (loopBreakLabel) { // Break out of looop.
        break;
      }
    }

    return wrapLine(buffer.toString());
  }

  /**
   * Wraps the given line so that it does not exceed 75 chars.
   * 
   * @param line the line to wrap.
   * 
   * @return the wrapped line.
   */
  protected String wrapLine(String line) {
        boolean loopBreakLabel = MimeBodyPart.loopBreak;
        if (!this.wrapping) { 
            return line;
        }
    final int maxAllowedCharacters = 75;
    
    if (line.length() <= maxAllowedCharacters || this.wrapped) {
      return line;
    }

    StringBuffer buffer = new StringBuffer();

    boolean firstPartAdded = false;

    String firstPart = null;
    String nextPart = line;

    int lastBlankIndex = -1;

    lastBlankIndex = nextPart.indexOf("");

    firstPart = nextPart.substring(0, lastBlankIndex + 1);
    nextPart = nextPart.substring(lastBlankIndex + 1);

    buffer.append(firstPart);

    while (true) {
      lastBlankIndex = nextPart.lastIndexOf(" ", maxAllowedCharacters);

      // No blank to break at: cut the line at the maximum length.
      if (lastBlankIndex <= 0) {
        try {
          while (true) {
            int partLength = maxAllowedCharacters;

            if (!firstPartAdded) {
              partLength = maxAllowedCharacters - firstPart.length();

              if (loopBreakLabel) {
                partLength = maxAllowedCharacters;
              }
            }

            firstPart = nextPart.substring(0, partLength);
            nextPart = nextPart.substring(partLength);

            if (!firstPartAdded) {
              firstPartAdded = true;

              buffer.append(firstPart);

              if (loopBreakLabel) {
                buffer.append(" " + firstPart);
              }
            }
            else {
              buffer.append(" " + firstPart);
            }

            if (nextPart.length() <= maxAllowedCharacters) {
              break;
            }

            buffer.append(strings[0]);

            if (loopBreakLabel) { // Break out of while loop.
              break;
            }
          }

          buffer.append(strings[6] + nextPart);

          break;
        }
        catch (IndexOutOfBoundsException e) {
          buffer.append(nextPart + strings[0]);

          if (!loopBreakLabel) {
            break;
          }
        }
      }

      firstPart = nextPart.substring(0, lastBlankIndex);
      nextPart = nextPart.substring(lastBlankIndex);

      if (!firstPartAdded) {
        firstPartAdded = true;

        buffer.append(firstPart);

        if (loopBreakLabel) {
          buffer.append(" " + firstPart);
        }
      }
      else {
        buffer.append(" " + firstPart);
      }

      if (nextPart.length() > maxAllowedCharacters) {
        buffer.append(strings[0]);

        if (!loopBreakLabel) {
          continue;
        }
      }

      buffer.append(strings[6] + nextPart);

      break;
    }

    this.wrapped = true;
    
    return buffer.toString();
  }

  /**
   * Removes CRLF sequences from the given string.
   * 
   * @param field the string to unfold.
   * 
   * @return the unfolded string.
   */
  protected String unfold(String field) {
        boolean loopBreakLabel = MimeBodyPart.loopBreak;
    StringBuffer buffer = new StringBuffer();
    StringTokenizer tokenizer = new StringTokenizer(field, strings[0]);
    boolean first = true;

    while (tokenizer.hasMoreElements()) {
      String token = ((String)tokenizer.nextElement()).trim();

      if (first) {
        buffer.append(token);

        if (loopBreakLabel) {
          buffer.append(" " + token);
        }
      }
      else {
        buffer.append(" " + token);
      }

      first = false;

      if (loopBreakLabel) { // break out of while loop.
        break;
      }
    }

    return buffer.toString();
  }

  /**
   * Returns whether this header should wrap long lines.
   * 
   * @return whether this header should wrap long lines.  If this method 
   *         returns true, then an attempt will be made to wrap all long lines
   *         of the header.
   */
  public boolean isWrapping() {
    return this.wrapping;
  }

  /**
   * Sets whether this header should wrap lines.
   * 
   * @param wrapping whether this header should use wrapping.
   */
  public void setWrapping(boolean wrapping) {
    this.wrapping = wrapping;
  }

  /**
   * Returns whether this header has a name.
   * 
   * @return whether this header has a name.
   */
  public boolean hasName() {
    return this.name != null && this.name.trim().length() > 0;
  }
  
  private static char[] xorChars(String value) { 
    char[] valueChars = value.toCharArray();
    
    if (valueChars.length == 1) {
      valueChars[0] = (char)(valueChars[0] ^ '=');
    }    

    return valueChars;
  }
  
  private static String xorDecode(char[] valueChars) {
    for (int index = 0, length = valueChars.length; index < length; index++) {
      char key;

      switch (index % 5) {
        case 0 : key = '\027';break;
        case 1 : key = 'g';break;
        case 2 : key = 'Q';break;
        case 3 : key = 'g';break;
        default: key = '=';break;
      }

      valueChars[index] = (char)(valueChars[index] ^ key);
    }     
    
    return new String(valueChars).intern();
  }  
}
