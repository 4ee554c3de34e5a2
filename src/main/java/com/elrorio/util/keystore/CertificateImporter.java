package com.elrorio.util.keystore;

import java.io.IOException;

/**
 * Reads a certificate.
 */
public interface CertificateImporter {

    CertificateRecord getCertificate() throws IOException;

}
