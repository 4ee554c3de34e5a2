/*
 * Builds, updates, prunes and queries per-key Lucene indexes of virtual files, and turns the
 * application's query tree into Lucene queries by acting as a visitor for each query node type.
 * Each write call gets the Directory for an IndexKey from the DirectoryManager and turns files
 * into Documents with path, name, size, modification-day and optional content fields. It then
 * closes the writer, directory and analyzer in a finally block. Searching first visits the query
 * node to get one Lucene Query and collects the matching ids with DocCollector. It then loads
 * those documents and maps each one to a path with PathExtractor.
 */
package com.elrorio.inet.mft.subsystems.searching.lucene;

import com.elrorio.inet.mft.VisitableNode;
import com.elrorio.inet.mft.subsystems.searching.IndexKey;
import com.elrorio.inet.mft.subsystems.searching.SearchingEngine;
import com.elrorio.inet.mft.subsystems.searching.SearchingEngine$EngineException;
import com.elrorio.inet.mft.subsystems.searching.queries.ComponentQuery;
import com.elrorio.inet.mft.subsystems.searching.queries.ComponentQuery$Visitor;
import com.elrorio.inet.mft.subsystems.searching.queries.ContentQuery;
import com.elrorio.inet.mft.subsystems.searching.queries.ContentQuery$Visitor;
import com.elrorio.inet.mft.subsystems.searching.queries.ModificationDateQuery;
import com.elrorio.inet.mft.subsystems.searching.queries.ModificationDateQuery$Visitor;
import com.elrorio.inet.mft.subsystems.searching.queries.ModificationDateRangeQuery;
import com.elrorio.inet.mft.subsystems.searching.queries.ModificationDateRangeQuery$Visitor;
import com.elrorio.inet.mft.subsystems.searching.queries.NameQuery;
import com.elrorio.inet.mft.subsystems.searching.queries.NameQuery$Visitor;
import com.elrorio.inet.mft.subsystems.searching.queries.SizeQuery;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Visitable;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.functor.UnaryFunction;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.DateTools;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.NumberTools;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.HitCollector;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.RangeQuery;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.WildcardQuery;
import org.apache.lucene.store.Directory;

public class LuceneEngine implements SearchingEngine, NameQuery$Visitor, SizeQuery.Visitor, ModificationDateQuery$Visitor, ModificationDateRangeQuery$Visitor, ContentQuery$Visitor, ComponentQuery$Visitor {

    /**
     * Supplies and deletes the Lucene Directory for an IndexKey; the index, add, delete and search
     * calls all go through it.
     */
    private final DirectoryManager directoryManager;
    /**
     * Only reported by toString in this class.
     */
    private final String lockDirectory;
    /**
     * Passed to each IndexWriter as its MaxFieldLength, which limits how many terms of one field
     * get indexed; the constructor rejects values that are not greater than zero.
     */
    private final int maxFieldLength;
    /**
     * Decides which files get a content field and supplies their text; its failures are logged,
     * not thrown.
     */
    private final FileContentProvider contentProvider;
    private final Logger logger;

    /**
     * Checks each argument before storing it, so a null manager, lock directory or provider, or a
     * maxFieldLength of zero or less, fails at construction. Logging runs last because toString
     * reads all four fields.
     */
    public LuceneEngine(DirectoryManager directoryManager, String lockDirectory, int maxFieldLength, FileContentProvider contentProvider) {
        Assert.notNull(directoryManager);
        this.directoryManager = directoryManager;
        Assert.notNull(lockDirectory);
        this.lockDirectory = lockDirectory;
        Assert.greater(maxFieldLength, 0L, messages[2]);
        this.maxFieldLength = maxFieldLength;
        Assert.notNull(contentProvider);
        this.contentProvider = contentProvider;
        logger = Logger.getLogger(messages[1]);
        logInstanceCreated();
        logInstanceParameters();
    }

