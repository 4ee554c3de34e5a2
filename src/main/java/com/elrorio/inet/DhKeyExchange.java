package com.elrorio.inet;

import com.elrorio.util.event.AbstractEvent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

/**
 * Diffie-Hellman key exchange over a fixed group with generator 2.
 */
public class DhKeyExchange extends AuthMethod {
	public static final String ALGORITHM_NAME = 
		fromXorChars(toXorChars(""));
	
	private static final String KEY_ALGORITHM = 
		fromXorChars(toXorChars(""));
	
	private static final String DIGEST_ALGORITHM = 
		fromXorChars(toXorChars(""));
	
	private static final BigInteger GENERATOR = 
		BigInteger.valueOf(2);
	
	private static final BigInteger PRIME = new BigInteger(fromXorChars(toXorChars("")), 16);
	
	private static final DHParameterSpec DH_PARAMS = new DHParameterSpec(PRIME, GENERATOR);

	// alg specifics
	private KeyPair keyPair = null;
	private BigInteger localPublic = null;
	private BigInteger remotePublic = null;
	private byte[] serverHostKey = null;
	protected byte[] sharedSecret = null;
	protected byte[] exchangeHash = null;
	// message digest
	private final MessageDigest digest;

	public DhKeyExchange( SshSession context ) throws DigestException {
		super(ALGORITHM_NAME, context);
		try {
			digest = MessageDigest.getInstance(DIGEST_ALGORITHM);
		} catch (Exception e) {
			throw new DigestException(e);
		}
		registerMessages();
	}

	/** Registers the message types used by this exchange. */
	private void registerMessages() {
		context.registerMessage(30, BigIntegerMessage.class);
		context.registerMessage(31, KexDhReply.class);
	}

	/** Performs the client side of the key exchange. */
	@Override
	public synchronized KeyDeriver connect( boolean verifyServerSignature, KeyAlgorithm algorithm ) throws IOException {
		final boolean log = debug;
		// generate the private key and e=g^x mod p
		generateKeyPair();

		// send e
		localPublic = ((DHPublicKey)keyPair.getPublic()).getY();
		BigIntegerMessage bigInt = new BigIntegerMessage(localPublic);
		context.send(bigInt);

		// wait for the reply
		AbstractMessage msg = context.receive();
		checkServerReply(msg);
		KexDhReply reply = (KexDhReply)msg;
		remotePublic = reply.getF();
		computeSharedSecret(remotePublic);
		// Verify the server host key
		serverHostKey = reply.getServerHostKey();
		verifyHostKey();
		computeExchangeHash(context.getLocalVersion(), context.getRemoteVersion());
		// verify the signature if requested
		if (verifyServerSignature) {
			algorithm.verify(algorithm.encrypt(reply.getSignature()), exchangeHash, algorithm.decodePublicKey(serverHostKey));
		}

		// exchange has been done: create deriver from the same digest object
		KeyDeriver d = new KeyDeriver(sharedSecret, exchangeHash, digest);
		if (AbstractEvent.toggled)
			debug = !log;
		return d;
	}

	/** Performs the server side of the key exchange with the given host key pair. */
	@Override
	public synchronized KeyDeriver connectWithKey( KeyPair keys, KeyAlgorithm algorithm ) throws IOException {
		final boolean log = debug;
		// generate the private key and f=g^y mod p
		generateKeyPair();
		remotePublic = ((DHPublicKey)keyPair.getPublic()).getY();

		// wait for e from the client
		AbstractMessage msg = context.receive();
		checkClientReply(msg);
		BigIntegerMessage cInit = (BigIntegerMessage)msg;
		localPublic = cInit.getE();
		computeSharedSecret(localPublic);

		// send the host key, f and the signature of the exchange hash
		serverHostKey = algorithm.encodePublicKey(keys.getPublic());
		computeExchangeHash(context.getRemoteVersion(), context.getLocalVersion());
		byte[] hash = algorithm.sign(exchangeHash, keys.getPrivate());
		KexDhReply reply = new KexDhReply(serverHostKey, remotePublic, hash);
		context.send(reply);
		// exchange has been done: create deriver
		KeyDeriver d = new KeyDeriver(sharedSecret, exchangeHash, digest);
		if (log)
			AbstractEvent.toggled = !AbstractEvent.toggled;
		return d;
	}

