package com.elrorio.inet.mime;

import com.elrorio.util.ByteBuffer;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * The HeaderParameter class represents a MIME header parameter.
 */
public class HeaderParameter implements MimeEntity, Serializable {
  /**
   * Special characters found in MIME header parameters.
   */
  private static final char[] SPECIAL_CHARS = {};

  /**
   * The name of this field.
   */
  protected String name;

  /**
   * The value of this field.
   */
  protected String value;

  private static final String[] strings = { 
    xorDecode(xorChars("")), 
    xorDecode(xorChars("")), 
    xorDecode(xorChars("")), 
    xorDecode(xorChars("")), 
    xorDecode(xorChars("")), 
    xorDecode(xorChars("")) 
  };
  
  /**
   * Creates an empty header parameter.
   */
  public HeaderParameter() {
    this.name = "";
    this.value = "";
  }

  /**
   * Creates a HeaderParameter from an encoded String.
   * 
   * @param encodedHeaderParameter the encoded String.
   * 
   * @exception MessageException if an error occurs while accessing the MIME
   *            message.
   */
  public HeaderParameter(String encodedHeaderParameter) 
    throws MessageException {
    this();

    parse(encodedHeaderParameter.getBytes());
  }

  /**
   * Parse a header parameter from a MIME-encoded part.
   * 
   * @param part the MIME-encoded part or a part.
   * 
   * @exception MessageException if an error occurs while accessing the MIME
   *            message.
   */
  public HeaderParameter(byte[] part) throws MessageException {
    this();
    parse(part);
  }

  /**
   * Creates a HeaderParameter object.
   * 
   * @param name the name of the field.
   * @param value the value of the field.
   * 
   * @exception MessageException if an error occurs while accessing the MIME
   *            message.
   */
  public HeaderParameter(String name, String value) throws MessageException {
    this(name, value, strings[5]);
  }
  
  /**
   * Creates a HeaderParameter object.
   * 
   * @param name the name of the field.
   * @param value the value of the field.
   * @param encoding the encoding to use if the value contains non-ascii chars.
   * 
   * @exception MessageException if an error occurs while accessing the MIME
   *            message.
   */
  public HeaderParameter(String name, String value, String encoding) 
    throws MessageException {
    this.name = name;
    this.value = value;

    try {
      this.value = encodeValue(value, encoding);

      if (!value.startsWith("") && needsQuoting()) {
        this.value = "" + this.value + "";
      }
    } 
    catch (UnsupportedEncodingException uee) {
      throw new MessageException(strings[1] + encoding);
    }
  }  

  /**
   * Encode a string containing non-ascii chars using encoded-words.
   */
  private String encodeValue(String value, String encoding) 
    throws UnsupportedEncodingException {
    return EncodedWordCodec.encodeFolded(value, encoding, 0);
  }
  
  /**
   * Parse a MIME-encoded header parameter.
   * 
   * @param part the MIME-encoded header parameter.
   * 
   * @exception MessageException if an error occurs while accessing the MIME
   *            message.
   */
  protected void parse(byte[] part) throws MessageException {
    parse(new ByteBuffer(part));
  }

  /**
   * Parse a MIME-encoded header parameter.
   * 
   * @param part the MIME-encoded header parameter.
   * 
   * @exception MessageException if an error occurs while accessing the MIME
   *            message.
   */
  protected void parse(ByteBuffer part) throws MessageException {
    try {
      String stringPart = part.toString(strings[2]).trim();
      int index = stringPart.indexOf('=');

      String name = null;
      String value = null;

      // A parameter without '=' has a name and no value.
      if (index == -1) {
        name = stringPart;

        value = null;
      }
      else {
        name = stringPart.substring(0, index);

        value = stringPart.substring(index + 1);
      }

      this.name = name;
      this.value = value;

      if (this.name != null) {
        this.name = this.name.trim();
      }

      if (this.value != null) {
        this.value = this.value.trim();
      }
    } catch (UnsupportedEncodingException e) {
      throw new MessageException(strings[4], e);
    } catch (StringIndexOutOfBoundsException e) {
      throw new MessageException(strings[3] + part.toString(), e);
    }
  }

  /**
   * Returns the name of this field.
   * 
   * @return the name of this field.
   */
  public String getName() {
    return this.name;
  }

  /**
   * Set the name of this field.
   * 
   * @param name the name of this field.
   */
  public void setName(String name) {
      this.name = name;
  }
  
  /**
   * Returns the decoded value of the field with quote characters removed.
   * 
   * @return the decoded value of the field with quote characters removed.
   * 
   * @exception MessageException if an error occurs while accessing the MIME
   *            message.
   */
  public String getQuotedValue() throws MessageException {
    return MimeBodyPart.removeChar(getDecodedValue(), '"');
  }
  
  /**
   * Returns the value of the field without removing quotes.
   * 
   * @return the value of the field without removing quotes.
   */
  public String getDecodedValue() {
    if (this.value.indexOf(strings[0]) == -1) {
      return this.value;
    }
    
    return EncodedWordCodec.decodeEncodedWords(this.value);
  }
  
  /**
   * Sets the value of the field.
   * 
   * @param value the value of the field.
   */
  public void setValue(String value) {
      this.value = value;
  }

  /**
   * Returns a MIME header parameter from the contents of this 
   * HeaderParameter.
   * 
   * @return a MIME header parameter from the contents of this 
   *         HeaderParameter.
   */
  public String toString() {
    if (this.value != null) {
      return this.name + "" + this.value;
    }
    
    return this.name;
  }
  
  /**
   * Returns whether this HeaderParameter's value needs to be quoted.
   * 
   * @return whether this HeaderParameter's value needs to be quoted.
   */
  private boolean needsQuoting() {
        boolean loopBreakLabel = MimeBodyPart.loopBreak;

    boolean hasSpecialChar = false;

    char[] chars = this.value.toCharArray();

    for (int i = 0; i < chars.length; i++) {
      char currentChar = chars[i];

      for (int j = 0; j < HeaderParameter.SPECIAL_CHARS.length; j++) {
        if (currentChar == HeaderParameter.SPECIAL_CHARS[j]) {
          hasSpecialChar = true;

          break;
        }

        if (loopBreakLabel) { // Break out of for loop.
          break;
        }
      }

      if (loopBreakLabel) { // Break out of for loop.
        break;
      }
    }

    return hasSpecialChar;
  }
  
    private static char[] xorChars(String value) { 
      char[] valueChars = value.toCharArray();

      if (valueChars.length == 1) {
        valueChars[0] = (char)(valueChars[0] ^ 'K');
      }

      return valueChars;
    }
    
    private static String xorDecode(char[] valueChars) {
      for (int index = 0, length = valueChars.length; index < length; index++) {
        char key;

        switch (index % 5) {
          case 0 : key = '`';break;
          case 1 : key = '\034';break;
          case 2 : key = 'B';break;
          case 3 : key = '\177';break;
          default: key = 'K';break;
        }

        valueChars[index] = (char)(valueChars[index] ^ key);
      }     
      
      return new String(valueChars).intern();
    }    
}