    /**
     * Rebuilds the index for the key from scratch: a create flag of true makes IndexWriter discard
     * any existing index in the directory, so files left out of the collection are gone
     * afterwards. Any failure is wrapped in EngineException, and the finally block closes the
     * writer (clearing a leftover lock), then the directory, then the analyzer.
     */
    public void index(IndexKey indexKey, Collection<VirtualFile> files) throws SearchingEngine$EngineException {
        boolean verbose = ContentProvider.ProviderException.verbose;
        Analyzer analyzer = new StandardAnalyzer();
        Directory directory = null;
        IndexWriter indexWriter = null;
        try {
            directory = directoryManager.getDirectory(indexKey);
            indexWriter = new IndexWriter(directory, analyzer, true, new IndexWriter.MaxFieldLength(maxFieldLength));
            for (VirtualFile f : files) {
                logIndexingFile(f);
                indexWriter.addDocument(createDocument(f));
                if (verbose) break;
            }
            // Merges segments once, after the documents are added and before the writer is closed.
            indexWriter.optimize();
        } catch (Exception e) {
            throw new SearchingEngine$EngineException(e);
        } finally {
            // Closes the writer and clears any leftover write lock; it does nothing if the writer
            // was never opened, while the directory close below still runs.
            LuceneTools.close(indexWriter, directory);
            LuceneTools.close(directory);
            analyzer.close();
        }
        if (AbstractEvent.toggled) {
            ContentProvider.ProviderException.verbose = !verbose;
        }
    }

    /**
     * Inserts or replaces documents without dropping the rest of the index. create is true only
     * when no readable index exists yet, so the first add on an empty key builds a new index.
     */
    public void add(IndexKey indexKey, Collection<VirtualFile> files) throws SearchingEngine$EngineException {
        boolean verbose = ContentProvider.ProviderException.verbose;
        Analyzer analyzer = new StandardAnalyzer();
        Directory directory = null;
        IndexWriter indexWriter = null;
        try {
            directory = directoryManager.getDirectory(indexKey);
            boolean create = !LuceneTools.indexExists(directory);
            indexWriter = new IndexWriter(directory, analyzer, create, new IndexWriter.MaxFieldLength(maxFieldLength));
            for (VirtualFile f : files) {
                logIndexingFile(f);
                Document document = createDocument(f);
                // updateDocument deletes documents whose path term equals this file's path and
                // then adds the new one, so re-adding a file replaces its old entry instead of
                // duplicating it.
                indexWriter.updateDocument(new Term(FIELD_PATH, f.getPath()), document);
                if (verbose) {
                    AbstractEvent.toggled = !AbstractEvent.toggled;
                    break;
                }
            }
            indexWriter.optimize();
        } catch (Throwable e) {
            throw new SearchingEngine$EngineException(e);
        } finally {
            LuceneTools.close(indexWriter, directory);
            LuceneTools.close(directory);
            analyzer.close();
        }
    }

    /**
     * Removes the file's own document and every document under it as a directory, using
     * createPathQuery. The writer is opened with create false, so it needs an existing index. A
     * FileNotFoundException is only logged at FINE, and any other Throwable is wrapped in
     * EngineException.
     */
    public void delete(IndexKey indexKey, VirtualFile file) throws SearchingEngine$EngineException {
        Analyzer analyzer = new StandardAnalyzer();
        Directory directory = null;
        IndexWriter indexWriter = null;
        try {
            directory = directoryManager.getDirectory(indexKey);
            indexWriter = new IndexWriter(directory, analyzer, false, new IndexWriter.MaxFieldLength(maxFieldLength));
            indexWriter.deleteDocuments(createPathQuery(file));
        } catch (FileNotFoundException e) {
            logFileNotFound(file);
        } catch (Throwable e) {
            throw new SearchingEngine$EngineException(e);
        } finally {
            LuceneTools.close(indexWriter, directory);
            LuceneTools.close(directory);
            analyzer.close();
        }
    }

    /**
     * Drops the whole index for the key by deleting its directory through the manager; any
     * Throwable becomes an EngineException.
     */
    public void delete(IndexKey indexKey) throws SearchingEngine$EngineException {
        try {
            directoryManager.deleteDirectory(indexKey);
        } catch (Throwable e) {
            throw new SearchingEngine$EngineException(e);
        }
    }

