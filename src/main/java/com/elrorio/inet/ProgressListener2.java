/*
 * Runs a two-step public-key authentication exchange over the inherited channel. The first request
 * sends the algorithm name and encoded public key with a false flag and must be answered by
 * PublicKeyInfo. The second repeats them with a true flag plus a signature, and its reply goes to
 * the inherited checkResponse. The signed bytes are built from the session id and the same fields
 * as the request, so both must keep the same order.
 */
package com.elrorio.inet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ProgressListener2 extends ExchangeTask
{

	//~ Static fields/initializers /////////////////////////////////////////////

	public static final String ServerName = decodeToString(decodeToChars(""));
	private static final String charset = decodeToString(decodeToChars(""));

    private static final String unsupportedPrefix = decodeToString(decodeToChars(""));

	//~ Constructors ///////////////////////////////////////////////////////////

	public ProgressListener2()
	{
		super();
	}

	public ProgressListener2(ProgressListener2 aTransaction)
	{
		super(aTransaction);
	}

	@Override
	public Object clone()
	{
		// Clones through the copy constructor rather than Object.clone.
		return new ProgressListener2(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// Maps message number 60 to PublicKeyInfo, the only reply type checkResponse2 accepts
		// after the first request.
		channel.registerMessage(60, PublicKeyInfo.class);
	}

	@Override
	protected void execute()
		throws Exception
	{
		AbstractMessage request = buildFirstPacket();
		channel.send(request);

		AbstractMessage response = readResponse();
		// A reply of any other type aborts before any signature is computed.
		checkResponse2(response);

		request = buildSecondPacket();
		channel.send(request);

		response = readResponse();
		checkResponse(response);
	}

	private AbstractMessage buildFirstPacket()
		throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// FALSE here and TRUE in buildSecondPacket separate the unsigned request from the signed
		// one.
		BooleanValue.FALSE.write(out);

		KeyAlgorithm algorithm = createSigner();
		LengthPrefixedIO.writeBytes(algorithm.getName().getBytes(charset), out);

		LengthPrefixedIO.writeBytes(
			algorithm.encodePublicKey(connection.getIdentity().getKeyPair().getPublic()), out);

		return new UserAuthRequest(connection.getIdentity().getName(), target, ServerName,
			out.toByteArray());
	}

	private AbstractMessage buildSecondPacket()
		throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BooleanValue.TRUE.write(out);

		KeyAlgorithm algorithm = createSigner();
		LengthPrefixedIO.writeBytes(algorithm.getName().getBytes(charset), out);

		LengthPrefixedIO.writeBytes(
			algorithm.encodePublicKey(connection.getIdentity().getKeyPair().getPublic()), out);

		// The signature is the last field, after the same algorithm name and key that the first
		// packet carried.
		LengthPrefixedIO.writeBytes(signPayload(), out);

		return new UserAuthRequest(connection.getIdentity().getName(), target, ServerName,
			out.toByteArray());
	}

	private KeyAlgorithm createSigner()
		throws DigestException
	{
		// A new registry is built on every call, and the algorithm is looked up by the key's own
		// algorithm name.
		AlgorithmRegistry algorithms = new AlgorithmRegistry();

		return algorithms.createHostKeyByAlias(
			connection.getIdentity().getKeyPair().getPublic().getAlgorithm());
	}

	private byte[] signPayload()
		throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Signed bytes are: the length-prefixed session id, byte 50, the identity name, target and
		// ServerName, a true flag, then the algorithm name and public key, mirroring the fields of
		// the signed request.
		LengthPrefixedIO.writeBytes(channel.getSessionId(), out);

		IntIO.writeUnsignedByte(50, out);
		LengthPrefixedIO.writeBytes(connection.getIdentity().getName().getBytes(charset), out);
		LengthPrefixedIO.writeBytes(target.getBytes(charset), out);
		LengthPrefixedIO.writeBytes(ServerName.getBytes(charset), out);

		BooleanValue.writeBoolean(true, out);

		KeyAlgorithm algorithm = createSigner();
		LengthPrefixedIO.writeBytes(algorithm.getName().getBytes(charset), out);

		LengthPrefixedIO.writeBytes(
			algorithm.encodePublicKey(connection.getIdentity().getKeyPair().getPublic()), out);

		// Signs with the identity's private key; buildSecondPacket writes the result
		// length-prefixed.
		return algorithm.sign(out.toByteArray(),
			connection.getIdentity().getKeyPair().getPrivate());
	}

	private void checkResponse2(AbstractMessage aMessage)
		throws ChainedIOException
	{
		if(aMessage instanceof PublicKeyInfo)
		{
			return;
		}

		// The offending message is appended to unsupportedPrefix to form the error text.
		throw new ChainedIOException(unsupportedPrefix + aMessage);
	}


    private static char[] decodeToChars(String s)
    {
        char chars[] = ((s).toCharArray());

        if (chars.length == 1)
        {
            chars[0] = (char) (chars[0] ^ 69);
        }

        return chars;
    }

    /**
     * XORs characters in place with five keys cycling by index, then interns the string.
     */
    private static String decodeToString(char[] chars)
    {
        char key[];
        int counter = 0;
        for (int length = chars.length; length > counter; counter++)
        {
            char[] tmp = chars;
            int tmpIdx = counter;

            switch (counter % 5)
            {
                case 0:
                    key = new char[]{34};
                    break;
                case 1:
                    key = new char[]{8};
                    break;
                case 2:
                    key = new char[]{96};
                    break;
                case 3:
                    key = new char[]{56};
                    break;
                default:
                    key = new char[]{69};
                    break;
            }

            tmp[tmpIdx] = (char) (tmp[tmpIdx] ^ key[0]);
        }
        return new String(chars).intern();
    }
}
