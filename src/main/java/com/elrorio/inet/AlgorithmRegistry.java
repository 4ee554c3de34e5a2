package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/**
 * Algorithm Registry. This class contains algorithms for sessions.
 */
public class AlgorithmRegistry {

    /**
     * Name of the registry.
     */
    private String name;

    /**
     * Default name.
     */
    private static final String defaultName = decodeXor(toXorChars(""));

    /**
     * Separator character.
     */
    private static final char separator = '/'; //NON-NLS

    /**
     * Transformation factories.
     */
    private Map factories;

    /**
     * Transformation factory to be used by default.
     */
    private String factoryName;

    /**
     * MAC factoires.
     */
    private Map macs;

    /**
     * MAC factory to be used by default.
     */
    private String macName;

    /**
     * Cipher factories.
     */
    private Map ciphers;

    /**
     * Cipher factory to be used by default.
     */
    private String cipherName;

    /**
     * Key Exchange factories.
     */
    private Map keyExchanges;

    /**
     * Key Exchange factory to be used by default.
     */
    private String keyExchangeName;

    /**
     * Host key algorithm factories.
     */
    private Map hostKeys;

    /**
     * HostKey factory to be used by default.
     */
    private String hostKeyName;

    /**
     * Session languages.
     */
    private Set languages;

    /**
     * Defaultl language.
     */
    private String languageName;

    /**
     * Host key algorithm aliases.
     */
    private Map aliases;

    private static final String[] messages = new String[]{
    	decodeXor(toXorChars("")), decodeXor(toXorChars("")),
    	decodeXor(toXorChars("")), decodeXor(toXorChars("")),
    	decodeXor(toXorChars("")), decodeXor(toXorChars("")),
    	decodeXor(toXorChars("")), decodeXor(toXorChars("")),
    	decodeXor(toXorChars("")), decodeXor(toXorChars("")),
    	decodeXor(toXorChars("")), decodeXor(toXorChars("")),
    	decodeXor(toXorChars("")), decodeXor(toXorChars("")),
    	decodeXor(toXorChars("")), decodeXor(toXorChars("")),
    	decodeXor(toXorChars("")), decodeXor(toXorChars("")),
    	decodeXor(toXorChars("")), decodeXor(toXorChars("")),
    	decodeXor(toXorChars("")), decodeXor(toXorChars("")),
    	decodeXor(toXorChars(""))
    };

    /**
     * Creates a new instance.
     *
     * @param name name of the registry.
     */
    public AlgorithmRegistry(String name) {
        super();

        this.name = name;
        this.factories = Collections.synchronizedMap(new HashMap());
        this.macs = Collections.synchronizedMap(new HashMap());
        this.ciphers = Collections.synchronizedMap(new HashMap());
        this.keyExchanges = Collections.synchronizedMap(new HashMap());
        this.hostKeys = Collections.synchronizedMap(new HashMap());
        this.languages = Collections.synchronizedSet(new HashSet());
        this.aliases = Collections.synchronizedMap(new HashMap());

        // add key exchange
        this.registerKeyExchange(messages[8],
        		DhKeyExchange.class);

        // add factories
        this.registerFactory(messages[16], PlainTransform.class);
        this.registerFactory(messages[13], DeflateTransform.class);

        // add ciphers
        this.registerCipher(messages[10], messages[11], 16);
        this.registerCipher(messages[14], messages[12], 24);
        this.registerCipher(messages[16], defaultName, 0);

        // add hmacs
        this.registerMac(messages[19], messages[18], 16);
        this.registerMac(messages[17], messages[20], 20);
        this.registerMac(messages[16], defaultName, 0);

        // add host keys
        this.registerHostKey(messages[15],
        		RsaSignatureCodec.class);

        this.registerHostKey(messages[7],
        		DsaKeyCodec.class);

        // add aliases
        this.addAlias(messages[6], messages[15]);
        this.addAlias(messages[9], messages[7]);
    }

    /**
     * Creates a new instance without a name.
     */
    public AlgorithmRegistry() {
        this(null);
    }

