package com.elrorio.util.file;

import com.elrorio.util.functor.UnaryFunction;
import java.io.File;
import java.io.FileFilter;

/**
 * The files of a directory that a filter accepts (none if it is no directory).
 */
public class ListFiles extends UnaryFunction<File, File[]> {

    private final FileFilter filter;

    public ListFiles(FileFilter filter) {
        this.filter = filter;
    }

    @Override
    public File[] evaluate(File directory) {
        File[] files = directory.listFiles(filter);
        return files != null ? files : new File[0];
    }

}
