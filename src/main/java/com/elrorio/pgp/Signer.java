package com.elrorio.pgp;

import java.io.IOException;
import java.io.InputStream;

/**
 * Creates detached signatures.
 */
public interface Signer
{
   byte[] process( InputStream data, boolean useArmor ) throws IOException;

   byte[] process( byte[] data, boolean useArmor ) throws IOException;
}
