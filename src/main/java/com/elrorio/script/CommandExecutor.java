/*
 * Runs parsed script commands. Each visit method resolves its arguments through quote stripping
 * and variable expansion, then does one of four things: works on the local file system, runs a
 * process, changes a setting, or forwards the work to the client object held in the connection
 * field. Settings such as host, credentials, port, timeout, echo, output stream, base directory
 * and connection mode build up in fields. They are copied into a new client only when
 * openConnection runs, so option commands must come before the connect command to affect it.
 * Option values are also recorded in the variable table, where later arguments can refer to them
 * by marker. Events from the file manager and the clients come back through the listener methods
 * and are printed via printLine.
 */
package com.elrorio.script;

import com.elrorio.ErrorEvent2;
import com.elrorio.FileCopiedEvent;
import com.elrorio.FileManager;
import com.elrorio.FileMovedEvent;
import com.elrorio.TransferListener;
import com.elrorio.util.PasswordField;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Hashtable;

/**
 * A CommandVisitor implementation that executes commands
 */
public class CommandExecutor implements CommandVisitor, TransferListener, com.elrorio.inet.ftpcore.InetEventListener, com.elrorio.inet.command2.Visitor
{
    /**
     * Holds an ftp2 client or a session client, as chosen by openConnection, or null before the
     * first connect. Remote visit methods dispatch on its runtime type with instanceof. While it
     * is null, most of them match no branch and quietly do nothing, while the upload commands
     * throw instead.
     */
    private Object connection;
    private String host;
    private String username;
    private String password;
    private String keyFilePath;
    /**
     * -1 means unset. The client creators call setPort only for other values, so the client keeps
     * its own default port.
     */
    private int port = -1;
    /**
     * Kept in seconds and multiplied by 1000 when handed to a client. Values above 2147483
     * overflow int during that multiplication and give a wrong millisecond count.
     */
    private int timeoutSeconds = 60;
    /**
     * Destination for printLine and for client logging. setLogPath and setOutput replace it, and
     * closeOutput closes it unless it is still System.out.
     */
    private PrintStream output = System.out;
    /**
     * Gates every printLine call and is also copied into the client's logging or debug flag.
     */
    private boolean echoEnabled = true;
    private boolean secureMode = false;
    /**
     * Read by prefix in openConnection and applyOption, and by equality in createSecureFtpClient,
     * to choose the client kind and the socket factory.
     */
    private String connectionMode = strings[19];
    /**
     * Exposed through setAutoResume and isAutoResume, and passed to setPassiveOnly on ftp2 clients
     * only.
     */
    private boolean passiveMode = true;
    /**
     * Set by the type command, which compares it with two table entries to decide what to do on
     * the current client.
     */
    private String sessionMode = strings[3];
    /**
     * Local directory where relative local paths are tried first. Null means local paths are used
     * as given, relative to the working directory.
     */
    private File baseDir = null;
    private String logPath;
    /**
     * Script variables keyed by name. Hashtable rejects null keys and values with
     * NullPointerException, so storing a null value anywhere below fails at this point.
     */
    private Hashtable variables = new Hashtable();
    /**
     * This executor is registered as its listener in the constructor, so copy, move and error
     * events are printed.
     */
    private FileManager fileOps = new FileManager();

    public CommandExecutor()
    {
        // Registration happens here, before any command runs, so onFileCopied, onFileMoved and
        // onError see every operation of fileOps.
        fileOps.addListener(this);
    }

    /**
     * Set a variable's value
     */
    public void setVariable(String name, String value)
    {
        // Replaces any earlier value for the same name. A null name or value throws
        // NullPointerException from the Hashtable.
        variables.put(name, value);
    }

    /**
     * Get a variable's value
     */
    public String getVariable(String name)
    {
        // Returns null when the name has never been set. expandVariables relies on that for
        // unknown names.
        return (String)variables.get(name);
    }

    /**
     * Every command argument goes through here. Enclosing characters are removed first, then
     * markers are expanded and escapes become control characters. Because of this order, markers
     * inside the stripped text are still expanded.
     */
    private String resolveValue(String rawValue)
    {
        String noquotes = stripQuotes(rawValue);
        return expandVariables(noquotes);
    }

    /**
     * Strip any enclosing quotes from value
     */
    public static String stripQuotes(String s)
    {
        // Null input leads straight to a null result.
        String result = null;

        if (s != null)
        {
            // Depending on the enclosing-character test, the input is either returned unchanged or
            // has its first and last characters removed.
            if (! ( ( (s.startsWith("")) && (s.endsWith("")) ) || ( (s.startsWith("")) && (s.endsWith("")) ) ))
            {
                result = s;
            }
            else
            {
                // Two or fewer characters leave nothing between the ends, so the result is empty.
                // A five-character input keeps its middle three characters.
                if (s.length() > 2) result = s.substring(1, s.length() - 1);
                else result = "";
            }
        }
        return result;
    }

    /**
     * Create a client with the current settings and assign it to the "connection" instance variable
     */
    public void createFtpClient()
    {
        // Plain ftp2 client. The socket factory is always PLAIN here, whatever connectionMode
        // holds.
        com.elrorio.inet.ftp2.FtpClient client = new com.elrorio.inet.ftp2.FtpClient();

        client.setSocketFactory(com.elrorio.inet.ftp2.FtpClient.PLAIN);
        client.addListener(this);
        client.setHost(host);
        client.setUserName(username);
        // The stored password is passed through setProxyUser, just as in createSecureFtpClient.
        client.setProxyUser(password);

        // When the port is unset (-1), the client's default port applies.
        if (port != -1) client.setPort(port);

        // Seconds become milliseconds, so the default of 60 becomes 60000.
        client.setTimeout(timeoutSeconds * 1000);
        client.setLogging(echoEnabled);
        client.setLogStream(output);

        // The local directory is set only when a base directory exists; otherwise the client keeps
        // its own.
        if (baseDir != null) client.setLocalDirectory(baseDir);
        client.setPassiveOnly(passiveMode);

        // This replaces whatever client the field held; the earlier object is not closed by this
        // method.
        connection = client;
    }

    /**
     * Create a client with the current settings and connection mode and assign it to the "connection" instance variable
     */
    public void createSecureFtpClient()
    {
        com.elrorio.inet.ftp2.FtpClient client = new com.elrorio.inet.ftp2.FtpClient();

        // Two mode entries map to the SOCKS factory, one maps to HTTP and one to none. Any other
        // mode leaves the client's default factory in place.
        if (connectionMode.equals(strings[6])
            || connectionMode.equals(strings[30]))
        {
            client.setSocketFactory(com.elrorio.inet.ftp2.FtpClient.PROXY_SOCKS);
        }
        else if (connectionMode.equals(strings[32]))
        {
            client.setSocketFactory(com.elrorio.inet.ftp2.FtpClient.PROXY_HTTP);
        }
        else if (connectionMode.equals(strings[31]))
        {
            client.setSocketFactory(com.elrorio.inet.ftp2.FtpClient.PROXY_NONE);
        }

        // From here on the setup matches createFtpClient line for line, so a change to shared
        // settings usually has to be made in both.
        client.addListener(this);
        client.setHost(host);
        client.setUserName(username);
        client.setProxyUser(password);

        if (port != -1) client.setPort(port);

        client.setTimeout(timeoutSeconds * 1000);
        client.setLogging(echoEnabled);
        client.setLogStream(output);

        if (baseDir != null) client.setLocalDirectory(baseDir);
        client.setPassiveOnly(passiveMode);

        connection = client;
    }

    /**
     * Create a key file capable client with the current settings and assign it to the "connection" instance variable
     */
    public void createHttpClient()
    {
        // For the session client, connection parameters go into a HostSettings object rather than
        // into setters on the client.
        com.elrorio.inet.config.HostSettings security = new com.elrorio.inet.config.HostSettings(host, username, password);
        try
        {
            // The key file is optional. When a path is set, the file is loaded with null as the
            // second argument of setPrivateKey.
            if (keyFilePath != null) security.setPrivateKey(new File(keyFilePath), null);
        }
        catch (IOException e)
        {
            // The error is rethrown unchecked. Because visit(SelfNode) calls openConnection before
            // its try block, the connect command then surfaces an IllegalArgumentException instead
            // of a ScriptException.
            throw new IllegalArgumentException(e.getMessage());
        }

        if (port != -1) security.setPort(port);
        // Only the connect timeout is set, using the same seconds-to-milliseconds conversion as
        // the ftp2 creators.
        security.setConnectTimeout(timeoutSeconds * 1000);

        // The session client is built from the settings object. Passive mode is not applied to
        // this client kind.
        com.elrorio.inet.session.FtpClient client = new com.elrorio.inet.session.FtpClient(security);
        client.addListener(this);
        client.setDebug(echoEnabled);
        client.setLogStream(output);

        // Same base-directory rule as the ftp2 creators: it is set only when one exists.
        if (baseDir != null) client.setLocalDirectory(baseDir);

        connection = client;
    }

