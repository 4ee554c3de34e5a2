package com.elrorio.util.keystore;

import java.io.IOException;

/**
 * Writes a certificate.
 */
public interface CertificateExporter {

    void setCertificate(CertificateRecord certificate) throws IOException;

}