    /**
     * Gets the name of the registry.
     *
     * @return name of the registry.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Sets a new name for this registry.
     *
     * @param name new name for this registry.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Registers a transform.
     *
     * @param key             key the transform will be found with.
     * @param transformerType class that implements the transform.
     *
     * @throws NullPointerException if either <code>key</code> or <code>transformerType</code> is <code>null</code>.
     */
    public void registerFactory(String key, Class transformerType) {
        Assert.notNull(key);
        Assert.notNull(transformerType);

        this.factories.put(key, transformerType);

        if (this.factoryName == null) {
            this.setFactoryName(key);
        }
    }

    /**
     * Unregisters a transform.
     *
     * @param key transform key.
     *
     * @throws NullPointerException if <code>key</code> is <code>null</code>.
     */
    public void unregisterFactory(String key) {
        Assert.notNull(key);

        this.factories.remove(key);
    }

    /**
     * Check if a transform has been registered with the provided key.
     *
     * @param key key to be checked.
     *
     * @return <tt>true</tt> if yes, <tt>false</tt> otherwise.
     *
     * @throws NullPointerException if <code>key</code> is <code>null</code>.
     */
    public boolean hasFactory(String key) {
        Assert.notNull(key);

        return this.factories.containsKey(key);
    }

    /**
     * Creates a new instance of a transform via the reflection API.
     *
     * @param factoryName factory name.
     * @param mode        transformation mode.
     *
     * @return new instance.
     *
     * @throws NullPointerException if <code>key</code> has not been registered with
     *                              {@link #registerFactory(java.lang.String, java.lang.Class)}
     *                              or {@link #setFactoryName(java.lang.String)}
     * @throws DigestException if the instance cannot be created.
     */
    public Codec3 createInstance(String factoryName, int mode)
            throws DigestException {
        Assert.isTrue(this.hasFactory(factoryName), messages[5] + factoryName);

        Class factoryClass = (Class) this.factories.get(factoryName);

        try {
            Codec3 result = (Codec3) factoryClass.newInstance();
            result.setMode(mode);

            return result;
        } catch (Exception e) {
            throw new DigestException(e);
        }
    }

    /**
     * Gets the default factory name.
     *
     * @return default factory name.
     */
    public String getFactoryName() {
        return this.factoryName;
    }

    /**
     * Sets the default factory name.
     *
     * @param factoryName name of default factory.
     *
     * @throws NullPointerException if <code>factoryName</code> has not been registered with
     *                              {@link #registerFactory(java.lang.String, java.lang.Class)}.
     */
    public void setFactoryName(String factoryName) {
        Assert.isTrue(this.hasFactory(factoryName), messages[5] + factoryName);

        this.factoryName = factoryName;
    }

    /**
     * List of factory keys.
     *
     * @return list of factory keys.
     */
    public TokenList listFactories() {
        Set keys = this.factories.keySet();
        String result[] = (String[]) keys.toArray(new String[keys.size()]);

        moveToFront(this.factoryName, result);

        return new TokenList(result);
    }

    /**
     * Registers a MAC provider.
     *
     * @param macName   MAC name.
     * @param algorithm algorithm name.
     * @param keySize   key size.
     *
     * @throws NullPointerException     if either <code>macName</code> or <code>algorithm</code> is <code>null</code>.
     * @throws IllegalArgumentException if <code>keySize</code> is negative.
     */
    public void registerMac(String macName, String algorithm, int keySize) {
        Assert.notNull(macName);
        Assert.notNull(algorithm);
        Assert.greaterOrEqual(keySize, 0L, messages[1] + keySize);

        this.macs.put(macName, new MacProvider(this, algorithm, keySize));

        if (this.macName == null) {
            this.setMacName(macName);
        }
    }

    /**
     * Removes a MAC provider.
     *
     * @param macName MAC name.
     */
    public void removeMac(String macName) {
        Assert.notNull(macName);

        this.macs.remove(macName);
    }

    /**
     * Checks if a MAC provider has been registered with the specified name.
     *
     * @param macName MAC name.
     *
     * @return <tt>true</tt> if available, <tt>false</tt> otherwise.
     *
     * @throws NullPointerException if <code>macName</code> is <code>null</code>.
     */
    public boolean hasMac(String macName) {
        Assert.notNull(macName);

        return this.macs.containsKey(macName);
    }

