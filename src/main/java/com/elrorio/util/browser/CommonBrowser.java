package com.elrorio.util.browser;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A browser started by a command line, the page's URL appended as the last argument.
 */
public class CommonBrowser implements Browser {

    private final String separator;
    private final String command;

    /**
     * @param separator what parts the arguments of the command line
     * @param command   the command line
     */
    public CommonBrowser(String separator, String command) {
        this.separator = separator;
        this.command = command;
    }

    /** @return whether the command's program is on the path (or is a path to a file) */
    public boolean isAvailable() {
        String[] arguments = getArguments();
        if (arguments.length == 0 || arguments[0].length() == 0) {
            return false;
        }
        if (new File(arguments[0]).isFile()) {
            return true;
        }
        String path = System.getenv("PATH");
        if (path != null) {
            String[] directories = path.split(File.pathSeparator);
            for (int i = 0; i < directories.length; i++) {
                if (new File(directories[i], arguments[0]).isFile()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void display(URL url) throws Browser$BrowserException {
        List<String> commandLine = new ArrayList<String>();
        String[] arguments = getArguments();
        for (int i = 0; i < arguments.length; i++) {
            commandLine.add(arguments[i]);
        }
        commandLine.add(url.toString());
        try {
            new ProcessBuilder(commandLine).start();
        } catch (Exception e) {
            throw new Browser$BrowserException(e);
        }
    }

    private String[] getArguments() {
        return separator.length() > 0 ? command.split(java.util.regex.Pattern.quote(separator)) : new String[] {command};
    }

}
