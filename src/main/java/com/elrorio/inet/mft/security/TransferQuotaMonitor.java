/*
 * Counts bytes from both chunk and seek events against one quota and, once the quota is exceeded,
 * fires a transfer-quota event and attaches denials to offset, length, size and content requests.
 * The counting handlers lock the shared quota, so the update and the exceeded check see the same
 * state. The four denial handlers only read the state. The constructor binds all six event types,
 * and unbindEvents releases the same six plus the parent's two.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.FileTransferQuotaExceededEvent;
import com.elrorio.inet.mft.common.StatisticsEvent;
import com.elrorio.inet.vfs.ChunkEvent;
import com.elrorio.inet.vfs.ContentEventHandler;
import com.elrorio.inet.vfs.ContentNode;
import com.elrorio.inet.vfs.DownloadDenial;
import com.elrorio.inet.vfs.ErrorEventHandler;
import com.elrorio.inet.vfs.InfoEventHandler;
import com.elrorio.inet.vfs.LengthEvent;
import com.elrorio.inet.vfs.LengthEventHandler;
import com.elrorio.inet.vfs.OffsetEvent;
import com.elrorio.inet.vfs.RenameDeniedException;
import com.elrorio.inet.vfs.ResultHandler;
import com.elrorio.inet.vfs.SeekEvent;
import com.elrorio.inet.vfs.SizeEvent;
import com.elrorio.inet.vfs.UploadDenial;
import com.elrorio.inet.vfs.VirtualFileHandler;
import com.elrorio.inet.vfs.WriteDeniedException;

import java.util.logging.Level;

public class TransferQuotaMonitor
    extends AbstractQuotaMonitor
    implements InfoEventHandler,
               ResultHandler,
               LengthEventHandler,
               VirtualFileHandler,
               ErrorEventHandler,
               ContentEventHandler {

  public TransferQuotaMonitor(Domain domain,
                              long value, long resetPeriod,
                              long transferredBytes, long nextResetTime) {
    super(domain, value, resetPeriod, transferredBytes, nextResetTime);
    // In this class the startup log prefix is strings[1].
    logger2.log(Level.INFO, strings[1] + context);
    bindEvents();
  }

  @Override
  public boolean isStarted() {
    return false;
  }

  @Override
  public void dispose() {
  }

  /**
   * Fills the transfer figures of the statistics event, not the download ones.
   */
  public void handle(StatisticsEvent e) {
    e.setTransfers(getQuotaValue(), getTransferredBytes());
  }

  /**
   * The chunk position is given to the quota as the byte count, and the exceeded check is made
   * under the same lock.
   */
  public void handle(ChunkEvent e) {
    synchronized (quota) {
      quota.onBytesTransferred(e.getPosition());
      if (quota.isExceeded()) {
        new FileTransferQuotaExceededEvent(
            context, quota.getValue(),
            strings[0], e.getAccount().getLogin()).fire();
      }
    }
  }

  /**
   * Same steps as the chunk handler; each seek made while the quota stays exceeded fires another
   * event.
   */
  public void handle(SeekEvent e) {
    synchronized (quota) {
      quota.onBytesTransferred(e.getPosition());
      if (quota.isExceeded()) {
        new FileTransferQuotaExceededEvent(
            context, quota.getValue(),
            strings[0], e.getAccount().getLogin()).fire();
      }
    }
  }

  /**
   * This handler and the three after it attach a denial when the quota is exceeded and leave the
   * event untouched otherwise; none of them changes the count.
   */
  public void handle(OffsetEvent e) {
    if (quota.isExceeded()) {
      e.setDenied(new UploadDenial());
    }
  }

  public void handle(LengthEvent e) {
    if (quota.isExceeded()) {
      e.setDenied(new RenameDeniedException());
    }
  }

  public void handle(SizeEvent e) {
    if (quota.isExceeded()) {
      e.setDenied(new WriteDeniedException());
    }
  }

  public void handle(ContentNode e) {
    if (quota.isExceeded()) {
      e.setDenied(new DownloadDenial());
    }
  }

  /**
   * Adds six event types to the parent's statistics and timer bindings.
   */
  @Override
  protected void bindEvents() {
    super.bindEvents();
    context.bind(ChunkEvent.class, this);
    context.bind(SeekEvent.class, this);
    context.bind(LengthEvent.class, this);
    context.bind(OffsetEvent.class, this);
    context.bind(SizeEvent.class, this);
    context.bind(ContentNode.class, this);
  }

  @Override
  protected void unbindEvents() {
    context.unbind(ChunkEvent.class, this);
    context.unbind(SeekEvent.class, this);
    context.unbind(LengthEvent.class, this);
    context.unbind(OffsetEvent.class, this);
    context.unbind(SizeEvent.class, this);
    context.unbind(ContentNode.class, this);
    super.unbindEvents();
  }

  /**
   * Filled at class load; index 0 is passed with each exceeded event and index 1 prefixes the
   * startup log.
   */
  private static final String[] strings;

  static {
    strings = new String[] {
        xorDecode(
            toXorChars(
                "")),
        xorDecode(
            toXorChars(
                "")),
    };
  }

  /**
   * A one-character input gets an extra XOR with the key of position 4; inputs of any other length
   * pass through unchanged.
   */
  private static char[] toXorChars(String s) {
    char c[] = s.toCharArray();
    if (c.length == 1) {
      c[0] ^= 0xd;
    }
    return c;
  }

  /**
   * Uses five keys of its own, chosen by index modulo 5. Case 0 shares the default branch, and
   * only index 0 can reach it, because i % 5 is always 0 to 4 here; for example, index 9 gives 9 %
   * 5 = 4 and the last key.
   */
  private static String xorDecode(char[] a) {
    final int N = 5;
    //noinspection ConstantConditions
    for (int i = 0, l = a.length; i < l; i++) {
      char x;
      switch (i % N) {
        case 0: // Fall thru
        default:
          x = 0x17;
          break;
        case 1:
          x = 0x14;
          break;
        case 2:
          x = 0x5;
          break;
        case 3:
          x = 0x77;
          break;
        case 4:
          x = 0xd;
          break;
      }
      a[i] ^= x;
    }
    return new String(a).intern();
  }

}
