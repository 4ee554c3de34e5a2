package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;

/**
 * Stores a single certificate in a file in its binary encoded form.
 */
public class RawCertificateFile
implements CertificateImporter,
			CertificateExporter,
			CertificateChainImporter,
			CertificateChainExporter {

	/**
	 * The type of certificate.
	 */
	private String type;

	/**
	 * The name of the JCE provider (null to use the default).
	 */
	private String provider;

	/**
	 * The file that backs up the certificate.
	 */
	private File file;

	/**
	 * The default certificate type.
	 */
	private static final String defaultType = decodeString(encodeChars(""));

	/**
	 * Constructs a new <code>RawCertificateFile</code> instance.
	 * <p>
	 * @param type the type of certificates stored in this file.
	 * @param provider the name of the JCE provider (null to use the default).
	 * @param file the backup file.
	 */
	public RawCertificateFile(String type,String provider,File file) {
		setType(type);
		setProvider(provider);
		setFile(file);
	}

	/**
	 * Constructs a new <code>RawCertificateFile</code> instance.
	 * <p>
	 * @param type the type of certificates stored in this file.
	 * @param file the backup file.
	 */
	public RawCertificateFile(String type,File file) {
		this(type,null,file);
	}

	/**
	 * Constructs a new <code>RawCertificateFile</code> instance.
	 * <p>
	 * @param file the backup file.
	 */
	public RawCertificateFile(File file) {
		this(defaultType,file);
	}

	/**
	 *  Returns the type of certificates.
	 * <p>
	 * @return the type of certificates.
	 */
	public synchronized String getType() {
		return type;
	}

	/**
	 * Sets the type of certificates.
	 * <p>
	 * @param type the type of certificates.
	 */
	public synchronized void setType(String type) {
		Assert.isValidString(type);
		this.type = type;
	}

	/**
	 * Returns the name of the JCE provider (null to use the default).
	 * <p>
	 * @return the name of the JCE provider (null to use the default).
	 */
	public synchronized String getProvider() {
		return provider;
	}

	/**
	 * Sets the name of the JCE provider (null to use the default).
	 * <p>
	 * @param provider the name of the JCE provider (null to use the default).
	 */
	public synchronized void setProvider(String provider) {
		this.provider = provider;
	}

	/**
	 * Returns the file.
	 * <p>
	 * @return the file.
	 */
	public synchronized File getFile() {
		return file;
	}

	/**
	 * Sets the file.
	 * <p>
	 * @param file the file.
	 */
	public synchronized void setFile(File file) {
		Assert.notNull(file);
		this.file = file;
	}

	/**
	 * Loads and returns the certificate from the file.
	 * @return the certificate.
	 * @throws IOException in case of an I/O error.
	 */
	public synchronized CertificateRecord getCertificate()
	throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			CertificateFactory cf = StringTools.isValidString(provider) ?
										CertificateFactory.getInstance(type,provider) :
										CertificateFactory.getInstance(type);
			return new CertificateRecord(cf.generateCertificate(in));
		} catch (Exception error) {
			throw IOTools.ioException(error);
		} finally {
			IOTools.close(in);
		}
	}

	/**
	 * Stores the certificate in the file.
	 * <p>
	 * @param cert the certificate to store.
	 * @throws IOException in case of an I/O error.
	 */
	public synchronized void setCertificate(CertificateRecord cert)
	throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(cert.getCertificate().getEncoded());
		} catch (CertificateEncodingException error) {
			throw IOTools.ioException(error);
		} finally {
			IOTools.close(out);
		}
	}

	/**
	 * Loads and returns the certificate chain from the file.
	 * <p>
	 * This implementation loads and returns a chain consisting of a single
	 * certificate.
	 * <p>
	 * @return the certificate chain.
	 * @throws IOException in case of an I/O error.
	 */
	public Certificate[] getCertificateChain() throws IOException {
		return new Certificate[] { getCertificate().getCertificate() };
	}
	
	/**
	 * Stores the certificate chain in this file.
	 * <p>
	 * This implementation stores only the first certificate.
	 * <p>
	 * @param chain the certificate chain to store.
	 * @throws IOException in case of an I/O error.
	 */
	public void setCertificateChain(Certificate chain[]) throws IOException {
		setCertificate(new CertificateRecord(chain[0]));
	}

	/**
	 * Converts an obfuscated string to characters, flipping the first one of a single-character string.
	 */
	private static char[] encodeChars(String string) {
		char chars[] = string.toCharArray();
		if (chars.length==1) chars[0] ^= 39;
		return chars;
	}

	/**
	 * Decodes an obfuscated string.
	 */
	private static String decodeString(char encodedChars[]) {
		for (int i=0,n=encodedChars.length,m=5;i<n;i++) {
			char chr = encodedChars[i];
			switch (i%m) {
			case 0: encodedChars[i] = (char)(chr^(91)); break;
			case 1: encodedChars[i] = (char)(chr^(63)); break;
			case 2: encodedChars[i] = (char)(chr^(88)); break;
			case 3: encodedChars[i] = (char)(chr^(108)); break;
			default: encodedChars[i] = (char)(chr^(39)); break;
			}
		}
		return (new String(encodedChars)).intern();
	}

}
