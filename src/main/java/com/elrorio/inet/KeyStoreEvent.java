/*
 * An event sent to KeyStoreEventHandler handlers to collect key material. A handler supplies a
 * certificate map and a public-key map through setMaps, which also marks the event handled. The
 * lookup methods then search the certificates first and the public keys second, and treat a null
 * map as empty.
 */
package com.elrorio.inet;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.security.PublicKey;
import java.security.cert.Certificate;

public class KeyStoreEvent extends AbstractEvent {
	private CertificateMap certificates;
	private PublicKeyMap publicKeys;

	public KeyStoreEvent(EventContext context) {
		super(context);
	}

	public CertificateMap getCertificates() {
		return certificates;
	}

	public PublicKeyMap getPublicKeys() {
		return publicKeys;
	}

	/**
	 * Returns an empty array until setMaps supplies certificates; otherwise it returns one
	 * certificate for each alias, in the order getAliases gives.
	 */
	public Certificate[] getAllCertificates() {
		if (certificates == null) {
			return new Certificate[0];
		}

		String[] as = certificates.getAliases();
		Certificate[] acertificate = new Certificate[as.length];
		for (int i = 0; i < acertificate.length; i++) {
			acertificate[i] = certificates.get(as[i]).getCertificate();
		}
		return acertificate;
	}

	/**
	 * A certificate alias wins over a public key with the same name; returns null when neither map
	 * holds the name.
	 */
	public PublicKey findPublicKey(String s) {
		if (certificates != null && certificates.contains(s)) {
			return certificates.get(s).getPublicKey();
		}
		if (publicKeys != null && publicKeys.contains(s)) {
			return publicKeys.get(s).getKey();
		}
		return null;
	}

	/**
	 * For a certificate match, builds a new record from the certificate's key and creation date; a
	 * public-key match is returned exactly as stored.
	 */
	public PublicKeyRecord findPublicKeyRecord(String s) {
		if (certificates != null && certificates.contains(s)) {
			CertificateRecord certificaterecord = certificates.get(s);
			return new PublicKeyRecord(certificaterecord.getPublicKey(),
				certificaterecord.getCreationDate());
		}
		if (publicKeys != null && publicKeys.contains(s)) {
			return publicKeys.get(s);
		}
		return null;
	}

	public void setMaps(CertificateMap certificatemap, PublicKeyMap publickeymap) {
		certificates = certificatemap;
		publicKeys = publickeymap;
		// Calling setMaps again replaces both maps, and either may be replaced with null.
		setHandled();
	}

	/**
	 * Returns this, so a caller can dispatch and query the result in one expression.
	 */
	public KeyStoreEvent dispatch() {
		iterateHandlers();
		return this;
	}

	protected void accept(EventHandler eventhandler) {
		((KeyStoreEventHandler) eventhandler).handle(this);
	}

}