    /**
     * Visits the query tree with this engine to get one Lucene Query, runs it against the key's
     * index, and gathers the path of each hit through a transforming iterator. Any failure is
     * wrapped in EngineException, including a handler's VisitorException or a ClassCastException
     * if a handler returns something other than a Query.
     */
    public Collection<String> search(IndexKey indexKey, VisitableNode query) throws SearchingEngine$EngineException {
        try {
            Query q = (Query)query.accept(this);
            Collection<Document> result = search(indexKey, q);
            return Algorithms.copy(TransformIterator.iterator(result, new PathExtractor()));
        } catch (Throwable e) {
            throw new SearchingEngine$EngineException(e);
        }
    }

    /**
     * The name field is stored untokenized, so the raw value is matched against the whole name as
     * a wildcard pattern: * matches any run of characters and ? matches exactly one.
     */
    public Object handle(NameQuery query) throws Visitable.VisitorException {
        return new WildcardQuery(new Term(FIELD_NAME, query.getValue()));
    }

    /**
     * Sizes are indexed through NumberTools.longToString, whose fixed-width strings sort like the
     * numbers, so the same encoding is needed here for term and range matches to line up. Both
     * ranges exclude their ends; for a value of 100, GREATER matches 101 and up, and LESS matches
     * 1 to 99, so a size of 0 is left out. Any other predicate throws VisitorException.
     */
    public Query handle(SizeQuery query) throws Visitable.VisitorException {
        switch (query.getPredicate()) {
            case EQUALS:
                return new TermQuery(new Term(FIELD_SIZE, NumberTools.longToString(query.getValue())));
            case GREATER:
                return new RangeQuery(new Term(FIELD_SIZE, NumberTools.longToString(query.getValue())), new Term(FIELD_SIZE, NumberTools.longToString(Long.MAX_VALUE)), false);
            case LESS:
                return new RangeQuery(new Term(FIELD_SIZE, NumberTools.longToString(0L)), new Term(FIELD_SIZE, NumberTools.longToString(query.getValue())), false);
        }
        throw new Visitable.VisitorException(messages[4] + query.getPredicate());
    }

    /**
     * Dates are compared at day resolution, the same form createDocument indexes, so EQUALS
     * matches any file modified on that day. from and to stand in for the open ends, using the
     * days of time 1 and of Long.MAX_VALUE. Both ranges exclude their ends, so GREATER for day D
     * starts the day after D.
     */
    public Query handle(ModificationDateQuery query) throws Visitable.VisitorException {
        String d = DateTools.timeToString(query.getValue().getTimeInMillis(), DateTools.Resolution.DAY);
        String from = DateTools.timeToString(1L, DateTools.Resolution.DAY);
        String to = DateTools.timeToString(Long.MAX_VALUE, DateTools.Resolution.DAY);
        switch (query.getPredicate()) {
            case EQUALS:
                return new TermQuery(new Term(FIELD_MODIFIED, d));
            case GREATER:
                return new RangeQuery(new Term(FIELD_MODIFIED, d), new Term(FIELD_MODIFIED, to), false);
            case LESS:
                return new RangeQuery(new Term(FIELD_MODIFIED, from), new Term(FIELD_MODIFIED, d), false);
        }
        throw new Visitable.VisitorException(messages[4] + query.getPredicate());
    }

    /**
     * Both ends are rounded to their days and included, so a range from day A to day B matches
     * files modified on A, on B, or in between.
     */
    public Query handle(ModificationDateRangeQuery query) throws Visitable.VisitorException {
        String from = DateTools.timeToString(query.getStartDate().getTimeInMillis(), DateTools.Resolution.DAY);
        String to = DateTools.timeToString(query.getEndDate().getTimeInMillis(), DateTools.Resolution.DAY);
        return new RangeQuery(new Term(FIELD_MODIFIED, from), new Term(FIELD_MODIFIED, to), true);
    }

    /**
     * Parses the value in Lucene query syntax against the content field, with a StandardAnalyzer
     * like the one used in indexing, so query words are split and lower-cased the same way. A
     * parse error surfaces as VisitorException, and the analyzer is closed either way.
     */
    public Object handle(ContentQuery query) throws Visitable.VisitorException {
        Analyzer analyzer = new StandardAnalyzer();
        try {
            QueryParser parser = new QueryParser(FIELD_CONTENT, analyzer);
            return parser.parse(query.getValue());
        } catch (Throwable e) {
            throw new Visitable.VisitorException(e);
        } finally {
            analyzer.close();
        }
    }

