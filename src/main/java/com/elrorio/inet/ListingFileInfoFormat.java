package com.elrorio.inet;

import com.elrorio.inet.listing.Node;
import com.elrorio.util.FileInfo;
import com.elrorio.util.FileInfoFormat;

import java.util.Date;

public final class ListingFileInfoFormat
  implements FileInfoFormat
{	
  public String format(FileInfo info) {
    FileMetadata metadata = new FileMetadata(info.getName());
    metadata.setSize(new Long(info.getLength()));
    metadata.setCreated(new Date(info.getModificationTime()));
    if(((info.getType() != 'd')) || (!info.getName().equals(".")))
      metadata.setPermissions(info.getType() != 'd'? TypedValue.DEFAULT : TypedValue.NONE);
    else
      metadata.setPermissions(TypedValue.STRICT);
    Node checksum = new Node();
    if(info.getType() == 'd') {
      checksum.setOption7(info.isWritable());
      checksum.setOption4(info.isReadable());
      checksum.setOption8(info.isWritable());
      checksum.setOption2(info.isWritable());
      checksum.setOption6(info.isReadable());
      checksum.setOption5(info.isWritable());
    } else {
      checksum.setOption1(info.isWritable());
      checksum.setOption9(info.isReadable());
      checksum.setOption10(info.isWritable());
    }
    checksum.setOption3(info.isWritable());
    metadata.setChecksum(checksum);

    return recordFormat.format3(metadata);
  }

  public FileInfo parse(String token) {
    FileMetadata metadata = recordFormat.parse2(token);
    FileInfo info = new FileInfo();
    if(((metadata.getName()        == null)) == false) info.setName(metadata.getName());
    if(((metadata.getSize()        == null)) == false) info.setLength(metadata.getSize());
    if(((metadata.getCreated()     == null)) == false) info.setModificationTime(metadata.getCreated().getTime());
    if(((metadata.getPermissions() == null)) == false) info.setType(metadata.getPermissions() == TypedValue.NONE? 'd' : '-');
    if(((metadata.getChecksum()    == null)) == false) {
      Node checksum = metadata.getChecksum();
      info.setReadable(checksum.getOption4() || checksum.getOption6() || checksum.getOption9());
      info.setWritable(checksum.getOption7() || checksum.getOption8() || checksum.getOption2() || checksum.getOption5() || checksum.getOption1() || checksum.getOption10());
    }
    return info;
  }

  private static final HeaderFormatter recordFormat = new HeaderFormatter();
}
