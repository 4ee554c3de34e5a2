/*
 * Reacts to the end of a data transfer for one session, account and virtual file, all of them
 * required to be non-null. Progress callbacks are ignored. On completion it fires a ModeEvent
 * whose flag is true only when no exception occurred, and then sends the session a single status
 * code chosen from the transfer's state.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.TransferMode;
import com.elrorio.inet.ftp.TransferEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.ModeEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;

public class TransferCompletionListener extends BaseHandler implements TransferEvent {

  private final ClientSessionContext session;
  private final Account account;
  private final VirtualFile vfs;
  private final StreamTransferTask transferStatus;

  public TransferCompletionListener(ClientSessionContext session, Account account, VirtualFile vfs,
      StreamTransferTask transferStatus) {
    Assert.notNull(session);
    this.session = session;
    Assert.notNull(account);
    this.account = account;
    Assert.notNull(vfs);
    this.vfs = vfs;
    Assert.notNull(transferStatus);
    this.transferStatus = transferStatus;
  }

  public void dataTransferred(TransferMode source, long bytesTransferred, long bytesRemaining) {}

  public void transferCompleted(TransferMode source, long totalBytes, Throwable exception) {
    ModeEvent event = new ModeEvent(session, account, vfs, (exception == null));
    event.fire();

    // Cancellation is checked first, so a canceled transfer that also threw still gets 426 rather
    // than 451.
    if(transferStatus.isCanceled()) {
      sendMessage(session, 426);
    } else if(exception != null) {
      sendMessage(session, 451);
    } else {
      // A successful transfer gets 226 when the task reports isPersistent and 250 otherwise.
      int statusCode = transferStatus.isPersistent() ? 226 : 250;
      sendMessage(session, statusCode);
    }
  }
}
