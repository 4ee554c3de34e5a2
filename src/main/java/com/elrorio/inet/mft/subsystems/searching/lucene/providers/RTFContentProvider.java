/*
 * Parses an RTF stream with Swing's RTFEditorKit into a fresh styled document and returns its
 * plain text.
 */
package com.elrorio.inet.mft.subsystems.searching.lucene.providers;

import com.elrorio.inet.mft.subsystems.searching.lucene.ContentProvider;
import com.elrorio.inet.mft.subsystems.searching.lucene.ContentProvider.ProviderException;

import java.io.InputStream;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

public class RTFContentProvider implements ContentProvider {

    @Override
    public String getContent(InputStream stream) throws ContentProvider.ProviderException {
        DefaultStyledDocument document = new DefaultStyledDocument();
        try {
            // Reads starting at position 0 of the new, empty document.
            new RTFEditorKit().read(stream, document, 0);
            // Getting text from 0 to getLength returns the whole document and drops all
            // formatting.
            return document.getText(0, document.getLength());
        } catch (Throwable e) {
            throw new ContentProvider.ProviderException(e);
        }
    }
}