    /**
     * Create a protocol client with the current settings and assign it to the "connection" instance variable
     */
    public void openConnection()
    {
        // The field is cleared first, so if a creator throws, the field stays null instead of
        // holding the previous client.
        connection = null;
        // The strings[5] prefix is tested before the strings[6] prefix. Any mode matching neither
        // gets the plain ftp2 client.
        if (connectionMode.startsWith(strings[5]))
        {
            createHttpClient();
        }
        else if (connectionMode.startsWith(strings[6]))
        {
            createSecureFtpClient();
        }
        else
        {
            createFtpClient();
        }
    }

    /**
     * Execute an ExecutorState command
     */
    public Object visit(ExecutorState command, Object extra)
    {
        // Nothing to execute; the result is null, as for every visit method here.
        return null;
    }

    /**
     * Execute a NoOpCommand
     */
    public Object visit(NoopNode command, Object extra)
    {
        // A no-op command only needs to be accepted by the visitor.
        return null;
    }

    /**
     * Execute a SkippedCommand
     */
    public Object visit(EmptyNode command, Object extra)
    {
        // Skipped commands likewise do nothing.
        return null;
    }

    /**
     * Execute an ExecCommand command
     */
    public Object visit(ExecCommand command, Object extra) throws ScriptException
    {
        // Reads a system property and lowercases it. If the property is missing, toLowerCase
        // throws NullPointerException outside the try, so that error is not wrapped as a
        // ScriptException.
        String systemValue = System.getProperty(strings[76]).toLowerCase();

        // The command text is resolved, so variables and escapes inside it are expanded before
        // execution.
        String envCommand = resolveValue(command.getId());
        // If the property value starts with one table entry and the command does not already start
        // with another, a fixed table prefix is put in front of the command.
        if (systemValue.startsWith(strings[72]) && (! envCommand.startsWith(strings[75])))
        {
            envCommand = strings[73] + envCommand;
        }

        Runtime r = Runtime.getRuntime();
        Process p;
        int exitCode = -1;

        try
        {
            // Runtime.exec(String) splits the text on whitespace into program and arguments, so
            // quoted arguments that contain spaces are split as well.
            p = r.exec(envCommand);
            // Blocks until the process ends. Only after that are its standard output and then its
            // standard error read, each completely, one after the other.
            p.waitFor();

            BufferedReader stdInput = new BufferedReader(
                new InputStreamReader(p.getInputStream()));
            BufferedReader stdError = new BufferedReader(
                new InputStreamReader(p.getErrorStream()));

            // Each output line goes through printLine, so with echo off nothing appears, although
            // the process still runs.
            String outputStr = stdInput.readLine();
            while (outputStr != null)
            {
                printLine(outputStr);
                outputStr = stdInput.readLine();
            }

            // Error lines are printed through the same path, after all of standard output, so the
            // two streams are never interleaved.
            String errorStr = stdError.readLine();
            while (errorStr != null)
            {
                printLine(errorStr);
                errorStr = stdError.readLine();
            }

            // Only exceptions make this command fail; a nonzero exit code does not.
            exitCode = p.exitValue();
        }
        catch (Exception e)
        {
            // Failures from starting, waiting or reading are wrapped, and the message quotes the
            // unresolved command text.
            throw new ScriptException(strings[71] + command.getId() + strings[74] + e.getMessage(), e);
        }

        return null;
    }

    /**
     * Copy a path from one location to another on the local file system
     */
    public Object visit(CopyFileCommand command, Object extra) throws ScriptException
    {
        // Both paths are used as given, relative to the working directory. baseDir is not
        // consulted for copies.
        File source = new File(resolveValue(command.getMin()));
        File target = new File(resolveValue(command.getMax()));

        try
        {
            // A successful copy is reported through onFileCopied via the listener registered in
            // the constructor.
            fileOps.copyPath(source, target);
        }
        catch (Exception e)
        {
            throw new ScriptException(strings[77] + source + strings[8] + e.getMessage(), e);
        }

        return null;
    }

    /**
     * Move a file from one location to another on the local file system
     */
    public Object visit(MoveFileCommand command, Object extra) throws ScriptException
    {
        // The source comes from getType and the target from getName. As with the copy command,
        // baseDir is not applied.
        File source = new File(resolveValue(command.getType()));
        File target = new File(resolveValue(command.getName()));

        try
        {
            // A successful move is announced through onFileMoved.
            fileOps.moveFile(source, target);
        }
        catch (Exception e)
        {
            throw new ScriptException(strings[59] + source + strings[8] + e.getMessage(), e);
        }

        return null;
    }

    /**
     * Change the working directory on the remote system
     */
    public Object visit(PathNode command, Object extra) throws ScriptException
    {
        // The path is resolved before the try, so a failure in expansion is not wrapped with this
        // command's message.
        String path = resolveValue(command.getPath());

        try
        {
            // Only ftp2 clients change directory. The session client prints a table message
            // instead, and with no connection nothing happens and no error is raised.
            if (connection instanceof com.elrorio.inet.ftp2.FtpClient)
            {
                com.elrorio.inet.ftp2.FtpClient client = (com.elrorio.inet.ftp2.FtpClient)connection;
                client.changeDirectory(path);
            }
            else if (connection instanceof com.elrorio.inet.session.FtpClient)
            {
                printLine(strings[61]);
            }
            else if (connection instanceof com.elrorio.inet.ftp2.FtpClient)
            {
                com.elrorio.inet.ftp2.FtpClient client = (com.elrorio.inet.ftp2.FtpClient)connection;
                client.changeDirectory(path);
            }
        }
        catch (Exception e)
        {
            throw new ScriptException(strings[62] + path + strings[8] + e.getMessage(), e);
        }

        return null;
    }

    /**
     * Display text
     */
    public Object visit(TextNode command, Object extra) throws ScriptException
    {
        try
        {
            // The text is resolved, so markers and escapes are expanded before printing. Nothing
            // appears when echo is off.
            printLine(resolveValue(command.getText()));
        }
        catch (Exception e)
        {
            throw new ScriptException(e.getMessage(), e);
        }

        return null;
    }

    /**
     * Set a variable
     */
    public Object visit(LabelValueNode command, Object extra) throws ScriptException
    {
        try
        {
            // The value is stored raw, with no stripQuotes or expansion. Any markers in it are
            // expanded later, when expandVariables substitutes it into another argument and
            // recurses over the result.
            setVariable(command.getLabel(), command.getValue());
        }
        catch (Exception e)
        {
            throw new ScriptException(e.getMessage(), e);
        }

        return null;
    }

    /**
     * Set a variable
     */
    public Object visit(PairNode command, Object extra) throws ScriptException
    {
        try
        {
            // Same raw storage as the LabelValueNode command; only the node type differs.
            setVariable(command.getLabel(), command.getValue());
        }
        catch (Exception e)
        {
            throw new ScriptException(e.getMessage(), e);
        }

        return null;
    }

    /**
     * Prompt for a value on the console and apply it
     */
    public Object visit(TitledValueNode command, Object extra) throws ScriptException
    {
        try
        {
            // The title names the option or variable to set, and it is not resolved. Only the
            // prompt text is resolved.
            String var = command.getTitle();
            String prompt = resolveValue(command.getValue());

            // A new reader over System.in is made for each prompt. The prompt goes to System.out
            // rather than to output, so it shows even when echo is off or output is a log file. At
            // end of input readLine returns null, and that null is passed on to applyOption.
            BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
            System.out.print(prompt);
            applyOption(var, reader.readLine());
        }
        catch (Exception e)
        {
            throw new ScriptException(e.getMessage(), e);
        }

        return null;
    }

    /**
     * Prompt for a password on the console and apply it
     */
    public Object visit(TextValueNode command, Object extra) throws ScriptException
    {
        try
        {
            // The text names the target option, and the value supplies the prompt.
            String var = command.getText();
            String prompt = resolveValue(command.getValue());

            // PasswordField reads from System.in and shows the prompt. The characters read become
            // a String, and applyOption also stores that String in the variable table.
            PasswordField reader = new PasswordField();
            applyOption(var, String.valueOf(reader.getPassword(System.in, prompt)));
        }
        catch (Exception e)
        {
            throw new ScriptException(e.getMessage(), e);
        }

        return null;
    }

    /**
     * Apply an option with a resolved value
     */
    public Object visit(OptionNode command, Object extra) throws ScriptException
    {
        try
        {
            // Unlike SetOptionCommand, every value goes straight to applyOption, which tries int
            // and boolean handling only in its fallback branch.
            applyOption(command.getKey(), resolveValue(command.getValue()));
        }
        catch (Exception e)
        {
            throw new ScriptException(e.getMessage(), e);
        }

        return null;
    }

