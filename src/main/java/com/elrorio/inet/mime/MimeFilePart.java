/*
 * Builds a body part from a file or a byte array: initContent guesses a content type from the file
 * name with MimetypesFileTypeMap (falling back to strings[12]), sets it through the overridden
 * setContentType, which also picks a transfer encoding, adds a strings[9] header carrying the file
 * name, and stores the bytes as body. getFileName searches several headers in turn for a name. The
 * copy constructor re-parses the other part's serialized bytes instead of sharing its state.
 */
package com.elrorio.inet.mime;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.activation.MimetypesFileTypeMap;

public class MimeFilePart extends MimeBodyPart {

    private String fileName = null;
    private String charset = null;

    /**
     * Entries pass through this class's own decryptChars and decryptString and are used only by
     * index.
     */
    private static final String[] strings = new String[]{
        decryptString(decryptChars("")),
        decryptString(decryptChars("")),
        decryptString(decryptChars("")),
        decryptString(decryptChars("")),
        decryptString(decryptChars("")), 
        decryptString(decryptChars("")), 
        decryptString(decryptChars("")),
        decryptString(decryptChars("")), 
        decryptString(decryptChars("")), 
        decryptString(decryptChars("")),
        decryptString(decryptChars("")),
        decryptString(decryptChars("")),
        decryptString(decryptChars(""))
    };

    public MimeFilePart(File attachment, String charset)
        throws IOException, MessageException
    {
        fileName = attachment.getName();
        this.charset = charset;

        DataInputStream stream = new DataInputStream(
            new FileInputStream(attachment));

        // The array is sized from the file length cast to int, and readFully requires that many
        // bytes.
        byte[] bytes = new byte[(int) attachment.length()];
        stream.readFully(bytes);
        stream.close();
        initContent(bytes);
    }

    public MimeFilePart(File attachment) throws IOException, MessageException
    {
        // strings[10] serves as the default charset for the file name parameter.
        this(attachment, strings[10]);
    }

    public MimeFilePart(String fileName, byte[] content, String charset)
        throws MessageException
    {
        this.fileName = new String(fileName);
        this.charset = charset;

        initContent(content);
    }

    public MimeFilePart(String fileName, byte[] content)
        throws MessageException
    {
        this(fileName, content, strings[10]);
    }

    /**
     * The bytes become the body as-is, not parsed; with no file name the type falls back to
     * strings[12] and no name parameter is added.
     */
    public MimeFilePart(byte[] bytes)
        throws MessageException
    {
        initContent(bytes);
    }

    public MimeFilePart(MimeBodyPart part)
        throws MessageException
    {
        // Serializing then parsing copies headers and parts into a fresh part.
        super(part.serialize());
    }

    /**
     * Content type goes first because the override also sets the transfer-encoding header; the
     * file-name header and body follow.
     */
    private void initContent(byte[] content)
        throws MessageException
    {
        MimetypesFileTypeMap map = new MimetypesFileTypeMap();
        String fileType = null;

        if (fileName != null) {
            fileType = map.getContentType(fileName);
        }

        if (fileType == null) {
            fileType = strings[12];
        }

        setContentType(fileType);

        HeaderField fileHeader = new HeaderField(strings[9], strings[11]);

        if(fileName != null) {
            // The file name parameter carries the charset given to the constructor.
            fileHeader.addField(new HeaderParameter(strings[5], fileName, charset));
        }

        setHeader(fileHeader);
        setBody(content);
    }

    @Override
    public String getContentType2()
    {
        return super.getContentType2();
    }

    /**
     * A parsed base type equal to strings[1] gets transfer encoding strings[2]; any other or
     * unparseable type gets strings[0]. The encoding header is set before delegating so both
     * headers exist.
     */
    @Override
    public void setContentType(String strContentType)
        throws MessageException
    {
        HeaderField cte = null;

        // determine encoding and set as field in body part header
        try {
            MimeType mimeType = new MimeType(strContentType);
            String baseType = mimeType.getBaseType();

            if (baseType != null && baseType.equalsIgnoreCase(strings[1])) {
                cte = new HeaderField(strings[3], strings[2]);
            } else {
                cte = new HeaderField(strings[3], strings[0]);
            }
        } catch (MimeTypeParseException mx) {
            cte = new HeaderField(strings[3], strings[0]);
        }

        setHeader(cte);

        super.setContentType(strContentType);
    }

    public String getTransferEncoding()
    {
        HeaderField encoding = this.getHeader(strings[3]);

        if (encoding == null) {
            return null;
        } else {
            return encoding.getQuotedValue();
        }
    }

    public void setTransferEncoding(String encoding)
        throws MessageException
    {
        setHeader(new HeaderField(strings[3], encoding));
    }

    /**
     * Tries the strings[5] parameter of the strings[9] header, then the strings[8] parameter of
     * the strings[7] header, then, when the strings[9] header value equals strings[4], the
     * strings[6] header value; any exception leaves null.
     */
    public String getFileName()
    {
        String filename = null;

        try
        {
            HeaderField fileHeader = this.getHeader(strings[9]);
            HeaderParameter fnp = null;

            if (fileHeader != null) {
                fnp = fileHeader.getField(strings[5]);
            }

            if (fnp != null) {
                filename = fnp.getQuotedValue();
            } else {
                HeaderField nameHeader = this.getHeader(strings[7]);

                if (nameHeader != null) {
                    HeaderParameter hp = nameHeader.getField(strings[8]);

                    if (hp != null) {
                        filename = hp.getQuotedValue();
                    }
                }

                if (filename == null && fileHeader.value.equals(strings[4])) {
                    HeaderField fallbackHeader = this.getHeader(strings[6]);

                    if (fallbackHeader != null) {
                        filename = fallbackHeader.getQuotedValue();
                    }
                }
            }
        }
        // general exception handling
        catch(Exception npe)
        {
        }

        return filename;
    }

    /**
     * Returns the body decoded according to the strings[3] header.
     */
    public byte[] getContent()
        throws Exception
    {
        return decodeBody();
    }

    // string decoding methods
    private static char[] decryptChars(final String es)
    {
        char[] chs = es.toCharArray();

        // A single-character input is XORed with a fixed char; others are unchanged.
        if (chs.length == 1) {
            chs[0] ^= 'e';
        }

        return chs;
    }

    private static String decryptString(final char[] ach)
    {
        int i = 0;
        // XORs each char with a five-char key cycled by index, then interns the result.
        while (ach.length > i) {
            ach[i] = (char) (ach[i] ^ ("h|$`e".charAt(i%5)));
            i++;
        }

        return new String(ach).intern();
    }
}