    /**
     * Creates a new MAC.
     *
     * @param macName name the MAC was registered with.
     * @param key     initial key.
     *
     * @return new MAC.
     *
     * @throws NullPointerException if <code>macName</code> has not been registered with
     *                              {@link #registerMac(java.lang.String, java.lang.String, int)}
     * @throws DigestException      if the MAC cannot be created.
     */
    public Mac createMac(String macName, byte[] key)
            throws DigestException {
        Assert.isTrue(this.hasMac(macName), messages[0] + macName);

        return ((MacProvider) this.macs.get(macName)).createMac(key);
    }

    /**
     * Returns the key size for the specified mac name.
     *
     * @param macName name of mac whose key size is to be retrieved.
     *
     * @return key size.
     */
    public int getMacKeySize(String macName) {
        Assert.isTrue(this.hasMac(macName), messages[0] + macName);

        return ((MacProvider) this.macs.get(macName)).keySize;
    }

    /**
     * Gets the default MAC provider.
     *
     * @return default MAC provider.
     */
    public String getMacName() {
        return this.macName;
    }

    /**
     * Sets the default MAC provider.
     *
     * @param macName MAC name.
     *
     * @throws NullPointerException if <code>macName</code> has not been registered with {@link #registerMac(java.lang.String,
     *                              java.lang.String, int)}
     */
    public void setMacName(String macName) {
        Assert.isTrue(this.hasMac(macName), messages[0] + macName);

        this.macName = macName;
    }

    /**
     * Lists names of MAC providers registered with this class.
     *
     * @return list of names of MAC providers registered with this class.
     */
    public TokenList listMacs() {
        Set keys = this.macs.keySet();
        String result[] = (String[]) keys.toArray(new String[keys.size()]);

        moveToFront(this.macName, result);

        return new TokenList(result);
    }

    /**
     * Registers a cipher.
     *
     * @param cipherName cipher name.
     * @param transform  transformation for this cipher.
     * @param keySize    key size.
     *
     * @throws NullPointerException     if either <code>transform</code> or <code>cipherName</code> is <code>null</code>.
     * @throws IllegalArgumentException if <code>keySize</code> is negative.
     */
    public void registerCipher(String cipherName, String transform,
                               int keySize) {
        Assert.notNull(cipherName);
        Assert.notNull(transform);
        Assert.greaterOrEqual(keySize, 0L, messages[1] + keySize);

        this.ciphers.put(cipherName, new CipherSpec(this, transform, keySize));

        if (this.cipherName == null) {
            this.setCipherName(cipherName);
        }
    }

    /**
     * Unregisters a cipher.
     *
     * @param cipherName cipher name.
     */
    public void unregisterCipher(String cipherName) {
        Assert.notNull(cipherName);

        this.ciphers.remove(cipherName);

        if (cipherName.equals(this.cipherName)) {
            this.resetCipherName();
        }
    }

    /**
     * Checks if a cipher has been registered under the specified cipher name.
     *
     * @param cipherName cipher name.
     *
     * @return <tt>true</tt> if available, <tt>false</tt> otherwise.
     *
     * @throws NullPointerException if <code>cipherName</code> is <code>null</code>.
     */
    public boolean hasCipher(String cipherName) {
        Assert.notNull(cipherName);

        return this.ciphers.containsKey(cipherName);
    }

    /**
     * Creates a cipher with the provided details.
     *
     * @param cipherName cipher name.
     * @param key        initial key.
     * @param iv         initialization vector.
     * @param mode       encryption mode.
     *
     * @return new cipher.
     *
     * @throws NullPointerException if <code>cipherName</code> has not been registered.
     * @throws DigestException      if the cipher cannot be created.
     */
    public Cipher createCipher(String cipherName, byte[] key, byte[] iv,
                               int mode) throws DigestException {
        Assert.isTrue(this.hasCipher(cipherName), messages[2] + cipherName);

        return ((CipherSpec) this.ciphers.get(cipherName)).createCipher(key, iv, mode);
    }

    /**
     * Returns the key size for the specified cipher.
     *
     * @param cipherName cipher name.
     *
     * @return key size.
     */
    public int getCipherKeySize(String cipherName) {
        Assert.isTrue(this.hasCipher(cipherName), messages[2] + cipherName);

        return ((CipherSpec) this.ciphers.get(cipherName)).keySize;
    }

    /**
     * Returns the block size for the specified cipher.
     *
     * @param cipherName cipher name.
     *
     * @return block size.
     */
    public int getCipherBlockSize(String cipherName) {
        Assert.isTrue(this.hasCipher(cipherName), messages[2] + cipherName);

        return ((CipherSpec) this.ciphers.get(cipherName)).blockSize;
    }

