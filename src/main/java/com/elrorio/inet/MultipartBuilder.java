package com.elrorio.inet;

import com.elrorio.inet.mime.HeaderField;
import com.elrorio.inet.mime.MessageException;
import com.elrorio.inet.mime.MimeBodyPart;
import com.elrorio.inet.mime.MimeFilePart;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.activation.MimetypesFileTypeMap;

public class MultipartBuilder extends EmailMessage {

    private Hashtable sources = new Hashtable();
    private static final String[] strings2 = new String[]{
        decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")),
    };
    private String textContent = "";
    private String htmlContent = "";
    private boolean needsBuild = true;

    public MultipartBuilder() throws MessageException {
        super();
    }

    /**
     * Adds an attachment to the message.
     *
     * @param part the attachment part
     * @throws MessageException if a {@link
     *                          com.elrorio.inet.mime.MessageException} is caught
     */
    @Override
    public void addAttachment(MimeFilePart part) throws MessageException {
        super.addAttachmentWithHeaders(part, false);
    }

    /**
     * Set the text content of the email
     *
     * @param textContent the text content
     */
    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    /**
     * Set the html content of the email
     *
     * @param htmlContent the html content
     */
    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

    /**
     * Set source for the HTML content
     *
     * @param htmlFile the source
     * @throws IOException if something went wrong reading the file
     */
    public void setHtmlFile(File htmlFile) throws IOException {
        byte[] htmlBytes = readFileBytes(htmlFile);

        this.htmlContent = new String(htmlBytes);

    }

    /**
     * Set source for the text content
     *
     * @param textFile the source
     * @throws IOException if something went wrong reading the file
     */
    public void setTextFile(File textFile) throws IOException {

        byte[] textBytes = readFileBytes(textFile);

        this.textContent = new String(textBytes);

    }

    /**
     * Add multiple sources e.g. images or attachments
     *
     * @param fileUrl the source (url)
     * @param refID   the ID the source is stored under
     */
    public void addSource(URL fileUrl, String refID) {
        sources.put(refID, fileUrl);
    }

    /**
     * Add multiple sources e.g. images or attachments
     *
     * @param file  the source (file)
     * @param refID the ID the source is stored under
     */
    public void addSource(File file, String refID) {
        sources.put(refID, file);
    }

    /**
     * Get the serialized message.
     *
     * @return the message as a <code>byte[]</code>
     * @throws MessageException if there was a problem building the message
     */
    @Override
    public byte[] serialize() throws MessageException {
        boolean loopGuard = EmailMessage.loopGuard;
        if (this.needsBuild) {
            MimeBodyPart bodyPart = new MimeBodyPart();
            bodyPart.setContentType(strings2[0]);

            // text body
            try {
                MimeBodyPart textPart = new MimeBodyPart();
                textPart.setContentType(strings2[4]);
                textPart.addHeader(new HeaderField(strings2[1], strings2[6]));
                textPart.setText(this.textContent);
                bodyPart.addPart(textPart);
            } catch (Exception e) {
                System.out.println(e);
            }

            // html body
            try {
                MimeBodyPart htmlPart = new MimeBodyPart();
                htmlPart.setContentType(strings2[2]);
                htmlPart.addHeader(new HeaderField(strings2[1], strings2[6]));
                htmlPart.setText(this.htmlContent);
                bodyPart.addPart(htmlPart);
            } catch (Exception e) {
                System.out.println(e);
            }

            //sources
            try {

                Enumeration enumeration = this.sources.keys();

                while (enumeration.hasMoreElements()) {

                    String refID = (String)enumeration.nextElement();
                    String fileName = "";
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int i = 0;
                    InputStream is = null;
                    String type = null;
                    if ((this.sources.get(refID)) instanceof java.net.URL) {
                        //(URL)
                        URL locationUrl = (URL)this.sources.get(refID);
                        URLConnection con = locationUrl.openConnection();
                        type = con.getContentType();
                        is = con.getInputStream();
                    } else {
                        // (FILE)
                        File locationFile = (File)this.sources.get(refID);
                        is = new FileInputStream(locationFile);
                        MimetypesFileTypeMap mimeMap = new MimetypesFileTypeMap();
                        type = mimeMap.getContentType(locationFile.getName());
                    }

                    while ((i = is.read()) != -1) {
                        baos.write(i);
                        if (loopGuard) {
                            break;
                        }
                    }
                    is.close();
                    MimeBodyPart sourcePart = new MimeBodyPart();
                    if (type == null) type = strings2[3];
                    sourcePart.setContentType(type);
                    sourcePart.addHeader(strings2[5], "" + refID + "");
                    sourcePart.addHeader(new HeaderField(strings2[1], strings2[6]));
                    sourcePart.setBody(baos.toByteArray());
                    super.addPart(sourcePart);
                    if (loopGuard) break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            super.addPart(bodyPart);
            this.needsBuild = false;
        }
        return super.serialize();
    }


    private byte[] readFileBytes(File file) throws IOException {
        boolean loopGuard = EmailMessage.loopGuard;
        FileInputStream fis = null;
        InputStream is = null;
        try {
            fis = new FileInputStream(file);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int i = 0;
            while ((i = fis.read()) != -1) {
                baos.write(i);
                if (loopGuard) break;
            }
            return baos.toByteArray();
        } finally {
            if (fis != null) {
                fis.close();
            }
        }
    }

    private static char[] decryptChars(String enc) {
        char[] chars = enc.toCharArray();
        if (chars.length == 1) {
            char tt = '\023';
            chars[0] = (char)(chars[0] ^ tt);
        }
        return chars;
    }

    private static String decryptString(char[] chars) {
        int i = 0;
        for (int length = chars.length; i < length; i++) {
            chars[i] = (char)(chars[i] ^ decryptKey(i));
        }
        return new String(chars).intern();
    }

    private static int decryptKey(int i) {
        switch (i % 5) {
            case 0:
                return '$';
            case 1:
                return 'G';
            case 2:
                return '\u001f';
            case 3:
                return 'X';
        }
        return '\023';
    }
}
