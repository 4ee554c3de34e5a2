package com.elrorio.util;

import java.io.Console;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a password from the console without echo (from a plain stream, a line, when there is no console).
 */
public class PasswordField {

    /** @return the password read, or null at the end of the input */
    public String getPassword(InputStream in, String prompt) throws IOException {
        Console console = System.console();
        if (in == System.in && console != null) {
            char[] password = console.readPassword("%s", prompt);
            return password != null ? new String(password) : null;
        }
        System.out.print(prompt);
        System.out.flush();
        return IOTools.readLine(in);
    }

}
