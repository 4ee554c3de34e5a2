package com.elrorio.script;

/**
 * The kinds of script nodes: a command's kind is the index of its word in {@link #NAMES}.
 */
public class KindNames {
    public static final int SCRIPT = 0, NOOP = 1, COMMENT = 2, CONNECT = 3, DISCONNECT = 4, EXEC = 5, COPY = 6,
            MOVE = 7, CD = 8, ECHO = 9, MODE = 10, LCD = 11, DELETE = 12, RMDIR = 13, RMTREE = 14, LDELETE = 15,
            LRMDIR = 16, GET = 17, GETDIR = 18, MGET = 19, SEND = 20, MPUT = 21, LS = 22, SLEEP = 23, SET = 24,
            LET = 25, APPLY = 26, OPTION = 27, PROMPT = 28, PASSWORD = 29, PUTDIR = 30, PUT = 31, LRENAME = 32,
            RENAME = 33;

    public static final String[] NAMES = {
            "script", "noop", "#", "connect", "disconnect", "exec", "copy",
            "move", "cd", "echo", "mode", "lcd", "delete", "rmdir", "rmtree", "ldelete",
            "lrmdir", "get", "getdir", "mget", "send", "mput", "ls", "sleep", "set",
            "let", "apply", "option", "prompt", "password", "putdir", "put", "lrename",
            "rename" };

    /**
     * Returns the kind of a command word (any case), or -1.
     */
    public static int kindOf(String word) {
        for (int i = 1; i < NAMES.length; i++) {
            if (NAMES[i].equalsIgnoreCase(word)) {
                return i;
            }
        }
        return -1;
    }
}
