/*
 * Starts file transfers on a background task and records their progress. Each log method builds a
 * message from the event's fields, writes it only when debug output is on, and then notifies the
 * registered LogListener instances. Transfers go through startTransfer, which builds a fresh
 * TransferQueue and FileTransferTask, links them, starts the task and then calls rethrow on the
 * queue. Of the many settings, log consults only debugEnabled and output. The level and mode
 * setters check their argument against fixed ranges and throw ItemException otherwise.
 */
package com.elrorio;

import com.elrorio.util.event.AbstractEvent;

import java.io.File;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.event.EventListenerList;

public class TransferLogger {
    /**
     * Log level codes; setLogLevel accepts exactly these three values, 0 to 2.
     */
    public static final int LEVEL_ERROR = 2;
    public static final int LEVEL_WARN = 1;
    public static final int LEVEL_INFO = 0;
    /**
     * Output mode codes; setOutputMode rejects any other int with ItemException.
     */
    public static final int OUTPUT_MODE_0 = 0;
    public static final int OUTPUT_MODE_1 = 1;
    public static final int OUTPUT_MODE_2 = 2;
    private String logFileName = null;
    private String logHeader = null;
    private String logFooter = null;
    boolean debugEnabled = false;
    PrintStream output = System.out;
    private boolean timestampsEnabled = true;
    private boolean verboseEnabled = false;
    /**
     * maxLogLevel starts at 3, and setMaxLogLevel stores any value without the range check that
     * logLevel and traceLevel get.
     */
    private int maxLogLevel = 3;
    private int logLevel = 2;
    private int traceLevel = 1;
    private int outputMode = OUTPUT_MODE_0;
    /**
     * getListeners returns a new array, so a listener added or removed during a callback loop does
     * not change the loop already running.
     */
    private EventListenerList listeners = new EventListenerList();
    private boolean loggingEnabled = true;
    /**
     * Both fields are replaced on each startTransfer call, so stopLogging can reach only the
     * latest queue.
     */
    private FileTransferTask thread = null;
    private TransferQueue queue = null;