    /**
     * Known string options are matched by name against table entries and applied through their
     * setters. An unknown name goes to the generic branch. In every case the value ends up in the
     * variable table.
     */
    private void applyOption(String name, String value) throws ScriptException
    {
        if (name.equals(strings[86])) setHost(value);
        else if (name.equals(strings[88])) setUsername(value);
        else if (name.equals(strings[89])) setPassword(value);
        else if (name.equals(strings[87])) setLogPath(value);
        else if (name.equals(strings[84])) setKeyFilePathValue(value);
        else if (name.equals(strings[85])) setLineEnding(value);
        else if (name.equals(strings[83]))
        {
            // The connection mode is stored first. A value starting with the strings[6] or
            // strings[5] prefix then turns secure mode on, and setSecureMode can refuse that and
            // throw. Any other mode turns secure mode off.
            setConnectionMode(value);

            if ((value.startsWith(strings[6])) || (value.startsWith(strings[5])))
            {
                setSecureMode(true);
            }
            else
            {
                setSecureMode(false);
            }
        }
        else
        {
            try
            {
                // Tries to read the value as an int. Parse failures, and anything applyIntOption
                // throws, are ignored, so non-numeric values simply continue.
                applyIntOption(name, Integer.parseInt(value));
            }
            catch (Exception ex) {}

            // Only two exact table values count as boolean here. Boolean.valueOf returns true only
            // for text equal to true, ignoring case.
            if ((value.equals(strings[36])) ||
                (value.equals(strings[35])))
            {
                applyBooleanOption(name, Boolean.valueOf(value).booleanValue());
            }
        }

        // Runs for every name, after the int or boolean handlers have stored their normalized
        // form, so the raw text wins. For example, 0042 is stored as 42 by applyIntOption and then
        // overwritten with 0042.
        setVariable(name, value);
    }

    /**
     * Applies known flag names through their setters and records the flag in the variable table.
     * Unknown names are only recorded.
     */
    private void applyBooleanOption(String name, boolean value) throws ScriptException
    {
        // see if it's a known value, if so, apply it
        if (name.equals(strings[81])) { setSecureMode(value); setConnectionMode(strings[5]); }
        else if (name.equals(strings[82])) setEchoEnabled(value);
        else if (name.equals(strings[80])) setAutoResume(value);

        // Stored as the text true or false, whatever spelling the script used.
        setVariable(name, new Boolean(value).toString());
    }

    /**
     * Set a numeric option
     */
    public void applyIntOption(String name, int value)
    {
        // see if it's a known option name, if so, apply it
        if (name.equals(strings[64])) setPort(value);
        else if (name.equals(strings[63])) setTimeoutSeconds(value);

        // Stored in canonical decimal form, so a leading plus sign or leading zeros are dropped:
        // +007 becomes 7.
        setVariable(name, Integer.toString(value));
    }

    /**
     * Execute a connection configuration option set command
     */
    public Object visit(SetOptionCommand command, Object extra) throws ScriptException
    {
        // Only the value is resolved; the option name is used exactly as parsed.
        String name = command.getName();
        String value = resolveValue(command.getValue());

        try
        {
            // Order matters: boolean text is checked first, then int. Only other values reach
            // applyOption. So a numeric value for a string option such as host or user name is
            // only recorded as a variable and never reaches setHost or setUsername.
            if (isBooleanText(value))
            {
                applyBooleanOption(name, Boolean.valueOf(value).booleanValue());
            }
            else if (isNumeric(value))
            {
                applyIntOption(name, Integer.parseInt(value));
            }
            else
            {
                applyOption(name, value);
            }
        }
        catch (Exception e)
        {
            throw new ScriptException(e.getMessage(), e);
        }

        return null;
    }

    private boolean isNumeric(String s)
    {
        // Starts true and is cleared only when parsing throws.
        boolean result = true;
        try
        {
            // Integer.parseInt rejects null, blanks, decimals and values outside the int range
            // such as 3000000000, so all of those give false.
            Integer.parseInt(s);
        }
        catch (Exception ex)
        {
            result = false;
        }

        return result;
    }

    private boolean isBooleanText(String value)
    {
        // Null is not boolean text. Otherwise only two exact table values qualify, and the
        // comparison is case-sensitive.
        if (value == null) return false;

        if ((value.equals(strings[36])) ||
            (value.equals(strings[35])))
        {
            return true;
        }

        return false;
    }

    /**
     * Execute a DeleteFileCommand on the remote system
     */
    public Object visit(NameNode command, Object extra) throws ScriptException
    {
        // Remote delete of one path. With no connection, no branch matches and the command
        // succeeds silently.
        String pathToDelete = resolveValue(command.getName());

        try
        {
            if (connection instanceof com.elrorio.inet.ftp2.FtpClient)
            {
                com.elrorio.inet.ftp2.FtpClient client = (com.elrorio.inet.ftp2.FtpClient)connection;
                // The ftp2 client receives the path through setMode, while the session client uses
                // deleteFile.
                client.setMode(pathToDelete);
            }
            else if (connection instanceof com.elrorio.inet.session.FtpClient)
            {
                com.elrorio.inet.session.FtpClient client = (com.elrorio.inet.session.FtpClient)connection;
                client.deleteFile(pathToDelete);
            }
            else if (connection instanceof com.elrorio.inet.ftp2.FtpClient)
            {
                com.elrorio.inet.ftp2.FtpClient client = (com.elrorio.inet.ftp2.FtpClient)connection;
                client.setMode(pathToDelete);
            }
        }
        catch (Exception e)
        {
            // The message quotes the resolved path.
            throw new ScriptException(strings[53] + pathToDelete + strings[8] + e.getMessage(), e);
        }

        return null;
    }

    /**
     * Set the local base directory and pass it to the client
     */
    public Object visit(LiteralNode command, Object extra) throws ScriptException
    {
        // The base directory is replaced before the try, so it stays changed even if updating the
        // client fails. Any client created later by openConnection picks it up too.
        baseDir = new File(resolveValue(command.getText()));
        try
        {
            // An existing client gets the new directory at once, so later transfers use it without
            // reconnecting.
            if (connection instanceof com.elrorio.inet.ftp2.FtpClient)
            {
                com.elrorio.inet.ftp2.FtpClient client = (com.elrorio.inet.ftp2.FtpClient)connection;

                client.setLocalDirectory(baseDir);
            }
            else if (connection instanceof com.elrorio.inet.session.FtpClient)
            {
                com.elrorio.inet.session.FtpClient client = (com.elrorio.inet.session.FtpClient)connection;

                client.setLocalDirectory(baseDir);
            }
            else if (connection instanceof com.elrorio.inet.ftp2.FtpClient)
            {
                com.elrorio.inet.ftp2.FtpClient client = (com.elrorio.inet.ftp2.FtpClient)connection;

                client.setLocalDirectory(baseDir);
            }
        }
        catch (Exception e)
        {
            throw new ScriptException(e.getMessage(), e);
        }

        return null;
    }

    /**
     * Create a client and connect it
     */
    public Object visit(SelfNode command, Object extra) throws ScriptException
    {
        // A fresh client is built from the current settings on every connect, so options set since
        // the last connect take effect. Exceptions from building it happen outside the try and are
        // not wrapped.
        openConnection();
        try
        {
            if (connection instanceof com.elrorio.inet.ftp2.FtpClient)
            {
                com.elrorio.inet.ftp2.FtpClient client = (com.elrorio.inet.ftp2.FtpClient)connection;

                // ftp2 clients open their session with the argument true, while session clients
                // use connect.
                client.openSession(true);
            }
            else if (connection instanceof com.elrorio.inet.session.FtpClient)
            {
                com.elrorio.inet.session.FtpClient client = (com.elrorio.inet.session.FtpClient)connection;

                client.connect();
            }
            else if (connection instanceof com.elrorio.inet.ftp2.FtpClient)
            {
                com.elrorio.inet.ftp2.FtpClient client = (com.elrorio.inet.ftp2.FtpClient)connection;

                client.openSession(true);
            }
        }
        catch (Exception e)
        {
            // The stack trace goes to standard error as well as into the wrapped ScriptException.
            e.printStackTrace();
            throw new ScriptException(strings[70] + e.getMessage(), e);
        }

        return null;
    }

