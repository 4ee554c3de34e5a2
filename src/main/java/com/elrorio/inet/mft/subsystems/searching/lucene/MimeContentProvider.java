/*
 * Finds a MIME type for a virtual file from its name alone, then hands the file's bytes to the
 * ContentProvider registered for that type to get text. The constructor loads the
 * MimetypesFileTypeMap from a DataFile. If the data can't be read, or reading fails, it logs the
 * problem and falls back to a default map. supports and getContent share the providers map, which
 * withProvider changes in place. Callers should register providers before asking about files, and
 * should call supports before getContent, because getContent asserts it.
 */
package com.elrorio.inet.mft.subsystems.searching.lucene;

import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataFile;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.activation.MimetypesFileTypeMap;

public class MimeContentProvider implements FileContentProvider {

    /**
     * For names it can't match, MimetypesFileTypeMap.getContentType returns a default type.
     * supports rejects any file whose type equals this constant, even when a provider is
     * registered under it.
     */
    private static final String DEFAULT_TYPE = decode(toChars(""));

    private final MimetypesFileTypeMap mimetypesFileTypeMap;
    private final Map<String, ContentProvider> providers;

    /**
     * Entries are used by index: 0 is the logger name, 1 and 5 are log messages, 2 and 3 are
     * toString parts, and 4 is the assertion prefix. Reordering them breaks those uses.
     */
    private static final String[] strings = {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
    };

    /**
     * The map is restored before providers is checked for null. The given map is kept as is, so
     * the caller and withProvider both change the same instance.
     */
    public MimeContentProvider(DataFile<MimetypesFileTypeMap> mimetypesFileTypeMapDataFile, Map<String, ContentProvider> providers) {
        mimetypesFileTypeMap = restoreMimetypesFileTypeMap(mimetypesFileTypeMapDataFile);
        Assert.notNull(providers);
        this.providers = providers;
    }

    public MimeContentProvider(DataFile<MimetypesFileTypeMap> mimetypesFileTypeMapDataFile) {
        // Starts with an empty map, so supports is false for every file until withProvider
        // registers something.
        this(mimetypesFileTypeMapDataFile, new HashMap<String, ContentProvider>());
    }

    @Override
    public boolean supports(VirtualFile file) {
        String mimeType = getMimeType(file);
        return !DEFAULT_TYPE.equals(mimeType) && providers.containsKey(mimeType);
    }

    @Override
    public String getContent(VirtualFile file) throws FileContentProvider.ProviderException {
        // This runs outside the try, so a failed check is not wrapped in ProviderException.
        // getMimeType therefore runs twice per call.
        Assert.isTrue(supports(file), strings[4] + file.getPath());
        InputStream in = null;
        try {
            in = file.getInputStream(0L);
            return providers.get(getMimeType(file)).getContent(in);
        } catch (Exception e) {
            throw new FileContentProvider.ProviderException(e);
        } finally {
            // The finally block runs on success and on failure, so the stream is released either
            // way.
            IOTools.close(in);
        }
    }

    public MimeContentProvider withProvider(String mimeType, ContentProvider contentProvider) {
        // Map.put replaces any earlier provider for the same type. The method returns this so
        // calls can be chained.
        providers.put(mimeType, contentProvider);
        return this;
    }

    @Override public String toString() {
        return strings[2] + mimetypesFileTypeMap +
                strings[3] + providers +
                '}';
    }

    private String getMimeType(VirtualFile file) {
        // Only the file name is looked up, never its bytes, so a misnamed file gets the wrong
        // provider.
        return mimetypesFileTypeMap.getContentType(file.getName());
    }

    private MimetypesFileTypeMap restoreMimetypesFileTypeMap(DataFile<MimetypesFileTypeMap> mimetypesFileTypeMapDataFile) {
        if (!mimetypesFileTypeMapDataFile.readAllowed()) {
            logDataNotAvailable();
            return new MimetypesFileTypeMap();
        }

        try {
            return mimetypesFileTypeMapDataFile.read();
        } catch (Exception e) {
            logRestoringMapError(e);
            return new MimetypesFileTypeMap();
        }
    }

    private void logDataNotAvailable() {
        Logger.getLogger(strings[0]).log(Level.INFO, strings[1]);
    }

    private void logRestoringMapError(Exception e) {
        Logger.getLogger(strings[0]).log(Level.WARNING, strings[5], e);
    }

    // Decodes the obfuscated string constants of this class.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character input gets an extra XOR with 0x16 before decode. Inputs of any other
        // length pass through unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x16;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        int length = chars.length;
        // Each char is XORed with a key chosen by index mod 5. For example, index 7 gives 7 % 5 =
        // 2, so key 15. The result is interned.
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 22;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }
}