    /**
     * Gets the default cipher name.
     *
     * @return default cipher name.
     */
    public String getCipherName() {
        return this.cipherName;
    }

    /**
     * Sets the default cipher name.
     *
     * @param cipherName default cipher name.
     *
     * @throws NullPointerException if <code>cipherName</code> has not been registered.
     */
    public void setCipherName(String cipherName) {
        Assert.isTrue(this.hasCipher(cipherName), messages[2] + cipherName);

        this.cipherName = cipherName;
    }

    /**
     * Gets a list of registered ciphers.
     *
     * @return list of registered ciphers.
     */
    public TokenList listCiphers() {
        Set keys = this.ciphers.keySet();
        String result[] = (String[]) keys.toArray(new String[keys.size()]);

        moveToFront(this.cipherName, result);

        return new TokenList(result);
    }

    /**
     * Registers a key exchange algorithm.
     *
     * @param keyName key exchange name.
     * @param keyType key exchange implementation class.
     *
     * @throws NullPointerException if <code>keyName</code> is <code>null</code>.
     */
    public void registerKeyExchange(String keyName, Class keyType) {
        Assert.notNull(keyName);
        Assert.notNull(keyType);

        this.keyExchanges.put(keyName, keyType);

        if (this.keyExchangeName == null) {
            this.setKeyExchangeName(keyName);
        }
    }

    /**
     * Unregisters a key exchange algorithm.
     *
     * @param keyName key exchange algorithm name.
     *
     * @throws NullPointerException if <code>keyName</code> is <code>null</code>.
     */
    public void unregisterKeyExchange(String keyName) {
        Assert.notNull(keyName);

        this.keyExchanges.remove(keyName);
    }

    /**
     * Checks if a key exchange algorithm has been registered.
     *
     * @param keyName key exchange algorithm name.
     *
     * @return <tt>true</tt> if available, <tt>false</tt> otherwise.
     *
     * @throws NullPointerException if <code>keyName</code> is <code>null</code>.
     */
    public boolean hasKeyExchange(String keyName) {
        Assert.notNull(keyName);

        return this.keyExchanges.containsKey(keyName);
    }

    /**
     * Creates a key exchange instance via the reflection API.
     *
     * @param keyName key exchange algorithm name.
     * @param session session passed to the key exchange constructor.
     *
     * @return new key exchange.
     *
     * @throws NullPointerException if <code>keyName</code> has not been registered.
     * @throws DigestException      if the key exchange cannot be created.
     */
    public AuthMethod createKeyExchange(String keyName, SshSession session)
            throws DigestException {
        Assert.isTrue(this.hasKeyExchange(keyName), messages[22] + keyName);

        Class keyExchangeType = (Class) this.keyExchanges.get(keyName);

        Class constructorParameters[] = new Class[]{SshSession.class};

        try {
            Constructor keyExchangeConstructor = keyExchangeType.getConstructor(constructorParameters);

            Object constructorArguments[] = new Object[]{session};

            return (AuthMethod) keyExchangeConstructor.newInstance(constructorArguments);
        } catch (Exception e) {
            throw new DigestException(e);
        }
    }

    /**
     * Gets the default key exchange name.
     *
     * @return default key exchange name.
     */
    public String getKeyExchangeName() {
        return this.keyExchangeName;
    }

    /**
     * Sets the default key exchange name.
     *
     * @param keyExchangeName default key exchange name.
     *
     * @throws NullPointerException if <code>keyExchangeName</code> has not been registered.
     */
    public void setKeyExchangeName(String keyExchangeName) {
        Assert.isTrue(this.hasKeyExchange(keyExchangeName), messages[22] + keyExchangeName);

        this.keyExchangeName = keyExchangeName;
    }

    /**
     * Gets a list of registered key exchange algorithm names.
     *
     * @return list of registered key exchange algorithm names.
     */
    public TokenList listKeyExchanges() {
        Set keys = this.keyExchanges.keySet();
        String result[] = (String[]) keys.toArray(new String[keys.size()]);

        moveToFront(this.keyExchangeName, result);

        return new TokenList(result);
    }