    /**
     * Disconnect the client
     */
    public Object visit(NullLiteralNode command, Object extra) throws ScriptException
    {
        // Closes the session but keeps the client in the connection field, so later remote
        // commands still dispatch to it, and a new connect replaces it.
        try
        {
            if (connection instanceof com.elrorio.inet.ftp2.FtpClient)
            {
                com.elrorio.inet.ftp2.FtpClient client = (com.elrorio.inet.ftp2.FtpClient)connection;

                client.closeSession();
            }
            else if (connection instanceof com.elrorio.inet.session.FtpClient)
            {
                com.elrorio.inet.session.FtpClient client = (com.elrorio.inet.session.FtpClient)connection;

                client.disconnect();
            }
            else if (connection instanceof com.elrorio.inet.ftp2.FtpClient)
            {
                com.elrorio.inet.ftp2.FtpClient client = (com.elrorio.inet.ftp2.FtpClient)connection;

                client.closeSession();
            }
        }
        catch (Exception e)
        {
            throw new ScriptException(strings[22] + e.getMessage(), e);
        }

        return null;
    }

    /**
     * Execute a DeleteDirCommand on the remote system
     */
    public Object visit(NameNode2 command, Object extra) throws ScriptException
    {
        // Remote directory removal: ftp2 uses the one-argument selectDirectory, and the session
        // client uses removeFile.
        String pathToDelete = resolveValue(command.getName());
        try
        {
            if (connection instanceof com.elrorio.inet.ftp2.FtpClient)
            {
                com.elrorio.inet.ftp2.FtpClient client = (com.elrorio.inet.ftp2.FtpClient)connection;

                client.selectDirectory(pathToDelete);
            }
            else if (connection instanceof com.elrorio.inet.session.FtpClient)
            {
                com.elrorio.inet.session.FtpClient client = (com.elrorio.inet.session.FtpClient)connection;

                client.removeFile(pathToDelete);
            }
            else if (connection instanceof com.elrorio.inet.ftp2.FtpClient)
            {
                com.elrorio.inet.ftp2.FtpClient client = (com.elrorio.inet.ftp2.FtpClient)connection;

                client.selectDirectory(pathToDelete);
            }
        }
        catch (Exception e)
        {
            throw new ScriptException(strings[27] + pathToDelete + strings[8] + e.getMessage(), e);
        }

        return null;
    }

    /**
     * Execute a RemoveDirCommand on the remote system
     */
    public Object visit(ReferenceNode command, Object extra) throws ScriptException
    {
        // Unlike the NameNode2 command, both client kinds receive true as a second argument here.
        String pathToDelete = resolveValue(command.getName());
        try
        {
            if (connection instanceof com.elrorio.inet.ftp2.FtpClient)
            {
                com.elrorio.inet.ftp2.FtpClient client = (com.elrorio.inet.ftp2.FtpClient)connection;

                client.selectDirectory(pathToDelete, true);
            }
            else if (connection instanceof com.elrorio.inet.session.FtpClient)
            {
                com.elrorio.inet.session.FtpClient client = (com.elrorio.inet.session.FtpClient)connection;

                client.removeEntry(pathToDelete, true);
            }
            else if (connection instanceof com.elrorio.inet.ftp2.FtpClient)
            {
                com.elrorio.inet.ftp2.FtpClient client = (com.elrorio.inet.ftp2.FtpClient)connection;

                client.selectDirectory(pathToDelete, true);
            }
        }
        catch (Exception e)
        {
            throw new ScriptException(strings[11] + pathToDelete + strings[8] + e.getMessage(), e);
        }

        return null;
    }

    /**
     * Delete files on the local file system
     */
    public Object visit(IdentifierNode command, Object extra) throws ScriptException
    {
        // Tries candidates in order: the path under baseDir, then the path as given. Only if
        // neither exists is deleteMatching called, with baseDir, or with null when no base
        // directory is set.
        File localPath = null;
        // Resolved before the try, so a failure in expansion is not reported with the local-delete
        // message.
        String pathToDelete = resolveValue(command.getName());
        try
        {
            if (baseDir != null)
            {
                // see if the path is relative to local directory
                localPath = new File(baseDir, pathToDelete);
                // The first existing candidate is deleted and the method returns. A same-named
                // file in the working directory therefore survives whenever one exists under
                // baseDir.
                if (localPath.exists())
                {
                    fileOps.delete(localPath);
                    return null;
                }

                // see if the path is relative to working directory
                localPath = new File(pathToDelete);
                // Second candidate: the path relative to the working directory.
                if (localPath.exists())
                {
                    fileOps.delete(localPath);
                    return null;
                }

                // Neither candidate exists, so deleteMatching receives the raw name together with
                // baseDir.
                fileOps.deleteMatching(baseDir, pathToDelete);
            }
            else
            {
                localPath = new File(pathToDelete);
                if (localPath.exists())
                {
                    fileOps.delete(localPath);
                    return null;
                }

                // Without a base directory, null takes the place of the directory argument.
                fileOps.deleteMatching(null, pathToDelete);
            }
        }
        catch (Exception e)
        {
            // localPath holds the last candidate tried. When deleteMatching fails, that is the
            // working-directory path.
            throw new ScriptException(strings[54] + localPath.getAbsolutePath() + strings[8] + e.getMessage(), e);
        }

        return null;
    }

    /**
     * Delete a path on the local file system
     */
    public Object visit(CommentNode command, Object extra) throws ScriptException
    {
        File dirToDelete = null;
        String dirPath = resolveValue(command.getText());

        try
        {
            // Same lookup idea as the IdentifierNode command, except that no deleteMatching step
            // exists.
            if (baseDir != null)
            {
                // see if the dirPath is relative to local directory
                dirToDelete = new File(baseDir, dirPath);
                // An existing path under baseDir is deleted and the method returns.
                if (dirToDelete.exists())
                {
                    fileOps.delete(dirToDelete);
                    return null;
                }
                else
                {
                    // see if the dirPath is relative to working directory
                    dirToDelete = new File(dirPath);
                    // When the baseDir candidate does not exist, the working-directory path is
                    // deleted without checking that it exists, so any failure comes from the file
                    // manager.
                    fileOps.delete(dirToDelete);
                }
            }
            else
            {
                dirToDelete = new File(dirPath);
                fileOps.delete(dirToDelete);
            }
        }
        catch (IOException e)
        {
            // Only IOException is wrapped; unchecked exceptions from delete propagate unchanged.
            throw new ScriptException(strings[68] + dirToDelete + strings[8] + e.getMessage(), e);
        }

        return null;
    }

    /**
     * Execute a DownloadFileCommand
     */
    public Object visit(StringValue command, Object extra) throws ScriptException
    {
        // Downloads one remote file: retrieveFile on ftp2, downloadFile on the session client. The
        // local destination is whatever local directory the client holds, which LiteralNode and
        // baseDir set.
        String file = resolveValue(command.getValue());
        try
        {
            if (connection instanceof com.elrorio.inet.ftp2.FtpClient)
            {
                com.elrorio.inet.ftp2.FtpClient client = (com.elrorio.inet.ftp2.FtpClient)connection;
                client.retrieveFile(file);
            }
            else if (connection instanceof com.elrorio.inet.session.FtpClient)
            {
                com.elrorio.inet.session.FtpClient client = (com.elrorio.inet.session.FtpClient)connection;
                client.downloadFile(file);
            }
            else if (connection instanceof com.elrorio.inet.ftp2.FtpClient)
            {
                com.elrorio.inet.ftp2.FtpClient client = (com.elrorio.inet.ftp2.FtpClient)connection;
                client.retrieveFile(file);
            }
        }
        catch (Exception e)
        {
            throw new ScriptException(strings[48] + file + strings[8] + e.getMessage(), e);
        }

        return null;
    }

    /**
     * Execute a DownloadDirCommand
     */
    public Object visit(StringLiteral command, Object extra) throws ScriptException
    {
        // Directory download: downloadTree on ftp2, downloadDirectory on the session client. With
        // no connection nothing happens.
        String dir = resolveValue(command.getValue());
        try
        {
            if (connection instanceof com.elrorio.inet.ftp2.FtpClient)
            {
                com.elrorio.inet.ftp2.FtpClient client = (com.elrorio.inet.ftp2.FtpClient)connection;
                client.downloadTree(dir);
            }
            else if (connection instanceof com.elrorio.inet.session.FtpClient)
            {
                com.elrorio.inet.session.FtpClient client = (com.elrorio.inet.session.FtpClient)connection;
                client.downloadDirectory(dir);
            }
            else if (connection instanceof com.elrorio.inet.ftp2.FtpClient)
            {
                com.elrorio.inet.ftp2.FtpClient client = (com.elrorio.inet.ftp2.FtpClient)connection;
                client.downloadTree(dir);
            }
        }
        catch (Exception e)
        {
            throw new ScriptException(strings[20] + dir + strings[8] + e.getMessage(), e);
        }

        return null;
    }

