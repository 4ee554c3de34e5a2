/*
 * Dialog around a KeystorePanel built from a certificate map, a public key map, a key pair map, a
 * PGP keystore and a list of certificate names. Packing is turned off and the size is fixed at 700
 * by 500. Each getter reads its store back from the panel, so it returns the panel's state at the
 * time of the call.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

public final class KeystoreDialog
	extends StandardDialog {

	public KeystoreDialog(
			EventContext context, CertificateMap map, PublicKeyMap publicKeyMap, 
			KeyPairMap keyPairMap, PgpKeystore pgpKeystore, String certificateNames[]) {
		super(
				null, new StringResource(context, i18n).toString(), 
				new KeystorePanel(
						context, map, publicKeyMap, keyPairMap, pgpKeystore, certificateNames), 
				context);
		packed = false;
		setSize(700, 500);
	}

	public CertificateMap getCertificateMap() {
		// content is the KeystorePanel passed to the super constructor, so this cast holds for all
		// four getters.
		return ((KeystorePanel)content).getCertificateMap();
	}

	public PublicKeyMap getPublicKeyMap() {
		return ((KeystorePanel)content).getPublicKeyMap();
	}

	public KeyPairMap getKeyPairMap() {
		return ((KeystorePanel)content).getKeyPairMap();
	}
	
	public PgpKeystore getPgpKeystore() {
		return ((KeystorePanel)content).getKeystore();
	}
	
	private static final String i18n = decodeString(toXorChars(""));

	private static char[] toXorChars(String s) {
		char[] ac = s.toCharArray();

		if (ac.length == 1) {
			ac[0] ^= 0x75;
		}

		return ac;
	}

	/**
	 * Each char is XORed in place with one of five values chosen by its position modulo 5, and the
	 * string is interned.
	 */
	private static String decodeString(char[] ac) {
		int i = 0;
		for (int j = ac.length; j > i; i++) {
			ac[i] ^= (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 117 : 18 : 50 : 5 : 6);
		}
		return (new String(ac)).intern();
	}
}
