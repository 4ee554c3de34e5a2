package com.elrorio.inet;

import com.elrorio.util.FileInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Filename filter that accepts all files whose names match a given regex expression.
 * <P>
 * Example:  RegexFileFilter(".*[.]zip$") - Accepts all files that have the extension .zip
 */
public class RegexFileFilter extends FileInfoFilter {
    private final Pattern pattern;

    public RegexFileFilter(String filterFormat, FileInfoFilter nextFilter) {
        super(nextFilter);
        this.pattern = Pattern.compile(filterFormat);
    }

    public RegexFileFilter(String filterFormat) {
        this(filterFormat, null);
    }

    @Override
    protected FileInfo[] applyFilter(FileInfo[] files) {
        final List list = new ArrayList();

        for (int i = 0; i < files.length; i++) {
            FileInfo file = files[i];

            if (pattern.matcher(file.getName()).matches()) {
                list.add(file);
            }
        }

        return (FileInfo[]) list.toArray(new FileInfo[list.size()]);
    }
}
