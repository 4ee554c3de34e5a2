package com.elrorio.inet.events;

import com.elrorio.inet.event.ClientEvent;
import com.elrorio.inet.event.ClientListener;

public class ProgressEvent extends ClientEvent {
  private int code;
  private long total;
  private long done;
  private String fileName;

  //Constructor for the ProgressEvent object
  public ProgressEvent(Object source, int code, long total, long done) {
    super(source);
    this.code = code;
    this.total = total;
    this.done = done;
  }

  /** Progress of a file transfer: the mode of the transfer, the bytes done and the file's size. */
  public ProgressEvent(Object source, String fileName, int code, long done, long total) {
    this(source, code, total, done);
    this.fileName = fileName;
  }


  public long getTotal() {
    return total;
  }


  public long getDone() {
    return done;
  }


  public int getCode() {
    return code;
  }


  public String getFileName() {
    return fileName;
  }

  public void dispatch(ClientListener listener) {
    listener.onProgress(this);
  }
}
