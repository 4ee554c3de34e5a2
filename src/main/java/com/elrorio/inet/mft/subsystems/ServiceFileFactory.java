/*
 * Builds paths of the form directory/service/serviceDirectory/filename and hands them to a
 * DataFileFactory, creating missing directories first. Creation, deletion and lookup all share one
 * layout, so the file created for a service name is the one deleteServiceFile removes.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.Assert;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.DataFileFactory;

import java.io.File;

/**
 * Encapsulates logic for data file creation in a service's directory.
 */
public class ServiceFileFactory {

    // Context
    private final String directory;
    private final String serviceDirectory;
    private final String filename;
    private final DataFileFactory fileFactory;
    private static final String[] decodedStrings;

    static {
        decodedStrings = new String[]{decodeString(toXorCharArray("")), decodeString(toXorCharArray(""))};
    }

    public ServiceFileFactory(
        String directory,
        String serviceDirectory,
        String filename,
        DataFileFactory fileFactory) {
        // filename only has to be non-null, while both directory parts must pass
        // Assert.isValidString.
        Assert.isValidString(directory);
        this.directory = directory;

        Assert.isValidString(serviceDirectory);
        this.serviceDirectory = serviceDirectory;

        Assert.notNull(filename);
        this.filename = filename;

        Assert.notNull(fileFactory);
        this.fileFactory = fileFactory;
    }

    /**
     * Example: directory "data", service "s1", serviceDirectory "ftp" and filename "f" give
     * data/s1/ftp/f. An existing directory skips mkdirs. If the directory is missing and mkdirs
     * returns false, CreationException is thrown before the DataFileFactory is asked.
     */
    public DataFile create(String service) throws
        DataFileFactory.CreationException {
        File direc = getServiceDirectory(service);
        if (!direc.exists() && !direc.mkdirs()) {
            throw new DataFileFactory.CreationException(decodedStrings[0] +
                direc +
                decodedStrings[1]);
        }
        return fileFactory
            .create(new File(direc, filename).getPath());
    }

    /**
     * The boolean returned by File.delete is ignored, so a missing file or a failed deletion
     * returns silently.
     */
    public void deleteServiceFile(String service) {
        new File(getServiceDirectory(service), filename).delete();
    }

    /**
     * The service name sits between the base directory and serviceDirectory, giving each service
     * its own subtree.
     */
    public File getServiceDirectory(String service) {
        File rootDirectory = new File(directory, service);

        return new File(rootDirectory, serviceDirectory);
    }

    // static init
    @SuppressWarnings({"ForLoopReplaceableByForEach"})
    private static char[] toXorCharArray(String value) {
        char[] r = value.toCharArray();
        if (r.length == 1) {
            r[0] ^= 99;
        }
        return r;
    }
    @SuppressWarnings({"ForLoopReplaceableByForEach"})
    private static String decodeString(char[] strChars) {
        for (int i = 0, strCharsLength = strChars.length; i < strCharsLength; i++) {
            strChars[i] ^= ServiceFileFactory.xorNextValue(i);
        }
        return new String(strChars).intern();
    }
    private static int xorNextValue(int i) {
        switch (i % 5) {
            case 0: return 14;
            case 1: return 125;
            case 2: return 46;
            case 3: return 117;
            default: return 99;
        }
    }
}
