/*
 * Counts downloaded bytes against a quota and, once the quota reports exceeded, fires a
 * download-quota event and attaches denials to content and size requests. Seek events feed the
 * counter under a lock on the shared quota. The ContentNode and SizeEvent handlers only read the
 * exceeded state. The constructor binds every handler itself, so creating an instance is enough to
 * put it into effect.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.FileDownloadQuotaExceededEvent;
import com.elrorio.inet.mft.common.StatisticsEvent;
import com.elrorio.inet.vfs.ContentNode;
import com.elrorio.inet.vfs.ContentEventHandler;
import com.elrorio.inet.vfs.DownloadDenial;
import com.elrorio.inet.vfs.ErrorEventHandler;
import com.elrorio.inet.vfs.ResultHandler;
import com.elrorio.inet.vfs.SeekEvent;
import com.elrorio.inet.vfs.SizeEvent;
import com.elrorio.inet.vfs.WriteDeniedException;

import java.util.logging.Level;

public class DownloadQuotaMonitor
    extends AbstractQuotaMonitor
    implements ResultHandler,
               ErrorEventHandler,
               ContentEventHandler {

  public DownloadQuotaMonitor(Domain domain,
                              long value, long resetPeriod,
                              long transferredBytes, long nextResetTime) {
    super(domain, value, resetPeriod, transferredBytes, nextResetTime);
    // Logs a prefix from the strings table followed by the context.
    logger2.log(Level.INFO, strings[0] + context);
    // Called last, so the quota and context are ready before any event can arrive.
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
   * Copies the quota limit and the bytes counted so far into the download figures of the
   * statistics event.
   */
  public void handle(StatisticsEvent e) {
    e.setDownloads(getQuotaValue(), getTransferredBytes());
  }

  /**
   * The seek position is given to the quota as the transferred byte count. The exceeded check runs
   * under the same lock, so the event reflects the state just updated. Each seek made while the
   * quota stays exceeded fires another event.
   */
  public void handle(SeekEvent e) {
    synchronized (quota) {
      quota.onBytesTransferred(e.getPosition());
      if (quota.isExceeded()) {
        new FileDownloadQuotaExceededEvent(
            context, quota.getValue(),
            strings[1], e.getAccount().getLogin()).fire();
      }
    }
  }

  /**
   * Only attaches a denial object when the quota is exceeded; the count is not changed and nothing
   * happens while under quota.
   */
  public void handle(ContentNode e) {
    if (quota.isExceeded()) {
      e.setDenied(new DownloadDenial());
    }
  }

  public void handle(SizeEvent e) {
    if (quota.isExceeded()) {
      e.setDenied(new WriteDeniedException());
    }
  }

  @Override
  protected void bindEvents() {
    super.bindEvents();
    context.bind(SeekEvent.class, this);
    context.bind(SizeEvent.class, this);
    context.bind(ContentNode.class, this);
  }

  @Override
  protected void unbindEvents() {
    context.unbind(SeekEvent.class, this);
    context.unbind(SizeEvent.class, this);
    context.unbind(ContentNode.class, this);
    super.unbindEvents();
  }

  /**
   * Filled once at class load; index 0 prefixes the startup log and index 1 is passed with each
   * exceeded event.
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
   * A one-character input is XORed with the same key that xorDecode uses for position 4; inputs of
   * any other length come back as plain chars.
   */
  private static char[] toXorChars(String s) {
    char c[] = s.toCharArray();
    if (c.length == 1) {
      c[0] ^= 0xc;
    }
    return c;
  }

  /**
   * XORs each char with a key picked by its index modulo 5, so the keys repeat every five
   * characters, and then interns the result; for example, index 7 gives 7 % 5 = 2 and uses the
   * third key.
   */
  private static String xorDecode(char[] a) {
    final int N = 5;
    //noinspection ConstantConditions
    for (int i = 0, l = a.length; i < l; i++) {
      char x;
      switch (i % N) {
        case 0:
          x = 0x74;
          break;
        case 1:
          x = 0x1b;
          break;
        case 2:
          x = 0x4b;
          break;
        case 3:
          x = 0xe;
          break;
        default:
          x = 0xc;
          break;
      }
      a[i] ^= x;
    }
    return new String(a).intern();
  }

}
