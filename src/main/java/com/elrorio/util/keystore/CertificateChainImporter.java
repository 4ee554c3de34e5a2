package com.elrorio.util.keystore;

import java.io.IOException;
import java.security.cert.Certificate;

/**
 * Reads a chain of certificates.
 */
public interface CertificateChainImporter {

    Certificate[] getCertificateChain() throws IOException;

}
