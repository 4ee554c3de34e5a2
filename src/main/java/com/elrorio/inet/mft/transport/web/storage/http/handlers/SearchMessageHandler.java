/*
 * Serves the simple and advanced search pages of the web storage interface. At session start it
 * registers itself as the handler for both message types; the advanced message only renders a form
 * view. A search message first posts an EmptyRequest to the application context as a permission
 * check. It then builds a ComponentQuery from the text, name, size and date fields, posts it as a
 * NamedRequest to the domain, and gets back path strings. These are resolved to files by
 * PathResolver, filtered by a null check and PermissionVerifier, wrapped by FileInfoGenerator and
 * rendered in a list view.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.mft.EmptyRequest;
import com.elrorio.inet.mft.NamedRequest;
import com.elrorio.inet.mft.VisitableNode;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.subsystems.searching.queries.ComponentQuery;
import com.elrorio.inet.mft.subsystems.searching.queries.ContentQuery;
import com.elrorio.inet.mft.subsystems.searching.queries.ModificationDateQuery;
import com.elrorio.inet.mft.subsystems.searching.queries.NameQuery;
import com.elrorio.inet.mft.subsystems.searching.queries.Predicate;
import com.elrorio.inet.mft.subsystems.searching.queries.SizeQuery;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebFileInfo;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.storage.http.messages.AdvancedSearchMessage;
import com.elrorio.inet.mft.transport.web.storage.http.messages.SearchMessage;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.CollectionAppender;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.event.Request;
import com.elrorio.util.functor.IsNull;
import com.elrorio.util.functor.UnaryPredicate;
import com.elrorio.util.functor.UnaryPredicate$And;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

public class SearchMessageHandler extends AbstractMessageHandler implements AdvancedSearchMessage.Handler, SearchMessage.Handler {
    private static final SimpleDateFormat DATE_FORMAT;
    private static final int SIZE_FACTOR;
    private static final String[] stringTable;
    static {
	stringTable = (new String[] { decodeString(prepareKey("")), decodeString(prepareKey("")), decodeString(prepareKey("")), decodeString(prepareKey("")), decodeString(prepareKey("")), decodeString(prepareKey("")), decodeString(prepareKey("")), decodeString(prepareKey("")) });
	DATE_FORMAT = new SimpleDateFormat(decodeString(prepareKey("")));
	SIZE_FACTOR = 1024;
    }

    public SearchMessageHandler() {
    }

    public void handle(PayloadEvent2 event) {
	ClientSessionContext session = event.getPayload();
	// For each of the two message types, the message class is stored under an attribute key and
	// this handler is bound to it.
	session.setAttribute(stringTable[4], com.elrorio.inet.mft.transport.web.storage.http.messages.AdvancedSearchMessage.class);
	session.bind(com.elrorio.inet.mft.transport.web.storage.http.messages.AdvancedSearchMessage.class, this);
	session.setAttribute(stringTable[5], com.elrorio.inet.mft.transport.web.storage.http.messages.SearchMessage.class);
	session.bind(com.elrorio.inet.mft.transport.web.storage.http.messages.SearchMessage.class, this);
    }

    public void handle(AdvancedSearchMessage message) {
	View view = new JstlView(stringTable[7]);
	// Login info is added with the same arguments that createResultsView uses, then the view
	// writes straight to the response.
	view.addModel(createLoginInfoModel(message, false, true));
	view.render(message.getRequest(), message.getResponse());
	message.setHandled();
    }

    public void handle(SearchMessage message) {
	RequestContext requestContext = message.getRequestContext();
	ResponseResult result = message.getResult();
	// Starts empty, so the view still renders a list, with no rows, when there is no query.
	Collection fileList = CollectionTools.newLinkedList();
	search: {
	    if (!searchingAllowed(requestContext)) {
		// The error key tells the page why no results appear; with skipFlag at zero the labeled
		// block is left before any query runs.
		result.setErrorKey(stringTable[6]);
		if (AbstractMessageHandler.skipFlag == 0) {
		    break search;
		}
	    }
	    // A null query skips the search entirely, so the filename, size and date fields are only
	    // read when a query is present.
	    if (message.getQuery() != null) {
		fileList.addAll(search(message, getQueryData(message)));
	    }
	}
	// Files are copied out eagerly as WebFileInfo objects before rendering.
	List infos = Algorithms.copy(TransformIterator.iterator(fileList, new SearchMessageHandler$FileInfoGenerator()));
	View view = createResultsView(infos, message);
	view.render(message.getRequest(), message.getResponse());
	message.setHandled();
    }

    private View createResultsView(List<WebFileInfo> files, SearchMessage message) {
	JstlView view = createListView(files, message);
	view.addModel(createLoginInfoModel(message, false, true));
	view.setUrl(stringTable[3]);
	return view;
    }

    private VisitableNode getQueryData(SearchMessage message) {
	// Each setter adds a sub-query only when StringTools.isValidString accepts its field, so
	// unfilled fields add no condition.
	ComponentQuery combinedQuery = new ComponentQuery();
	setTextData(message.getQuery(), combinedQuery);
	setNameData(message.getFilename(), combinedQuery);
	setSizeData(message.getSize(), message.getSizePredicate(), combinedQuery);
	setModificationDateData(message.getDate(), message.getDatePredicate(), combinedQuery);
	return combinedQuery;
    }

    private boolean searchingAllowed(RequestContext requestContext) {
	boolean allowed = true;

	try {
	    // Posting an EmptyRequest acts as the permission probe: any exception means refusal and is
	    // logged at INFO, not rethrown.
	    WebTools.getWebAppContext(requestContext.getRequest()).getApplicationContext().post(new EmptyRequest());
	} catch (Exception exc) {
	    allowed = false;
	    logger.log(Level.INFO, stringTable[2], exc);
	}

	return allowed;
    }

    private List<VirtualFile> search(SearchMessage message, VisitableNode queryData) {
	List files;

	try {
	    Domain domain = message.getDomain();
	    String username = message.getRequestContext().getAuthentication().getUsername();
	    // The group may be absent from the session; a null group name then goes into the request.
	    Group g = (Group) message.getSession().getAttribute(stringTable[1]);
	    NamedRequest request = new NamedRequest(domain.getName(), username, g != null ? g.getName() : null, queryData);
	    // The reply's tags are the matching paths, which are resolved against this session's VFS
	    // below.
	    Collection<String> results = domain.getEnclosedContext().post(request).getTags();
	    Collection virtualFiles = resolvePaths(results, message);
	    files = checkOperationPermission(virtualFiles, message);
	} catch (Request.RequestException exc) {
	    logger.log(Level.WARNING, stringTable[0], exc);
	    files = Collections.emptyList();
	}

	return files;
    }

    private Collection<VirtualFile> resolvePaths(Collection<String> paths, SearchMessage message) {
	CollectionAppender appender = CollectionAppender.listAppender();
	// PathResolver maps each path to a VirtualFile or to null, and the appender collects every
	// result, nulls included, into a list.
	TransformIterator iterator = TransformIterator.iterator(paths, new SearchMessageHandler$PathResolver(getVFS(message.getSession())));
	return Algorithms.forEach(iterator, appender).getCollection();
    }

    private List<VirtualFile> checkOperationPermission(Collection<VirtualFile> files, SearchMessage message) {
	ClientSessionContext session = message.getSession();
	boolean requestSecured = message.getRequest().isSecure();
	SearchMessageHandler$PermissionVerifier permissionVerifier = new SearchMessageHandler$PermissionVerifier(session, getAccount(session), requestSecured);
	// Null entries from failed path resolution are excluded here, since the And needs both parts
	// to hold.
	UnaryPredicate noNulls = UnaryPredicate.not(new IsNull<>());
	UnaryPredicate<VirtualFile> predicate = new UnaryPredicate$And(noNulls, permissionVerifier);
	return Algorithms.copyIf(files, predicate);
    }

    private void setTextData(String searchedText, ComponentQuery xpathQuery) {
	if (StringTools.isValidString(searchedText)) {
	    xpathQuery.add(new ContentQuery(searchedText));
	}

    }

    private void setNameData(String searchedName, ComponentQuery xpathQuery) {
	if (StringTools.isValidString(searchedName)) {
	    xpathQuery.add(new NameQuery(searchedName));
	}

    }

    private void setSizeData(String searchedSize, String sizePredicate, ComponentQuery xpathQuery) {
	if (StringTools.isValidString(searchedSize)) {
	    try {
		// The entered size is multiplied by 1024, so "5" becomes 5120; the int product wraps for
		// inputs above 2097151.
		xpathQuery.add(new SizeQuery(Integer.parseInt(searchedSize) * 1024, getPredicate(sizePredicate)));
	    } catch (NumberFormatException nfe) {
		// a size that is not a number adds no size condition
	    }
	}

    }

    private void setModificationDateData(String searchedDate, String datePredicate, ComponentQuery xpathQuery) {
	if (StringTools.isValidString(searchedDate)) {
	    Calendar date = Calendar.getInstance();
	    try {
		date.setTime(DATE_FORMAT.parse(searchedDate));
		// Field 11 is Calendar.HOUR_OF_DAY, so the parsed day is set to hour 12; the other fields
		// stay as parsed.
		date.set(11, 12);
	    } catch (ParseException pe) {
		// An unparsable date is not dropped: the query is still added, with the time set to
		// millisecond 0 of the epoch.
		date.setTimeInMillis(0L);
	    }
	    xpathQuery.add(new ModificationDateQuery(date, getPredicate(datePredicate)));
	}

    }

    /**
     * Any failure to map the literal falls back to EQUALS, so a bad predicate field still yields a
     * query.
     */
    private Predicate getPredicate(String predicatePrefix) {
	try {
	    return Predicate.forLiteral(predicatePrefix);
	} catch (Exception ex) {
	    return Predicate.EQUALS;
	}
    }

    /**
     * Only one-char patterns are altered, by XOR with a fixed char; toCharArray returns a new
     * array, which decodeString then rewrites in place.
     */
    private static char[] prepareKey(String keyPattern) {
	char key[] = keyPattern.toCharArray();
	if (key.length == 1) {
	    key[0] = (char) (key[0] ^ '=');
	}
	return key;
    }

    private static String decodeString(char encoded[]) {
	int l = encoded.length;
	char temp[] = encoded;
	for (int i = 0; l > i; i++) {
	    // The key for each char depends on its index modulo 5, cycling through five fixed values.
	    temp[i] = (char) (temp[i] ^ (char) (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 61 : 65 : 78 : 23 : 37));
	}

	return (new String(temp)).intern();
    }
}
