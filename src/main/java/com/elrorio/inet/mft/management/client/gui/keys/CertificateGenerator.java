package com.elrorio.inet.mft.management.client.gui.keys;

import java.security.KeyPair;
import java.security.cert.Certificate;

/** Makes the certificate of a newly generated key pair. */
public interface CertificateGenerator {

    Certificate generateCertificate(KeyPair keyPair) throws Exception;
}
