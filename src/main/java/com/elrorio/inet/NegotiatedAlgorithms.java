/*
 * Resolves one algorithm name for each of ten categories from the client's and the server's
 * KexInitPacket: key exchange, server host key, and encryption, compression, MAC and language for
 * each direction. The constructor negotiates all ten at once and keeps them in final fields, so
 * the getters only read stored values. Each choice goes through negotiate, which calls
 * findFirstShared on the client's list with the server's list. A failure in any category other
 * than the two language ones ends construction with a DigestException, so a half-negotiated
 * instance is never returned.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.NoSuchElementException;

public class NegotiatedAlgorithms {

    /**
     * Both packets are kept so callers can see the full offered lists next to the chosen values.
     */
    private final KexInitPacket clientAlgorithms;
    private final KexInitPacket serverAlgorithms;
    private final String kexAlgorithm;
    private final String serverHostKeyAlgorithm;
    private final String clientServerEncryption;
    private final String serverClientEncryption;
    private final String clientServerCompression;
    private final String serverClientCompression;
    private final String clientServerMac;
    private final String serverClientMac;
    private final String clientServerLanguages;
    private final String serverClientLanguages;
    /**
     * Ten labels built once at class load and used only by toString, one before each negotiated
     * value; their index order differs from the order toString uses them in.
     */
    private final static String[] strings = new String[] {decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars(""))};

    public NegotiatedAlgorithms(KexInitPacket clientAlgorithms, KexInitPacket serverAlgorithms) throws DigestException {
        // These checks run before the try block, so a null packet fails with whatever Assert
        // throws and is not wrapped in DigestException.
        Assert.notNull(clientAlgorithms);
        Assert.notNull(serverAlgorithms);
        this.clientAlgorithms = clientAlgorithms;
        this.serverAlgorithms = serverAlgorithms;
        // All ten final fields must be assigned before the constructor ends; any exception thrown
        // by a negotiate call, checked or unchecked, leaves this block and stops the remaining
        // categories from being tried.
        try {
            kexAlgorithm = negotiateKex();
            serverHostKeyAlgorithm = negotiateServerHostKey();
            clientServerEncryption = negotiateClientServerEncryption();
            serverClientEncryption = negotiateServerClientEncryption();
            clientServerCompression = negotiateClientServerCompression();
            serverClientCompression = negotiateServerClientCompression();
            clientServerMac = negotiateClientServerMac();
            serverClientMac = negotiateServerClientMac();
            clientServerLanguages = negotiateClientServerLanguages();
            serverClientLanguages = negotiateServerClientLanguages();
        } catch (Exception e) {
            // Every Exception becomes one DigestException, so callers handle a single type
            // whichever category failed; the original exception is passed to its constructor.
            throw new DigestException(e);
        }
    }

    public KexInitPacket getClientAlgorithms() {
        return clientAlgorithms;
    }

    public KexInitPacket getServerAlgorithms() {
        return serverAlgorithms;
    }

    public String getKexAlgorithm() {
        return kexAlgorithm;
    }

    public String getServerHostKeyAlgorithm() {
        return serverHostKeyAlgorithm;
    }

    public String getClientServerEncryption() {
        return clientServerEncryption;
    }

    public String getServerClientEncryption() throws DigestException {
        return serverClientEncryption;
    }

    public String getClientServerCompression() {
        return clientServerCompression;
    }

    public String getServerClientCompression() {
        return serverClientCompression;
    }

    public String getClientServerMac() {
        return clientServerMac;
    }

    public String getServerClientMac() {
        return serverClientMac;
    }

    public String getClientServerLanguages() {
        return clientServerLanguages;
    }

    public String getServerClientLanguages() {
        return serverClientLanguages;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        // Output is label and value pairs in negotiation order: key exchange, host key, then
        // encryption, compression, MAC and languages, each client-to-server before
        // server-to-client. For example, strings[4] precedes the key exchange value and strings[8]
        // precedes the last value.
        buffer.append(strings[4]).append(kexAlgorithm);
        buffer.append(strings[5]).append(serverHostKeyAlgorithm);
        buffer.append(strings[6]).append(clientServerEncryption);
        buffer.append(strings[0]).append(serverClientEncryption);
        buffer.append(strings[2]).append(clientServerCompression);
        buffer.append(strings[1]).append(serverClientCompression);
        buffer.append(strings[7]).append(clientServerMac);
        buffer.append(strings[3]).append(serverClientMac);
        buffer.append(strings[9]).append(clientServerLanguages);
        buffer.append(strings[8]).append(serverClientLanguages);
        return buffer.toString();
    }

    /**
     * Each of these helpers pairs the same category and direction from both packets, for example
     * client-to-server encryption from the client with client-to-server encryption from the
     * server; directions are never crossed.
     */
    private String negotiateClientServerEncryption() {
        return negotiate(clientAlgorithms.getClientServerEncryptionAlgorithms(), serverAlgorithms.getClientServerEncryptionAlgorithms());
    }

    private String negotiateServerClientEncryption() {
        return negotiate(clientAlgorithms.getServerClientEncryptionAlgorithms(), serverAlgorithms.getServerClientEncryptionAlgorithms());
    }

    private String negotiateClientServerCompression() {
        return negotiate(clientAlgorithms.getClientServerCompressionAlgorithms(), serverAlgorithms.getClientServerCompressionAlgorithms());
    }

    private String negotiateServerClientCompression() {
        return negotiate(clientAlgorithms.getServerClientCompressionAlgorithms(), serverAlgorithms.getServerClientCompressionAlgorithms());
    }

    private String negotiateClientServerMac() {
        return negotiate(clientAlgorithms.getClientServerMacAlgorithms(), serverAlgorithms.getClientServerMacAlgorithms());
    }

    private String negotiateServerClientMac() {
        return negotiate(clientAlgorithms.getServerClientMacAlgorithms(), serverAlgorithms.getServerClientMacAlgorithms());
    }

    private String negotiateKex() {
        return negotiate(clientAlgorithms.getKexAlgorithms(), serverAlgorithms.getKexAlgorithms());
    }

    private String negotiateServerHostKey() {
        return negotiate(clientAlgorithms.getServerHostKeyAlgorithms(), serverAlgorithms.getServerHostKeyAlgorithms());
    }

    /**
     * When findFirstShared throws NoSuchElementException on the language lists, an empty string is
     * stored instead, so a language mismatch does not fail the constructor; no other category has
     * this fallback.
     */
    private String negotiateClientServerLanguages() {
        try {
            return negotiate(clientAlgorithms.getClientServerLnguages(), serverAlgorithms.getClientServerLnguages());
        } catch (NoSuchElementException e) {
            return "";
        }
    }

    /**
     * Same empty-string fallback as the client-to-server language case.
     */
    private String negotiateServerClientLanguages() {
        try {
            return negotiate(clientAlgorithms.getServerClientLanguages(), serverAlgorithms.getServerClientLanguages());
        } catch (NoSuchElementException e) {
            return "";
        }
    }

    /**
     * The client's list is always the receiver of findFirstShared and the server's list the
     * argument. Every category goes through this one call, so a change to the matching rule here
     * affects all ten.
     */
    private String negotiate(TokenList clientAlgorithms, TokenList serverAlgorithms) {
        return clientAlgorithms.findFirstShared(serverAlgorithms);
    }

    // XOR-decodes an obfuscated string constant
    private static String decodeString(char[] s) {
        for (int i = 0, max = s.length; i < max; i++) {
            // Each char is XORed with one of five keys chosen by its index mod 5, and the result
            // is interned.
            s[i] ^= (i % 5) == 0 ? 11 : (i % 5) == 1 ? 101 : (i % 5) == 2 ? 79 : (i % 5) == 3 ? 74 : 106;
        }
        return new String(s).intern();
    }

    private static char[] decodeChars(String s) {
        char[] cs = s.toCharArray();
        // Only a one-char input is changed here; longer inputs pass through untouched.
        if (cs.length == 1) {
            cs[0] ^= 0x6a;
        }
        return cs;
    }
}