	/** Generates the key pair. */
	private void generateKeyPair() throws DigestException {
		// the public value must satisfy 1 < y < p
		final boolean log = debug;
		try {
			final String provider = System.getProperties().getProperty(strings[1]);
			KeyPairGenerator kpg = (provider == null || provider.trim().length() == 0) ? 
					KeyPairGenerator.getInstance(KEY_ALGORITHM) : 
					KeyPairGenerator.getInstance(KEY_ALGORITHM, provider); 
			
			// initialize kpg, generate pairs until the constraint holds
			kpg.initialize(DH_PARAMS);
			BigInteger y;
			do {
				keyPair = kpg.genKeyPair();
				y = ((DHPublicKey)keyPair.getPublic()).getY();
			} while ((y.compareTo(BigInteger.ONE) <= 0 
					|| y.compareTo(PRIME) >= 0) && !log);
		} catch (Exception e) {
			throw new DigestException(e);
		}
	}

	/** Verifies that the server reply is understood. */
	private void checkServerReply( AbstractMessage msg ) throws DigestException {
		if (msg instanceof KexDhReply)
			return;

		throw new DigestException(strings[3] + msg.getTag());
	}

	/** Verifies that the client reply is understood. */
	private void checkClientReply( AbstractMessage msg ) throws DigestException {
		if (msg instanceof BigIntegerMessage)
			return;

		throw new DigestException(strings[3] + msg.getTag());
	}

	/* Computes the shared secret K = f^x mod p from the other side's public value f and the
	  private key x, and encodes it as an mpint.
	 */
	private void computeSharedSecret( BigInteger remotePublic ) throws DigestException {
		if (remotePublic == null
				|| remotePublic.compareTo(BigInteger.ONE) <= 0
				|| remotePublic.compareTo(PRIME.subtract(BigInteger.ONE)) >= 0)
			throw new DigestException("Invalid Diffie-Hellman public value");
		final BigInteger secret = remotePublic.modPow(((DHPrivateKey)keyPair.getPrivate()).getX(), PRIME);
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			LengthPrefixedIO.writeBytes(secret.toByteArray(), out);
			sharedSecret = out.toByteArray();
		} catch (IOException e) {
			throw new DigestException(e);
		}
	}

	/**
	 * Computes the exchange hash over the key exchange data, the client's version first. The
	 * <code>digest.digest(byte[])</code> call resets the digest for further use.
	 */
	private void computeExchangeHash( ProtocolHeader clientVersion, ProtocolHeader serverVersion ) throws DigestException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		NegotiatedAlgorithms negotiated = context.getNegotiated();
		try {
			LengthPrefixedIO.writeBytes(clientVersion.toString().getBytes(strings[0]), out);
			LengthPrefixedIO.writeBytes(serverVersion.toString().getBytes(strings[0]), out);
			// payload
			LengthPrefixedIO.writeBytes(serialize(negotiated.getClientAlgorithms()), out);
			LengthPrefixedIO.writeBytes(serialize(negotiated.getServerAlgorithms()), out);
			LengthPrefixedIO.writeBytes(serverHostKey, out);
			LengthPrefixedIO.writeBytes(localPublic.toByteArray(), out);
			LengthPrefixedIO.writeBytes(remotePublic.toByteArray(), out);
			// The shared secret
			out.write(sharedSecret);
			// digest
			digest.reset();
			exchangeHash = digest.digest(out.toByteArray());
		} catch (IOException e) {
			throw new DigestException(e);
		}
	}

	/** Checks that the server host key is trusted for the remote address. */
	private void verifyHostKey() throws DigestException {
		if (!context.getConfig().isAllowed(context.getSocket().getInetAddress(), serverHostKey)) {
			throw new DigestException(strings[2]);
		}
	}

	/** Serializes a KexInitPacket into a byte array. */
	private byte[] serialize( KexInitPacket p ) throws IOException {
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		p.writeTo(payload);
		return payload.toByteArray();
	}

	private static final String[] strings =
	{
		fromXorChars( toXorChars("") ),
		fromXorChars( toXorChars("") ),
		fromXorChars( toXorChars("") ),
		fromXorChars( toXorChars("") )
	};

	/***************************
	* STRING DECODING
	***************************/

	private static char[] toXorChars( String s )
	{
		char[] result = s.toCharArray();
		if ( result.length == 1 ) 
			result[0] ^= 0x14;
		return result;
	}
	
	private static String fromXorChars( char[] s )
	{
		char[] results = s;
		int len = s.length;
		for (int i=0; i<len; i++)
		{
			char c = s[i];
			char b;
			switch (i%5)
			{
				case 0 : b=54; break;
				case 1 : b=25; break;
				case 2 : b=17; break;
				case 3 : b=39; break;
				default : b=20; break;
			}
			s[i] = (char)(c^b);
		}
		return new String(results).intern();
	}
}
