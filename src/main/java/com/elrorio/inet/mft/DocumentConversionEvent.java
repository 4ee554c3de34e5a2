/*
 * Asks DocumentConversionHandler listeners to convert a source into a document; a handler answers
 * by setting either the resulting document or an error, and either answer marks the event handled.
 * dispatch runs the handlers, asserts that the event was handled, and turns a recorded error into
 * a thrown ConvertionException, so the caller gets back the event holding a document or an
 * exception.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.subsystems.docviewer.ConvertionException;
import com.elrorio.inet.mft.subsystems.docviewer.Document;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class DocumentConversionEvent extends AbstractEvent {
    private final String sourcePath;
    private final String targetPath;
    private final String outputPath;
    private Document document;
    private ConvertionException conversionError;

    /**
     * Arguments arrive in the order template, outputPath, sourcePath, and the first is stored as
     * targetPath; each must pass isValidString.
     */
    public DocumentConversionEvent(EventContext ctx, String template, String outputPath, String sourcePath) {
        super(ctx);
        Assert.isValidString(template);
        this.targetPath = template;
        Assert.isValidString(outputPath);
        this.outputPath = outputPath;
        Assert.isValidString(sourcePath);
        this.sourcePath = sourcePath;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public Document getDocument() {
        return document;
    }

    public void setDocument(Document document) {
        Assert.notNull(document);
        this.document = document;
        setHandled();
    }

    public void setConversionError(Throwable error) {
        Assert.notNull(error);
        // The cause is wrapped now but thrown only later, by dispatch.
        conversionError = new ConvertionException(error);
        setHandled();
    }

    public DocumentConversionEvent dispatch() throws ConvertionException {
        iterateHandlers();
        assertHandled();
        // If handlers set both a document and an error, the error wins and dispatch throws instead
        // of returning.
        if (conversionError != null) throw conversionError;
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((DocumentConversionHandler) handler).handle(this);
    }
}
