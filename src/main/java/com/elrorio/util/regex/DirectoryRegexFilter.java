package com.elrorio.util.regex;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the directories whose names match a regular expression (all directories without one).
 */
public class DirectoryRegexFilter implements FileFilter {

    private final Regex regex;

    public DirectoryRegexFilter() {
        this(new PositiveRegex());
    }

    public DirectoryRegexFilter(Regex regex) {
        this.regex = regex;
    }

    public boolean accept(File file) {
        return file.isDirectory() && regex.matches(file.getName());
    }

}