    /**
     * Execute a DownloadAllCommand
     */
    public Object visit(StringToken command, Object extra) throws ScriptException
    {
        // Bulk download: retrieveMatching on ftp2, downloadFilesIn on the session client.
        String dir = resolveValue(command.getValue());
        try
        {
            if (connection instanceof com.elrorio.inet.ftp2.FtpClient)
            {
                com.elrorio.inet.ftp2.FtpClient client = (com.elrorio.inet.ftp2.FtpClient)connection;
                client.retrieveMatching(dir);
            }
            else if (connection instanceof com.elrorio.inet.session.FtpClient)
            {
                com.elrorio.inet.session.FtpClient client = (com.elrorio.inet.session.FtpClient)connection;
                client.downloadFilesIn(dir);
            }
            else if (connection instanceof com.elrorio.inet.ftp2.FtpClient)
            {
                com.elrorio.inet.ftp2.FtpClient client = (com.elrorio.inet.ftp2.FtpClient)connection;
                client.retrieveMatching(dir);
            }
        }
        catch (Exception e)
        {
            // Unlike the single-file and directory downloads, the message does not quote the path.
            throw new ScriptException(strings[29] + e.getMessage(), e);
        }

        return null;
    }

    /**
     * Execute an UploadDirCommand
     */
    public Object visit(NameTypeNode command, Object extra) throws ScriptException
    {
        // The name is the local directory and the type is the optional remote target name. Both
        // are resolved.
        String file1 = resolveValue(command.getName());
        String file2 = resolveValue(command.getType());
        File pathToCheck = null;

        try
        {
            if (connection instanceof com.elrorio.inet.ftp2.FtpClient)
            {
                com.elrorio.inet.ftp2.FtpClient client = (com.elrorio.inet.ftp2.FtpClient)connection;
                // check local and local relative to base dir
                if (baseDir != null)
                {
                    // The baseDir-relative path is kept only if it exists. Otherwise the name is
                    // used as given, and that path may not exist either.
                    pathToCheck = new File(baseDir, file1);
                    if (!pathToCheck.exists())
                    {
                        pathToCheck = new File(file1);
                    }
                }
                else
                {
                    pathToCheck = new File(file1);
                }

                // A null or all-whitespace target uploads the directory under its local name.
                if ((file2 == null) || (file2.trim().length() == 0))
                {
                    client.uploadDirectory(pathToCheck);
                    return null;
                }

                // With a target, the remote name comes from the script instead of the local one.
                client.uploadDirectory(pathToCheck, file2);
            }
            else if (connection instanceof com.elrorio.inet.session.FtpClient)
            {
                com.elrorio.inet.session.FtpClient client = (com.elrorio.inet.session.FtpClient)connection;
                // check local and local relative to base dir
                if (baseDir != null)
                {
                    pathToCheck = new File(baseDir, file1);
                    if (!pathToCheck.exists())
                    {
                        pathToCheck = new File(file1);
                    }

                }
                else
                {
                    pathToCheck = new File(file1);
                }
                if ((file2 == null) || (file2.trim().length() == 0))
                {
                    // With no target, the session client uploads the directory through uploadFile.
                    client.uploadFile(pathToCheck);
                    return null;
                }

                // With a target, the session client receives a null third argument.
                client.uploadDirectoryAs(pathToCheck, file2, null);
            }
            else if (connection instanceof com.elrorio.inet.ftp2.FtpClient)
            {
                com.elrorio.inet.ftp2.FtpClient client = (com.elrorio.inet.ftp2.FtpClient)connection;
                // check local and local relative to base dir
                if (baseDir != null)
                {
                    pathToCheck = new File(baseDir, file1);
                    if (!pathToCheck.exists())
                    {
                        pathToCheck = new File(file1);
                    }
                }
                else
                {
                    pathToCheck = new File(file1);
                }

                if ((file2 == null) || (file2.trim().length() == 0))
                {
                    client.uploadDirectory(pathToCheck);
                    return null;
                }

                client.uploadDirectory(pathToCheck, file2);
            }
            else
            {
                // With no connection, this ScriptException is caught just below and wrapped again,
                // so its message appears after the strings[66] prefix.
                throw new ScriptException(strings[65]);
            }
        }
        catch (Exception e)
        {
            // file1 is the resolved name from the script, not the baseDir-resolved path.
            throw new ScriptException(strings[66] + file1 + strings[8] + e.getMessage(), e);
        }
        return null;
    }

    /**
     * Execute an UploadFileCommand
     */
    public Object visit(ScopeNameNode command, Object extra) throws ScriptException
    {
        // The scope is the local file and the name is the optional remote name.
        String file1 = resolveValue(command.getScope());
        String file2 = resolveValue(command.getName());
        File pathToCheck = null;

        try
        {
            if (connection instanceof com.elrorio.inet.ftp2.FtpClient)
            {
                com.elrorio.inet.ftp2.FtpClient client = (com.elrorio.inet.ftp2.FtpClient)connection;
                // check local and local relative to base dir
                if (baseDir != null)
                {
                    // Same local lookup as the directory upload: under baseDir if that file
                    // exists, otherwise as given.
                    pathToCheck = new File(baseDir, file1);
                    if (!pathToCheck.exists())
                    {
                        pathToCheck = new File(file1);
                    }
                }
                else
                {
                    pathToCheck = new File(file1);
                }

                // A null or blank remote name keeps the local file name.
                if ((file2 == null) || (file2.trim().length() == 0))
                {
                    client.uploadFile(pathToCheck);
                    return null;
                }

                client.uploadFile(pathToCheck, file2);
            }
            else if (connection instanceof com.elrorio.inet.session.FtpClient)
            {
                com.elrorio.inet.session.FtpClient client = (com.elrorio.inet.session.FtpClient)connection;
                // check local and local relative to base dir
                if (baseDir != null)
                {
                    pathToCheck = new File(baseDir, file1);
                    if (!pathToCheck.exists())
                    {
                        pathToCheck = new File(file1);
                    }
                }
                else
                {
                    pathToCheck = new File(file1);
                }

                if ((file2 == null) || (file2.trim().length() == 0))
                {
                    // For files, the session client uses uploadEntry and uploadEntryAs.
                    client.uploadEntry(pathToCheck);
                    return null;
                }

                client.uploadEntryAs(pathToCheck, file2);
            }
            else if (connection instanceof com.elrorio.inet.ftp2.FtpClient)
            {
                com.elrorio.inet.ftp2.FtpClient client = (com.elrorio.inet.ftp2.FtpClient)connection;
                // check local and local relative to base dir
                if (baseDir != null)
                {
                    pathToCheck = new File(baseDir, file1);
                    if (!pathToCheck.exists())
                    {
                        pathToCheck = new File(file1);
                    }
                }
                else
                {
                    pathToCheck = new File(file1);
                }

                if ((file2 == null) || (file2.trim().length() == 0))
                {
                    client.uploadFile(pathToCheck);
                    return null;
                }

                client.uploadFile(pathToCheck, file2);
            }
            else
            {
                // Rewrapped by the catch below, just as in the directory upload.
                throw new ScriptException(strings[7]);
            }
        }
        catch (Exception e)
        {
            // no local file is resolved when there is no client
            String failedPath = (pathToCheck != null) ? pathToCheck.getAbsolutePath() : file1;
            throw new ScriptException(strings[9] + failedPath + strings[8] + e.getMessage(), e);
        }
        return null;
    }

    /**
     * Execute a SendFileCommand
     */
    public Object visit(UrlNode command, Object extra) throws ScriptException
    {
        // Uploads a single local file with no target name. The local path is resolved the same way
        // as for the other uploads.
        String file = resolveValue(command.getUrl());
        File localFile = null;

        try
        {
            if (connection instanceof com.elrorio.inet.ftp2.FtpClient)
            {
                com.elrorio.inet.ftp2.FtpClient client = (com.elrorio.inet.ftp2.FtpClient)connection;
                // check local and local relative to base dir
                if (baseDir != null)
                {
                    localFile = new File(baseDir, file);
                    if (!localFile.exists())
                    {
                        localFile = new File(file);
                    }
                }
                else
                {
                    localFile = new File(file);
                }
                // ftp2 clients receive true as a second argument. The session client takes only
                // the file.
                client.uploadFile(localFile, true);
            }
            else if (connection instanceof com.elrorio.inet.session.FtpClient)
            {
                com.elrorio.inet.session.FtpClient client = (com.elrorio.inet.session.FtpClient)connection;
                // check local and local relative to base dir
                if (baseDir != null)
                {
                    localFile = new File(baseDir, file);
                    if (!localFile.exists())
                    {
                        localFile = new File(file);
                    }
                }
                else
                {
                    localFile = new File(file);
                }

                client.uploadEntry(localFile);
            }
            else if (connection instanceof com.elrorio.inet.ftp2.FtpClient)
            {
                com.elrorio.inet.ftp2.FtpClient client = (com.elrorio.inet.ftp2.FtpClient)connection;
                // check local and local relative to base dir
                if (baseDir != null)
                {
                    localFile = new File(baseDir, file);
                    if (!localFile.exists())
                    {
                        localFile = new File(file);
                    }
                }
                else
                {
                    localFile = new File(file);
                }
                client.uploadFile(localFile, true);
            }
            else
            {
                // With no connection, this error is rewrapped below with the strings[79] prefix.
                throw new ScriptException(strings[78]);
            }
        }
        catch (Exception e)
        {
            // no local file is resolved when there is no client
            String failedPath = (localFile != null) ? localFile.getAbsolutePath() : file;
            throw new ScriptException(strings[79] + failedPath + strings[8] + e.getMessage(), e);
        }
        return null;
    }

