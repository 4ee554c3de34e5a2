package com.elrorio.util.jar;

import com.elrorio.util.IOTools;
import java.io.File;
import java.io.IOException;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Jar file helpers.
 */
public final class JarTools {

    private JarTools() {
    }

    /** @return the value of the main attribute of the jar's manifest, or null if it has none */
    public static String getManifestAttribute(File jar, String attribute) throws IOException {
        JarFile file = new JarFile(jar);
        try {
            Manifest manifest = file.getManifest();
            return manifest != null ? manifest.getMainAttributes().getValue(attribute) : null;
        } finally {
            IOTools.close(file);
        }
    }

}
