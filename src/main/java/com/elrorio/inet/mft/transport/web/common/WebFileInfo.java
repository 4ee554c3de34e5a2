package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.FileInfo;

public class WebFileInfo {

    private final String name;
    private final String path;
    private final long size;
    private final long time;
    private final boolean directory;


    public WebFileInfo(VirtualFile file) {
        this.name = file.getName();
        this.path = file.getPath();
        this.size = file.getLength();
        this.time = file.getModificationTime();
        this.directory = file.isDirectory();
    }

    public WebFileInfo(FileInfo file) {
        this.name = file.getName();
        this.path = file.getName();
        this.size = file.getLength();
        this.time = file.getModificationTime();
        this.directory = file.getType() == 'd';
    }


    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getCssClass() {
        return MimeType2Css.getCssClass(getName());
    }

    public long getSize() {
        return size;
    }

    public long getTime() {
        return time;
    }

    public boolean isDirectory() {
        return directory;
    }
}