    /**
     * Registers a host key algorithm.
     *
     * @param hostKeyName key name.
     * @param type        key type.
     *
     * @throws NullPointerException if <code>hostKeyName</code> or <code>type</code> is <code>null</code>.
     */

    public void registerHostKey(String hostKeyName, Class type) {
        Assert.notNull(hostKeyName);
        Assert.notNull(type);

        this.hostKeys.put(hostKeyName, type);

        if (this.hostKeyName == null) {
            this.hostKeyName = hostKeyName;
        }
    }

    /**
     * Unregisters a host key algorithm.
     *
     * @param hostKeyName host key algorithm name.
     *
     * @throws NullPointerException if <code>hostKeyName</code> is <code>null</code>.
     */
    public void unregisterHostKey(String hostKeyName) {
        Assert.notNull(hostKeyName);

        this.hostKeys.remove(hostKeyName);
    }

    /**
     * Checks if a host key algorithm is registered.
     *
     * @param hostKeyName host key algorithm name.
     *
     * @return <tt>true</tt> if available, <tt>false</tt> otherwise.
     *
     * @throws NullPointerException if <code>hostKeyName</code> is <code>null</code>.
     */
    public boolean hasHostKey(String hostKeyName) {
        Assert.notNull(hostKeyName);

        return this.hostKeys.containsKey(hostKeyName);
    }

    /**
     * Creates a new host key algorithm instance.
     *
     * @param hostKeyName host key algorithm name.
     *
     * @return host key instance.
     *
     * @throws NullPointerException if <code>hostKeyName</code> has not been registered.
     * @throws DigestException      if the host key algorithm cannot be created.
     */
    public KeyAlgorithm createHostKey(String hostKeyName)
            throws DigestException {
        Assert.isTrue(this.hasHostKey(hostKeyName), messages[3] + hostKeyName);

        Class type = (Class) this.hostKeys.get(hostKeyName);

        try {
            return (KeyAlgorithm) type.newInstance();
        } catch (Exception e) {
            throw new DigestException(e);
        }
    }

    /**
     * Sets the default host key algorithm name.
     *
     * @param hostKeyName host key algorithm name.
     *
     * @throws NullPointerException if <code>hostKeyName</code> has not been registered.
     */
    public void setHostKeyName(String hostKeyName) {
        Assert.isTrue(this.hasHostKey(hostKeyName), messages[3] + hostKeyName);

        this.hostKeyName = hostKeyName;
    }

    /**
     * Gets the default host key algorithm name.
     *
     * @return host key algorithm name.
     */
    public String getHostKeyName() {
        return this.hostKeyName;
    }

    /**
     * Lists names of registered host key algorithms.
     *
     * @return names of registered host key algorithms.
     */
    public TokenList listHostKeys() {
        Set keys = this.hostKeys.keySet();
        String result[] = (String[]) keys.toArray(new String[keys.size()]);

        moveToFront(this.hostKeyName, result);

        return new TokenList(result);
    }

    /**
     * Registers a language.
     *
     * @param languageName language name.
     *
     * @throws NullPointerException if <code>languageName</code> is <code>null</code>.
     */
    public void addLanguage(String languageName) {
        Assert.notNull(languageName);

        this.languages.add(languageName);

        if (this.languageName == null) {
            this.setLanguageName(languageName);
        }
    }

    /**
     * Unregisters a language.
     *
     * @param languageName language name.
     *
     * @throws NullPointerException if <code>languageName</code> is <code>null</code>.
     */
    public void removeLanguage(String languageName) {
        Assert.notNull(languageName);

        this.languages.remove(languageName);
    }

    /**
     * Checks if a language has been registered.
     *
     * @param languageName language name.
     *
     * @return <tt>true</tt> if available, <tt>false</tt> otherwise.
     *
     * @throws NullPointerException if <code>languageName</code> is <code>null</code>.
     */
    public boolean hasLanguage(String languageName) {
        Assert.notNull(languageName);

        return this.languages.contains(languageName);
    }

    /**
     * Gets the default language name.
     *
     * @return language name.
     */
    public String getLanguageName() {
        return this.languageName;
    }

    /**
     * Sets the default language name.
     *
     * @param languageName language name.
     *
     * @throws NullPointerException if <code>languageName</code> has not been registered.
     */
    public void setLanguageName(String languageName) {
        Assert.isTrue(this.hasLanguage(languageName), messages[21] + languageName);

        this.languageName = languageName;
    }