    /**
     * Execute an UploadAllCommand
     */
    public Object visit(HostNode command, Object extra) throws ScriptException
    {
        // Every branch returns or throws inside the try, so the method never reaches its end. A
        // missing connection ends up wrapped with the strings[25] prefix.
        String path = resolveValue(command.getHost());
        try
        {
            if (connection instanceof com.elrorio.inet.ftp2.FtpClient)
            {
                com.elrorio.inet.ftp2.FtpClient client = (com.elrorio.inet.ftp2.FtpClient)connection;
                // Bulk upload: uploadMatching on ftp2, uploadFilesIn on the session client.
                client.uploadMatching(path);
                return null;
            }
            else if (connection instanceof com.elrorio.inet.session.FtpClient)
            {
                com.elrorio.inet.session.FtpClient client = (com.elrorio.inet.session.FtpClient)connection;
                client.uploadFilesIn(path);
                return null;
            }
            else if (connection instanceof com.elrorio.inet.ftp2.FtpClient)
            {
                com.elrorio.inet.ftp2.FtpClient client = (com.elrorio.inet.ftp2.FtpClient)connection;
                client.uploadMatching(path);
                return null;
            }
            else
            {
                throw new ScriptException(strings[24]);
            }
        }
        catch (Exception e)
        {
            throw new ScriptException(strings[25] + e.getMessage(), e);
        }
    }

    /**
     * Set the transfer mode of the session
     */
    public Object visit(TypeNode command, Object extra) throws ScriptException
    {
        // The mode is stored even with no connection. No client creator reads it, so it only takes
        // effect through this command.
        sessionMode = resolveValue(command.getType());
        try
        {
            if (connection != null)
            {
                if (connection instanceof com.elrorio.inet.ftp2.FtpClient)
                {
                    com.elrorio.inet.ftp2.FtpClient client = (com.elrorio.inet.ftp2.FtpClient)connection;
                    // On ftp2 clients, the two mode values lead to connect or disconnect calls.
                    // Any other value changes nothing on the client.
                    if (sessionMode.equals(strings[4])) client.connect();
                    else if (sessionMode.equals(strings[3])) client.disconnect();
                    return null;
                }
                else if (connection instanceof com.elrorio.inet.session.FtpClient)
                {
                    com.elrorio.inet.session.FtpClient client = (com.elrorio.inet.session.FtpClient)connection;
                    // The same two values select text or binary mode on the session client.
                    if (sessionMode.equals(strings[4])) client.setTextMode();
                    else if (sessionMode.equals(strings[3])) client.setBinaryMode();
                    return null;
                }
                else if (connection instanceof com.elrorio.inet.ftp2.FtpClient)
                {
                    com.elrorio.inet.ftp2.FtpClient client = (com.elrorio.inet.ftp2.FtpClient)connection;
                    if (sessionMode.equals(strings[4])) client.connect();
                    else if (sessionMode.equals(strings[3])) client.disconnect();
                }
            }
        }
        catch (Exception e)
        {
            throw new ScriptException(strings[2] + e.getMessage(), e);
        }

        return null;
    }

    /**
     * Rename a file on the local file system
     */
    public Object visit(ReversedLabelValueNode command, Object extra) throws ScriptException
    {
        File source = null;
        File target = null;
        String sourceStr = resolveValue(command.getLabel());
        String targetStr = resolveValue(command.getValue());
        boolean success = false;

        try
        {
            // With baseDir, an existing source under it is renamed to a target that is also under
            // it. Otherwise both paths are used as given. For example, with baseDir /data,
            // renaming a.txt to b.txt moves /data/a.txt to /data/b.txt if that file exists.
            if (baseDir != null)
            {
                source = new File(baseDir, sourceStr);
                target = new File(baseDir, targetStr);
                if (source.exists())
                {
                    success = source.renameTo(target);
                }
                else
                {
                    // Fallback: both names relative to the working directory, even though a base
                    // directory is set.
                    source = new File(sourceStr);
                    target = new File(targetStr);
                    success = source.renameTo(new File(targetStr));
                }
            }
            else
            {
                source = new File(sourceStr);
                target = new File(targetStr);
                success = source.renameTo(new File(targetStr));
            }
        }
        catch (Exception e)
        {
            throw new ScriptException(strings[47] + source.getAbsolutePath() + strings[8] +
                e.getMessage(), e);
        }

        // File.renameTo reports failure by returning false, not by throwing, so it is turned into
        // an error here.
        if (! success)
        {
            // The message quotes the resolved source and target names.
            throw new ScriptException(strings[46] + sourceStr + strings[45] + targetStr);
        }

        return null;
    }

    /**
     * Rename a file on the remote system
     */
    public Object visit(RemoteRenameCommand command, Object extra) throws ScriptException
    {
        String src = resolveValue(command.getSource());
        String tgt = resolveValue(command.getTarget());
        try
        {
            if (connection instanceof com.elrorio.inet.ftp2.FtpClient)
            {
                com.elrorio.inet.ftp2.FtpClient client = (com.elrorio.inet.ftp2.FtpClient)connection;
                // Remote rename: ftp2 receives source and target through authenticate, the session
                // client through rename.
                client.authenticate(src, tgt);
            }
            else if (connection instanceof com.elrorio.inet.session.FtpClient)
            {
                com.elrorio.inet.session.FtpClient client = (com.elrorio.inet.session.FtpClient)connection;
                client.rename(src, tgt);
            }
            else if (connection instanceof com.elrorio.inet.ftp2.FtpClient)
            {
                com.elrorio.inet.ftp2.FtpClient client = (com.elrorio.inet.ftp2.FtpClient)connection;
                client.authenticate(src, tgt);
            }
        }
        catch (Exception e)
        {
            throw new ScriptException(strings[13] + src + strings[8] + e.getMessage(), e);
        }

        return null;
    }

    /**
     * List a remote path and print the result
     */
    public Object visit(NumberNode command, Object extra) throws ScriptException
    {
        // The path is optional. Null lists through listRaw(null) on ftp2 and through
        // listCurrentNames on the session client.
        String path = resolveValue(command.getNumber());
        String results = null;
        try
        {
            if (connection instanceof com.elrorio.inet.ftp2.FtpClient)
            {
                com.elrorio.inet.ftp2.FtpClient client = (com.elrorio.inet.ftp2.FtpClient)connection;
                if (path != null)
                {
                    results = client.listRaw(path);
                }
                else
                {
                    results = ((com.elrorio.inet.ftp2.FtpClient)connection).listRaw(path);
                }
            }
            else if (connection instanceof com.elrorio.inet.session.FtpClient)
            {
                com.elrorio.inet.session.FtpClient client = (com.elrorio.inet.session.FtpClient)connection;
                if (path != null)
                {
                    results = client.listNames(path);
                }
                else
                {
                    results = client.listCurrentNames();
                }
            }
            else if (connection instanceof com.elrorio.inet.ftp2.FtpClient)
            {
                com.elrorio.inet.ftp2.FtpClient client = (com.elrorio.inet.ftp2.FtpClient)connection;
                if (path != null)
                {
                    results = client.listRaw(path);
                }
                else
                {
                    results = client.listRaw();
                }
            }
        }
        catch (Exception e)
        {
            throw new ScriptException(strings[90] + e.getMessage(), e);
        }

        // Printed only when echo is on. With no connection the result is still null, and
        // PrintStream prints the text null.
        printLine(results);

        return null;
    }

    /**
     * Execute a sleep command
     */
    public Object visit(NumberNode2 command, Object extra) throws ScriptException
    {
        // Seconds become milliseconds, so 5 sleeps for 5000 ms. A negative value, or a value above
        // 2147483 that wraps negative, makes Thread.sleep throw IllegalArgumentException, which is
        // not caught here.
        int seconds = command.getValue();

        try
        {
            // An interrupt ends the sleep early. It is caught without restoring the thread's
            // interrupt flag.
            Thread.sleep(seconds * 1000);
        }
        catch (InterruptedException ie)
        {}

        return null;
    }

    /**
     * Returns true if output echo is enabled, false if disabled
     */
    public boolean isEchoEnabled()
    {
        // Same flag that gates printLine.
        return echoEnabled;
    }

    /**
     * Returns the host name or ip address
     */
    public String getHost()
    {
        return host;
    }

