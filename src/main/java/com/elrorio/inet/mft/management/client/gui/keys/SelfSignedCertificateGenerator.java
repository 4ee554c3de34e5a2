/*
 * Builds a self-signed X.509 v3 certificate for a key pair with Bouncy Castle's
 * X509V3CertificateGenerator, reading the subject fields from a KeyPairOptionsPanel. Issuer and
 * subject are the same name, and the certificate is signed with the pair's own private key.
 * Validity starts at the current time and lasts the number of days set in the panel. The signature
 * algorithm is chosen by comparing the public key's algorithm name with a stored constant.
 */
package com.elrorio.inet.mft.management.client.gui.keys;

import com.elrorio.inet.mft.management.client.gui.KeyPairOptionsPanel;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.x509.X509V3CertificateGenerator;

public class SelfSignedCertificateGenerator
  implements CertificateGenerator
{
  private static final String keyAlgorithm
    = unmaskString(unmaskChars("")); //$NON-NLS-1$
  private static final String preferredSignatureAlgorithm
    = unmaskString(unmaskChars("")); //$NON-NLS-1$
  private static final String fallbackSignatureAlgorithm
    = unmaskString(unmaskChars("")); //$NON-NLS-1$

  private KeyPairOptionsPanel settings;

  public SelfSignedCertificateGenerator(KeyPairOptionsPanel settings)
  {
    Assert.notNull(settings);
    this.settings = settings;
  }

  public Certificate generateCertificate(KeyPair keyPair)
    throws Exception
  {
    int guard = KeyPairPanel.guard;
    // The name attributes are keyed by OID; subjectOrder fixes their order as CN, O, OU, L, ST, C,
    // because a Hashtable keeps no order.
    Hashtable subjectNames = new Hashtable();
    subjectNames.put(X509Principal.CN, settings.getCommonName());
    subjectNames.put(X509Principal.O, settings.getOrganization());
    subjectNames.put(X509Name.OU, settings.getOrganizationalUnit());
    subjectNames.put(X509Principal.L, settings.getLocality());
    subjectNames.put(X509Principal.ST, settings.getState());
    subjectNames.put(X509Principal.C, settings.getCountry());

    Vector subjectOrder = new Vector(Arrays.asList(new DERObjectIdentifier[]{
                                                                              X509Principal.CN,
                                                                              X509Principal.O,
                                                                              X509Name.OU,
                                                                              X509Principal.L,
                                                                              X509Principal.ST,
                                                                              X509Principal.C,
                                                                              }));

    X509V3CertificateGenerator certificateGenerator = new X509V3CertificateGenerator();
    // The serial number is a random non-negative 32-bit value, in the range 0 to 2^32−1, and
    // nothing here makes it unique across certificates.
    certificateGenerator.setSerialNumber(new BigInteger(32, new Random()));
    certificateGenerator.setIssuerDN(new X509Principal(subjectOrder, subjectNames));
    certificateGenerator.setSubjectDN(new X509Principal(subjectOrder, subjectNames));
    certificateGenerator.setNotBefore(new Date());
    // The day count is multiplied by a long factor (one day in milliseconds), so 365 days adds
    // 31,536,000,000 ms without int overflow.
    certificateGenerator.setNotAfter(new Date(System.currentTimeMillis()
                                              + settings.getValidityDays() * 86400000L));
    certificateGenerator.setPublicKey(keyPair.getPublic());
    // This local shadows the static field of the same name, hence the qualified name in the
    // comparison; a case-insensitive match selects the preferred signature algorithm, and any
    // other algorithm gets the fallback.
    String keyAlgorithm = keyPair.getPublic().getAlgorithm();
    certificateGenerator.setSignatureAlgorithm(keyAlgorithm.equalsIgnoreCase(SelfSignedCertificateGenerator.keyAlgorithm)
                                               ? preferredSignatureAlgorithm
                                               : fallbackSignatureAlgorithm);

    // Signing errors propagate to the caller through the declared throws Exception.
    X509Certificate certificate
      = certificateGenerator.generateX509Certificate(keyPair.getPrivate());
    if (guard != 0)
    {
      AbstractEvent.toggled = !AbstractEvent.toggled;
    }
    return certificate;
  }

  // Decodes an XOR-masked string constant.
  private static char[] unmaskChars(String v)
  {
    char[] c = v.toCharArray();
    if (c.length == 1)
      c[0] ^= 106;
    return c;
  }

  private static String unmaskString(char[] c)
  {
    // Each character is XORed with a five-value key chosen by index modulo 5, and the result is
    // interned.
    for (int i = 0, l = c.length; i < l; ++i)
      c[i] ^= (i % 5 == 0 ? 54 : i % 5 == 1 ? 20 : i % 5 == 2 ? 40 : i % 5 == 3 ? 104 : 106);
    return new String(c).intern();
  }
}
