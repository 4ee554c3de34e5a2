/*
 * Stand-in for a script engine (com.judoscript.JudoEngine, not served by any registry). The engine is
 * not rebuilt: this stand-in reads the script and refuses to run it, so an action that needs it fails
 * with that reason.
 */
package com.judoscript;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Runs a script file.
 */
public class JudoEngine {

    public void runScript(String path, String[] args, Object environment) throws Exception {
        if (!new File(path).canRead()) {
            throw new FileNotFoundException(path);
        }
        throw new UnsupportedOperationException("no JudoScript engine in this build: " + path + " not run");
    }
}
