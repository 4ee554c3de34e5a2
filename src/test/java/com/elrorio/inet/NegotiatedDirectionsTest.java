package com.elrorio.inet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;

import javax.crypto.Cipher;

import org.junit.Test;

/**
 * The SSH client negotiates each direction's cipher and MAC on its own: the first of the client's
 * names that the server also offers. The reader decrypts and checks with the server-to-client ones.
 * An offer lists every registered name, the default first. A version line splits at its hyphens.
 */
public class NegotiatedDirectionsTest {

    private static KexInitPacket offer(String[] cs, String[] sc, String[] csMac, String[] scMac) {
        KexInitPacket p = new KexInitPacket();
        TokenList one = new TokenList(new String[]{"kex"});
        p.setKexAlgorithms(one);
        p.setServerHostKeyAlgorithms(one);
        p.setClientServerEncryptionAlgorithms(new TokenList(cs));
        p.setServerClientEncryptionAlgorithms(new TokenList(sc));
        p.setClientServerMacAlgorithms(new TokenList(csMac));
        p.setServerClientMacAlgorithms(new TokenList(scMac));
        p.setClientServerCompressionAlgorithms(one);
        p.setServerClientCompressionAlgorithms(one);
        p.setClientServerLnguages(one);
        p.setServerClientLanguages(one);
        return p;
    }

    @Test
    public void offerKeepsRegisteredNamesWhenDefaultIsGone() {
        AlgorithmRegistry registry = new AlgorithmRegistry();
        registry.registerFactory("zlib", DeflateTransform.class);
        registry.unregisterFactory(registry.getFactoryName());
        assertEquals("zlib", registry.listFactories().toString());
    }

    @Test
    public void readerUsesServerToClientAlgorithms() throws Exception {
        ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Socket socket = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort());
        try {
            String[] ciphers = {"aes128-ctr", "3des-cbc"};
            String[] macs = {"hmac-sha1", "hmac-md5"};
            KexInitPacket client = offer(ciphers, ciphers, macs, macs);
            KexInitPacket server = offer(new String[]{"aes128-ctr"}, new String[]{"3des-cbc"},
                    new String[]{"hmac-sha1"}, new String[]{"hmac-md5"});
            NegotiatedAlgorithms negotiated = new NegotiatedAlgorithms(client, server);
            assertEquals("aes128-ctr", negotiated.getClientServerEncryption());
            assertEquals("3des-cbc", negotiated.getServerClientEncryption());

            SshSession session = new SshSession(socket, new LoggerConfig2()) {
                protected NegotiatedAlgorithms negotiate(KexInitPacket own, KexInitPacket remote) { return null; }
                protected KeyDeriver createKeyExchange() { return null; }
                protected void sendKeyExchangeReply(KeyDeriver exchange) { }
                protected void processKeyExchangeReply(KeyDeriver exchange) { }
                public ProtocolHeader getLocalVersion() { return null; }
                public ProtocolHeader getRemoteVersion() { return null; }
            };
            session.algorithms.registerCipher("aes128-ctr", "AES/CTR/NoPadding", 16);
            session.algorithms.registerCipher("3des-cbc", "DESede/CBC/NoPadding", 24);
            session.algorithms.registerMac("hmac-sha1", "HmacSHA1", 20);
            session.algorithms.registerMac("hmac-md5", "HmacMD5", 16);
            session.negotiated = negotiated;
            KeyDeriver keys = new KeyDeriver(new byte[]{0, 0, 0, 1, 7}, new byte[20], MessageDigest.getInstance("SHA-1"));

            assertEquals("AES/CTR/NoPadding", session.createCipher(keys, Cipher.ENCRYPT_MODE).getAlgorithm());
            assertEquals("DESede/CBC/NoPadding", session.createDecipher(keys, Cipher.DECRYPT_MODE).getAlgorithm());
            assertEquals("HmacSHA1", session.createMac(keys).getAlgorithm());
            assertEquals("HmacMD5", session.createVerifyMac(keys).getAlgorithm());
        } finally {
            socket.close();
            listener.close();
        }
    }

    @Test
    public void versionLineSplitsAtHyphens() {
        ProtocolHeader peer = new ProtocolHeader("", "SSH-2.0-Peer_1.0 comment");
        assertEquals("2.0", peer.getVersion());
        assertEquals("Peer_1.0", peer.getStatus());
        assertEquals("comment", peer.getMessage());
        assertTrue(new ProtocolHeader("", "2.0", "Peer_1.0", "").toString().endsWith("2.0-Peer_1.0"));
    }
}
