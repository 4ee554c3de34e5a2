package com.elrorio.util.cli;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Asks the user on the console.
 */
public class CinReader {

    private final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

    /** Prints the prompt and reads the answer line. @return the line, "" at the end of the input */
    public synchronized String prompt(String prompt) throws IOException {
        System.out.print(prompt);
        System.out.flush();
        String line = in.readLine();
        return line != null ? line : "";
    }

}
