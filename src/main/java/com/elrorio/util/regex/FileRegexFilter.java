package com.elrorio.util.regex;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the files (not directories) whose names match a regular expression (all files without one).
 */
public class FileRegexFilter implements FileFilter {

    private final Regex regex;

    public FileRegexFilter() {
        this(new PositiveRegex());
    }

    public FileRegexFilter(Regex regex) {
        this.regex = regex;
    }

    public boolean accept(File file) {
        return file.isFile() && regex.matches(file.getName());
    }

}