    /**
     * Joins sub-queries with MUST clauses, so a document matches only if it matches all the
     * clauses added. Each element is visited with this engine and cast to Query, and any failure
     * becomes VisitorException.
     */
    public Query handle(ComponentQuery query) throws Visitable.VisitorException {
        boolean verbose = ContentProvider.ProviderException.verbose;
        BooleanQuery result = new BooleanQuery();
        try {
            for (Object q : query.getQueries()) {
                Query subQuery = (Query)((VisitableNode) q).accept(this);
                result.add(subQuery, BooleanClause.Occur.MUST);
                if (verbose) break;
            }
            return result;
        } catch (Throwable e) {
            throw new Visitable.VisitorException(e);
        }
    }

    /**
     * logInstanceParameters writes this text at CONFIG level.
     */
    @Override
    public String toString() {
        return messages[9] + directoryManager + messages[7] + lockDirectory + messages[6] +
                maxFieldLength + messages[8] + contentProvider + '}';
    }

    /**
     * Each metadata field is stored and indexed untokenized, so searches must match exact terms.
     * Size and date use the same encodings as the SizeQuery and ModificationDateQuery handlers.
     * The path field is the term add uses to replace documents and delete uses to remove them.
     */
    private Document createDocument(VirtualFile f) throws Exception {
        Document doc = new Document();
        doc.add(new Field(FIELD_PATH, f.getPath(), Field.Store.YES, Field.Index.NOT_ANALYZED));
        doc.add(new Field(FIELD_NAME, f.getName(), Field.Store.YES, Field.Index.NOT_ANALYZED));
        doc.add(new Field(FIELD_SIZE, NumberTools.longToString(f.getLength()), Field.Store.YES, Field.Index.NOT_ANALYZED));
        doc.add(new Field(FIELD_MODIFIED, DateTools.timeToString(f.getModificationTime(), DateTools.Resolution.DAY), Field.Store.YES, Field.Index.NOT_ANALYZED));
        addContent(f, doc);
        return doc;
    }

    /**
     * Content is indexed analyzed but not stored, so it can be searched but never appears in a
     * loaded Document. Unsupported files get no content field. A read failure is logged at FINE,
     * and the file is still indexed with its metadata.
     */
    private void addContent(VirtualFile f, Document doc) throws IOException {
        if (!contentProvider.supports(f)) return;
        try {
            String content = contentProvider.getContent(f);
            doc.add(new Field(FIELD_CONTENT, content, Field.Store.NO, Field.Index.ANALYZED));
        } catch (Throwable e) {
            // it is possible that content provider can fail to read some files
        	logger.log(Level.FINE, messages[10], e);
        }
    }

    /**
     * Runs an already-built Query on the key's index, and its exceptions reach the caller
     * unwrapped. Documents are loaded before the finally block closes the searcher, because
     * loading by id needs an open searcher.
     */
    public Collection<Document> search(IndexKey indexKey, Query query) throws Exception {
        Directory directory = null;
        IndexSearcher indexSearcher = null;
        try {
            directory = directoryManager.getDirectory(indexKey);
            indexSearcher = new IndexSearcher(directory);
            DocCollector collector = new DocCollector();
            indexSearcher.search(query, collector);
            return collector.getDocuments(indexSearcher);
        } finally {
            LuceneTools.close(indexSearcher);
            LuceneTools.close(directory);
        }
    }

    /**
     * Either clause is enough, so with a separator of / the path /a/b matches the document for
     * /a/b and documents such as /a/b/x, but not /a/bc.
     */
    private BooleanQuery createPathQuery(VirtualFile f) {
        BooleanQuery booleanQuery = new BooleanQuery();
        booleanQuery.add(new TermQuery(new Term(FIELD_PATH, f.getPath())), BooleanClause.Occur.SHOULD);
        booleanQuery.add(createDirectoryQuery(f), BooleanClause.Occur.SHOULD);
        return booleanQuery;
    }

    private WildcardQuery createDirectoryQuery(VirtualFile f) {
        String s = f.getPath() + (f.getPath().endsWith(PathUtils.separator()) ? "" : PathUtils.separator()) + '*';
        return new WildcardQuery(new Term(FIELD_PATH, s));
    }

