package com.elrorio.inet.mft.transport.web.storage.webdav.util;

import org.junit.Test;

import java.io.StringWriter;

import static org.junit.Assert.assertEquals;

/**
 * WebDAV hrefs and Destination headers carry paths percent-encoded as UTF-8; the multistatus
 * answer is XML with its text escaped.
 */
public class URLEncoderTest {

    @Test
    public void pathsAreEncodedAsUtf8AndDecodedBack() {
        String path = "/Reports 2024/\u00d6lpreis+100%.txt";
        String encoded = new URLEncoder().encode(path);

        assertEquals("/Reports%202024/%C3%96lpreis%2B100%25.txt", encoded);
        assertEquals(path, new URLDecoder().decode(encoded));
        assertEquals("a+b/c%", new URLDecoder().decode("a+b/c%"));
    }

    @Test
    public void addedSafeCharactersStayAsTheyAre() {
        URLEncoder encoder = new URLEncoder();
        encoder.addSafeCharacter(':');

        assertEquals("http://host/a%20b", encoder.encode("http://host/a b"));
    }

    @Test
    public void theMultistatusAnswerIsSentWhole() throws Exception {
        StringWriter out = new StringWriter();
        XMLWriter xml = new XMLWriter(out);
        xml.writeXMLHeader();
        xml.writeElement("D", "multistatus xmlns:D=\"DAV:\"", 0);
        xml.writeProperty("D", "displayname", "a<b & c");
        xml.writeElement(null, "D:collection", 2);
        xml.writeElement("D", "multistatus", 1);
        assertEquals("", out.toString());

        xml.sendData();

        assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<D:multistatus xmlns:D=\"DAV:\">"
                + "<D:displayname>a&lt;b &amp; c</D:displayname>\n<D:collection/></D:multistatus>\n", out.toString());
    }
}