    /**
     * Gets a list of registered language names.
     *
     * @return list of registered language names.
     */
    public TokenList listLanguages() {
        String result[] = (String[]) this.languages.toArray(new String[this.languages.size()]);

        moveToFront(this.languageName, result);

        return new TokenList(result);
    }

    /**
     * Maps the specified alias to a host key factory name.
     *
     * @param alias   alias for the host key factory name.
     * @param factory host key factory name to map alias to.
     *
     * @throws NullPointerException if <code>alias</code> or <code>factory</code> is <code>null</code>.
     */
    public void addAlias(String alias, String factory) {
        Assert.notNull(alias);
        Assert.notNull(factory);

        this.aliases.put(alias, factory);
    }

    /**
     * Removes specified alias.
     *
     * @param alias alias to be removed.
     */
    public void removeAlias(String alias) {
        Assert.notNull(alias);

        this.aliases.remove(alias);
    }

    /**
     * Checks if an algorithm has been registered with the specified alias.
     *
     * @param alias alias.
     *
     * @return <tt>true</tt> if available, <tt>false</tt> otherwise.
     *
     * @throws NullPointerException if <code>alias</code> is <code>null</code>.
     */
    public boolean hasAlias(String alias) {
        Assert.notNull(alias);

        String hostKeyName = (String) this.aliases.get(alias);

        return (hostKeyName != null) && this.hasHostKey(hostKeyName);
    }

    /**
     * Creates new host key via an alias specified.
     *
     * @param alias alias.
     *
     * @return Host key instance.
     *
     * @throws NullPointerException if <code>alias</code> has not been registered.
     * @throws DigestException      if the host key algorithm cannot be created.
     */
    public KeyAlgorithm createHostKeyByAlias(String alias)
            throws DigestException {
        Assert.isTrue(this.hasAlias(alias), messages[4] + alias);

        return this.createHostKey((String) this.aliases.get(alias));
    }

    /**
     * Builds the {@link KexInitPacket} for this registry.
     *
     * @return key exchange message.
     */
    protected KexInitPacket buildAlgorithms() {
        KexInitPacket packet = new KexInitPacket();

        packet.setKexAlgorithms(this.listKeyExchanges());
        packet.setServerHostKeyAlgorithms(this.listHostKeys());
        packet.setClientServerEncryptionAlgorithms(this.listCiphers());
        packet.setServerClientEncryptionAlgorithms(this.listCiphers());
        packet.setClientServerMacAlgorithms(this.listMacs());
        packet.setServerClientMacAlgorithms(this.listMacs());
        packet.setClientServerCompressionAlgorithms(this.listFactories());
        packet.setServerClientCompressionAlgorithms(this.listFactories());
        packet.setClientServerLnguages(this.listLanguages());
        packet.setServerClientLanguages(this.listLanguages());

        return packet;
    }

    /**
     * Resets the default cipher name.
     */
    private void resetCipherName() {
        Set keys = this.ciphers.keySet();
        String result[] = (String[]) keys.toArray(new String[keys.size()]);

        if (result.length == 0) {
            this.cipherName = null;
        } else {
            this.cipherName = result[0];
        }
    }

    /**
     * Moves the <tt>key</tt> to be first in <tt>keys</tt>.
     *
     * @param key  key to be moved to first position.
     * @param keys list of keys.
     */
    private void moveToFront(String key, String[] keys) {
        if ((keys.length == 0) || (key == null)) {
            return;
        }

        String head = keys[0];

        for (int i = 1; i < keys.length; i++) {
            if (key.equals(keys[i])) {
                keys[0] = key;
                keys[i] = head;

                break;
            }
        }
    }

    static String nameOf(AlgorithmRegistry algorithmRegistry) {
        return algorithmRegistry.name;
    }

    private static char[] toXorChars(String s0) {
		char[] chars = s0.toCharArray();
		if(chars.length == 1) chars[0] ^= 104;
		return chars;
	}
	
	private static String decodeXor(char[] chars) {
		for (int i=0, m=chars.length; i<m; i++) {
			chars[i] ^= (i % 5 == 0) ? 100 : (i % 5 == 1) ? 43 : (i % 5 == 2) ? 82 : (i % 5 == 3) ? 14 : 104;
		}
		return new String(chars).intern();
	}
}
