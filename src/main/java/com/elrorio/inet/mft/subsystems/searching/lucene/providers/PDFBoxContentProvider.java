/*
 * Extracts plain text from a PDF stream. It loads a PDDocument and runs PDFTextStripper over it
 * into a StringWriter.
 */
package com.elrorio.inet.mft.subsystems.searching.lucene.providers;

import com.elrorio.inet.mft.subsystems.searching.lucene.ContentProvider;
import com.elrorio.inet.mft.subsystems.searching.lucene.ContentProvider.ProviderException;

import java.io.InputStream;
import java.io.StringWriter;

import org.pdfbox.pdmodel.PDDocument;
import org.pdfbox.util.PDFTextStripper;

public class PDFBoxContentProvider implements ContentProvider {

    @Override public String getContent(InputStream stream) throws ContentProvider.ProviderException {
        try {
            PDDocument document = PDDocument.load(stream);
            PDFTextStripper stripper = new PDFTextStripper();
            StringWriter writer = new StringWriter();
            stripper.writeText(document, writer);
            return writer.toString();
        } catch (Throwable e) {
            throw new ContentProvider.ProviderException(e);
        }
    }
}
