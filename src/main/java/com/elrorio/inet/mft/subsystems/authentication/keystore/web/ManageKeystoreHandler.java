/*
 * Serves key-pair generation, private-key download and public-key deletion for an account session.
 * On a POST, a GenerateKeyMessage is validated and a key pair is made. The encoded public key is
 * written to a fixed path in the session's virtual file system. The private key is formatted into
 * the chosen file type and kept in the HTTP session, and its MD5 hash is sent to the page. A later
 * GetPrivateKeyMessage must send that hash back; the stored bytes are removed on that first read
 * and streamed through PrivateKeyView. Any other outcome shows the form again with a new
 * challenge.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.subsystems.authentication.keystore.BcCertificateGenerator;
import com.elrorio.inet.mft.subsystems.authentication.keystore.JceFileFormat;
import com.elrorio.inet.mft.subsystems.authentication.keystore.PemFileFormat;
import com.elrorio.inet.mft.subsystems.authentication.keystore.Pkcs8FileFormat;
import com.elrorio.inet.mft.subsystems.authentication.keystore.PrivateKeyFileFormat;
import com.elrorio.inet.mft.transport.web.accounts.AccountMessageHandler;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.InternalResourceView;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.util.MD5;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.FileSystem;
import com.elrorio.inet.vfs.InvalidPathException;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.logging.Level;

public class ManageKeystoreHandler extends AccountMessageHandler 
        implements GetPrivateKeyMessage$Handler, GenerateKeyMessage$Handler, DeleteKeyMessage$Handler {

    /**
     * Protected, so it is visible to this package and to subclasses; newChallenge stores the
     * current challenge under this session key.
     */
    protected static final String CHALLENGE_SESSION_ATTR;
	/**
	 * HTTP session key holding the formatted private key between generation and download.
	 */
	private static final String PRIVATE_KEY_SESSION_ATTR;
	/**
	 * VFS path of the account's public key, used both to write it and to delete it.
	 */
	private static final String PUBLIC_KEY_FILE;

	static {
		PRIVATE_KEY_SESSION_ATTR = decodeString(encodeChars(""));
		PUBLIC_KEY_FILE = decodeString(encodeChars(""));
		CHALLENGE_SESSION_ATTR = decodeString(encodeChars(""));
	}
	
	/**
	 * Looked up by position throughout the class, so inserting or reordering entries shifts the
	 * meaning of every index used below.
	 */
	private static final String[] strings = new String[] {
			decodeString(encodeChars("")),
			decodeString(encodeChars("")),
			decodeString(encodeChars("")),
			decodeString(encodeChars("")),
			decodeString(encodeChars("")),
			decodeString(encodeChars("")),
			decodeString(encodeChars("")),
			decodeString(encodeChars("")),
			decodeString(encodeChars("")),
			decodeString(encodeChars("")),
			decodeString(encodeChars("")),
			decodeString(encodeChars("")),
			decodeString(encodeChars("")),
			decodeString(encodeChars("")),
			decodeString(encodeChars("")),
			decodeString(encodeChars("")),
			decodeString(encodeChars("")),
			decodeString(encodeChars("")),
			decodeString(encodeChars("")),
			decodeString(encodeChars("")),
			decodeString(encodeChars("")),
			decodeString(encodeChars("")),
			decodeString(encodeChars("")),
			decodeString(encodeChars(""))
	};
	
	public void handle(PayloadEvent2 payloadEvent) {
	    int i = GenerateKeyMessage.hitCount;
		ClientSessionContext clientSession = payloadEvent.getPayload();
		// Each of the three message types is registered on the client session under its own
		// attribute, and this handler is bound to receive it.
		clientSession.setAttribute(strings[10], GetPrivateKeyMessage.class);
		clientSession.bind(GetPrivateKeyMessage.class, this);
		clientSession.setAttribute(strings[11], GenerateKeyMessage.class);
		clientSession.bind(GenerateKeyMessage.class, this);
		clientSession.setAttribute(strings[9], DeleteKeyMessage.class);
		clientSession.bind(DeleteKeyMessage.class, this);
		if (i != 0)
			AbstractEvent.toggled = !AbstractEvent.toggled;
    }

    public void handle(GetPrivateKeyMessage getPrivateKeyMessage) {
        // Reads and clears in one step, so the key can be downloaded once per generation; a repeat
        // request finds null and gets a 404.
        byte[] privateKeyData = removePrivateKeyData(getPrivateKeyMessage.getRequestContext());

        if (privateKeyData != null) {
            String hash = getKeyHash(privateKeyData);
            // The request must echo the MD5 hash shown after generation; a null or different hash
            // skips the download.
            if (hash.equals(getPrivateKeyMessage.getHash())) {
                new PrivateKeyView(privateKeyData).render(getPrivateKeyMessage.getRequest(), getPrivateKeyMessage.getResponse());
                if (GenerateKeyMessage.hitCount == 0) {
                    getPrivateKeyMessage.setHandled();
                    return;
                }
            }
        }

        try {
            // Sent when no key data is stored or the hash does not match; an IOException from
            // sendError is rethrown unchecked.
            getPrivateKeyMessage.getResponse().sendError(404);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        getPrivateKeyMessage.setHandled();
    }

    public void handle(GenerateKeyMessage generateKeyMessage) {
        int i = GenerateKeyMessage.hitCount;
        RequestContext requestContext = generateKeyMessage.getRequestContext();
        ResponseResult result = generateKeyMessage.getResult();
        View view = null;

        // Only a POST generates a key; any other method falls through and renders the form.
        if (isSubmit(generateKeyMessage)) {
            new PublicKeyAuthenticationValidator().validate((WebMsg) generateKeyMessage, result);

            if (result.isSuccess()) {
                try {
                    // A non-numeric length, an unknown algorithm or provider, or a length the
                    // generator rejects all land in the catch below and set the error key.
                    KeyPair generateKeyPair = generateKeyPair(generateKeyMessage.getType(), generateKeyMessage.getLength());
                    // The public key is written before the private key file is built, so a later
                    // failure in format still leaves the new public key file in place while the
                    // error form is shown.
                    storePublicKey(generateKeyPair.getPublic(), generateKeyMessage.getSession());

                    result.setSuccessKey(strings[3]);

                    PrivateKeyFileFormat format = getPrivateKeyFileFormat(generateKeyPair, generateKeyMessage);
                    byte[] keyFileData = format.format(generateKeyPair.getPrivate());

                    // Stored in the HTTP session so the follow-up download request can fetch it;
                    // keyHash lets that request prove it came from this page.
                    storePrivateKeyData(keyFileData, requestContext);
                    String keyHash = getKeyHash(keyFileData);

                    view = new JstlView(strings[2]);
                    view.addObject(strings[1], keyHash);
                    view.addObject(result);
                } catch (Exception e) {
                    result.setErrorKey(strings[0]);
                    logger.log(Level.WARNING, e.toString(), e);
                }
            }
        }

        // The view is still null on a GET, after failed validation or after an exception. In those
        // cases any stored private key is dropped, and a new form with a new challenge is
        // rendered.
        if (view == null || result.isError()) {
            clearPrivateKeyData(requestContext);
            view = createFormView(newChallenge(generateKeyMessage));
            view.addObject(result);
        }

        view.render(generateKeyMessage.getRequest(), generateKeyMessage.getResponse());
        generateKeyMessage.setHandled();
        if (AbstractEvent.toggled)
            GenerateKeyMessage.hitCount = ++i;
    }

    public void handle(DeleteKeyMessage deleteKeyMessage) {
        ResponseResult result = deleteKeyMessage.getResult();
        try {
            // Fails with an exception if the session has no file system or the delete fails, and
            // the error key is set. The result view renders in either case.
            getVFS(deleteKeyMessage.getSession()).resolve(PUBLIC_KEY_FILE).delete(true);
            result.setSuccessKey(strings[6]);
        } catch (Exception e) {
            result.setErrorKey(strings[5]);
        }
        new InternalResourceView(strings[7]).addObject(result).render(deleteKeyMessage.getRequest(), deleteKeyMessage.getResponse());
        deleteKeyMessage.setHandled();
    }

    private boolean isSubmit(GenerateKeyMessage generateKeyMessage) {
        return generateKeyMessage.getRequestContext().isPostMethod();
    }

    /**
     * The form offers two file-type choices and key lengths of 1024 and 2048, plus the challenge
     * just stored in the session.
     */
    private View createFormView(String challenge) {
        View view = new JstlView(strings[23]);
        view.addObject(strings[18], Arrays.asList(new String[]{strings[19], strings[20]}));
        view.addObject(strings[22], Arrays.asList(new Integer[]{1024, 2048}));
        view.addObject(strings[21], challenge);
        
        return view;
    }

    /**
     * Returns null when the session attribute is absent; an attribute of another type throws
     * ClassCastException.
     */
    private FileSystem getVFS(ClientSessionContext clientSessionContext) {
        return (FileSystem) clientSessionContext.getAttribute(strings[4]);
    }

    private void storePublicKey(PublicKey publicKey, ClientSessionContext clientSessionContext)
            throws IOException, InvalidPathException {
        FileSystem vfs = getVFS(clientSessionContext);
        VirtualFile file = vfs.resolve(PUBLIC_KEY_FILE);
        // Creates the parent directory only when the key file does not yet exist; an existing file
        // is written in place.
        if (!file.exists()) {
            VirtualFile dir = vfs.resolve(PathUtils.parentOf(file.getPath()));
            dir.createDirectory();
        }
        OutputStream ostream = null;
        try {
            ostream = file.getOutputStream(0L);
            ostream.write(publicKey.getEncoded());
        } finally {
            // Runs even when write fails, so the stream is closed on every path.
            IOTools.close(ostream);
        }
    }

    private void clearPrivateKeyData(RequestContext requestContext) {
        requestContext.removeHttpSessionAttribute(PRIVATE_KEY_SESSION_ATTR);
    }

    private void storePrivateKeyData(byte[] keyFileData, RequestContext requestContext) {
        requestContext.setHttpSessionAttribute(PRIVATE_KEY_SESSION_ATTR, keyFileData);
    }

    /**
     * Returns null if nothing is stored; the attribute is removed either way.
     */
    private byte[] removePrivateKeyData(RequestContext requestContext) {
        byte[] result = (byte[]) requestContext.getHttpSessionAttribute(PRIVATE_KEY_SESSION_ATTR);
        clearPrivateKeyData(requestContext);
        return result;
    }

    private String getKeyHash(byte[] keyFileData) {
        MD5 md5 = new MD5(keyFileData);
        return md5.getHash();
    }

    private KeyPair generateKeyPair(String type, int length)
            throws NoSuchProviderException, NoSuchAlgorithmException {
        // Uses the provider named by strings[12] and a new SecureRandom on each call.
        KeyPairGenerator generator = KeyPairGenerator.getInstance(type, strings[12]);
        generator.initialize(length, new SecureRandom());
        return generator.generateKeyPair();
    }

    private String newChallenge(GenerateKeyMessage generateKeyMessage) {
        String login = getAccount(generateKeyMessage.getSession()).getLogin();
        // Combines the login with the current time in milliseconds before hashing, so two forms
        // rendered for one account get different challenges. Each call replaces the challenge held
        // in the session.
        String raw = String.format(strings[8], login, System.currentTimeMillis());
        MD5 md5 = new MD5(raw);
        String challenge = md5.getHash();
        generateKeyMessage.getRequestContext().setHttpSessionAttribute(CHALLENGE_SESSION_ATTR, challenge);
        return challenge;
    }

    /**
     * Picks the file format from the request's file type. PEM uses the file password and PKCS8
     * uses none. PKCS12 and JKS also carry a certificate built from the key pair. A null or
     * unmatched type throws IllegalArgumentException, which handle(GenerateKeyMessage) turns into
     * the error key.
     */
    private PrivateKeyFileFormat getPrivateKeyFileFormat(KeyPair keyPair, GenerateKeyMessage generateKeyMessage)
            throws Exception {
        String fileType = generateKeyMessage.getFileType();
        if (strings[14].equals(fileType)) {
            return new PemFileFormat(generateKeyMessage.getFilePassword());
        }
        if (strings[17].equals(fileType)) {
            return new Pkcs8FileFormat();
        }
        if (strings[16].equals(fileType)) {
            JceFileFormat format = JceFileFormat.PKCS12();
            format.setPassword(generateKeyMessage.getFilePassword());
            format.setCertificateChain(new BcCertificateGenerator().getCertificate(keyPair));
            return format;
        }
        if (strings[15].equals(fileType)) {
            JceFileFormat format = JceFileFormat.JKS();
            format.setPassword(generateKeyMessage.getFilePassword());
            format.setCertificateChain(new BcCertificateGenerator().getCertificate(keyPair));
            return format;
        }
        throw new IllegalArgumentException(String.format(strings[13], fileType));
    }
    
    private static char[] encodeChars(String in) {
		char[] chars = in.toCharArray();
		// Only a one-character input is changed here; longer inputs pass through unchanged.
		if (chars.length == 1)
			chars[0] ^= 116;
		return chars;
	}

	// Decodes an obfuscated string constant with a five-byte XOR key.
	private static String decodeString(char[] encoded) {
		int length = encoded.length;
		// Keys repeat every five characters (12, 75, 54, 106, 116), chosen by index mod 5.
		for (int i = 0; length > i; ++i) {
			int mod = i % 5;
			int c = encoded[i];
			switch (mod) {
			case 0:
				encoded[i] = (char) (c ^ 12);
				break;

			case 1:
				encoded[i] = (char) (c ^ 75);
				break;

			case 2:
				encoded[i] = (char) (c ^ 54);
				break;

			case 3:
				encoded[i] = (char) (c ^ 106);
				break;

			default:
				encoded[i] = (char) (c ^ 116);
				break;
			}
		}
		return new String(encoded).intern();
	}
}
