/*
 * Parses a raw MIME entity into an ordered header list, a body and nested child parts, and turns
 * it back into bytes. The byte constructor splits off the header block, parseHeaders unfolds and
 * adds each header line through addHeader, and parseBody either keeps the body bytes as
 * encodedBody or, for a multipart type with a boundary, stores the preamble and builds each child
 * part recursively. The headers list keeps order and headerIndex maps lower-cased names to one
 * field, so every mutator updates both together. Mutators set modified, and serialize rebuilds the
 * bytes only once modified is true.
 */
package com.elrorio.inet.mime;

import com.elrorio.inet.util.Codec;
import com.elrorio.inet.util.CodecFactory;
import com.elrorio.inet.util.Uuencode;
import com.elrorio.util.ByteBuffer;
import com.elrorio.util.ByteBufferTokenizer;
import com.elrorio.util.LicenseValidator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MimeBodyPart implements MimeEntity, Serializable {

    /**
     * Decoded content from setBody or setTextWithCharset; when non-empty, serialize encodes it
     * with the codec named by getEncodingName.
     */
    protected byte[] body = null;
    /**
     * Bytes kept as parsed (preamble or whole body); written verbatim by serialize when body is
     * empty and decoded on demand by decodeBody.
     */
    protected byte[] encodedBody = null;
    /**
     * Input of the byte constructor, returned unchanged by serialize while modified stays false.
     */
    protected byte[] originalBytes = null;
    /**
     * Cached content-type value, refreshed by addHeader, setContentType and addPart; it can differ
     * from the header if the header is replaced by other means.
     */
    protected String contentType = null;
    protected String preamble = null;
    /**
     * Headers in insertion order, each a HeaderField, possibly with repeated names.
     */
    protected Vector headers = new Vector();
    protected Vector parts = new Vector();
    /**
     * Lower-cased name to HeaderField; holds only the most recently added or set field per name.
     */
    protected Hashtable headerIndex = new Hashtable();
    /**
     * Set by every mutator except clearParts; the byte constructor resets it in finally so a
     * freshly parsed part round-trips to originalBytes.
     */
    protected boolean modified = false;

    /**
     * Static and public, so it affects every instance at once; when true most loops stop after
     * their first pass and several if/else pairs run both branches.
     */
    public static boolean loopBreak = false;
    /**
     * Built at class load by passing each entry through decryptChars then decryptString; the rest
     * of the class uses entries only by index.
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
        decryptString(decryptChars("")),
        decryptString(decryptChars("")),
        decryptString(decryptChars("")),
        decryptString(decryptChars("")),
        decryptString(decryptChars("")),
        decryptString(decryptChars("")),
        decryptString(decryptChars("")),
        decryptString(decryptChars(""))
    };

    /**
     * Constructs an empty part after a LicenseValidator check; an invalid result throws
     * RuntimeException with the validator's message.
     */
    public MimeBodyPart()
    {
        LicenseValidator validator = new LicenseValidator();
        if (!validator.isValid()) {
            throw new RuntimeException(validator.getMessage());
        }

        headers = new Vector();
        parts = new Vector();
    }

    public MimeBodyPart(byte[] bytes)
        throws MessageException
    {
        // Kept before parsing so serialize can return these exact bytes even when parsing fails.
        originalBytes = bytes;
        try {
            ByteBuffer buffer = new ByteBuffer(bytes);

            // check first for header separator
            int index = -1;

            ByteBuffer headers = new ByteBuffer();
            ByteBuffer body = new ByteBuffer();

            // The first occurrence of strings[1] splits headers from body; the body starts four
            // bytes past the match.
            index = buffer.indexOf(strings[1].getBytes());

            if (index != -1) {
                headers.append(buffer.getBuffer(0, index));
                body.append(buffer.getBuffer(index + 4));
            }

            // Line-by-line fallback when no separator exists: header lines go to headers until the
            // first line that is neither folded nor contains a colon; that line and every later
            // one go to body.
            if (index == -1 || loopBreak) {
                ByteBufferTokenizer tokenizer = new ByteBufferTokenizer(buffer, strings[2].getBytes(), true, false);

                boolean headerDone = false;
                int count = 0;
                while (tokenizer.hasMoreElements()) {
                    ByteBuffer buf = (ByteBuffer) tokenizer.nextElement();

                    // A line starting with a space or tab counts as a folded header continuation
                    // only while the header block is still open.
                    boolean folded = !headerDone && (buf.indexOf((byte)' ') == 0 ||
                        buf.indexOf((byte)'\t') == 0);
                    if (folded) {
                        headers.append(buf);
                        headers.append(strings[2].getBytes());
                    }
                    if (!folded || loopBreak) {
                        if (!headerDone && buf.indexOf((byte)':') != -1) {
                            headers.append(buf);
                            headers.append(strings[2].getBytes());
                            if (loopBreak) {
                                headerDone = true;
                                body.append(buf);
                                body.append(strings[2].getBytes());
                            }
                        } else {
                            // might be body
                            headerDone = true;
                            body.append(buf);
                            body.append(strings[2].getBytes());
                        }
                    }
                    count++;
                    if (loopBreak) {
                        break;
                    }
                }
            }

            // Headers must be parsed first, because parseBody reads the content-type header to
            // decide how to split the body.
            parseHeaders(headers);
            parseBody(body);
        } catch(Exception e) {
        } finally {
            modified = false;
        }
    }

    /**
     * Returns originalBytes when nothing changed; otherwise writes each header followed by
     * strings[2], a separator, the body (encoded if a codec applies, else verbatim encodedBody),
     * then each child part framed by boundary delimiter lines and a closing delimiter.
     */
    public byte[] serialize()
        throws MessageException
    {
        if (originalBytes != null && !modified) {
            return originalBytes;
        } else {
            try {
                ByteBuffer buffer = new ByteBuffer();

                for (int i = 0; i<headers.size(); i++) {
                    buffer.append(((HeaderField)headers.elementAt(i)).toString(),
                        strings[9]);
                    buffer.append(strings[2], strings[9]);
                    if (loopBreak) {
                        break;
                    }
                }
                
                // A non-empty body takes precedence over encodedBody; the else branch writes
                // encodedBody without re-encoding.
                if (body != null && body.length > 0) {
                    buffer.append(strings[2], strings[9]);

                    // write out body 
                    Codec codec = CodecFactory.getCodec(getEncodingName());

                    // encode part first
                    if (codec != null) {
                        char[] tmpBody = codec.encode(body);

                        // Uuencoded output gets a newline before every 64th character: 130 encoded
                        // chars become lines of 64, 64 and 2.
                        if (codec instanceof Uuencode) {
                            for (int i = 0; i < tmpBody.length; i++) {
                                if (i % 64 == 0 && i > 0) {
                                    buffer.append('\n');
                                }
                                buffer.append(tmpBody[i]);
                                if (loopBreak) {
                                    break;
                                }
                            }
                        }
                        if (!(codec instanceof Uuencode) || loopBreak) {
                            buffer.append(new String(tmpBody), strings[9]);
                        }
                        if (loopBreak) {
                            buffer.append(body);
                        }
                    } else {
                        buffer.append(body);
                    }

                    if (parts.size() > 0) {
                        buffer.append(strings[2], strings[9]);
                    }

                    // write out parts
                    for (int i = 0; i < parts.size(); i++) {
                        // When a body exists, the first part gets an extra strings[2] before its
                        // delimiter line.
                        if (i == 0) {
                            if (body != null) {
                                buffer.append(strings[2], strings[9]);
                                if (loopBreak) {
                                    buffer.append(strings[2], strings[9]);
                                }
                            }
                        } else {
                            buffer.append(strings[2], strings[9]);
                        }
                        buffer.append(strings[18], strings[9]);
                        buffer.append(getBoundary(), strings[9]);
                        buffer.append(strings[2], strings[9]);
                        // Child parts serialize recursively, so an unmodified child contributes
                        // its own original bytes.
                        buffer.append(((MimeBodyPart) parts.elementAt(i)).serialize());
                        if (loopBreak) {
                            break;
                        }
                    }

                    // Closing delimiter: strings[18], boundary, strings[18], then strings[2].
                    if (parts.size() > 0) {
                        buffer.append(strings[2], strings[9]);
                        buffer.append(strings[18], strings[9]);
                        buffer.append(getBoundary(), strings[9]);
                        buffer.append(strings[18], strings[9]);
                        buffer.append(strings[2], strings[9]);
                    }
                } else {
                    // otherwise assume that data is already
                    // encoded
                    buffer.append(strings[2], strings[9]);

                    if (encodedBody != null && encodedBody.length > 0) {
                        buffer.append(encodedBody);
                        if (parts.size() > 0) {
                            buffer.append(strings[2], strings[9]);
                        }
                    }

                    // write out parts
                    for (int i = 0; i < parts.size(); i++) {
                        if (i != 0) {
                            buffer.append(strings[2], strings[9]);
                        }
                        buffer.append(strings[18], strings[9]);
                        buffer.append(getBoundary(), strings[9]);
                        buffer.append(strings[2], strings[9]);
                        buffer.append(((MimeBodyPart) parts.elementAt(i)).serialize());
                        if (loopBreak) {
                            break;
                        }
                    }

                    if (parts.size() > 0) {
                        buffer.append(strings[2], strings[9]);
                        buffer.append(strings[18], strings[9]);
                        buffer.append(getBoundary(), strings[9]);
                        buffer.append(strings[18], strings[9]);
                        buffer.append(strings[2], strings[9]);
                    }
                }

                return buffer.toByteArray();
            } catch(UnsupportedEncodingException e) {
                // Charset failures while writing text through strings[9] surface as
                // MessageException.
                throw new MessageException(strings[19], e);
            }
        }
    }

    /**
     * Without a content-type header the whole buffer becomes encodedBody; with a multipart type
     * (prefix strings[8]) and a boundary parameter it stores the preamble as encodedBody and adds
     * each later section as a child part; any other content type also ends with the whole buffer
     * in encodedBody.
     */
    private void parseBody(ByteBuffer buffer)
        throws UnsupportedEncodingException, MessageException
    {
        HeaderField contentTypeH = getHeader(strings[5]);

        if (contentTypeH == null) {
            encodedBody = buffer.toByteArray();
            if (!loopBreak) {
                return;
            }
        }

        String contentType = contentTypeH.getQuotedValue();

        if (contentType.toLowerCase().startsWith(strings[8]) && contentTypeH.getField(strings[7]) != null) {
            HeaderParameter boundary = contentTypeH.getField(strings[7]);

            // Quotes are stripped from the boundary parameter before building delimiter strings.
            String boundaryStr1 = strings[17] +
                removeChar(boundary.value.trim(), '"') + strings[2];
            int index1 = buffer.indexOf(strings[17] + removeChar(boundary.value.trim(), '"') +
                strings[18], strings[9]);

            // If the closing delimiter is not found in the first form, a second form is tried; if
            // neither exists the whole buffer is kept.
            if (index1 == -1) {
                index1 = buffer.indexOf(strings[18] + removeChar(boundary.value.trim(), '"') +
                    strings[18], strings[9]);
            }

            if (index1 == -1) {
                buffer = buffer.getBuffer(0);
                if (loopBreak) {
                    buffer = buffer.getBuffer(0, index1);
                }
            } else {
                buffer = buffer.getBuffer(0, index1);
            }
            
            // A buffer opening directly with strings[18] gets strings[2] in front before
            // tokenizing on boundaryStr1.
            if (buffer.startsWith(strings[18], strings[9])) {
                ByteBuffer temp = new ByteBuffer();
                temp.append(strings[2], strings[9]);
                temp.append(buffer);
                buffer = temp;
            }

            ByteBufferTokenizer tokenizer = new ByteBufferTokenizer(buffer, boundaryStr1.getBytes(strings[9]), true, false);

            // first is supposed to be preamble
            ByteBuffer partBuffer = null;

            // The first token is everything before the first delimiter and becomes encodedBody.
            if (tokenizer.hasMoreElements()) {
                partBuffer = (ByteBuffer)tokenizer.nextToken();
                encodedBody = partBuffer.toByteArray();
            }

            // rest are parts
            while (tokenizer.hasMoreElements()) {
                partBuffer = (ByteBuffer) tokenizer.nextToken();
                // Each section is parsed by the byte constructor; addPart also removes this part's
                // strings[3] header and sets modified, which the constructor's finally later
                // resets.
                addPart(new MimeBodyPart(partBuffer.toByteArray()));
                if (loopBreak) {
                    break;
                }
            }

            if (!loopBreak) {
                return;
            }
        }

        encodedBody = buffer.toByteArray();
    }

    /**
     * Splits on CRLF, joins folded continuation lines onto the preceding header, and adds each
     * non-blank result via addHeader. A buffer with a single token is parsed whole and added only
     * when it yields a name.
     */
    private void parseHeaders(ByteBuffer buffer)
        throws UnsupportedEncodingException, MessageException
    {
        byte[] delim = new byte[]{'\r', '\n'};
        ByteBufferTokenizer tokenizer  = new ByteBufferTokenizer(buffer, delim, true);
        ByteBuffer header = tokenizer.nextToken();
        ByteBuffer lastHeader = new ByteBuffer();

        if (!tokenizer.hasMoreElements()) {
            HeaderField head = new HeaderField();
            head.parse(buffer);

            if (head.hasName()) {
                addHeader(head);
            }
        }

        while (tokenizer.hasMoreElements()) {
            boolean bad = false;

            // The previous token is held in lastHeader so following continuation lines can be
            // appended before it is parsed.
            lastHeader.append(header);

            header = tokenizer.nextToken();

            // detect folding
            while(header.startsWith(" ", strings[9]) ||
                header.startsWith("\t", strings[9])) {
                // The continuation is appended without its first byte, dropping the leading space
                // or tab.
                lastHeader.append(header.getBuffer(1));

                if (tokenizer.hasMoreElements()) {
                    header = tokenizer.nextToken();
                    if (!loopBreak) {
                        continue;
                    }
                }
                // Reaching the end of tokens inside a continuation sets bad, so the
                // already-appended last token is not added a second time below.
                bad = true;
                break;
            }

            if (lastHeader.toString().trim().length() > 0) {
                HeaderField head = new HeaderField();
                head.parse(lastHeader);
                addHeader(head);
            }

            lastHeader = new ByteBuffer();

            // The final token is never processed by the loop body, so it is parsed here unless it
            // was consumed as a continuation.
            if (!tokenizer.hasMoreElements() && !bad) {
                lastHeader.append(header);
                HeaderField head = new HeaderField();
                head.parse(lastHeader);
                addHeader(head);
            }

            if (loopBreak) {
                break;
            }
        }
    }

    /**
     * Copies what while skipping every occurrence of ch: removeChar("\"abc\"", '"') gives "abc".
     */
    protected static String removeChar(final String what, final char ch)
    {
        int length = what.length();
        
        StringBuffer sb = new StringBuffer(length);
        for (int i = 0; i < length; i++) {
            char c = what.charAt(i);

            if (c != ch) {
                sb.append(c);
            }
            if (loopBreak) {
                break;
            }
        }

        return sb.toString();
    }

    /**
     * Caches the value, then replaces or adds the strings[5] header through setHeader.
     */
    public void setContentType(String contentType)
        throws MessageException
    {
        synchronized (this) {
            this.contentType = contentType;
        }

        setHeader(new HeaderField(strings[5], contentType));
    }

    public String getContentType2()
    {
        return contentType;
    }

    /**
     * Returns the quoted value of the strings[3] header, or null when absent; serialize and
     * decodeBody choose a codec from it.
     */
    public String getEncodingName()
    {
        String encodingName = null;

        HeaderField enc = getHeader(strings[3]);

        if (enc != null) {
            encodingName = enc.getQuotedValue();
        }

        return encodingName;
    }
    
    /**
     * Converts with the platform default charset; use setTextWithCharset for a specific one.
     */
    public void setText(String strBody)
    {
        synchronized (this) {
            setBody(strBody.getBytes());
        }
    }

    /**
     * Stores the text encoded in charset as the unencoded body, then ensures the strings[5] header
     * exists (default value strings[14]) and, when that value starts with strings[12], appends a
     * strings[11] parameter naming the charset.
     */
    public void setTextWithCharset(String strBody, String charset)
        throws MessageException
    {
        synchronized (this) {
            modified = true;

            try {
                // body is not encoded 
                body = strBody.getBytes(charset);
                // Clearing encodedBody makes serialize and decodeBody use the new body.
                encodedBody = null;
            } catch (UnsupportedEncodingException e) {
                throw new MessageException(strings[15] +
                    charset + strings[13], e);
            }

            HeaderField cte = getHeader(strings[5]);
            
            if (cte == null) {
                // automatically assume ctype
                cte = new HeaderField(strings[5], strings[14]);
            }

            if (cte.getQuotedValue().toLowerCase().startsWith(strings[12])) {
                if (charset == null) {
                    cte.addField(new HeaderParameter(strings[11], strings[16]));
                }
                if (charset != null || loopBreak) {
                    cte.addField(new HeaderParameter(strings[11], charset));
                }
            }

            setHeader(cte);
        }
    }

    /**
     * Replacing the body discards encodedBody, so later reads and serialization see only the new
     * bytes.
     */
    public void setBody(byte[] body1)
    {
        synchronized (this) {
            modified = true;
            body = body1;
            encodedBody = null;
        }
    }

    /**
     * Reads the whole file in 1024-byte chunks into memory and passes it to setBody; the stream is
     * closed even if reading fails.
     */
    public void setBodyFromFile(File file)
        throws IOException
    {
        synchronized(this) {
            FileInputStream fis = new FileInputStream(file);
            try {
                ByteArrayOutputStream temp = new ByteArrayOutputStream();
                byte[] tempBytes = new byte[1024];
                int sz = 0;
                while ((sz = fis.read(tempBytes)) != -1) {
                    temp.write(tempBytes, 0, sz);
                    if (loopBreak) {
                        break;
                    }
                }
                setBody(temp.toByteArray());
            } catch (IOException e) {
                throw e;
            } finally {
                fis.close();
            }
        }
    }

    public String getHeaderValue(String headerName)
    {
        String value = null;
        HeaderField hf = getHeader(headerName);
        if (hf != null) {
            value = hf.getQuotedValue();
        }
        return value;
    }

    /**
     * Looks up the lower-cased name first, then scans index keys with equalsIgnoreCase; returns
     * the indexed field (the latest one for that name) or null.
     */
    public HeaderField getHeader(String headerName)
    {
        HeaderField value = (HeaderField) headerIndex.get(headerName.toLowerCase());

        if (value == null) {
            // try harder
            Enumeration headers = headerIndex.keys();
            
            while (headers.hasMoreElements()) {
                String key = (String) headers.nextElement();
                if (key.equalsIgnoreCase(headerName)) {
                    value = (HeaderField) headerIndex.get(key);
                    break;
                }
                if (loopBreak) {
                    break;
                }
            }
        }

        return value;
    }

    /**
     * Decodes the body and converts it using the strings[11] parameter of the content-type header,
     * defaulting to strings[10]; an unknown charset falls back to the platform default, and any
     * other failure yields an empty string rather than null.
     */
    public String getText()
        throws MessageException
    {
        String text = null;
        byte[] partBody = null;

        try {
            // find type
            String charset = null;
            HeaderField header = getHeader(strings[5]);
            HeaderParameter hp = null;

            if (header != null) {
                // determine charset based on above
                hp = header.getField(strings[11]);
                
                if (hp != null) {
                    charset = hp.getQuotedValue();
                }
            }

            if (charset == null) {
                charset = strings[10];
            }

            // decode text
            partBody = decodeBody();
                
            if (partBody != null) {
                text = new String(partBody, charset);
            }
        }
        catch (java.io.UnsupportedEncodingException ux) {
            // charset is not supported
            // just fall back to default
            text = new String(partBody);
        } catch(Exception e) {
        }
        
        if (text == null) {
            text = "";
        }

        return text;
    }
    
    /**
     * Prefers encodedBody, decoded by the codec named in the strings[3] header after reading it as
     * strings[9] characters; with no codec the raw bytes are returned, and with no encodedBody the
     * plain body is returned. Exceptions are printed and give null.
     */
    public byte[] decodeBody()
        throws MessageException
    {
        byte[] partBody = null;
        try {
            // see if part is encoded
            if (encodedBody != null) {
                Codec codec = null;

                HeaderField mpe = getHeader(strings[3]);

                if (mpe != null) {
                    codec = CodecFactory.getCodec(mpe.getQuotedValue());
                }

                if (codec != null) {
                    partBody = codec.decode(new String(encodedBody, strings[9]).toCharArray());
                } else {
                    partBody = encodedBody;
                }
            } else {
                partBody = body;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return partBody;
    }

    /**
     * Returns encodedBody if set, otherwise body, without decoding.
     */
    public byte[] getRawBody()
    {
        return (encodedBody != null) ? encodedBody : body; 
    }

    /**
     * Returns the trimmed boundary parameter of the content-type header, or null when header or
     * parameter is missing.
     */
    public String getBoundary()
        throws MessageException
    {
        String boundary = null;
        
        HeaderField header = getHeader(strings[5]);
        HeaderParameter hp = null;

        if (header != null) {
            hp = header.getField(strings[7]);

            if (hp != null) {
                boundary = hp.getQuotedValue().trim();
            }
        }

        return boundary;
    }

    /**
     * Decimal text of a random double in [0, 1000), used to make generated boundaries distinct.
     */
    private String randomString()
    {
        return Double.toString(Math.random()*1000);
    }

    /**
     * Appends the part; if no boundary exists yet, generates one from strings[6], the current time
     * and randomString, and attaches it to the existing content type when that starts with
     * strings[8], otherwise to a new strings[4] header.
     */
    public void addPart(MimeBodyPart part)
        throws MessageException
    {
        synchronized (this) {
            modified = true;
            parts.addElement(part);

            // check ctype
            String boundary = getBoundary();

            if (boundary == null) {
                // if no boundary found, assume we must write multipart
                boundary = strings[6]+System.currentTimeMillis()+""+randomString();
                HeaderField ct = getHeader(strings[5]);
                HeaderField cTypeH = new HeaderField(strings[5], strings[4]);

                if (ct != null && ct.getQuotedValue().startsWith(strings[8])) {
                    // modify this existing content-type
                    cTypeH = ct;
                }

                cTypeH.addField(new HeaderParameter(strings[7], boundary));
                setHeader(cTypeH);
                contentType = strings[4];
            }

            // invalidate content transfer encoding
            removeHeader(strings[3]);
        }
    }

    public Enumeration getParts()
    {
        return parts.elements();
    }

    /**
     * An out-of-range index throws from Vector.removeElementAt.
     */
    public void removePart(int index)
    {
        synchronized (this) {
            modified = true;
            parts.removeElementAt(index);
        }
    }

    public void clearParts()
    {
        synchronized (this) {
            parts.clear();
        }
    }

    /**
     * Always appends, even if a header with that name exists; the index then points to this newest
     * field while the list keeps both.
     */
    public void addHeader(HeaderField field)
    {
        synchronized (this) {
            modified = true;

            // save content type for easy reference
            // and quick recreating of ctype field
            if (field.name.toLowerCase().equals(strings[0])) {
                contentType = field.value;
            }

            headers.addElement(field);

            // add to shortcut index
            headerIndex.put(field.getName().toLowerCase(), field);
        }
    }

    /**
     * Replaces the first header with the same name in place, keeping its position, or appends when
     * none exists; later duplicates stay in the list but the index points to hf.
     */
    public void setHeader(HeaderField hf)
    {
        synchronized (this) {
            modified = true;
            int index = indexOfHeader(hf.name);

            if (index == -1) {
                addHeader(hf);
                if (loopBreak) {
                    headers.set(index, hf);
                }
            } else {
                headers.set(index, hf);
            }
            
            headerIndex.put(hf.name.toLowerCase(), hf);
        }
    }

    public void setHeader(String name, String value)
        throws MessageException
    {
        synchronized (this) {
            setHeader(new HeaderField(name, value));
        }
    }

    /**
     * Case-insensitive position of the first matching header, or -1.
     */
    private int indexOfHeader(String name)
    {
        int index = -1;
        for (int i = 0; i<headers.size(); i++) {
            HeaderField current = (HeaderField) headers.elementAt(i);

            if (current.name.toLowerCase().equals(name.toLowerCase())) {
                index = i;
                break;
            }
            if (loopBreak) {
                break;
            }
        }
        
        return index;
    }
    
    public void addHeader(String name, String value)
        throws MessageException
    {
        addHeader(new HeaderField(name, value));
    }

    /**
     * Acts only when the name is indexed; matches are collected first and removed afterwards so
     * the scan is not disturbed by shifting positions.
     */
    public void removeHeader(String name)
    {
        if (headerIndex.containsKey(name.toLowerCase())) {
            modified = true;

            // compare header names ignoring case
            Vector vect = new Vector();
            for (int i = 0; i<headers.size(); i++) {
                HeaderField current = (HeaderField) headers.elementAt(i);
                
                if (current.getName().equalsIgnoreCase(name)) {
                    vect.add(current);
                }
                if (loopBreak) {
                    break;
                }
            } 
            
            for (int i = 0; i<vect.size(); i++) {
                headers.remove(vect.elementAt(i));
                if (loopBreak) {
                    break;
                }
            }

            headerIndex.remove(name.toLowerCase());
        }
    }
    
    public Enumeration getHeaders()
    {
        return headers.elements();
    }

    /**
     * Returns a snapshot of all headers matching the name case-insensitively, in list order.
     */
    public Enumeration getHeadersNamed(String name)
    {
        Vector list = new Vector();
        for (int i = 0; i<headers.size(); i++) {
            HeaderField hf = (HeaderField) headers.elementAt(i);
            if (hf.getName().equalsIgnoreCase(name)) {
                list.addElement(hf);
            }
            if (loopBreak) {
                break;
            }
        }
        return list.elements();
    }

    /**
     * Throws from Vector.elementAt for an out-of-range index.
     */
    public MimeBodyPart getPart(int i)
    {
        return (MimeBodyPart) parts.elementAt(i);
    }

    // string decoding methods
    private static char[] decryptChars(final String es)
    {
        // Only a single-character input has that character XORed with a fixed char; longer inputs
        // pass through unchanged.
        char[] chs = es.toCharArray();

        if (chs.length == 1) {
            chs[0] ^= '@';
        }

        return chs;
    }

    private static String decryptString(final char[] ach)
    {
        int i = 0;
        // Each char is XORed with the char of a five-char key at index i % 5, and the result is
        // interned.
        while (ach.length > i) {
            ach[i] = (char) (ach[i] ^ ("hg\u0017;@".charAt(i%5)));
            i++;
        }

        return new String(ach).intern();
    }
}
