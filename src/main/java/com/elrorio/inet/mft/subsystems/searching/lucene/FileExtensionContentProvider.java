/*
 * Extracts text from virtual files by choosing a stream-based ContentProvider from the file's
 * extension. supports and getContent derive the extension the same way, so a file passes the check
 * exactly when a provider is registered for its extension. getContent then opens the file,
 * delegates to that provider and closes the stream.
 */
package com.elrorio.inet.mft.subsystems.searching.lucene;

import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class FileExtensionContentProvider implements FileContentProvider {

    /**
     * Keys are matched exactly, so case matters; withProvider writes into this same map, including
     * one passed in by a caller.
     */
    private final Map<String, ContentProvider> providers;

    public FileExtensionContentProvider(Map<String, ContentProvider> providers) {
        Assert.notNull(providers);
        this.providers = providers;
    }

    public FileExtensionContentProvider() {
        this(new HashMap<String, ContentProvider>());
    }

    public boolean supports(VirtualFile file) {
        String ext = getExtension(file);
        return providers.containsKey(ext);
    }

    public String getContent(VirtualFile file) throws FileContentProvider.ProviderException {
        // Callers must check supports first, because an unsupported file fails this assertion
        // before any stream is opened.
        Assert.isTrue(supports(file), strings[0] + file.getPath());
        InputStream inputStream = null;
        try {
            inputStream = file.getInputStream(0L);
            ContentProvider contentManager = providers.get(getExtension(file));
            return contentManager.getContent(inputStream);
        } catch (Exception e) {
            // Errors from opening and from extraction are both rewrapped, and the finally block
            // closes the stream in either case.
            throw new FileContentProvider.ProviderException(e);
        } finally {
            IOTools.close(inputStream);
        }
    }

    public FileExtensionContentProvider withProvider(String ext, ContentProvider provider) {
        providers.put(ext, provider);
        return this;
    }

    @Override
    public String toString() {
        return strings[1] + providers + '}';
    }

    private String getExtension(VirtualFile file) {
        String name = file.getName();
        // Takes the text after the last dot: a.tar.gz gives gz, while README or notes. give the
        // empty key, so a provider registered under the empty key handles such files.
        int extPos = name.lastIndexOf('.');
        return extPos != -1 && extPos < name.length() - 1 ? name
                .substring(extPos + 1) : "";
    }

    private static final String strings[] = {
            unmask(toMaskedChars("")),
            unmask(toMaskedChars(""))
    };

    private static char[] toMaskedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ 2);

        return chars;
    }

    private static String unmask(char maskedChars[]) {
        for (int pos = 0, len = maskedChars.length; len > pos; ++pos)
            maskedChars[pos] = (char) (maskedChars[pos] ^ switch (pos % 5) {
                case 0:
                    yield 'A';
                case 1:
                    yield '?';
                case 2:
                    yield 'p';
                case 3:
                    yield 'h';
                default:
                    yield '\002';
            });
        return new String(maskedChars).intern();
    }
}
