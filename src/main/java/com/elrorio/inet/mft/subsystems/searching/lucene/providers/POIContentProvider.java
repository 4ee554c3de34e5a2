/*
 * ExtractorFactory picks an extractor from the stream's content, and the extracted text is
 * returned.
 */
package com.elrorio.inet.mft.subsystems.searching.lucene.providers;

import com.elrorio.inet.mft.subsystems.searching.lucene.ContentProvider;
import com.elrorio.inet.mft.subsystems.searching.lucene.ContentProvider.ProviderException;

import java.io.InputStream;

import org.apache.poi.extractor.ExtractorFactory;

/**
 * Extracts text from documents with Apache POI's {@link ExtractorFactory}.
 */
public class POIContentProvider implements ContentProvider {

    @Override
    public String getContent(InputStream stream) throws ContentProvider.ProviderException {
        try {
            return ExtractorFactory.createExtractor(stream).getText();
        } catch (Throwable e) {
            throw new ContentProvider.ProviderException(e);
        }
    }
}
