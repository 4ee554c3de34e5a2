/*
 * Event reporting one file's transfer state. Its name, path, status, size and time are set at
 * construction and read back through getters. dispatchTo delivers it to
 * InetEventListener.onTransferProgress.
 */
package com.elrorio.inet.ftpcore;

/*
 * Transfer progress event.
 */

public class TransferProgressEvent extends ListingEvent {

  //////////////////////////////////////////////////////////////////////////////

  public static final int STATUS_STARTED = 0;
  public static final int STATUS_DONE = 1;

  //////////////////////////////////////////////////////////////////////////////

  private long size;
  private long time;
  private String name;
  private String path;
  private int status;

  //////////////////////////////////////////////////////////////////////////////

  public TransferProgressEvent(Object source, String name, String path, int status, long size, long time) {
    super(source);

    // Remembers data
    this.name = name;
    this.path = path;
    // Stored as given; the constructor accepts any int, so callers must pass one of the two
    // constants.
    this.status = status;
    this.size = size;
    this.time = time;
  }

  //////////////////////////////////////////////////////////////////////////////

  public int getStatus() {
    return status;
  }

  public String getName() {
    return name;
  }

  public String getPath() {
    return path;
  }

  public long getSize() {
    return size;
  }

  public long getTime() {
    return time;
  }

  //////////////////////////////////////////////////////////////////////////////

  @Override
  public void dispatchTo(InetEventListener listener) {
    // A null listener is ignored.
    if (listener != null) {
      listener.onTransferProgress(this);
    }
  }

  //////////////////////////////////////////////////////////////////////////////

}
