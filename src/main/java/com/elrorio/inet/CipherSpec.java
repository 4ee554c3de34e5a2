/*
 * Describes a javax.crypto transformation with its key size and block size, and builds initialised
 * Cipher objects from it. The block size is computed once in the constructor from a throwaway
 * Cipher, so an unknown transformation fails at construction with IllegalArgumentException.
 * createCipher repeats the lookup and uses the provider name from AlgorithmRegistry.nameOf when it
 * is non-null. One reserved transformation name yields a NullCipher instead. Any failure during
 * lookup or initialisation is wrapped in DigestException.
 */
package com.elrorio.inet;

import javax.crypto.Cipher;
import javax.crypto.NullCipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class CipherSpec 
{

  public CipherSpec(AlgorithmRegistry provider, String transform, int size)
  {
    this.provider = provider;
    transformation = transform;
    keySize = size;
    blockSize = computeBlockSize();
  }

  /**
   * cipherMode is passed straight to Cipher.init, so it must be one of the Cipher mode constants
   * such as Cipher.ENCRYPT_MODE.
   */
  public Cipher createCipher(byte key[], byte iv[], int cipherMode)
    throws DigestException
  {
    if(transformation.equals(strings[0]))
      return new NullCipher();
    try
    {
      Cipher cipher;
      // A non-null provider name selects that JCE provider; otherwise the default provider order
      // decides.
      if(AlgorithmRegistry.nameOf(provider) != null)
        cipher = Cipher.getInstance(transformation, AlgorithmRegistry.nameOf(provider));
      else
        cipher = Cipher.getInstance(transformation);
      initCipher(cipher, cipherMode, key, iv);
      return cipher;
    } catch(Exception e)
    {
      throw new DigestException(e);
    }
  }

  /**
   * Uses the same rules as createCipher, including the reserved NullCipher name, so blockSize
   * matches the cipher that createCipher later returns.
   */
  private int computeBlockSize()
  {
    if(transformation.equals(strings[0]))
      return (new NullCipher()).getBlockSize();
    try
    {
      Cipher cipher;
      if(AlgorithmRegistry.nameOf(provider) != null)
        cipher = Cipher.getInstance(transformation, AlgorithmRegistry.nameOf(provider));
      else
        cipher = Cipher.getInstance(transformation);
      return cipher.getBlockSize();
    } catch(Exception e)
    {
      // The caught exception is not kept; only the transformation name is reported.
      throw new IllegalArgumentException((new StringBuilder()).append(strings[1]).append(transformation).toString());
    }
  }

  /**
   * The key spec takes only the algorithm part of the transformation, so for example
   * AES/CBC/NoPadding gives AES. An IvParameterSpec is built from iv on every call.
   */
  private void initCipher(Cipher cipher, int cipherMode, byte key[], byte iv[])
    throws Exception
  {
    String algorithm = cipher.getAlgorithm();
    int idx = algorithm.indexOf('/');
    // idx > 0 leaves the name unchanged when it has no slash or starts with one.
    if(idx > 0)
      algorithm = algorithm.substring(0, idx);
    SecretKeySpec keySpec = new SecretKeySpec(key, algorithm);
    IvParameterSpec ivSpec = new IvParameterSpec(iv);
    cipher.init(cipherMode, keySpec, ivSpec);
  }

  public String transformation;
  public int keySize;
  public int blockSize;
  final AlgorithmRegistry provider;
  /**
   * Entry 0 is the transformation name that maps to NullCipher; entry 1 starts the error text.
   */
  private static final String strings[] = {
    xorDecode(toCharKey("")), xorDecode(toCharKey(""))
  };

  /**
   * XOR with 0x3d applies only to a single-character key.
   */
  private static char[] toCharKey(String key) {
	    char[] token = key.toCharArray();
	    if(token.length == 1)
	      token[0] = (char)(token[0] ^ 0x3d);
	    return token;
	  }

	  // XOR-decodes the characters in place with a repeating five-character key.
	  private static String xorDecode(char data[]) {
		  for(int i = 0, datalen = data.length; i < datalen; i++) {
	        char dec_data = data[i];
	        char key;
	        switch(i % 5) {
	        case 0: // '\0'
	          key = '\017';
	          break;

	        case 1: // '\001'
	          key = '_';
	          break;

	        case 2: // '\002'
	          key = 'T';
	          break;

	        case 3: // '\003'
	          key = '\025';
	          break;

	        default:
	          key = '=';
	          break;
	        }
	        data[i] = (char)(dec_data ^ key);
	      }

	      return (new String(data)).intern();
	    }
}
