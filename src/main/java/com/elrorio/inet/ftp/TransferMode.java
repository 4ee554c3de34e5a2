package com.elrorio.inet.ftp;

import java.io.InputStream;
import java.io.OutputStream;

public interface TransferMode {

  boolean isText();

  void sendData(InputStream data, OutputStream destination, TransferEvent event);

  void receiveData(InputStream source, OutputStream data, TransferEvent event);
}
