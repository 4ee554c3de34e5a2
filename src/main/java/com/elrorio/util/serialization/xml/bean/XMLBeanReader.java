/*
 * Parses an XML stream with a SAX parser into one result object, handing element handling to an
 * XMLBeanHandler built from the configured expression factory. Each call to read creates a fresh
 * parser factory, parser and handler, so no parse state carries over between calls. Any failure
 * comes out as an IOException.
 */
package com.elrorio.util.serialization.xml.bean;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataReader;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class XMLBeanReader<T> implements DataReader<T> {

    /**
     * Required at construction and handed to every handler that read creates.
     */
    private final ExpressionFactory expressionFactory;

    public XMLBeanReader(ExpressionFactory expressionFactory) {
        Assert.notNull(expressionFactory);
        this.expressionFactory = expressionFactory;
    }

    public T read(InputStream in) throws IOException {
        try {
            SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            // external entities and DTDs are not resolved
            saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // Parameter entities and external DTD loading are switched off as well. The DTD switch
            // uses an Apache-specific feature URI, and a factory that rejects a feature throws,
            // which the catch below reports as an IOException.
            saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxParserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            SAXParser saxParser = saxParserFactory.newSAXParser();
            XMLBeanHandler<T> xmlBeanHandler = new XMLBeanHandler<T>(expressionFactory);
            saxParser.parse(in, xmlBeanHandler);

            // The result is taken only after parse returns, once the handler has seen the whole
            // document.
            return xmlBeanHandler.getResult(0);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

}
