/*
 * Runs one indexing pass: run() logs a start message, dispatches a DomainsQueryEvent on the stored
 * event context to get the domains, and hands them to Algorithms.forEach with a
 * SearchingService$DomainIndexer bound to the engine. Any Throwable from the query or from
 * indexing is caught and logged at WARNING, so the completion message is logged only when forEach
 * returns normally. The log texts and the logger name come from a static table that decode builds
 * when the class loads.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.common.DomainsQueryEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SearchingService$Indexer implements Runnable {
    private final EventContext context;
    private final SearchingEngine engine;
    private final Logger logger;
    /**
     * Table read by position: entry 1 names the logger, 2 is the start message, 0 the completion
     * message and 3 the warning text; each entry passes through encodedChars and then decode.
     */
    private static final String[] strings = {decode(encodedChars("")),
            decode(encodedChars("")),
            decode(encodedChars("")),
            decode(encodedChars(""))};

    /**
     * Each argument is checked with Assert.notNull before it is stored, and the logger is looked
     * up once here, so every run reuses it.
     */
    public SearchingService$Indexer(final EventContext context, final SearchingEngine engine) {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(engine);
        this.engine = engine;
        this.logger = Logger.getLogger(SearchingService$Indexer.strings[1]);
    }

    @Override
    public void run() {
        this.logStarted();
        try {
            // A new DomainIndexer is made for each pass, and every domain of that pass shares the
            // one engine.
            Algorithms.forEach(new DomainsQueryEvent(this.context).dispatch().getDomains(), new SearchingService$DomainIndexer(this.engine));
            this.logCompleted();
        }
        catch (Throwable t) {
            this.logError(t);
        }
    }

    private void logStarted() {
        if (this.logger.isLoggable(Level.FINE)) {
            this.logger.log(Level.FINE, SearchingService$Indexer.strings[2]);
        }
    }

    private void logCompleted() {
        if (this.logger.isLoggable(Level.FINE)) {
            this.logger.log(Level.FINE, SearchingService$Indexer.strings[0]);
        }
    }

    private void logError(final Throwable cause) {
        if (this.logger.isLoggable(Level.WARNING)) {
            this.logger.log(Level.WARNING, SearchingService$Indexer.strings[3], cause);
        }
    }

    /**
     * Only a one-character input is changed, by flipping its single char with a fixed char; any
     * other length is returned as is, and decode then overwrites that same array in place.
     */
    private static char[] encodedChars(final String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            final int n = 0;
            charArray[n] ^= '5';
        }
        return charArray;
    }

    // Removes the rotating XOR mask from an encoded string
    private static String decode(final char[] array) {
        for (int length = array.length, i = 0; i < length; ++i) {
            final char c = array[i];
            int n = 0;
            // The mask repeats every five positions, so index 7 uses the same constant as index 2
            // and index 10 the same as index 0.
            switch (i % 5) {
                case 0: {
                    n = 104;
                    break;
                }
                case 1: {
                    n = 46;
                    break;
                }
                case 2: {
                    n = 59;
                    break;
                }
                case 3: {
                    n = 93;
                    break;
                }
                default: {
                    n = 53;
                    break;
                }
            }
            array[i] = (char)(c ^ n);
        }
        return new String(array).intern();
    }
}
