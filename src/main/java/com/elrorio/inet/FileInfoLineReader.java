/*
 * Returns one formatted FileInfo line per read call and null after the last one. close moves the
 * cursor to the end.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.FileInfoFormat;
import com.elrorio.util.serialization.LineReader;

public class FileInfoLineReader implements LineReader {

    private final FileInfo[] files;
    private final FileInfoFormat formatter;
    private int position;

    public FileInfoLineReader(FileInfo[] files, FileInfoFormat formatter) {
        Assert.notNull(files);
        this.files = files;
        Assert.notNull(formatter);
        this.formatter = formatter;
    }

    public String read() {
        return position < files.length ? formatter.format(files[position++]) : null;
    }

    public void close() {
        position = files.length;
    }
}
