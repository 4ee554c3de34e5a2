package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NullMessageSerializer extends AbstractPacket {
  private static final byte TYPE_CODE = 0;

  private final static NullMarker INSTANCE = new NullMarker();

  @Override
  public byte getTypeCode() {
    return TYPE_CODE;
  }
  
  @Override
  public Class getPacketClass() {
    return NullMarker.class;
  }

  @Override
  public Marker read(InputStream in) {
    return INSTANCE;
  }
  
  @Override
  public void write(Marker packet, OutputStream out) throws IOException {
	    checkType(packet);
	    out.write(TYPE_CODE);
	  }
}
