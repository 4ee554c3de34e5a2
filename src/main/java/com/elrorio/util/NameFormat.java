package com.elrorio.util;

/**
 * The listing format that shows the names alone.
 */
public final class NameFormat implements FileInfoFormat {

    public String format(FileInfo fileInfo) {
        Assert.notNull(fileInfo);
        return fileInfo.getName();
    }

    public FileInfo parse(String text) {
        Assert.notNull(text);
        FileInfo fileInfo = new FileInfo();
        fileInfo.setName(text);
        return fileInfo;
    }

}
