package com.elrorio.pgp;

import java.io.IOException;
import java.io.InputStream;

/**
 * Verifies detached signatures; a bad signature is an <code>IOException</code>.
 */
public interface Verifier
{
   void process( InputStream data, byte[] signature ) throws IOException;

   void process( byte[] data, byte[] signature ) throws IOException;
}
