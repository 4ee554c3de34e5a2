/*
 * Static helpers close Lucene writers, readers, searchers and directories, logging any failure
 * instead of throwing it, and check whether a directory holds a readable index. Null arguments are
 * ignored, so callers can pass resources that were never opened from their finally blocks.
 */
package com.elrorio.inet.mft.subsystems.searching.lucene;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.store.Directory;

public class LuceneTools {

    /**
     * Any failure to open a reader counts as no index, so an unreadable index also reports false;
     * a reader that does open is closed at once.
     */
    public static boolean indexExists(Directory directory) {
        try {
            close(IndexReader.open(directory));
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Runs unlock in finally, so a write lock left on the directory is released even when closing
     * the writer throws; a null writer skips both steps.
     */
    public static void close(IndexWriter indexWriter, Directory directory) {
        if (indexWriter == null) return;
        try {
            indexWriter.close();
        } catch (Exception e) {
            logError(messages[0], e);
        } finally {
            unlock(directory);
        }
    }

    /**
     * Forcibly removes the write lock whoever holds it; failures are logged at WARNING.
     */
    public static void unlock(Directory directory) {
        try {
            if (IndexWriter.isLocked(directory)) {
                IndexWriter.unlock(directory);
            }
        } catch (Exception e) {
            logError(messages[1], e);
        }
    }

    public static void close(Directory directory) {
        if (directory == null) return;
        try {
            directory.close();
        } catch (Exception e) {
            logError(messages[3], e);
        }
    }

    public static void close(IndexSearcher searcher) {
        if (searcher == null) return;
        try {
            searcher.close();
        } catch (Exception e) {
            logError(messages[4], e);
        }
    }

    public static void close(IndexReader reader) {
        if (reader == null) return;
        try {
            reader.close();
        } catch (Exception e) {
            logError(messages[5], e);
        }
    }

    /**
     * Looks up the logger on every call and logs the text and exception at WARNING.
     */
    private static void logError(String text, Throwable e) {
        Logger logger = Logger.getLogger(messages[2]);
        logger.log(Level.WARNING, text, e);
    }

    /**
     * Private, so the class is used only through its static methods.
     */
    private LuceneTools() {
    }

    private static final String[] messages = {
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
    };

    private static char[] toCharBuffer(String chars) {
        char[] cc = chars.toCharArray();
        if (cc.length == 1) cc[0] = (char) (cc[0] ^ 49);
        return cc;
    }

    private static String decodeString(char[] chars) {
        int l = chars.length;
        char[] c = chars;
        for (int i = 0; i < l; i++) {
            c[i] = (char) (c[i] ^ (i % 5 == 0 ? 127 : (i % 5 == 1 ? 82 : (i % 5 == 2 ? 101 : (
                    i % 5 == 3 ? 110 : 49)))));
        }
        return (new String(c)).intern();
    }
}
