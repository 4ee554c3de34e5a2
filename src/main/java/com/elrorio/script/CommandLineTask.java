/*
 * Runs an Ant task that calls ByteSink.main with command-line arguments built from the task's
 * properties. The setters store each property as given. execute checks that the configured file
 * exists, then appends a flag string from the table before each non-null value, in a fixed order.
 * It copies that list into an array and passes it on. Any exception from ByteSink comes back as a
 * RuntimeException that carries only its message. main runs the task directly, using a file name
 * taken from the string table.
 */
package com.elrorio.script;

import java.io.File;
import java.util.Vector;

import org.apache.tools.ant.Task;

public class CommandLineTask extends Task {
    private String file;
    private String username;
    private String host;
    private String remotePath;
    private boolean recursive;
    private String password;
    private String encoding;
    private boolean enabled = true;
    /**
     * Flag and message strings, decoded once at class load; execute picks them by index, so
     * reordering the entries changes which flag goes with which value.
     */
    private static final String[] strings = {
    decodeString(charsOf("")),
    decodeString(charsOf("")),
    decodeString(charsOf("")),
    decodeString(charsOf("")),
    decodeString(charsOf("")),
    decodeString(charsOf("")),
    decodeString(charsOf("")),
    decodeString(charsOf("")),
    decodeString(charsOf("")),
    decodeString(charsOf("")),
    decodeString(charsOf("")),
    decodeString(charsOf("")) };

    /**
     * Control reaches the final throw when no file is set, or when ExecutorState.loopGuard is
     * nonzero after the file pair has been added.
     */
    public void execute() {
        __label1: {
            Vector v = new Vector();
            if (file != null) {
                // The existence check comes before any argument is built, so a missing path stops
                // with a message naming it and ByteSink is never called.
                if (!(new File(file)).exists()) {
                    throw new RuntimeException(strings[8] + file
                            + strings[4]);
                }
                // The file pair always comes first, then the optional pairs: username, host,
                // remote path, recursive, password, encoding. For example, setting only file
                // "a.txt" and host "h" gives four entries: flag, a.txt, flag, h.
                v.add(strings[2]);
                v.add(file);
                if (ExecutorState.loopGuard != 0)
                    break  __label1;
                if (username != null) {
                    v.add(strings[6]);
                    v.add(username);
                }
                if (host != null) {
                    v.add(strings[0]);
                    v.add(host);
                }
                if (remotePath != null) {
                    v.add(strings[9]);
                    v.add(remotePath);
                }
                // Recursive adds two fixed table strings and no user value.
                if (recursive) {
                    v.add(strings[7]);
                    v.add(strings[3]);
                }
                if (password != null) {
                    v.add(strings[5]);
                    v.add(password);
                }
                if (encoding != null) {
                    v.add(strings[10]);
                    v.add(encoding);
                }
                // The array is sized to exactly the collected entries, and each one is cast
                // because the Vector is untyped.
                String as[] = new String[v.size()];
                for (int i = 0; i < as.length;) {
                    as[i] = (String) v.get(i);
                    i++;
                    if (ExecutorState.loopGuard != 0)
                        break;
                }

                try {
                    ByteSink.main(as);
                }
                catch (Exception e) {
                    // Only the message text is passed on; the caught exception is not attached as
                    // the cause.
                    throw new RuntimeException(e.getMessage());
                }
                return;
            }
        }
        throw new RuntimeException(strings[1]);
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getFile() {
        return file;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getEncoding() {
        return encoding;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public boolean isRecursive() {
        return recursive;
    }

    public String getHost() {
        return host;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public static void main(String args[]) {
        CommandLineTask t = new CommandLineTask();
        t.setFile(strings[11]);
        t.execute();
    }

    // Single-character strings get an extra XOR before decoding.
    private static char[] charsOf(String string) {
        char cs[] = string.toCharArray();
        if (cs.length == 1)
            cs[0] ^= 27;
        return cs;
    }

    // XOR-decodes an embedded string with a five-value rolling key.
    private static String decodeString(char cs[]) {
        // The key is picked by i % 5 and each char is changed in place, so the caller's array is
        // altered. A one-character input is changed twice, once in charsOf and once here.
        for (int i = 0, len = cs.length; i < len; i++)
            cs[i] ^= (char) (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 27
                    : 114
                    : 105
                    : 66
                    : 13);

        // Interning makes equal decoded strings share one instance.
        return (new String(cs)).intern();
    }
}
