package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.Logger;

import java.io.PrintStream;

/**
 * Logger Configuration.
 *
 * <code>LoggerConfig</code> holds the level and the output stream
 * used to create a SessionLogger.
 * <p>
 * The default level is OFF (no logging) and the default
 * stream is the stdout stream.
 *
 */
public class LoggerConfig {
    volatile private Logger.Level level = Logger.Level.OFF;
    volatile private PrintStream  stream = System.out;

    public Logger.Level getLevel() {
        return level;
    }

    public void setLevel(Logger.Level level) {
        Assert.notNull(level);
        this.level = level;
    }

    public PrintStream getStream() {
        return stream;
    }

    public void setStream(PrintStream stream) {
        Assert.notNull(stream);
        this.stream = stream;
    }

    public SessionLogger createLogger() {
        return new SessionLogger(level, stream);
    }
}