    /**
     * Returns the base directory, or null if one has not been set
     */
    public File getBaseDir()
    {
        // Null until LiteralNode or setBaseDir supplies a directory.
        return baseDir;
    }

    /**
     * Returns the path to log messages, or null if one has not been set
     */
    public String getLogPath()
    {
        return logPath;
    }

    /**
     * Returns the session mode setting
     */
    public String getSessionMode()
    {
        return sessionMode;
    }

    /**
     * Returns the passive mode flag
     */
    public boolean isAutoResume()
    {
        // Returns passiveMode, the same flag that setAutoResume writes.
        return passiveMode;
    }

    /**
     * Returns the password
     */
    public String getPassword()
    {
        // Reaches the client only through the next openConnection.
        return password;
    }

    /**
     * Returns the port, or -1 if one has not been set
     */
    public int getPort()
    {
        // -1 means unset, and the client's default port applies.
        return port;
    }

    /**
     * Returns true if connections will be made securely, false if not
     */
    public boolean isSecureMode()
    {
        // Set by applyOption and by the boolean secure option. None of the client creators read
        // it.
        return secureMode;
    }

    /**
     * Returns the user name
     */
    public String getUsername()
    {
        return username;
    }

    /**
     * Enable or disable echoing of output
     */
    public void setEchoEnabled(boolean enabled)
    {
        // The flag is stored first, then pushed to any existing client. Failures there are printed
        // and otherwise ignored, so the stored flag still changes.
        echoEnabled = enabled;
        if (connection != null)
        {
            try
            {
                if (connection instanceof com.elrorio.inet.ftp2.FtpClient)
                {
                    com.elrorio.inet.ftp2.FtpClient client = (com.elrorio.inet.ftp2.FtpClient)connection;
                    client.setLogging(echoEnabled);
                }
                else if (connection instanceof com.elrorio.inet.session.FtpClient)
                {
                    com.elrorio.inet.session.FtpClient client = (com.elrorio.inet.session.FtpClient)connection;
                    client.setDebug(echoEnabled);
                }
                else if (connection instanceof com.elrorio.inet.ftp2.FtpClient)
                {
                    com.elrorio.inet.ftp2.FtpClient client = (com.elrorio.inet.ftp2.FtpClient)connection;
                    client.setLogging(echoEnabled);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set the host name or ip address
     */
    public void setHost(String hostOrIP)
    {
        // Takes effect only at the next connect, because clients copy it when they are created.
        host = hostOrIP;
    }

    /**
     * Affects only session clients, and the value is not stored, so it must run after connect to
     * take effect. Three table values select a table string, a carriage return or a line feed,
     * which is passed to setClientName. Other values do nothing.
     */
    public void setLineEnding(String type)
    {
        if (connection instanceof com.elrorio.inet.session.FtpClient)
        {
            if (type.equals(strings[58])) ((com.elrorio.inet.session.FtpClient)connection).setClientName(strings[55]);
            else if (type.equals(strings[56])) ((com.elrorio.inet.session.FtpClient)connection).setClientName("\r");
            else if (type.equals(strings[57])) ((com.elrorio.inet.session.FtpClient)connection).setClientName("\n");
        }
    }

    /**
     * Set the base directory on the local file system
     */
    public void setBaseDir(File directory)
    {
        // Unlike the LiteralNode command, this does not update an existing client.
        baseDir = directory;
    }

    /**
     * Set the path to output messages
     */
    public void setLogPath(String path) throws ScriptException
    {
        // logPath is recorded before the stream opens, so it changes even when opening fails.
        logPath = path;
        File logLocation = new File(logPath);

        FileOutputStream out = null;
        // FileOutputStream creates or truncates the file. If the file cannot be opened, mkdirs is
        // tried on the path itself, and a failure of that throws.
        try {out = new FileOutputStream(new File(logPath));}
        catch (FileNotFoundException fe)
        {
            if (! logLocation.mkdirs())
            {
                throw new ScriptException(strings[23] + logLocation.getAbsolutePath());
            }
        }
        catch (IOException ie)
        {
            throw new ScriptException(strings[23] + logLocation.getAbsolutePath());
        }

        // The new stream becomes output and is also pushed to any existing client. The previous
        // output stream is not closed here.
        setOutput(new PrintStream(out));
    }

    /**
     * Set the output location to a PrintStream
     */
    public void setOutput(PrintStream out)
    {
        // Also redirects the client's log stream, so protocol logging follows the script output.
        output = out;
        if (connection != null)
        {
            if (connection instanceof com.elrorio.inet.ftp2.FtpClient)
            {
                ((com.elrorio.inet.ftp2.FtpClient)connection).setLogStream(output);
            }
            else if (connection instanceof com.elrorio.inet.session.FtpClient)
            {
                ((com.elrorio.inet.session.FtpClient)connection).setLogStream(output);
            }
            else if (connection instanceof com.elrorio.inet.ftp2.FtpClient)
            {
                ((com.elrorio.inet.ftp2.FtpClient)connection).setLogStream(output);
            }
        }
    }

    /**
     * Set the session mode
     */
    public void setSessionMode(String type)
    {
        // Unlike the TypeNode command, this only stores the mode and applies nothing to a client.
        sessionMode = type;
    }

    /**
     * Set the passive mode flag
     */
    public void setAutoResume(boolean enabled)
    {
        // Applied to ftp2 clients when they are created, through setPassiveOnly.
        passiveMode = enabled;
    }

    /**
     * Set the password
     */
    public void setPassword(String pass)
    {
        password = pass;
    }

    /**
     * Set the user name
     */
    public void setUsername(String user)
    {
        username = user;
    }

    /**
     * Set the port
     */
    public void setPort(int p)
    {
        // Only values other than -1 are passed to clients.
        port = p;
    }

    /**
     * Set the timeout in seconds
     */
    public void setTimeoutSeconds(int secs)
    {
        // Used at the next connect: 30 becomes 30000 ms on the client.
        timeoutSeconds = secs;
    }

    /**
     * Set the secure mode
     */
    public void setSecureMode(boolean secure) throws ScriptException
    {
        // Enabling is refused when a system property starts with any of five table prefixes. A
        // missing property makes startsWith throw NullPointerException. Disabling is always
        // accepted.
        if (secure)
        {
            String systemValue = System.getProperty(strings[37]);
            if ((systemValue.startsWith(strings[38])) || (systemValue.startsWith(strings[40])) ||
                (systemValue.startsWith(strings[39])) || (systemValue.startsWith(strings[43])) ||
                (systemValue.startsWith(strings[41])))
            {
                throw new ScriptException(strings[42] + systemValue + strings[44]);
            }
        }

        // Reached only when the check passes, so a refused request leaves the previous value.
        secureMode = secure;
    }

    /**
     * Set the connection mode
     */
    public void setConnectionMode(String mode)
    {
        // Not validated; openConnection and createSecureFtpClient interpret it later.
        connectionMode = mode;
    }

    /**
     * Get the connection mode
     */
    public String getConnectionMode()
    {
        return connectionMode;
    }

    /**
     * Return the input with any embedded variables replaced by their values
     */
    public String expandVariables(String input)
    {
        // Null passes through as null.
        if (input != null)
        {
            StringBuffer buf = new StringBuffer();
            // Finds the start marker and an end position after it. The variable name is taken from
            // two characters past the start up to that end position.
            int markerStart = input.indexOf(strings[49]);
            int markerEnd = input.indexOf("", input.indexOf(strings[49]));
            if ( (markerStart != -1) && (markerEnd != -1) )
            {
                // The text before the marker is kept as is.
                buf.append(input.substring(0, markerStart));
                // An unset variable gives null from getVariable, and StringBuffer appends it as
                // the four letters null.
                buf.append(getVariable(input.substring(markerStart + 2, markerEnd)));
                // The one character at the end position is skipped, and the rest follows.
                buf.append(input.substring(markerEnd + 1));
                // Recurses on the whole rebuilt text, so a substituted value that itself contains
                // a marker is expanded as well. A value that reproduces its own marker would
                // recurse until the stack overflows.
                return expandVariables(buf.toString());
            }
            else
            {
                buf.append(input);
                // Escapes are processed only once, after the last marker has been replaced.
                return unescape(buf.toString());
            }
        }
        else
        {
            return null;
        }
    }

    /**
     * Un-escape control characters
     */
    public static String unescape(String input)
    {
        // A null input throws NullPointerException here, before the try.
        StringBuffer result = new StringBuffer(input.length());
        try
        {
            // Each recognized backslash pair uses up two characters, hence the extra x++ in every
            // matching branch.
            for (int x = 0; x < input.length(); x++)
            {
                if ((input.charAt(x) == '\\') && (input.charAt(x + 1) == '\"'))
                {
                    // A backslash before a double quote is replaced by a fixed literal instead of
                    // being copied.
                    result.append("");
                    x++;
                }
                else if ((input.charAt(x) == '\\') && (input.charAt(x + 1) == 'r'))
                {
                    // A backslash before r, n or t becomes a carriage return, line feed or tab.
                    // The four characters a, backslash, n, b become a, newline, b.
                    result.append("\r");
                    x++;
                }
                else if ((input.charAt(x) == '\\') && (input.charAt(x + 1) == 'n'))
                {
                    result.append("\n");
                    x++;
                }
                else if ((input.charAt(x) == '\\') && (input.charAt(x + 1) == 't'))
                {
                    result.append("\t");
                    x++;
                }
                else if ((input.charAt(x) == '\\') && (input.charAt(x + 1) == '\\'))
                {
                    // A doubled backslash is likewise replaced by a fixed literal.
                    result.append("");
                    x++;
                }
                else
                {
                    // Any other character is copied unchanged, including a backslash before an
                    // unlisted letter.
                    result.append(input.charAt(x));
                }
            }
        }
        catch (Exception e)
        {
            // do nothing
        }

        // A lone trailing backslash makes charAt(x + 1) throw. The catch ends the loop, so that
        // backslash is dropped and the text before it is returned.
        return result.toString();
    }

    /**
     * Output a message if echo is enabled
     */
    public void printLine(String msg)
    {
        // Writes to output, which may be System.out or a log file opened by setLogPath.
        if (echoEnabled) output.println(msg);
    }

    /**
     * Event for a file copy
     */
    public void onFileCopied(FileCopiedEvent e)
    {
        // Callback from the file manager registered in the constructor. It prints a table prefix,
        // the source, a separator and the target.
        printLine(strings[10] + e.getSource() + strings[1] + e.getTarget());
    }

    /**
     * Event for an error message
     */
    public void onError(ErrorEvent2 e)
    {
        // File manager errors are printed only when echo is on; they do not stop the script.
        printLine(strings[26] + e.getMessage());
    }

    /**
     * Event for a file move
     */
    public void onFileMoved(FileMovedEvent e)
    {
        // Same format as the copy message, with a different prefix.
        printLine(strings[60] + e.getSource() + strings[1] + e.getTarget());
    }

    /**
     * Client event callbacks, registered when each client is created. Each one prints a table
     * prefix and fields of the event. The empty ones, such as the progress callbacks, print
     * nothing.
     */
    public void onSession(com.elrorio.inet.ftpcore.LoginEvent e) { printLine(strings[12] + e.getUser()); }
    public void onListing(com.elrorio.inet.ftpcore.LinkEvent e) { printLine(strings[69] + e.getTarget()); }
    public void onFileOperation(com.elrorio.inet.ftpcore.FileOperationEvent e) { printLine(strings[0] + e.getPath() + strings[1] + e.getSourcePath()); }
    public void onResponse(com.elrorio.inet.ftpcore.RenameEvent e) { printLine(strings[18] + e.getFrom()); }
    public void onConnected(com.elrorio.inet.ftpcore.TextEvent e) { printLine(strings[21] + e.getText()); }
    public void onProgress(com.elrorio.inet.ftpcore.ListingEvent2 e) {}
    public void onDisconnected(com.elrorio.inet.ftpcore.StatusEvent3 e) { printLine(strings[52] + e.getStatus()); }
    public void onLogin(com.elrorio.inet.ftpcore.StatusEvent e) {}
    public void onError(com.elrorio.inet.ftpcore.ChangeEvent e) { printLine(strings[28] + e.getName()); }
    /**
     * Prints local path, remote path and offset, separated by table strings.
     */
    public void onTimeout(com.elrorio.inet.ftpcore.TransferEvent e) { printLine(strings[50] + e.getLocalPath() + strings[14] + e.getRemotePath() + strings[17] + e.getOffset() + strings[16]); }
    public void onTransferProgress(com.elrorio.inet.ftpcore.TransferProgressEvent e) {}
    public void onStatus(com.elrorio.inet.ftpcore.StatusEvent4 e) {}
    public void onQuit(com.elrorio.inet.ftpcore.NameEvent e) {}
    /**
     * Same layout, with name, path and size.
     */
    public void onFileEntry(com.elrorio.inet.ftpcore.FileEntryEvent e) { printLine(strings[15] + e.getName() + strings[14] + e.getPath() + strings[17] + e.getSize() + strings[16]); }

    /**
     * The second listener interface follows the same pattern: a table prefix and event fields.
     * Several prefixes are shared with the callbacks above.
     */
    public void visit(com.elrorio.inet.command2.DirectoryCommand e) { printLine(strings[52] + e.getText()); }
    public void visit(com.elrorio.inet.command2.MoveCommand e) { printLine(strings[12] + e.getFirst()); }
    public void visit(com.elrorio.inet.command2.CopyCommand e) { printLine(strings[69] + e.getFirst()); }
    public void visit(com.elrorio.inet.command2.AttributesCommand e) { printLine(strings[67] + e.getFirst() + strings[1] + e.getSecond()); }
    public void visit(com.elrorio.inet.command2.RenameCommand e) { printLine(strings[51] + e.getFirst()); }
    public void visit(com.elrorio.inet.command2.FolderCommand e) { printLine(strings[21] + e.getText()); }
    public void visit(com.elrorio.inet.command2.ListCommand e) {}
    /**
     * Prints source, offset and length, separated by the same table strings as onTimeout.
     */
    public void visit(com.elrorio.inet.command2.ReadCommand e) { printLine(strings[50] + e.getSource() + strings[14] + e.getOffset() + strings[17] + e.getLength() + strings[16]); }
    public void visit(com.elrorio.inet.command2.TextCommand e) { printLine(strings[28] + e.getText()); }
    public void visit(com.elrorio.inet.command2.SeekCommand e) {}
    public void visit(com.elrorio.inet.command2.WriteCommand e) { printLine(strings[15] + e.getSource() + strings[14] + e.getOffset() + strings[17] + e.getLength() + strings[16]); }

    /**
     * Gets the keyFilePathValue attribute of the CommandExecutor object
     *
     *@return    The keyFilePathValue value
     */
    public String getKeyFilePathValue()
    {
        return this.keyFilePath;
    }

    /**
     * Sets the keyFilePathValue attribute of the CommandExecutor object
     *
     *@param  keyFilePathValue  The new keyFilePathValue value
     * @throws com.elrorio.script.ScriptException
     */
    public void setKeyFilePathValue(String keyFilePathValue) throws ScriptException
    {
        // The file must exist when the option is set. Its contents are read only later, in
        // createHttpClient.
        File keyFilePathToCheck = new File(keyFilePathValue);
        if (! keyFilePathToCheck.exists())
            throw new ScriptException(strings[33] + keyFilePathToCheck.getAbsolutePath() + strings[34]);

        // Stored only after the check passes, so a failed check keeps the previous path.
        this.keyFilePath = keyFilePathValue;
    }

    public void closeOutput()
    {
        // System.out is never closed; any other stream, such as a log file, is.
        if (output != System.out) output.close();
    }

    /**
     * Table of message parts and option keywords, indexed by position throughout the class, so
     * reordering entries changes behavior everywhere. Being static, it is filled at class load,
     * before instance field initializers such as connectionMode read it, even though it is
     * declared last.
     */
    private static final String[] strings = {
        decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
        decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
        decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
        decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
        decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
        decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
        decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
        decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
        decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
        decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
        decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
        decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
        decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
        decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
        decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
        decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
        decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
        decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
        decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
        decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
        decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
        decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
        decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
        decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
        decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
        decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
        decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
        decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
        decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
        decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
        decryptString(decryptChars(""))
    };


    /**
     * Inputs with a length other than one are returned as is, as characters.
     */
    private static char[] decryptChars(String theString)
    {
        char[] result = theString.toCharArray();

        // A single character is XORed with the character 1.
        if (result.length == 1) result[0] = (char)(result[0] ^ '1');

        return result;
    }

    /**
     * Decode an entry of the string table with a repeating five character key
     */
    private static String decryptString(char[] st)
    {
        for (int i = 0, n = st.length; i < n; i++)
        {
            int key;
            // The key depends on position modulo 5: positions 0 to 4 use 41, 77, 73, 3 and 49,
            // then the pattern repeats. Position 7, for example, uses 73.
            switch (i % 5)
            {
                case 0: key = 41; break;
                case 1: key = 77; break;
                case 2: key = 73; break;
                case 3: key = 3; break;
                default: key = 49; break;
            }
            // Changes the passed array in place, and the resulting String is built from it.
            st[i] = (char)(st[i] ^ key);
        }
        // intern returns the canonical instance, so equal entries share one String object.
        return new String(st).intern();
    }

}
