/*
 * Accepts a file name when it starts with the given prefix and ends with the given suffix; the
 * directory argument is ignored, and neither part may be null.
 */
package com.elrorio.inet.mft.subsystems.web;

import com.elrorio.util.Assert;

import java.io.File;
import java.io.FilenameFilter;

public class WebApplicationConfiguration$SimpleFilenameFilter
    implements FilenameFilter
{

    public boolean accept(File dir, String name)
    {
        return name.startsWith(prefix) && name.endsWith(suffix);
    }

    private final String prefix;
    private final String suffix;

    public WebApplicationConfiguration$SimpleFilenameFilter(String prefix, String suffix)
    {

        Assert.notNull(prefix);
        this.prefix = prefix;
        Assert.notNull(suffix);
        this.suffix = suffix;
    }
}
