package com.elrorio.inet;

import com.elrorio.inet.mime.HeaderField;
import com.elrorio.inet.mime.MessageException;
import com.elrorio.inet.mime.MimeBodyPart;
import com.elrorio.inet.mime.MimeFilePart;

import java.util.Enumeration;
import java.util.Vector;

/**
 * An e-mail message: a MIME entity with the address and subject headers and attachments.
 */
public class EmailMessage extends MimeBodyPart {

    public static boolean loopGuard;

    private static final String MULTIPART = "multipart/mixed";
    private static final String DISPOSITION = "Content-Disposition";

    public EmailMessage() {
        super();
    }

    /** Parses a message. */
    public EmailMessage(byte[] bytes) throws MessageException {
        super(bytes);
    }

    public void setFrom(String from) throws MessageException {
        setHeader("From", from);
    }

    public void setTo(String to) throws MessageException {
        setHeader("To", to);
    }

    public void setCc(String cc) throws MessageException {
        setHeader("Cc", cc);
    }

    public void setBcc(String bcc) throws MessageException {
        setHeader("Bcc", bcc);
    }

    public void setReplyTo(String replyTo) throws MessageException {
        setHeader("Reply-To", replyTo);
    }

    public void setSubject(String subject) throws MessageException {
        setHeader("Subject", subject);
    }

    /** Sets the text of the message. */
    public void setBody(String text) {
        setText(text);
    }

    /** Attaches a file; the message becomes a multipart one. */
    public void addAttachment(MimeFilePart part) throws MessageException {
        addAttachmentWithHeaders(part, true);
    }

    /**
     * Attaches a file.
     *
     * @param part the file part
     * @param multipart whether to make the message a multipart one
     */
    public void addAttachmentWithHeaders(MimeFilePart part, boolean multipart) throws MessageException {
        if (multipart && (getContentType2() == null || !getContentType2().toLowerCase().startsWith("multipart/"))) {
            setContentType(MULTIPART);
        }
        addPart(part);
    }

    /** Returns the parts that carry a file, as file parts. */
    public Enumeration getAttachments() throws MessageException {
        Vector attachments = new Vector();
        for (Enumeration parts = getParts(); parts.hasMoreElements();) {
            MimeBodyPart part = (MimeBodyPart) parts.nextElement();
            if (part instanceof MimeFilePart) {
                attachments.addElement(part);
            } else {
                HeaderField disposition = part.getHeader(DISPOSITION);
                if (disposition != null && disposition.getQuotedValue().toLowerCase().indexOf("filename") >= 0) {
                    attachments.addElement(new MimeFilePart(part));
                }
            }
        }
        return attachments.elements();
    }
}
