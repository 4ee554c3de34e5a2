package com.elrorio.inet.mft.management.server;

import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

/**
 * Collects the keystores set by its handlers.
 *
 * This event can be handled by {@link ServiceEventHandler2}
 *
 * @see ServiceEventHandler2
 */
public class KeystoreEvent2
	extends AbstractEvent {

	private CertificateMap certificateMap;
	private PublicKeyMap publicKeyMap;
	private KeyPairMap keyPairMap;
	private PgpKeystore pgpKeystore;

	/**
	 * Constructs a new instance using event context.
	 */
	public KeystoreEvent2(EventContext context) {
		super(context);
	}

	/**
	 * Returns the {@link CertificateMap}.
	 */
	public CertificateMap getCertificateMap() {
		return certificateMap;
	}

	/**
	 * Returns the {@link PublicKeyMap}.
	 */
	public PublicKeyMap getPublicKeyMap() {
		return publicKeyMap;
	}

	/**
	 * Returns the {@link KeyPairMap}.
	 */
	public KeyPairMap getKeyPairMap() {
		return keyPairMap;
	}

	public PgpKeystore getPgpKeystore() {
		return pgpKeystore;
	}

	public void setKeystores(CertificateMap certificateMap, PublicKeyMap publicKeyMap, KeyPairMap keyPairMap, PgpKeystore pgpKeystore) {
		Assert.notNull(certificateMap);
		this.certificateMap = certificateMap;

		Assert.notNull(publicKeyMap);
		this.publicKeyMap = publicKeyMap;

		Assert.notNull(keyPairMap);
		this.keyPairMap = keyPairMap;

		Assert.notNull(pgpKeystore);
		this.pgpKeystore = pgpKeystore;

		setHandled();
	}

	/**
	 * Performs all related event processing with the event and returns an instance of this event.
	 *
	 * @return An instance of this event
	 * @see KeystoreEvent2
	 */
	public KeystoreEvent2 fire() {
		iterateHandlers();
		assertHandled();
		return this;
	}

	@Override
	protected void accept(EventHandler handler) {
		((ServiceEventHandler2)handler).handle(this);
	}
}