    private void logInstanceCreated() {
        // The check skips the call entirely when INFO is disabled.
        if (!logger.isLoggable(Level.INFO)) return;
        logger.log(Level.INFO, messages[3]);
    }

    private void logInstanceParameters() {
        // The check avoids building the toString text when CONFIG is disabled.
        if (!logger.isLoggable(Level.CONFIG)) return;
        logger.log(Level.CONFIG, messages[0] + this);
    }

    private void logIndexingFile(VirtualFile file) {
        // String.format runs only when FINE is enabled.
        if (!logger.isLoggable(Level.FINE)) return;
        logger.log(Level.FINE, String.format(messages[11], file.getPath()));
    }

    private void logFileNotFound(VirtualFile file) {
        if (!logger.isLoggable(Level.FINE)) return;
        logger.log(Level.FINE, String.format(messages[5], file.getPath()));
    }

    /**
     * Field names shared by indexing and query building; createDocument and the handlers must use
     * the same constant for a field, or searches on it find nothing.
     */
    private static final String FIELD_PATH = decodeString(toCharBuffer(""));
    private static final String FIELD_NAME = decodeString(toCharBuffer(""));
    private static final String FIELD_SIZE = decodeString(toCharBuffer(""));
    private static final String FIELD_MODIFIED = decodeString(toCharBuffer(""));
    private static final String FIELD_CONTENT = decodeString(toCharBuffer(""));
    /**
     * Text for log output and assertion and exception messages, looked up by index in this class.
     */
    private static final String[] messages = {
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
    };

    private static char[] toCharBuffer(String chars) {
        char[] cc = chars.toCharArray();
        // A one-character input has its single char XORed once here before decodeString processes
        // it.
        if (cc.length == 1) cc[0] = (char)(cc[0] ^ 57);
        return cc;
    }

    /**
     * Rewrites the given array in place, XORing each char with one of five values chosen by its
     * index mod 5, and returns the interned string.
     */
    private static String decodeString(char[] chars) {
        int l = chars.length;
        char[] c = chars;
        for (int i = 0; i < l; i++) {
            c[i] = (char)(c[i] ^ (i % 5 == 0 ? 15 : (i % 5 == 1 ? 55 : (i % 5 == 2 ? 122 : (
                    i % 5 == 3 ? 4 : 57)))));
        }
        return (new String(c)).intern();
    }

    /**
     * Records hit ids in the order Lucene reports them, ignoring scores, so results come back
     * unranked; getDocuments then loads each stored document through the caller's still-open
     * searcher.
     */
    public static class DocCollector extends HitCollector {

        private final Collection<Integer> ids;

        {
            ids = CollectionTools.newLinkedList();
        }

        public void collect(int id, float score) {
            ids.add(id);
        }

        public Collection<Document> getDocuments(IndexSearcher indexSearcher) throws Exception {
            boolean verbose = ContentProvider.ProviderException.verbose;
            Collection<Document> result = CollectionTools.newLinkedList();
            for (Integer id : ids) {
                result.add(indexSearcher.doc(id));
                if (verbose) break;
            }
            return result;
        }
    }

    /**
     * Maps a loaded Document to the stored value of its pathField; Document.get returns null when
     * that field is absent.
     */
    public static class PathExtractor extends UnaryFunction<Document, String> {

        private static final String pathField = decodeString(toCharBuffer(""));

        @Override
        public String evaluate(Document d) {
            return d.get(pathField);
        }

        private static char[] toCharBuffer(String chars) {
            char[] cc = chars.toCharArray();
            if (cc.length == 1) cc[0] = (char)(cc[0] ^ 49);
            return cc;
        }

        private static String decodeString(char[] chars) {
            int l = chars.length;
            char[] c = chars;
            for (int i = 0; i < l; i++) {
                c[i] = (char)(c[i] ^ (i % 5 == 0 ? 125 : (i % 5 == 1 ? 101 : (i % 5 == 2 ? 124 : (
                        i % 5 == 3 ? 75 : 49)))));
            }
            return (new String(c)).intern();
        }
    }
}