    /**
     * Message fragments built once at class load. Each index belongs to a specific log or setter
     * method, and index 16 separates name and path in logTransfer.
     */
    private static final String[] decodedStrings = new String[] {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

    /**
     * The queue is given its thread before the thread starts. rethrow runs after start, so
     * whatever it throws propagates out through synchronize.
     */
    private void startTransfer(TransferSpec spec, File dir, int mode) throws TransferException {
        this.queue = new TransferQueue();
        this.thread = new FileTransferTask(this.queue, this, spec, dir, mode);
        this.queue.setThread(this.thread);
        this.thread.start();
        this.queue.rethrow();
    }

    /**
     * The two overloads differ only in parameter order and pass mode 0 or 1 to startTransfer, so
     * swapping the arguments changes the mode.
     */
    public void synchronize(File dir, TransferSpec spec) throws TransferException {
        startTransfer(spec, dir, 0);
    }

    public void synchronize(TransferSpec spec, File dir) throws TransferException {
        startTransfer(spec, dir, 1);
    }

    /**
     * Writes a fixed message and then calls onError on each listener; when instanceCounter is
     * nonzero the loop stops after the first listener.
     */
    public synchronized void logErrorEvent(ErrorLogEvent evnt) {
        int n = TransferLogger.instanceCounter;
        log(decodedStrings[18]);

        LogListener[] callbacks = (LogListener[])this.listeners.getListeners(LogListener.class);
        for (int i = 0; i < callbacks.length; i++) {
            callbacks[i].onError(evnt);
            if (n != 0) {
                break;
            }
        }
    }

    public synchronized void logTransfer(FileEntry2 evnt) {
        int n = TransferLogger.instanceCounter;
        // Kind 1 and all other kinds use different message prefixes; with a nonzero
        // instanceCounter, kind 1 writes both forms.
        if (evnt.getKind() == 1) {
            log(decodedStrings[17] + evnt.getName() + decodedStrings[16] + evnt.getPath());
            if (n != 0) {
                log(decodedStrings[15] + evnt.getName() + decodedStrings[16] + evnt.getPath());
            }
        }
        else {
            log(decodedStrings[15] + evnt.getName() + decodedStrings[16] + evnt.getPath());
        }

        LogListener[] callbacks = (LogListener[])this.listeners.getListeners(LogListener.class);
        for (int i = 0; i < callbacks.length; i++) {
            callbacks[i].transfer(evnt);
            if (n != 0) {
                break;
            }
        }
    }

    public synchronized void logFileInfo(FileInfo2 evnt) {
        // Type 0 writes a line with the path before the name, and other types write one with the
        // name before the path. For type 0 with instanceCounter zero the method returns early, so
        // only one line appears; otherwise both lines are written. No listener is notified here.
        if (evnt.getType() == 0) {
            log(decodedStrings[8] + evnt.getLastModified() + decodedStrings[12] + evnt.getSize() + decodedStrings[11] + evnt.getPath() + decodedStrings[7] + evnt.getName());
            if (instanceCounter == 0) {
                return;
            }
        }
        log(decodedStrings[10] + evnt.getLastModified() + decodedStrings[12] + evnt.getSize() + decodedStrings[11] + evnt.getName() + decodedStrings[9] + evnt.getPath()); 
    }

    public synchronized void logSkip(SkipEvent evnt)
    {
        int n = TransferLogger.instanceCounter;
        log(decodedStrings[2] + evnt.getName());

        LogListener[] callbacks = (LogListener[])this.listeners.getListeners(LogListener.class);
        for (int i = 0; i < callbacks.length; i++) {
            callbacks[i].onSkip(evnt);
            if (n != 0) {
                break;
            }
        }
    }

    public synchronized void logElapsed(ElapsedTimeEvent evnt)
    {
        int n = TransferLogger.instanceCounter;
        // Elapsed time is in milliseconds. For 3725000 ms: hours = 3725000 / 3600000 = 1, mins =
        // 3725000 / 60000 - 60 = 62 - 60 = 2, secs = 3725 - 120 - 3600 = 5, giving 1 h 2 m 5 s.
        int time_cnt_sec = 1000;
        int time_cnt_min = time_cnt_sec * 60;

        long hours = evnt.getElapsedTime() / (time_cnt_min * 60);
        long mins = evnt.getElapsedTime() / time_cnt_min - hours * 60L;
        long secs = evnt.getElapsedTime() / time_cnt_sec - mins * 60L - hours * 60L * 60L;

        log(decodedStrings[4] + hours + decodedStrings[6] + mins + decodedStrings[5] + secs + decodedStrings[3]);

        LogListener[] callbacks = (LogListener[])this.listeners.getListeners(LogListener.class);
        for (int i = 0; i < callbacks.length; i++) {
            callbacks[i].onElapsedTime(evnt);
            if (n != 0)
            {
                // A nonzero instanceCounter flips the shared AbstractEvent.toggled flag once here.
                // TransferSpec's copy constructor reads that flag to decide whether to increment
                // instanceCounter.
                AbstractEvent.toggled = !AbstractEvent.toggled;
                break;
            }
        }
    }

    /**
     * Unlike the other notifiers, logData is not synchronized and writes no log line; it only
     * forwards the event to listeners.
     */
    public void logData(DataEvent evnt)
    {
        int n = TransferLogger.instanceCounter;
        LogListener[] callbacks = (LogListener[])this.listeners.getListeners(LogListener.class);
        for (int i = 0; i < callbacks.length; i++) {
            callbacks[i].onData(evnt);
            if (n != 0) {
                break;
            }
        }
    }

    /**
     * Nothing is written unless debug output is enabled and a stream is set. timestampsEnabled is
     * not consulted, so every written line starts with a date and time in the default locale
     * format.
     */
    public synchronized void log(String message) {
        if (isDebugEnabled())
        {
            if (this.output != null)
            {
                this.output.print(SimpleDateFormat.getDateTimeInstance().format(new Date(System.currentTimeMillis())));
                this.output.print(" ");
                this.output.println(message);
            }
        }
    }

    public void setLoggingEnabled(boolean value) {
        this.loggingEnabled = value;
    }

    public boolean isLoggingEnabled()
    {
        return this.loggingEnabled;
    }

    public void setLogFileName(String value) {
        this.logFileName = value;
    }

    public String getLogFileName()
    {
        return this.logFileName;
    }

    public void setLogHeader(String logHeader)
    {
        this.logHeader = logHeader;
    }

    public String getLogHeader()
    {
        return this.logHeader;
    }

    public void setDebugEnabled(boolean debugEnabled)
    {
        this.debugEnabled = debugEnabled;
    }

    public boolean isDebugEnabled()
    {
        return this.debugEnabled;
    }

    public void setOutput(PrintStream output)
    {
        this.output = output;
    }

    public PrintStream getOutput()
    {
        return this.output;
    }

    public void setTimestampsEnabled(boolean timestampsEnabled)
    {
        this.timestampsEnabled = timestampsEnabled;
    }

    public boolean isTimestampsEnabled()
    {
        return this.timestampsEnabled;
    }

    public void setVerboseEnabled(boolean verboseEnabled)
    {
        this.verboseEnabled = verboseEnabled;
    }

    public boolean isVerboseEnabled()
    {
        return this.verboseEnabled;
    }

    public void setMaxLogLevel(int level)
    {
        this.maxLogLevel = level;
    }

    public int getMaxLogLevel()
    {
        return this.maxLogLevel;
    }

    public void setLogFooter(String logFooter)
    {
        this.logFooter = logFooter;
    }

    public String getLogFooter()
    {
        return this.logFooter;
    }

    public void setLogLevel(int logLevel)
    {
        // Only 0, 1 and 2 are stored; any other value throws ItemException and keeps the previous
        // level.
        if ((logLevel == 2) || (logLevel == 1) || (logLevel == 0))
        {
            this.logLevel = logLevel;
        }
        else
            throw new ItemException(this, decodedStrings[13] + logLevel + decodedStrings[0]);
    }

    public int getLogLevel()
    {
        return this.logLevel;
    }

    public void setTraceLevel(int level)
    {
        // Levels from 1 to 10 pass this check; a value outside that range throws ItemException
        // without changing traceLevel.
        if ((level > 0) && (level < 11))
        {
            this.traceLevel = level;
            if (instanceCounter == 0)
                return;
        }
        throw new ItemException(this, decodedStrings[1] + level + decodedStrings[0]);
    }

    public int getTraceLevel()
    {
        return this.traceLevel;
    }

    public void setOutputMode(int mode)
    {
        if ((mode == 1) || (mode == 0) || (mode == 2))
        {
            this.outputMode = mode;
        }
        else
            throw new ItemException(this, decodedStrings[14] + mode + decodedStrings[0]);
    }

    public int getOutputMode()
    {
        return this.outputMode;
    }

    /**
     * Has no effect before the first synchronize call, because queue stays null until
     * startTransfer runs.
     */
    public void stopLogging()
    {
        if (this.queue != null)
            this.queue.interrupt();
    }

    public void addLogListener(LogListener listener)
    {
        this.listeners.add(LogListener.class, listener);
    }

    public void removeLogListener(LogListener listener)
    {
        this.listeners.remove(LogListener.class, listener);
    }
    /**
     * Shared static counter read by many methods here and in TransferSpec; TransferSpec's copy
     * constructor increments it when AbstractEvent.toggled is set.
     */
    public static int instanceCounter;

    private static char[] decodeChars(final String value) {
        final char[] array = value.toCharArray();
        if (array.length == 1) {
            array[0] ^= '<';
        }
        return array;
    }

    /**
     * Each character is XORed with a key chosen by its position modulo five, and the result is
     * interned; decodeChars applies one extra XOR when the input has exactly one character.
     */
    private static String decodeString(final char[] array) {
        for (int length = array.length, i = 0; i < length; ++i) {
            char c = array[i];
            switch (i % 5) {
                case 0: {
                    c ^= 'H';
                    break;
                }
                case 1: {
                    c ^= 'e';
                    break;
                }
                case 2: {
                    c ^= '\b';
                    break;
                }
                case 3: {
                    c ^= 'm';
                    break;
                }
                default: {
                    c ^= '<';
                    break;
                }
            }
            array[i] = c;
        }
        return new String(array).intern();
    }
}
