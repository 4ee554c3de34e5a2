package com.elrorio.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

/**
 * The FTP and transfer clients log their protocol lines to a stream (FtpClient.setLogStream): records
 * below the level are dropped, a closed logger writes nothing more.
 */
public class LoggerTest {

    @Test
    public void protocolLinesAtOrAboveTheLevelReachTheStream() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(bytes, true);
        Logger logger = new Logger(Logger.Level.INFO, out);
        logger.setShowLevel(false);
        logger.setShowTimestamp(false);
        logger.fine("hidden");
        logger.info("USER anonymous");
        logger.error("530 Login incorrect.");
        logger.setLevel(Logger.Level.OFF);
        logger.error("dropped");
        logger.setLevel(Logger.Level.FINE);
        logger.close();
        logger.info("after close");
        String separator = System.getProperty("line.separator");
        assertEquals("USER anonymous" + separator + "530 Login incorrect." + separator, bytes.toString());
    }
}
