/*
 * Builds the directory-listing page that the web storage message handlers share.
 * createListView(WebMsg) reads the session's virtual file system and current directory, fires a
 * ReadyEvent permission check, applies the secure-transport rule, lists the entries and wraps them
 * as WebFileInfo. The list overload then sorts them by the session's SortOrderToken and fills a
 * JstlView model from session attributes and HTTP-session tokens. Listing failures never abort the
 * page: they set an error key on the message's ResponseResult, and an empty list is rendered. The
 * file system, account, sort token and auth token must already be in the session before these
 * methods run.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.ConnectionEventHandler3;
import com.elrorio.inet.mft.NamedPermissionRequest;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.inet.mft.transport.web.common.EmailFileAllowedRequest;
import com.elrorio.inet.mft.transport.web.common.GetAllowedWebUiRequest;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebFileInfo;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.tokens.AutoLogoutToken;
import com.elrorio.inet.mft.transport.web.tokens.SortOrderToken;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.FileSystem;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.ReadyEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileInfo;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public abstract class AbstractMessageHandler implements ConnectionEventHandler3 {

    /**
     * Entries whose name equals this value are dropped in getDirListing.
     */
    protected static final String CURRENT_DIR = "";

    /**
     * Set in the static block. The two scheme constants are compared case-insensitively with the
     * request scheme, and the ERROR_ constants are set as error keys on a ResponseResult.
     */
    protected static final String HTTP_SCHEME;
    protected static final String HTTPS_SCHEME;
    protected static final String LOGIN_INFO_VISIBLE;
    protected static final String ERROR_ACCESS_DENIED;
    protected static final String ERROR_IO;
    /**
     * Instance initializers run after the static block, so STRINGS is already filled when this
     * reads index 11.
     */
    protected final Logger logger = Logger.getLogger(AbstractMessageHandler.STRINGS[11]);
    public static int skipFlag = 0;
    /**
     * Lookup table used by index for session attribute names, the view name, model keys and the
     * log message.
     */
    private static final String[] STRINGS;

    // Strings are stored XOR-encoded and decoded when the class is loaded.
    static {
        // Sized 33, and every index from 0 to 32 is filled below before the array is published.
        String[] strings = new String[33];
        HTTP_SCHEME = decode(prepareKey(""));
        ERROR_IO = decode(prepareKey(""));
        LOGIN_INFO_VISIBLE = decode(prepareKey(""));
        HTTPS_SCHEME = decode(prepareKey(""));
        ERROR_ACCESS_DENIED = decode(prepareKey(""));
        strings[0] = decode(prepareKey(""));
        strings[1] = decode(prepareKey(""));
        strings[2] = decode(prepareKey(""));
        strings[3] = decode(prepareKey(""));
        strings[4] = decode(prepareKey(""));
        strings[5] = decode(prepareKey(""));
        strings[6] = decode(prepareKey(""));
        strings[7] = decode(prepareKey(""));
        strings[8] = decode(prepareKey(""));
        strings[9] = decode(prepareKey(""));
        strings[10] = decode(prepareKey(""));
        strings[11] = decode(prepareKey(""));
        strings[12] = decode(prepareKey(""));
        strings[13] = decode(prepareKey(""));
        strings[14] = decode(prepareKey(""));
        strings[15] = decode(prepareKey(""));
        strings[16] = decode(prepareKey(""));
        strings[17] = decode(prepareKey(""));
        strings[18] = decode(prepareKey(""));
        strings[19] = decode(prepareKey(""));
        strings[20] = decode(prepareKey(""));
        strings[21] = decode(prepareKey(""));
        strings[22] = decode(prepareKey(""));
        strings[23] = decode(prepareKey(""));
        strings[24] = decode(prepareKey(""));
        strings[25] = decode(prepareKey(""));
        strings[26] = decode(prepareKey(""));
        strings[27] = decode(prepareKey(""));
        strings[28] = decode(prepareKey(""));
        strings[29] = decode(prepareKey(""));
        strings[30] = decode(prepareKey(""));
        strings[31] = decode(prepareKey(""));
        strings[32] = decode(prepareKey(""));
        // Assigned only after every slot is set, so no reader sees a partly filled table.
        STRINGS = strings;
    }

    protected AbstractMessageHandler() {
        super();
    }

    /**
     * Because the comparison ignores case, a scheme reported as "HTTP" still matches.
     */
    protected boolean isHttpScheme(RequestContext context) {
        return HTTP_SCHEME.equalsIgnoreCase(context.getRequest().getScheme());
    }

    protected boolean isHttpsScheme(RequestContext context) {
        return HTTPS_SCHEME.equalsIgnoreCase(context.getRequest().getScheme());
    }

    /**
     * The SecurityException is unchecked. In createListView(WebMsg) it falls into the Throwable
     * branch, so it is reported as ERROR_IO, not access denied.
     */
    protected void checkSecurity(VirtualFile virtualFile, HttpServletRequest request) {
        if (virtualFile.isSecured() && !request.isSecure()) {
            throw new SecurityException();
        }
    }

    /**
     * Sorts the caller's list in place before it goes into the model, so the page sees the list in
     * the chosen order. The ResponseResult goes in first, so any error key set during listing
     * reaches the page.
     */
    protected JstlView createListView(List<WebFileInfo> fileInfoList, WebMsg message) {
        HttpServletRequest request = message.getRequest();
        ClientSessionContext clientSessionContext = message.getSession();
        SortOrderToken sortOrderToken = getSortOrderToken(request);
        sortFiles(fileInfoList, sortOrderToken);
        JstlView view = new JstlView(STRINGS[21]);

        view.addObject(message.getResult());
        view.addModel(createLoginInfoModel(message));
        view.addObject(STRINGS[31], sortOrderToken);
        view.addObject(STRINGS[30], getAutoLogoutToken(request));
        view.addObject(STRINGS[27], getConnectionTimeout(clientSessionContext));
        view.addObject(STRINGS[20], isEmailFileDenied(clientSessionContext));
        view.addObject(STRINGS[26], isEmailServiceEnabled(clientSessionContext));
        view.addObject(STRINGS[32], isAppletUiAllowed(clientSessionContext, request));
        view.addObject(STRINGS[29], isShowButtonsShortcuts(clientSessionContext));
        view.addObject(STRINGS[19], isShowTransferType(clientSessionContext));
        view.addObject(STRINGS[24], isShowSearch(clientSessionContext));
        view.addObject(STRINGS[25], isDocumentViewerEnabled(clientSessionContext));
        view.addObject(STRINGS[18], isUseFlashUploadComponent(clientSessionContext));
        // Reads the current directory again from the file system. If the file system attribute is
        // missing, the failure here is not caught.
        view.addObject(STRINGS[22], getWorkingDir(clientSessionContext).getPath());
        view.addObject(STRINGS[28], fileInfoList);
        view.addObject(STRINGS[23], getUploadForms(clientSessionContext));
        if (skipFlag != 0) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
        return view;
    }

    protected View createListView(WebMsg message) {
        ClientSessionContext clientSessionContext = message.getSession();
        ResponseResult result = message.getResult();
        // Starts empty, so any failure in the try block still yields a page with no entries plus
        // the error key.
        List<FileInfo> fileInfoList = new ArrayList<FileInfo>();
        try {
            FileSystem vfs = getVFS(clientSessionContext);
            VirtualFile workingDir = vfs.getCurrent();
            // The permission event comes first. A PermissionException skips both the
            // secure-transport check and the listing.
            checkListOperationPermission(clientSessionContext, workingDir);
            checkSecurity(workingDir, message.getRequest());
            fileInfoList = getDirListing(vfs, workingDir);
        } catch (PermissionException e) {
            // Only PermissionException maps to access denied. Everything else, including the
            // SecurityException from checkSecurity and a missing file system, maps to ERROR_IO.
            result.setErrorKey(ERROR_ACCESS_DENIED);
        } catch (Throwable exc) {
            result.setErrorKey(ERROR_IO);
        }
        List<WebFileInfo> webFileInfoList = new ArrayList<WebFileInfo>(
                fileInfoList.size());
        for (FileInfo fileInfo : fileInfoList) {
            webFileInfoList.add(new WebFileInfo(fileInfo));
            if (skipFlag != 0) {
                break;
            }
        }
        return createListView(webFileInfoList, message);
    }

    /**
     * The account link comes from a session attribute, and the logout link is always off on this
     * path.
     */
    protected Map<String, Object> createLoginInfoModel(WebMsg message) {
        return createLoginInfoModel(message, isShowAccountLink(message.getSession()),
                false);
    }

    protected Map<String, Object> createLoginInfoModel(WebMsg message,
                                                       boolean showAccountLink, boolean showLogoutLink) {
        ClientSessionContext clientSessionContext = message.getSession();
        // An AuthToken must be in the HTTP session, because its domain and username are read
        // without a null check.
        AuthToken authToken = getAuthToken(message.getRequest());
        Map<String, Object> model = new HashMap<String, Object>();
        model.put(STRINGS[5], authToken.getDomain());
        model.put(STRINGS[4], authToken.getUsername());
        model.put(
                STRINGS[2],
                isLoginInfoVisible(clientSessionContext));
        model.put(STRINGS[3], showAccountLink);
        model.put(STRINGS[6], showLogoutLink);
        return model;
    }

    /**
     * Returns null when the attribute is absent; callers dereference the result directly.
     */
    protected FileSystem getVFS(ClientSessionContext context) {
        return (FileSystem) context.getAttribute(STRINGS[16]);
    }

    protected Account getAccount(ClientSessionContext context) {
        return (Account) context.getAttribute(STRINGS[9]);
    }

    /**
     * Column 1 sorts by name, 2 by size and 3 by date. Any other column keeps the incoming order,
     * but the descending reversal below still applies. A SortOrderToken must be in the session.
     */
    private void sortFiles(List<WebFileInfo> fileInfoList,
                           SortOrderToken sortOrderToken) {
        switch (sortOrderToken.getColumn()) {
            case 1: {
                Collections.sort(fileInfoList, new WebFileInfo.FilenameComparator());
                if (skipFlag == 0) {
                    break;
                }
            }
            case 2: {
                Collections.sort(fileInfoList,
                        new WebFileInfo.FileSizeComparator());
                if (skipFlag == 0) {
                    break;
                }
            }
            case 3: {
                Collections.sort(fileInfoList,
                        new WebFileInfo.FileDateComparator());
                break;
            }
        }
        if (!sortOrderToken.isAscending()) {
            // Directories stay ahead of files; each group is reversed on its own.
            int dirNum = 0;
            // Counts the run of directories at the head of the list and stops at the first
            // non-directory. For [d1, d2, f1, f2, f3] this gives dirNum 2.
            for (int i = 0, fileInfoListSize = fileInfoList.size(); (i < fileInfoListSize) &&
                    fileInfoList.get(i)
                            .isDirectory(); ) {
                i++;
                dirNum = i;
                if (skipFlag != 0) {
                    break;
                }
            }
            // subList returns views, so both reversals reorder fileInfoList itself. Continuing the
            // example, the result is [d2, d1, f3, f2, f1]. With dirNum 0 the first view is empty
            // and only the files are reversed.
            Collections.reverse(fileInfoList.subList(0, dirNum));

            Collections.reverse(fileInfoList.subList(dirNum, fileInfoList
                    .size()));
        }
    }

    /**
     * The check works by firing a ReadyEvent for the session, account and directory. A
     * PermissionException raised by fire propagates to createListView, which turns it into
     * ERROR_ACCESS_DENIED.
     */
    protected void checkListOperationPermission(
            ClientSessionContext clientSessionContext, VirtualFile workingDir)
            throws PermissionException {

        new ReadyEvent(clientSessionContext, getAccount(clientSessionContext),
                workingDir).fire();
    }

    /**
     * Keyed by the token's class name; the same key is used in setAuthToken.
     */
    protected AuthToken getAuthToken(HttpServletRequest request) {
        return (AuthToken) request.getSession().getAttribute(
                AuthToken.class.getName());
    }

    protected void setAuthToken(HttpServletRequest request, AuthToken authToken) {
        request.getSession().setAttribute(AuthToken.class.getName(), authToken);
    }

    /**
     * Copies the entries from listFiles into a new list, leaving out any entry named CURRENT_DIR.
     */
    protected List<FileInfo> getDirListing(FileSystem vfs,
                                           VirtualFile workingDir) throws Exception {
        List<FileInfo> fileInfoList = CollectionTools.newLinkedList();
        for (FileInfo fileInfo : listFiles(vfs, workingDir)) {
            if (!CURRENT_DIR.equals(fileInfo.getName())) {
                fileInfoList.add(fileInfo);
            }
            if (skipFlag != 0) {
                break;
            }
        }
        return fileInfoList;
    }

    protected FileInfo[] listFiles(FileSystem vfs, VirtualFile workingDir)
            throws Exception {
        // The listing is blocked only when the parent resolves, its path differs from the working
        // directory, and its permissions forbid browsing subdirectories. When the parent resolves
        // to the same path, the rule is skipped.
        VirtualFile parent = vfs.resolve(PathUtils.parentOf(workingDir
                .getPath()));
        boolean browsingSubdirectoriesAllowed = true;
        if (parent != null &&
                !parent.getPath()
                        .equals(workingDir.getPath()) &&
                !parent.getAccessPermissions()
                        .isSubdirectoriesBrowsingAllowed()) {
            browsingSubdirectoriesAllowed = false;
        }
        // A blocked directory yields an empty array instead of an exception, so the page shows no
        // entries and no error key.
        return browsingSubdirectoriesAllowed ? vfs.listDirectory(workingDir
                .getPath()) : new FileInfo[0];
    }

    /**
     * Sending a file by email is denied when the domain request reports denial, or when the email
     * service is off for this account or domain.
     */
    protected boolean isEmailFileDenied(ClientSessionContext clientSessionContext) {
        return new EmailFileAllowedRequest(
                getDomainContext(clientSessionContext).getEnclosedContext()).fire()
                .isDenied() || !isEmailServiceEnabled(clientSessionContext);
    }

    private VirtualFile getWorkingDir(ClientSessionContext context) {
        return getVFS(context).getCurrent();
    }

    /**
     * Both the account flag and the named domain permission are required. Any exception is logged
     * and counts as disabled, so the page still renders.
     */
    private boolean isEmailServiceEnabled(ClientSessionContext context) {
        try {
            return getAccount(context).isEmailFileTransferAllowed() &&
                    new NamedPermissionRequest(
                            getDomainContext(context)).dispatch()
                            .isGranted();
        } catch (Exception e) {
            logger.log(Level.WARNING,
                    STRINGS[10], e);
            return false;
        }
    }

    private Boolean isAppletUiAllowed(ClientSessionContext context,
                                      HttpServletRequest request) {
        // The request scheme is passed along, so the answer can differ between http and https
        // requests of the same domain.
        return new GetAllowedWebUiRequest(getDomainContext(context),
                request.getScheme()).fire()
                .isAppletUiAllowed();
    }

    private AutoLogoutToken getAutoLogoutToken(HttpServletRequest request) {
        return (AutoLogoutToken) request.getSession().getAttribute(
                AutoLogoutToken.class.getName());
    }

    private SortOrderToken getSortOrderToken(HttpServletRequest request) {
        return (SortOrderToken) request.getSession().getAttribute(
                SortOrderToken.class.getName());
    }

    private Boolean isLoginInfoVisible(ClientSessionContext context) {
        return getSessionAttribute(context, STRINGS[17]);
    }

    private Boolean isShowAccountLink(ClientSessionContext context) {
        return getSessionAttribute(context, STRINGS[8]);
    }

    private Boolean isShowButtonsShortcuts(ClientSessionContext context) {
        return getSessionAttribute(context, STRINGS[14]);
    }

    private Boolean isShowTransferType(ClientSessionContext context) {
        return getSessionAttribute(context, STRINGS[7]);
    }

    private Boolean isShowSearch(ClientSessionContext context) {
        return getSessionAttribute(context, STRINGS[1]);
    }

    private Boolean isDocumentViewerEnabled(ClientSessionContext context) {
        return getSessionAttribute(context, STRINGS[0]);
    }

    private Boolean isUseFlashUploadComponent(ClientSessionContext context) {
        return getSessionAttribute(context, STRINGS[12]);

    }

    /**
     * The stored attribute must be a Long; a value of another type fails with ClassCastException
     * at the return.
     */
    private Long getConnectionTimeout(ClientSessionContext context) {
        return getSessionAttribute(context, STRINGS[13]);
    }

    /**
     * Keeps forms that are enabled and that are either ungrouped or assigned to the account's
     * group. For an account in group "A", forms with group null or "A" stay and a form with group
     * "B" is removed.
     */
    private List<Form> getUploadForms(ClientSessionContext context) {
        List<Form> forms = getSessionAttribute(context,
                STRINGS[15]);

        // Works on a copy, so iterator.remove never changes the list held in the session. The
        // session attribute must be non-null, because the LinkedList constructor rejects null.
        List<Form> result = new LinkedList<Form>(forms);

        String groupName = getAccount(context).getGroupName();

        for (Iterator<Form> iterator = result.iterator(); iterator.hasNext(); ) {
            Form form = iterator.next();
            if (!form.isEnabled() ||
                    form.getGroup() != null &&
                            !form
                                    .getGroup()
                                    .equals(groupName)) {
                iterator.remove();
            }
            if (skipFlag != 0) {
                break;
            }
        }

        return result;
    }

    /**
     * The cast is unchecked, so a type mismatch surfaces only at the caller's assignment, where
     * the compiler inserts the real cast.
     */
    @SuppressWarnings({"unchecked"})
    private <T> T getSessionAttribute(ClientSessionContext context, String name) {
        return (T) context.getAttribute(name);
    }

    private EventContext getDomainContext(ClientSessionContext context) {
        // Walks up two enclosing contexts from the client session to reach the domain-level
        // context used by the permission requests.
        return context.getEnclosedContext().getEnclosedContext();
    }

    /**
     * Only one-character inputs get an extra XOR before decode; longer inputs pass through
     * unchanged.
     */
    private static char[] prepareKey(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x12;
        }
        return chars;
    }

    /**
     * XORs each character with a key chosen by its position modulo 5, so the key sequence repeats
     * every five characters. Interning makes equal decoded constants share one instance.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 105;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 18;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
