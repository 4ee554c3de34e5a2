/*
 * Builds a request body by turning parameters, files and byte arrays into MIME body parts and
 * queueing them on the inherited parts list. Every part starts with a header, named and valued by
 * table constants, that can carry a name parameter; file and byte parts also get a file-name
 * parameter, a header holding the type MimetypesFileTypeMap derives from the file name, and a
 * further header whose value depends on the primary type. queueMessage adds each part and, while
 * getBoundary returns null, sets the sender's content-type header with a time-based boundary
 * parameter.
 */
package com.elrorio.inet.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.activation.MimetypesFileTypeMap;

import com.elrorio.inet.mime.HeaderField;
import com.elrorio.inet.mime.HeaderParameter;
import com.elrorio.inet.mime.MessageException;
import com.elrorio.inet.mime.MimeBodyPart;

public class MailSender extends BaseMailSender {

  /**
   * Header names and values referenced by index below, built once when the class is initialized.
   */
  private static final String strings[] = {
          decodeString(decodeChars("")),
          decodeString(decodeChars("")),
          decodeString(decodeChars("")),
          decodeString(decodeChars("")),
          decodeString(decodeChars("")),
          decodeString(decodeChars("")),
          decodeString(decodeChars("")),
          decodeString(decodeChars("")),
          decodeString(decodeChars("")),
          decodeString(decodeChars("")),
          decodeString(decodeChars("")),
          decodeString(decodeChars("")),
          decodeString(decodeChars("")),
          decodeString(decodeChars(""))};

  public MailSender(String s) throws HttpException {
    super(s, strings[13]);
    // A MessageException from setting the initial content type is rethrown wrapped in
    // HttpException, so a constructed sender has that type set.
    try {
      setContentType(strings[10]);
    } catch (MessageException messageexception) {
      throw new HttpException(messageexception.getMessage(), messageexception);
    }
  }

