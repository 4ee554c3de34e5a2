/*
 * Builds a self-signed X.509 v3 certificate for a key pair with Bouncy Castle. The setters fill in
 * the parts of the distinguished name, which default to empty strings, and the validity, which
 * defaults to 365 days. getCertificate uses one name as both issuer and subject. It also picks a
 * random 32-bit serial number and sets validity from now for the configured number of days. It
 * chooses the signature algorithm by comparing the public key's algorithm name with RSA_ALGORITHM,
 * and signs with the pair's private key.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore;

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

public class BcCertificateGenerator
{

    public BcCertificateGenerator()
    {
        setCommonName("");
        setOrganization("");
        setOrganizationUnit("");
        setLocality("");
        setState("");
        setCountry("");
        // This default is the same as DEFAULT_PERIOD.
        setPeriodDays(365);
    }

    public void setCommonName(String commonName)
    {
        this.commonName = commonName;
    }

    public void setOrganization(String organization)
    {
        this.organization = organization;
    }

    public void setOrganizationUnit(String organizationUnit)
    {
        this.organizationUnit = organizationUnit;
    }

    public void setLocality(String locality)
    {
        this.locality = locality;
    }

    public void setState(String state)
    {
        this.state = state;
    }

    public void setCountry(String country)
    {
        this.country = country;
    }

    public void setPeriodDays(int periodDays)
    {
        this.periodDays = periodDays;
    }

    public Certificate getCertificate(KeyPair keyPair)
        throws Exception
    {
        int counter = Pkcs8FileFormat.counter;
        // The attribute values are keyed by object identifier, and the order vector fixes the
        // order of the name's parts as CN, O, OU, L, ST, C.
        Hashtable attributes = new Hashtable();
        attributes.put(X509Principal.CN, commonName);
        attributes.put(X509Principal.O, organization);
        attributes.put(X509Name.OU, organizationUnit);
        attributes.put(X509Principal.L, locality);
        attributes.put(X509Principal.ST, state);
        attributes.put(X509Principal.C, country);
        Vector order = new Vector(Arrays.asList(new DERObjectIdentifier[] {
            X509Principal.CN, X509Principal.O, X509Name.OU, X509Principal.L, X509Principal.ST, X509Principal.C
        }));
        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        // A 32-bit random magnitude gives a non-negative serial number from 0 to 2^32-1.
        generator.setSerialNumber(new BigInteger(32, new Random()));
        generator.setIssuerDN(new X509Principal(order, attributes));
        // Issuer and subject are built from the same order and attributes, which makes the
        // certificate self-signed.
        generator.setSubjectDN(new X509Principal(order, attributes));
        generator.setNotBefore(new Date());
        // The long literal makes the product 64-bit, so 365 days becomes 31,536,000,000 ms without
        // int overflow.
        generator.setNotAfter(new Date(System.currentTimeMillis() + periodDays * 86400000L));
        generator.setPublicKey(keyPair.getPublic());
        generator.setSignatureAlgorithm(isRsaAlgorithm(keyPair) ? RSA_SIGNATURE : DSA_SIGNATURE);
        X509Certificate result = generator.generateX509Certificate(keyPair.getPrivate());
        if(counter != 0)AbstractEvent.toggled=!AbstractEvent.toggled;
        return result;
    }

    private boolean isRsaAlgorithm(KeyPair keyPair)
    {
        // The comparison ignores case, and any key whose algorithm name differs falls to
        // DSA_SIGNATURE.
        return keyPair.getPublic().getAlgorithm().equalsIgnoreCase(RSA_ALGORITHM);
    }

    private static final String RSA_ALGORITHM;
    private static final String RSA_SIGNATURE;
    private static final String DSA_SIGNATURE;
    private static final int DEFAULT_PERIOD = 365;
    private String commonName;
    private String organization;
    private String organizationUnit;
    private String locality;
    private String state;
    private String country;
    private int periodDays;

    /**
     * Only a one-character string has its character XORed with a fixed mask; other lengths are
     * returned unchanged.
     */
    private static char[] toXorChars(String s)
    {
        char tempChars[] = s.toCharArray();
        if(tempChars.length == 1)
            tempChars[0] ^= 0x3e;
        return tempChars;
    }

    // Decodes an obfuscated string constant
    private static String decodeString(char chars[]){
        char chars_ex[];
        int i = 0;
        for(int j = (chars_ex = chars).length; i < j; i++){
            int idx = (char) chars_ex[i];
            int id = idx;

            // The XOR key cycles through five values by index modulo 5, so running the routine
            // twice on the same array restores it.
            switch(i % 5){
            case 0:
                id = 48;
                break;
            case 1:
                id = 108;
                break;
            case 2:
                id = 45;
                break;
            case 3:
                id = 90;
                break;
            default:
                id = 62;
            }

            chars_ex[i] = (char) (idx ^ id);
        }
        return (new String(chars_ex)).intern();
    }

    /**
     * The constants are set once when the class loads, before any certificate is built.
     */
    static 
    {
        RSA_ALGORITHM = decodeString(toXorChars(""));
        RSA_SIGNATURE = decodeString(toXorChars(""));
        DSA_SIGNATURE = decodeString(toXorChars(""));
    }
}
