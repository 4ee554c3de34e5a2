/*
 * Checks file-transfer permissions for each session and re-fires each transfer event as a
 * domain-level copy. On a connection's payload event it binds itself to that session for size,
 * content, length and offset events. Size events are gated by the file's download permission and
 * length events by its upload permission. Each of these then fires a copy carrying the session's
 * current count for that direction, and the count grows only when that copy fires without a
 * PermissionException. Content and offset events are copied with no check or counter. A
 * PermissionException from any copy is recorded on the original event through setDenied rather
 * than propagated.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.ConnectionEventHandler3;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.vfs.ContentEventHandler;
import com.elrorio.inet.vfs.ContentNode;
import com.elrorio.inet.vfs.DeleteDeniedException;
import com.elrorio.inet.vfs.ErrorEventHandler;
import com.elrorio.inet.vfs.LengthEvent;
import com.elrorio.inet.vfs.LengthEventHandler;
import com.elrorio.inet.vfs.OffsetEvent;
import com.elrorio.inet.vfs.ReadDeniedException;
import com.elrorio.inet.vfs.SizeEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileHandler;
import com.elrorio.util.Assert;
import com.elrorio.util.Counter;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

public class FileTransferEventHandler implements ConnectionEventHandler3, ErrorEventHandler, ContentEventHandler, LengthEventHandler, VirtualFileHandler {
    protected final Domain domain;

    /**
     * Session attribute names under which the download and upload Counter objects are stored. Both
     * are produced through toXorChars and xorDecode at class initialisation.
     */
    protected static final String downloadCounterKey = xorDecode(toXorChars(""));
    protected static final String uploadCounterKey = xorDecode(toXorChars(""));

    public FileTransferEventHandler(Domain domain) {
        Assert.notNull(domain);

        this.domain = domain;
    }

    @Override
    public void handle(PayloadEvent2 event) {
        ClientSessionContext context = event.getPayload();
        context.bind(SizeEvent.class, this);
        context.bind(ContentNode.class, this);
        context.bind(LengthEvent.class, this);
        context.bind(OffsetEvent.class, this);
    }

    public void handle(SizeEvent event) {
        VirtualFile file = event.getFile();
        // A file without download permission is denied before any domain event fires, so the
        // download counter is left unchanged.
        if (!file.getAccessPermissions().isFileDownloadingAllowed()) {
            event.setDenied(new ReadDeniedException());
            return;
        }
        EventContext context = event.getContext();
        Counter counter = (Counter) context.getAttribute(downloadCounterKey);
        // With no counter stored yet, the reported count is 0. For example, after two successful
        // downloads in a session, the third size event carries 2.
        long counterValue = counter != null ? counter.getValue() : 0;
        SizeEvent sizeEvent = new SizeEvent(domain, event.getAccount(), file, counterValue);
        try {
            sizeEvent.fire();
            // The increment runs only after fire() returns normally, so a denied domain event does
            // not count as a download.
            incrementCounter(context, downloadCounterKey);
        } catch (PermissionException e) {
            event.setDenied(e);
        }
    }

    @Override
    public void handle(ContentNode event) {
        // Copies the account, file and length into a domain-scoped event. Any denial from that
        // event is passed back onto the session's event.
        ContentNode contentNode = new ContentNode(domain, event.getAccount(), event.getFile(), event.getLength());
        try {
            contentNode.fire();
        } catch (PermissionException e) {
            event.setDenied(e);
        }
    }

    @Override
    public void handle(LengthEvent event) {
        VirtualFile file = event.getFile();
        // Same gate as for downloads, but using the upload permission.
        if (!file.getAccessPermissions().isFileUploadingAllowed()) {
            event.setDenied(new DeleteDeniedException());
            return;
        }
        EventContext context = event.getContext();
        Counter counter = (Counter) context.getAttribute(uploadCounterKey);
        long counterValue = counter != null ? counter.getValue() : 0;
        LengthEvent lengthEvent = new LengthEvent(domain, event.getAccount(), file, counterValue);
        try {
            lengthEvent.fire();
            // As with downloads, only a domain event that fires without a PermissionException
            // counts as an upload.
            incrementCounter(context, uploadCounterKey);
        } catch (PermissionException e) {
            event.setDenied(e);
        }

    }

    @Override
    public void handle(OffsetEvent event) {
        // Copies the account, file and offset into a domain-scoped event. Any denial from it is
        // passed back onto the session's event.
        OffsetEvent offsetEvent = new OffsetEvent(domain, event.getAccount(), event.getFile(), event.getOffset());
        try {
            offsetEvent.fire();
        } catch (PermissionException e) {
            event.setDenied(e);
        }
    }

    /**
     * Creates and stores a new Counter the first time the key is missing from the context, then
     * increments it. The first successful transfer therefore both creates the counter and
     * increments it.
     */
    private void incrementCounter(EventContext context, String key) {
        Counter counter = (Counter) context.getAttribute(key);

        if (counter == null) {
            counter = new Counter(0L, Integer.MAX_VALUE, false);
            context.setAttribute(key, counter);
        }

        counter.increment();
    }


    /**
     * Returns the string's chars as a new array. Only a one-character string has its char XORed
     * with 100 first.
     */
    private static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1)
            cs[0] ^= 100;
        return cs;
    }

    // XOR-decodes an obfuscated string constant
    private static String xorDecode(char[] cs) {
        // Each char is XORed with one of five keys chosen by index mod 5. For example, index 3
        // uses 113 and index 8 (8 % 5 = 3) uses 113 again.
        for (int i = 0, csLength = cs.length; i < csLength; i++) {
            char c = cs[i];
            int k;
            switch (i % 5) {
                case 0:
                    k = 123;
                    break;
                case 1:
                    k = 120;
                    break;
                case 2:
                    k = 55;
                    break;
                case 3:
                    k = 113;
                    break;
                default:
                    k = 100;
            }
            cs[i] = (char) (c ^ k);
        }
        return new String(cs).intern();
    }
}
