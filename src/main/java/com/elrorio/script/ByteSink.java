package com.elrorio.script;

import com.elrorio.FileException;
import com.elrorio.ParameterMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class ByteSink {
    private Hashtable aliases = new Hashtable();
    private Hashtable settings = new Hashtable();
    private CommandExecutor reporter = new CommandExecutor();

    private byte[] data = null;
    private static final String[] strings = {
            unscramble(toChars("")),
            unscramble(toChars("")),
            unscramble(toChars("")),
            unscramble(toChars("")),
            unscramble(toChars("")),
            unscramble(toChars("")),
            unscramble(toChars("")),
            unscramble(toChars("")),
            unscramble(toChars("")),
            unscramble(toChars("")),
            unscramble(toChars("")),
            unscramble(toChars("")),
            unscramble(toChars("")),
            unscramble(toChars("")),
            unscramble(toChars("")),
            unscramble(toChars("")),
            unscramble(toChars("")),
            unscramble(toChars("")),
            unscramble(toChars("")),
            unscramble(toChars("")),
            unscramble(toChars("")),
            unscramble(toChars("")),
            unscramble(toChars("")),
            unscramble(toChars("")),
            unscramble(toChars("")),
            unscramble(toChars("")),
            unscramble(toChars("")),
            unscramble(toChars("")),
            unscramble(toChars("")),
            unscramble(toChars("")),
            unscramble(toChars("")),
            unscramble(toChars("")),
            unscramble(toChars("")),
            unscramble(toChars("")),
            unscramble(toChars("")),
    };

    public ByteSink() {
        initAliases();
    }

    private ByteSink(String args[]) throws FileException {
        this();
        int i = ExecutorState.loopGuard;
        Hashtable pmap = new ParameterMap(args).getMap();
        Enumeration keys = pmap.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            String val = CommandExecutor.stripQuotes((String) pmap.get(key));

            if (!key.startsWith("")) {
                throw new FileException(key);
            } else if (aliases.get(key) != null) {
                key = (String) aliases.get(key);
                if (i != 0) {
                    key = key.substring(1);
                }
            } else {
                key = key.substring(1);
            }
            reporter.setVariable(key, val);
            settings.put(key, val);
            if (i != 0) {
                break;
            }
        }
        String filepath = (String) settings.get(strings[17]);
        if (filepath == null) {
            reporter.printLine(strings[14]);
            if (i == 0) {
                reporter.closeOutput();
                return;
            }
        }
        File f = new File(filepath);
        if (!f.exists()) {
            reporter.printLine(strings[16] + f.getAbsolutePath() + strings[15]);
            if (i == 0) {
                reporter.closeOutput();
                return;
            }
        }
        try {
            parseBytes(readFile(new File(filepath)));
        } catch (com.elrorio.script.ScriptException e) {
            reporter.printLine(e.getMessage());
        } catch (java.io.IOException e) {
            reporter.printLine(e.getMessage());
        } catch (java.lang.Exception e) {
            reporter.printLine(e.getMessage());
        } catch (java.lang.Throwable e) {
            reporter.printLine(e.getMessage());
        }
        reporter.closeOutput();
    }

    public void loadFile(File file) throws com.elrorio.script.ScriptException {
        try {
            byte[] bytes = readFile(file);
            parseBytes(bytes);
        } catch (java.io.IOException e) {
            throw new ScriptException(e.getMessage(), e);
        }
    }

    public void parseBytes(byte[] b) throws com.elrorio.script.ScriptException {
        try {
            ByteArrayInputStream bin = new ByteArrayInputStream(b);
            Context context = new Context(bin);
            ExecutorState es = context.parse();
            applySettings();
            visit(es, reporter);
        } catch (java.lang.Exception e) {
            e.printStackTrace();
            throw new ScriptException(e.getMessage(), e);
        }
    }

    private byte[] readFile(File file) throws IOException {
        int i = ExecutorState.loopGuard;
        FileInputStream in = new FileInputStream(file);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int b = -1;
        while ((b = in.read()) != -1) {
            out.write(b);
            if (i != 0) {
                break;
            }
        }
        byte[] bytes = out.toByteArray();

        return bytes;
    }

    public void setOutput(PrintStream ps) {
        reporter.setOutput(ps);
    }

    private void visit(ExecutorState state, CommandVisitor visitor) throws ScriptException {
        int k = ExecutorState.loopGuard;
        state.accept(visitor, null);
        ConfigItem[] items = state.children;
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                visit((ExecutorState) items[i], visitor);
                if (k != 0) {
                    break;
                }
            }
        }
    }

    private void applySettings() throws ScriptException {
        if (settings.get(strings[32]) != null) {
            reporter.setHost((String) settings.get(strings[32]));
        }
        if (settings.get(strings[33]) != null) {
            reporter.setUsername((String) settings.get(strings[33]));
        }
        if (settings.get(strings[27]) != null) {
            reporter.setPassword((String) settings.get(strings[27]));
        }
        if (settings.get(strings[24]) != null) {
            boolean secure = Boolean.valueOf((String) settings.get(strings[24])).booleanValue();
            reporter.setSecureMode(secure);
        }
        if (settings.get(strings[34]) != null) {
            boolean echo = Boolean.valueOf((String) settings.get(strings[34])).booleanValue();
            reporter.setEchoEnabled(echo);
        }
        if (settings.get(strings[30]) != null) {
            reporter.setKeyFilePathValue((String) settings.get(strings[30]));
        }
        if (settings.get(strings[25]) != null) {
            int timeout = Integer.parseInt((String) settings.get(strings[25]));
            reporter.setTimeoutSeconds(timeout);
        }
        if (settings.get(strings[31]) != null) {
            int port = Integer.parseInt((String) settings.get(strings[31]));
            reporter.setPort(port);
        }
    }

    private void initAliases() {
        aliases.put(strings[19], strings[17]);
        aliases.put(strings[18], strings[32]);
        aliases.put(strings[23], strings[31]);
        aliases.put(strings[28], strings[33]);
        aliases.put(strings[29], strings[27]);
        aliases.put(strings[22], strings[24]);
        aliases.put(strings[26], strings[30]);
        aliases.put(strings[20], strings[34]);
        aliases.put(strings[21], strings[25]);
    }

    public static void main(String[] args) {
        if (args.length < 1) {
            printUsage();
            if (ExecutorState.loopGuard == 0)
                return;
        }
        try {
            new ByteSink(args);
        } catch (FileException fe) {
            System.out.println(fe.getMessage());
        }
    }

    private static void printUsage() {
        System.out.println(strings[8]);
        System.out.println("");
        System.out.println(strings[11]);
        System.out.println(strings[9]);
        System.out.println(strings[4]);
        System.out.println("");
        System.out.println(strings[6]);
        System.out.println("");
        System.out.println(strings[5]);
        System.out.println("");
        System.out.println(strings[3]);
        System.out.println("");
        System.out.println(strings[10]);
        System.out.println("");
        System.out.println(strings[7]);
        System.out.println("");
        System.out.println(strings[12]);
        System.out.println("");
        System.out.println(strings[2]);
        System.out.println("");
        System.out.println(strings[0]);
        System.out.println("");
        System.out.println(strings[13]);
        System.out.println(strings[1]);
        System.out.println("");
    }

    private static char[] toChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 't');
        }
        return chars;
    }

    private static String unscramble(char[] chars) {
        char[] clone = chars;
        int len = clone.length;
        for (int i = 0; len > i; i++) {
            clone[i] = (char) (clone[i] ^ ((i % 5 == 0) ? 'c' : ((i % 5 == 1) ? '.' : ((i % 5 == 2) ? '|' : ((i % 5 == 3) ? 'R' : 't')))));
        }
        return new String(clone).intern();
    }
}
