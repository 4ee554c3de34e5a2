package com.elrorio.util.keystore;

import java.io.IOException;
import java.security.cert.Certificate;

/**
 * Writes a chain of certificates.
 */
public interface CertificateChainExporter {

    void setCertificateChain(Certificate[] chain) throws IOException;

}
