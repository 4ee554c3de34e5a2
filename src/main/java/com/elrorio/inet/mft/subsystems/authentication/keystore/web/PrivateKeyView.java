/*
 * Sends a private key file as the whole HTTP response body. The constructor keeps the byte array
 * and sets the content type. render clears the response, sets the type and a fixed header, writes
 * the bytes and sets status and length. On any failure it logs a warning and answers with status
 * 500, and the output stream is closed in every case.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.inet.mft.transport.web.servlet.view.AbstractView;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.OutputStream;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class PrivateKeyView extends AbstractView {
    private static final String FILENAME;
    
	static {
		FILENAME = xorDecode(xorChars(""));
	}

	/**
	 * Holds the caller's array itself, not a copy.
	 */
	private final byte[] data;
	
	/**
	 * Messages and header values, read by index in the constructor and in render.
	 */
	private static final String[] strings = new String[] {
			xorDecode(xorChars("")),
			xorDecode(xorChars("")),
			xorDecode(xorChars("")),
			xorDecode(xorChars(""))
	};

    protected PrivateKeyView(byte[] binary) {
        // Rejects a null array before it is stored.
        Assert.notNull(binary);
        data = binary;
        setContentType(strings[3]);
    }

    public final void render(HttpServletRequest httpRequest, HttpServletResponse httpResponse) {
        // Clears any status, headers and buffered body already set, so only this file is sent.
        httpResponse.reset();
        httpResponse.setContentType(this.getContentType());
        httpResponse.setHeader(strings[2], strings[1]);
        OutputStream ostream = null;
        try {
            ostream = httpResponse.getOutputStream();
            ostream.write(data);
            httpResponse.setStatus(HttpServletResponse.SC_OK);
            httpResponse.setContentLength(data.length);
        } catch (Exception e) {
            // Logs the failure, then clears the response again so that the 500 status replaces the
            // partial download.
            logger.log(Level.WARNING, strings[0], e);
            httpResponse.reset();
            httpResponse.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            IOTools.close(ostream);
        }
    }
    
    private static char[] xorChars(String in) {
		char[] chars = in.toCharArray();
		// Only a one-character input is changed here; longer inputs pass through unchanged.
		if (chars.length == 1)
			chars[0] ^= 63;
		return chars;
	}

	// Decodes an obfuscated string constant with a five-byte XOR key.
	private static String xorDecode(char[] encoded) {
		int length = encoded.length;
		// Keys repeat every five characters (21, 13, 84, 106, 63), chosen by index mod 5.
		for (int i = 0; length > i; ++i) {
			int mod = i % 5;
			int c = encoded[i];
			switch (mod) {
			case 0:
				encoded[i] = (char) (c ^ 21);
				break;

			case 1:
				encoded[i] = (char) (c ^ 13);
				break;

			case 2:
				encoded[i] = (char) (c ^ 84);
				break;

			case 3:
				encoded[i] = (char) (c ^ 106);
				break;

			default:
				encoded[i] = (char) (c ^ 63);
				break;
			}
		}
		return new String(encoded).intern();
	}
}