  @Override
  public void appendParameter(String s, String s1) {
    try {
      MimeBodyPart mimebodypart = new MimeBodyPart();
      HeaderField headerfield = new HeaderField(strings[5], strings[8]);
      headerfield.setWrapping(false);
      if (s.length() > 0)
        headerfield.addField(new HeaderParameter(strings[9],
                ("" + s + "")));
      mimebodypart.setHeader(headerfield);
      mimebodypart.setText(s1);
      queueMessage(mimebodypart);
    } catch (MessageException _ex) {
      return;
    } catch (HttpException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void addParameter(NameValuePair namevaluepair) {
    // Delegates to appendParameter, so pairs get the same header layout and error handling.
    appendParameter(namevaluepair.getName(), namevaluepair.getValue());
  }

  /**
   * Reads the whole file into memory in 2048-byte chunks before building the part, so memory use
   * grows with file size; the stream is closed in finally on every path.
   */
  public void sendFile(String s, String s1, File file)
          throws HttpException {
    MimeBodyPart mimebodypart = null;
    byte abyte0[] = null;
    FileInputStream fileinputstream = null;
    try {
      fileinputstream = new FileInputStream(file);
      byte abyte1[] = new byte[2048];
      ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
      int i;
      while ((i = fileinputstream.read(abyte1)) != -1) {
        bytearrayoutputstream.write(abyte1, 0, i);
      }
      abyte0 = bytearrayoutputstream.toByteArray();
      mimebodypart = new MimeBodyPart();
      HeaderField headerfield1 = new HeaderField(strings[5], strings[8]);
      headerfield1.setWrapping(false);
      if (s.length() > 0)
        headerfield1.addField(new HeaderParameter(strings[9],
                ("" + s + "")));
      // The file-name parameter uses s1 unless it is empty, in which case the file's own name is
      // taken.
      headerfield1.addField(new HeaderParameter(strings[3], s1.length() == 0 ? ""
              + file.getName() + "" : "" + s1 + ""));
      mimebodypart.setHeader(headerfield1);
      MimetypesFileTypeMap mimetypesfiletypemap = new MimetypesFileTypeMap();
      // The type is looked up from the file name; a null result falls back to the constant at
      // index 0.
      String s2 = mimetypesfiletypemap.getContentType(file.getName());
      if (s2 == null)
        s2 = strings[0];
      HeaderField headerfield2 = new HeaderField(strings[1],
              s2);
      mimebodypart.setHeader(headerfield2);
      // Parsing the type string can throw MimeTypeParseException, handled in the first catch
      // below.
      MimeType mimetype = new MimeType(s2);
      String s3 = mimetype.getPrimaryType();
      // Only the primary type is compared, so every subtype under the matching primary type gets
      // the index-6 value and all other types get the index-4 value.
      if (s3 != null && s3.equals(strings[2])) {
        HeaderField headerfield3 = new HeaderField(strings[7],
                strings[6]);
        mimebodypart.setHeader(headerfield3);
      } else {
        HeaderField headerfield4 = new HeaderField(strings[7],
                strings[4]);
        mimebodypart.setHeader(headerfield4);
      }
    } catch (MimeTypeParseException _ex) {
      // The parse can only fail after the type header is set, so the part exists here and only the
      // index-7 header with the index-6 value is added.
      try {
        HeaderField headerfield5 = new HeaderField(strings[7],
                strings[6]);
        mimebodypart.setHeader(headerfield5);
      } catch (MessageException messageexception) {
        throw new HttpException(messageexception.getMessage(), messageexception);
      }
    } catch (Exception exception) {
      // Any other failure, such as a missing or unreadable file, is wrapped in HttpException and
      // the part is never queued.
      throw new HttpException(exception.getMessage(), exception);
    } finally {
      try {
        if (fileinputstream != null)
          fileinputstream.close();
      } catch (IOException _ex) {
      }
    }
    // The body is attached after the try so it is set on the normal path and after the
    // parse-failure branch alike.
    mimebodypart.setBody(abyte0);
    queueMessage(mimebodypart);
    return;
  }

  /**
   * Same part layout as sendFile, but s1 serves both as the file-name parameter and as the name
   * used for the type lookup, and the array is passed directly to setBody.
   */
  public void sendBytes(String s, String s1, byte abyte0[])
          throws HttpException {
    MimeBodyPart mimebodypart = null;
    try {
      mimebodypart = new MimeBodyPart();
      HeaderField headerfield = new HeaderField(strings[5], strings[8]);
      headerfield.setWrapping(false);
      if (s.length() > 0)
        headerfield.addField(new HeaderParameter(strings[9], ""
                + s + ""));
      headerfield.addField(new HeaderParameter(strings[3], ("" + s1 + "")));
      mimebodypart.setHeader(headerfield);
      MimetypesFileTypeMap mimetypesfiletypemap = new MimetypesFileTypeMap();
      String s2 = mimetypesfiletypemap.getContentType(s1);
      if (s2 == null)
        s2 = strings[0];
      HeaderField headerfield1 = new HeaderField(strings[1],
              s2);
      mimebodypart.setHeader(headerfield1);
      MimeType mimetype = new MimeType(s2);
      String s3 = mimetype.getPrimaryType();
      if (s3 != null && s3.equals(strings[2])) {
        HeaderField headerfield3 = new HeaderField(strings[7],
                strings[6]);
        mimebodypart.setHeader(headerfield3);
      } else {
        HeaderField headerfield2 = new HeaderField(strings[7],
                strings[4]);
        mimebodypart.setHeader(headerfield2);
      }
    } catch (MimeTypeParseException _ex) {
      try {
        HeaderField headerfield3 = new HeaderField(strings[7],
                strings[6]);
        mimebodypart.setHeader(headerfield3);
      } catch (MessageException messageexception) {
        throw new HttpException(messageexception.getMessage(), messageexception);
      }
    } catch (Exception exception) {
      throw new HttpException(exception.getMessage(), exception);
    }
    mimebodypart.setBody(abyte0);
    queueMessage(mimebodypart);
    return;
  }

  private void queueMessage(MimeBodyPart mimebodypart) throws HttpException {
    // Runs under the instance lock so concurrent calls append one at a time and check the boundary
    // one at a time.
    synchronized (this) {
      try {
        // The part is added before the header step, so it stays in the list even if setting the
        // header then fails.
        parts.addElement(mimebodypart);
        if (getBoundary() == null) {
          // The boundary is the index-11 prefix followed by the current millisecond count, so two
          // senders created in the same millisecond get the same boundary.
          String s2 = (new String(strings[11]) + Long.toString(System.currentTimeMillis()));
          HeaderField headerfield1 = new HeaderField(
                  strings[1], strings[10]);
          headerfield1.addField(new HeaderParameter(strings[12], s2));
          setHeader(headerfield1);
          // The inherited contentType field is set to the same constant as the header value,
          // keeping the two in step.
          contentType = new String(strings[10]);
        }
      } catch (MessageException messageexception) {
        throw new HttpException(messageexception.getMessage(), messageexception);
      }
    }
    return;
  }

  // Decodes an obfuscated string constant.
  private static char[] decodeChars(String s) {
    char ac[] = s.toCharArray();
    // A one-character input gets an extra XOR with 103 before decodeString's positional pass.
    if (ac.length == 1)
      ac[0] = (char) (ac[0] ^ 103);
    return ac;
  }

  /**
   * XORs each char with a key picked by its position modulo 5 (86, 85, 9, 19, 103), so position 7
   * uses 9; the result is interned so equal constants share one instance.
   */
  private static String decodeString(char ac[]) {
    int i = ac.length;
    for (int j = 0; j < i; j++) {
      char c = ac[j];
      int k;
      switch (j % 5) {
        case 0:
          k = 86;
          break;

        case 1:
          k = 85;
          break;

        case 2:
          k = 9;
          break;

        case 3:
          k = 19;
          break;

        default:
          k = 103;
          break;
      }
      ac[j] = (char) (c ^ k);
      i = ac.length;
    }

    String s = new String(ac);
    return s.intern();
  }
}
