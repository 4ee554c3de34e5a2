package com.elrorio.util.serialization.xml.bean;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLBeanHandler<T>
    extends DefaultHandler
    implements Expression {

    private final ExpressionFactory expressionFactory;
    private final Context context;
    private final List<Object> results;

    private static final String[] labels = {
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars(""))
    };

    public XMLBeanHandler(ExpressionFactory expressionFactory) {
        Assert.notNull(expressionFactory);
        this.expressionFactory = expressionFactory;
        context = new Context();
        results = CollectionTools.newLinkedList();
        context.push(this);
    }

    public Expression withParameter(Object parameter) {
        results.add(parameter);
        return this;
    }

    public Expression withData(String data) {
        return this;
    }

    public Object evaluate(Context context) throws EvaluationException {
        return this;
    }

    public void startElement(String ns, String name, String element, Attributes attrs) throws SAXException {
        try {
            Expression expression = expressionFactory.create(element, SAXTools.attributes2Map(attrs));
            context.push(expression);
        } catch (Exception e) {
            throw new SAXException(e);
        }
    }

    public void endElement(String ns, String name, String element) throws SAXException {
        try {
            context.pop().evaluate(context);
        } catch (Exception e) {
            throw new SAXException(e);
        }
    }

    public void characters(char[] chars, int start, int length) throws SAXException {
        context.peek().withData(new String(chars, start, length));
    }

    public List<Object> getResults() {
        return results;
    }

    public <T> T getResult(int index) {
        return (T) results.get(index);
    }

    public String toString() {
        return labels[0] + expressionFactory +
            labels[3] + context +
            labels[2] + results +
            labels[1] + super.toString();
    }

    private static char[] encodeChars(String charset) {
        char[] chars = charset.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x0A;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= '\u000C';
                    break;
                case 1:
                    chars[i] ^= 'M';
                    break;
                case 2:
                    chars[i] ^= 'd';
                    break;
                case 3:
                    chars[i] ^= '&';
                    break;
                default:
                    chars[i] ^= 0x0A;
                    break;
            }
        }
        return new String(chars).intern();
    }

}
