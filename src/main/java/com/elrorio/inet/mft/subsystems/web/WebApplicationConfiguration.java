/*
 * Holds the file-system and URL paths of the web application and manages two kinds of stored data.
 * The logo is a single file at logoPath, read and written whole. Login resources are
 * TaggedProperties files in resourcePath, named loginResourceName, then an optional tag, then the
 * suffix labels[1]. Saving a new set deletes every matching file and writes one file per resource,
 * and the matching filter is the same one used when reading them back. The static testMode flag is
 * shared by all instances.
 */
package com.elrorio.inet.mft.subsystems.web;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.serialization.FileSource;
import com.elrorio.util.serialization.TaggedPropertiesFile;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WebApplicationConfiguration {

    private final String urlPath;
    private final String modulePath;
    private final String tempPath;
    private final String logoPath;
    private final String resourcePath;
    private final String loginResourceName;
    private final Logger logger;
    /**
     * When true, the loops over resource files here and over certificates in JettyService stop
     * after their first element.
     */
    public static boolean testMode;

    public WebApplicationConfiguration(String urlPath, String modulePath, String tempPath, String logoPath, String resourcePath, String loginResourceName) {
        // All six strings must pass Assert.isValidString; the paths are only stored here and are
        // resolved when files are accessed.
        Assert.isValidString(urlPath);
        this.urlPath = urlPath;
        Assert.isValidString(modulePath);
        this.modulePath = modulePath;
        Assert.isValidString(tempPath);
        this.tempPath = tempPath;
        Assert.isValidString(logoPath);
        this.logoPath = logoPath;
        Assert.isValidString(resourcePath);
        this.resourcePath = resourcePath;
        Assert.isValidString(loginResourceName);
        this.loginResourceName = loginResourceName;
        logger = Logger.getLogger(labels[8]);
    }

    public String getUrlPath() {
        return urlPath;
    }

    public String getModulePath() {
        return modulePath;
    }

    public String getTempPath() {
        return tempPath;
    }

    public byte[] getLogo() throws IOException {
        return IOTools.readFile(new File(logoPath));
    }

    public void setLogo(byte[] data) throws IOException {
        IOTools.writeFile(data, new File(logoPath));
    }

    /**
     * resourcePath must name an existing directory, because listFiles returns null otherwise and
     * reading its length would fail.
     */
    public TaggedProperties[] getLoginResources() {
        boolean testMode = WebApplicationConfiguration.testMode;
        List<TaggedProperties> accessControlResources = CollectionTools.newLinkedList();
        File[] resourceFiles = new File(resourcePath).listFiles(new WebApplicationConfiguration$SimpleFilenameFilter(loginResourceName, labels[1]));
        int length = resourceFiles.length;

        for (int i = 0; i < length; ++i) {
            // An unreadable file is logged and skipped, so the remaining resources are still
            // returned.
            addResource(resourceFiles[i], accessControlResources);

            if (testMode) break;
        }

        return accessControlResources.toArray(new TaggedProperties[accessControlResources.size()]);
    }

    public void setLoginResources(TaggedProperties[] resources) throws IOException {
        boolean testMode = WebApplicationConfiguration.testMode;
        // Deleting first removes resources the caller left out. If storing a later resource
        // throws, only the ones already written remain.
        clearFiles();
        int length = resources.length;

        TaggedProperties resource;
        for (int i = 0; i < length; ++i) {
            resource = resources[i];
            storeResource(resource);

            if (testMode) break;
        }
    }

    public String toString() {
        boolean testMode = WebApplicationConfiguration.testMode;
        String s = labels[4] +
               urlPath + '\'' +
               labels[3] +
               modulePath + '\'' +
               labels[5] +
               tempPath + '\'' +
               labels[6] +
               logoPath + '\'' +
               labels[7] +
               resourcePath + '\'' +
               labels[2] +
               loginResourceName + '\'' +
               '}';
        if (AbstractEvent.toggled) {
            WebApplicationConfiguration.testMode = !testMode;
        }
        return s;
    }

    /**
     * Rejects a tag that would place the file outside resourcePath, for example one with ".."
     * segments and path separators.
     */
    private void storeResource(TaggedProperties resource) throws IOException {
        String filename = getResourceFilename(resource);
        File resourceFile = new File(resourcePath, filename);
        if (!isInResourceDirectory(resourceFile)) {
            throw new IOException("Invalid resource name: " + filename);
        }
        TaggedPropertiesFile propertiesFile = new TaggedPropertiesFile(new FileSource(resourceFile));
        propertiesFile.write(resource);
    }

    private boolean isInResourceDirectory(File file) throws IOException {
        // Canonical paths resolve ".." segments and symbolic links before comparing.
        String directory = new File(resourcePath).getCanonicalPath();
        String path = file.getCanonicalPath();
        // The trailing separator stops a sibling directory from passing; with directory
        // "/data/res", "/data/resources/x" does not start with "/data/res/".
        String prefix = directory.endsWith(File.separator) ? directory : directory + File.separator;
        return path.startsWith(prefix);
    }

    private void clearFiles() {

        boolean testMode = WebApplicationConfiguration.testMode;
        File[] resourceFiles = new File(resourcePath).listFiles(new WebApplicationConfiguration$SimpleFilenameFilter(loginResourceName, labels[1]));
        int length = resourceFiles.length;

        for (int i = 0; i < length; ++i) {
            File file = resourceFiles[i];
            // Files matched by the same filter used for reading are deleted, so files with other
            // names in the directory are left alone.
            FileTools.delete(file, false);

            if (testMode) break;
        }

    }

    private void addResource(File resourceFile, List<TaggedProperties> accessControlResources) {
        try {
            TaggedPropertiesFile propertiesFile = new TaggedPropertiesFile(new FileSource(resourceFile));
            accessControlResources.add(propertiesFile.read());
        }
        catch (Throwable e) {
            logger.log(Level.WARNING, labels[0], e);
        }
    }

    private String getResourceFilename(TaggedProperties resource) {
        String tag = resource.getTag();
        StringBuffer filename = new StringBuffer();
        filename.append(loginResourceName);
        // A null or empty tag yields just the base name plus the suffix, so at most one untagged
        // resource file exists.
        if (tag != null && tag.length() != 0) {
            filename.append("").append(tag);
        }
        filename.append(labels[1]);
        return filename.toString();
    }

    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR before the per-position pass.
        if (chars.length == 1) chars[0] ^= 76;
        return chars;
    }

    private static String decodeString(char[] src) {
        for (int i = 0, l = src.length; l > i; i++) {
            char c = src[i];
            char key = (char) (i % 5 == 0 ? 101 : i % 5 == 1 ? 31 : i % 5 == 2 ? 29 : i % 5 == 3 ? 69 : 76);
            src[i] = (char) (c ^ key);
        }
        return new String(src).intern();
    }

    private static final String[] labels = new String[9];

    static {
        labels[0] = decodeString(stringToChars(""));
        labels[1] = decodeString(stringToChars(""));
        labels[2] = decodeString(stringToChars(""));
        labels[3] = decodeString(stringToChars(""));
        labels[4] = decodeString(stringToChars(""));
        labels[5] = decodeString(stringToChars(""));
        labels[6] = decodeString(stringToChars(""));
        labels[7] = decodeString(stringToChars(""));
        labels[8] = decodeString(stringToChars(""));
    }

}
