/*
 * Collects the classes named in one manifest attribute of the jars matched under a root path.
 * getClasses builds a per-file chain: read the attribute with errors logged rather than rethrown,
 * split the value, then trim the pieces. ListFiles with the filter feeds each matched file through
 * CollectData using that chain, and GetClasses produces the returned collection. Any exception
 * from the pipeline is wrapped in ClassProvider$ProviderException. All fields are final, so one
 * provider can be asked for classes repeatedly.
 */
package com.elrorio.util.jar;

import com.elrorio.util.Assert;
import com.elrorio.util.file.ListFiles;
import com.elrorio.util.functor.UnaryFunction;

import java.io.File;
import java.io.FileFilter;
import java.util.Collection;

public class ManifestClassProvider implements ClassProvider {

    private static final FileFilter FILTER = new JarFileFilter();
    private static final String SEPARATOR = "";

    private final String file;
    private final String attribute;
    private final FileFilter filter;

    /**
     * All three arguments must be non-null; each is checked by Assert before it is stored.
     */
    public ManifestClassProvider(String file, String attribute, FileFilter filter) {
        Assert.notNull(file);
        this.file = file;
        Assert.notNull(attribute);
        this.attribute = attribute;
        Assert.notNull(filter);
        this.filter = filter;
    }

    /**
     * Uses the shared JarFileFilter instance, so only files that pass its suffix test are read.
     */
    public ManifestClassProvider(String file, String attribute) {
        this(file, attribute, FILTER);
    }

    @SuppressWarnings("unchecked")
    public Collection<Class> getClasses() throws ClassProvider$ProviderException {
        try {
            // The stored path string is the root handed to ListFiles.
            File rootDir = new File(file);
            UnaryFunction collectClassesFunction =
                    new GetManifestAttribute(attribute, false).then(
                            new ManifestClassProvider$Split()).then(new ManifestClassProvider$TrimValues());
            return (Collection) new ListFiles(filter).then(new ManifestClassProvider$CollectData(collectClassesFunction))
                    .then(new ManifestClassProvider$GetClasses()).evaluate(rootDir);
        } catch (Exception e) {
            throw new ClassProvider$ProviderException(e);
        }
    }

    @Override
    public String toString() {
        // Builds a label showing the file and attribute values, each wrapped in single quotes.
        return strings[1] + file + '\'' + strings[0] + attribute + '\'' + '}';
    }

    private static final String[] strings = {
            decode(toCharBuffer("")),
            decode(toCharBuffer(""))};

    private static char[] toCharBuffer(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x3a;
        return chars;
    }

    // XORs each character with a key that cycles every five positions
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 96; break;
                case 1: key = 120; break;
                case 2: key = 125; break;
                case 3: key = 78; break;
                default: key = 58; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
