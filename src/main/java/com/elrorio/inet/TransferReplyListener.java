/*
 * Turns the progress and completion callbacks of one transfer into file-system events and numeric
 * replies on the connection. Each data callback fires a ChunkEvent for the offset and an
 * OffsetEvent for the running total. On completion exactly one reply is sent. A canceled transfer
 * deletes the target and sends 426. A transfer that failed is logged and sends 451. Any other
 * outcome sends 226 or 250. After that reply, a LengthEvent2 with the total is fired.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.TransferMode;
import com.elrorio.inet.ftp.TransferEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.ChunkEvent;
import com.elrorio.inet.vfs.DeleteEvent;
import com.elrorio.inet.vfs.LengthEvent2;
import com.elrorio.inet.vfs.OffsetEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.event.PermissionException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class TransferReplyListener extends BaseHandler implements TransferEvent {

    private final ClientSessionContext connection;
    private final Account account;
    private final VirtualFile targetPath;
    private final StreamTransferTask transfer;
    /**
     * When true, the success reply carries the target path as text; otherwise only the code is
     * sent.
     */
    private final boolean sendDetails;

    private final Logger logger;

    public TransferReplyListener(ClientSessionContext connection, Account account, VirtualFile targetPath, StreamTransferTask transfer, boolean sendDetails) {
        Assert.notNull(connection);
        this.connection = connection;
        Assert.notNull(account);
        this.account = account;
        Assert.notNull(targetPath);
        this.targetPath = targetPath;
        Assert.notNull(transfer);
        this.transfer = transfer;
        this.sendDetails = sendDetails;
        
        // The logger name comes from strings[0]; strings[1] is the warning text.
        logger = Logger.getLogger(strings[0]);
    }

    public void dataTransferred(TransferMode e, long offset, long totalTransferred) {
        // Fires the chunk event for this offset before the running-total event.
        ChunkEvent chunkEvent = new ChunkEvent(connection, account, targetPath, offset, true);
        chunkEvent.fire();
        notifyBytes(totalTransferred);
    }

    public void transferCompleted(TransferMode e, long totalTransferred, Throwable throwable) {
        // Cancellation is checked before the error, so a transfer that was canceled and also
        // failed gets 426 and is not logged.
        if (transfer.isCanceled()) {
            new DeleteEvent(connection, account, targetPath).fire();
            sendMessage(connection, 426);
        } else if (throwable != null) {
            logger.log(Level.WARNING, strings[1], throwable);
            sendMessage(connection, 451);
        } else {
            // For example, a persistent transfer replies 226 and a non-persistent one 250.
            int code = transfer.isPersistent() ? 226 : 250;
            if (sendDetails) {
                sendText(connection, code, targetPath.getPath());
            } else {
                sendMessage(connection, code);
            }
        }
        // Fired after the reply in every branch. Its success flag only tests for a missing
        // throwable, so a canceled transfer without one reports true.
        new LengthEvent2(connection, account, targetPath, totalTransferred, throwable == null).fire();
    }

    /**
     * Turns PermissionException into an unchecked SecurityException so it can leave
     * dataTransferred, which declares no checked exceptions.
     */
    private void notifyBytes(long transferred) {
        try {
            new OffsetEvent(connection, account, targetPath, transferred).fire();
        } catch (PermissionException accessDeniedException) {
            throw new SecurityException();
        }
    }
    
    private static final String[] strings;
    static {
        strings = new String[] {
            TransferReplyListener.decodeString(TransferReplyListener.decodeChars("")), 
            TransferReplyListener.decodeString(TransferReplyListener.decodeChars("")),};
    }
    
    /**
     * For a one-character string, XORs that character with 0x33; other lengths are returned
     * unchanged.
     */
    private static char[] decodeChars(String string) {
        char ac[] = string.toCharArray();
        if (ac.length == 1) {
            ac[0] ^= 0x33;
        } 
        return ac;
    }

    /**
     * XORs each character in place with a key chosen by index modulo 5 and returns the interned
     * string.
     */
    private static String decodeString(char[] ac) {
        int i = ac.length;
        char[] ac1 = ac;
        for (int j = 0; (i = ac1.length) > j; j++) {
            char[] ac2 = ac1;
            int k = j;
            char c = ac2[k];
            char c1;
            switch (j % 5) {
                case 0:
                    c1 = '%';
                    break;
                case 1:
                    c1 = 'G';
                    break;
                case 2:
                    c1 = '\016';
                    break;
                case 3:
                    c1 = '\002';
                    break;
                default:
                    c1 = '3';
                    break;
            }
            ac2[k] = (char)(c ^ c1);
        }
        return new String(ac1).intern();
    }
}
