/*
 * Serves the list, add, edit and delete user pages of a domain for the administrator logged into
 * the session. handle(PayloadEvent2) binds this instance to four message classes on the client
 * session. Each message handler checks which form button was posted through isFormSubmission. It
 * may then validate, apply settings through setupAccount and setupResources, and dispatch an
 * AccountEvent, before rendering a redirect, an internal forward or a JSTL view.
 * getManagedAccounts decides which accounts the administrator may touch, both for listing and for
 * filtering deletions. Parameter names, view paths and the date pattern are built once at class
 * load by decodeString(encodeChars(...)).
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.mft.AccountArrayEvent;
import com.elrorio.inet.mft.AccountEvent;
import com.elrorio.inet.mft.GroupArrayEvent;
import com.elrorio.inet.mft.TemplateLookupEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.web.accounts.validator.UserValidator;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.InternalResourceView;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.StringTools;
import com.elrorio.util.collections.ArrayIterator;
import com.elrorio.util.collections.FilterIterator;
import com.elrorio.util.functor.UnaryPredicate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class ManageUsersHandler
        extends AccountMessageHandler
        implements ManageUsersMsg.Handler,
                   AddUserMsg.Handler,
                   EditUserMsg.Handler,
                   DeleteUserMsg.Handler {

    /**
     * Form parameter names used by isFormSubmission; a name counts as submitted when it is present
     * as a parameter or equals the value of PARAM_ACTION.
     */
    private static final String PARAM_ADD_USER;
    private static final String PARAM_DELETE_USER;
    private static final String PARAM_ADD_PATH;
    private static final String PARAM_ACTION;
    private static final String PARAM_SAVE;
    private static final String PARAM_EDIT_PATH;
    private static final String PARAM_CANCEL;

    /**
     * Eighteen strings used as session attribute keys, view paths and model keys, looked up by
     * fixed index, so reordering the assignments below changes which view or key each handler
     * gets.
     */
    private static final String[] viewPaths;
    static {
        String[] t = new String[18];
        PARAM_ADD_USER = decodeString(encodeChars(""));
        PARAM_DELETE_USER = decodeString(encodeChars(""));
        PARAM_ADD_PATH = decodeString(encodeChars(""));
        PARAM_ACTION = decodeString(encodeChars(""));
        PARAM_SAVE = decodeString(encodeChars(""));
        PARAM_EDIT_PATH = decodeString(encodeChars(""));
        PARAM_CANCEL = decodeString(encodeChars(""));
        t[0] = decodeString(encodeChars(""));
        t[1] = decodeString(encodeChars(""));
        t[2] = decodeString(encodeChars(""));
        t[3] = decodeString(encodeChars(""));
        t[4] = decodeString(encodeChars(""));
        t[5] = decodeString(encodeChars(""));
        t[6] = decodeString(encodeChars(""));
        t[7] = decodeString(encodeChars(""));
        t[8] = decodeString(encodeChars(""));
        t[9] = decodeString(encodeChars(""));
        t[10] = decodeString(encodeChars(""));
        t[11] = decodeString(encodeChars(""));
        t[12] = decodeString(encodeChars(""));
        t[13] = decodeString(encodeChars(""));
        t[14] = decodeString(encodeChars(""));
        t[15] = decodeString(encodeChars(""));
        t[16] = decodeString(encodeChars(""));
        t[17] = decodeString(encodeChars(""));
        viewPaths = t;
    }

    /**
     * One static formatter shared by UserValidator and by the expiration parsing in setupAccount,
     * so a date that passes validation is parsed with the same pattern when saved.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
            decodeString(encodeChars(""))
    );
    
    public ManageUsersHandler() {
    }

    /**
     * For each of the four message classes, stores the class under a viewPaths key on the session
     * context and binds the class to this handler.
     */
    public void handle(PayloadEvent2 event) {
        ClientSessionContext ctx = event.getPayload();

        ctx.setAttribute(viewPaths[1], ManageUsersMsg.class);
        ctx.bind(ManageUsersMsg.class, this);
        ctx.setAttribute(viewPaths[3], AddUserMsg.class);
        ctx.bind(AddUserMsg.class, this);
        ctx.setAttribute(viewPaths[0], EditUserMsg.class);
        ctx.bind(EditUserMsg.class, this);
        ctx.setAttribute(viewPaths[2], DeleteUserMsg.class);
        ctx.bind(DeleteUserMsg.class, this);
    }

    /**
     * Checked in priority order: an add-user post redirects and a delete-user post forwards
     * internally. Any other request lists every account the session's administrator may manage.
     */
    public void handle(ManageUsersMsg msg) {
        View view;
        if (isAddUser(msg)) {
            view = new RedirectView(viewPaths[5]);
        } else if (isDeleteUser(msg)) {
            view = new InternalResourceView(viewPaths[4]);
        } else {
            removeManagedAccount(msg);

            Account account = getAccount(msg.getSession());

            view = createManageUsersView(getManagedAccounts(msg.getDomain(), account), msg);
        }

        // The message is marked handled only after the view has rendered, on every branch.
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    /**
     * Runs validation and creation only when the session account has a DomainAdministration and
     * the form was posted with the save button.
     */
    public void handle(AddUserMsg msg) {
        removeManagedAccount(msg);

        ResponseResult result = msg.getResult();
        Domain domain = msg.getDomain();
        Account administrator = getAccount(msg.getSession());
        DomainAdministration administration = administrator.getAdministration();

        if (administration != null) {
            if (isSave(msg)) {
                // The validator records its outcome in result; only a successful result leads to
                // creating the account.
                new UserValidator(administrator, DATE_FORMAT).validate(msg, result);

                if (result.isSuccess()) {
                    // The new account starts with one resource: the path separator as its virtual
                    // path, default AccessPermissions and the posted root path.
                    VirtualFileDescriptor vfd = new VirtualLocalFileDescriptor(
                            PathUtils.separator(),
                            new AccessPermissions(),
                            msg.getRootPath(),
                            true
                    );
                    Account newAccount = new Account(
                            msg.getUsername(),
                            msg.getLogin(),
                            msg.getPassword().toCharArray(),
                            new VirtualFileDescriptor[] { vfd },
                            null
                    );

                    // The creating administrator's login becomes the owner, which is what
                    // isOwnerOf and getOwnedAccounts later test against.
                    newAccount.setOwner(administrator.getLogin());
                    // When the administration shares quotas, setupQuotas is false and setupAccount
                    // leaves the new account's quota fields as the constructor set them.
                    setupAccount(newAccount, msg, administration, !administration.isShareQuotas());

                    new AccountEvent(domain, newAccount).dispatch();
                }
            }
        }

        View view;
        // && binds tighter than ||, so this is cancel OR (save AND success); a save that fails
        // validation re-renders the add form with its result.
        if (isCancel(msg) || isSave(msg) && result.isSuccess()) {
            view = new RedirectView(viewPaths[9]);
        } else {
            view = createAddUserView(administrator, msg);
        }

        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    /**
     * Edits the account held as the managed account. Unlike add, it also reorders and prunes
     * resources and may refresh the session's own account.
     */
    public void handle(EditUserMsg msg) {
        ResponseResult result = msg.getResult();
        Account administrator = getAccount(msg.getSession());
        Account account = getManagedAccount(msg);
        DomainAdministration administration = administrator.getAdministration();

        if (administration != null) {
            if (isSave(msg)) {
                new UserValidator(administrator, DATE_FORMAT).validate(msg, result);

                if (result.isSuccess()) {
                    // Quotas are rewritten unless quotas are shared and the administrator owns the
                    // account. For example, shared and owner gives !true || !true = false, so
                    // quotas stay; shared but not owner gives true.
                    setupAccount(
                            account,
                            msg,
                            administration,
                            !administration.isShareQuotas() || !administrator.isOwnerOf(account)
                    );
                    setupResources(account, msg);

                    new AccountEvent(msg.getDomain(), account).dispatch();

                    // When administrators edit themselves, the updated account is stored back into
                    // the session through setAccount.
                    if (administrator.equals(account)) {
                        setAccount(account, msg.getSession());
                    }
                }
            }
        }

        View view;
        // The managed account is cleared only when leaving the edit flow. Add-path and edit-path
        // posts forward to their own resources, and any other request redraws the edit form.
        if (isCancel(msg) || isSave(msg) && result.isSuccess()) {
            removeManagedAccount(msg);

            view = new RedirectView(viewPaths[9]);
        } else if (isAddPath(msg)) {
            view = new InternalResourceView(viewPaths[10]);
        } else if (isEditPath(msg)) {
            view = new InternalResourceView(viewPaths[11]);
        } else {
            view = createEditUserView(administrator, msg);
        }

        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    /**
     * Deletes only non-blank posted logins that are in the administrator's managed set, so any
     * other posted login is ignored. The page always redirects to the same view afterward.
     */
    public void handle(DeleteUserMsg msg) {
        Account administrator = getAccount(msg.getSession());
        String[] logins = msg.getLogins();

        if (administrator.getAdministration() != null) {
            if (logins != null) {
                Domain domain = msg.getDomain();
                boolean deleteOwnedAccounts = msg.isDeleteOwnedAccounts();
                Set<String> managedLogins = getManagedLogins(domain, administrator);

                for (String login : logins) {
                    if (StringTools.isValidString(login) && managedLogins.contains(login)) {
                        deleteUser(domain, login, deleteOwnedAccounts);
                    }
                }
            }
        }

        new RedirectView(viewPaths[9]).render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    /**
     * Fires a TemplateLookupEvent for the login. When deleteOwnedAccounts is set, it then recurses
     * depth-first into every domain account whose owner is that login, carrying the same flag
     * down.
     */
    private void deleteUser(Domain domain, String login, boolean deleteOwnedAccounts) {
        TemplateLookupEvent event = new TemplateLookupEvent(domain, login);

        event.fire();

        if (deleteOwnedAccounts) {
            for (Iterator iter = getOwnedAccounts(domain, login); iter.hasNext();) {
                deleteUser(domain, ((Account)iter.next()).getLogin(), deleteOwnedAccounts);
            }
        }
    }

    /**
     * Copies the form's settings onto an existing or new account; group assignment and phone
     * authentication are applied only when the administration allows them.
     */
    private void setupAccount(Account account, AddUserMsg msg, DomainAdministration administration, boolean setupQuotas) {
        account.setUsername(msg.getUsername());
        account.setEmailAddress(msg.getEmail());
        account.setPhone(getPhone(msg));

        if (administration.isAllowGroupAssignment()) {
            // With assignment allowed but the group checkbox unchecked, the group name is set to
            // null.
            account.setGroupName(msg.isAssignToGroup() ? msg.getGroupName() : null);
        }

        try {
            // An expiration date that fails to parse is stored as null rather than aborting the
            // save.
            account.setExpirationDate(msg.isExpiresOnDate() ? msg.getExpirationDate(DATE_FORMAT) : null);
        } catch (ParseException ex) {
            account.setExpirationDate(null);
        }

        account.setEnabled(msg.isEnabled());
        account.setSecured(msg.isSecured());
        account.setPasswordChangingAllowed(msg.isAllowedPasswordChange());
        account.setEmailFileTransferAllowed(msg.isEnabledEmailFileTransfer());

        if (administration.isAllowSetPhoneAuth()) {
            account.setUsePhoneAuthentication(msg.isUsePhoneAuthentication());
        }

        // Each quota becomes Quota(max bytes, reset period) when its checkbox is on, and null
        // otherwise, so unchecking a box clears a quota the account had.
        if (setupQuotas) {
            account.setUploadsQuota(
                    msg.isUploadsQuotaEnabled() ? new Quota(msg.getMaxUploadsBytes(), msg.getUploadsResetPeriod()) : null
            );
            account.setDownloadsQuota(
                    msg.isDownloadsQuotaEnabled() ? new Quota(msg.getMaxDownloadsBytes(), msg.getDownloadsResetPeriod()) : null
            );
            account.setTransfersQuota(
                    msg.isTransfersQuotaEnabled() ? new Quota(msg.getMaxTransfersBytes(), msg.getTransfersResetPeriod()) : null
            );
        }
    }

    /**
     * Builds the list page with the login info model, the message's result and the managed
     * accounts under the viewPaths[17] key.
     */
    protected View createManageUsersView(Collection managedAccounts, AccountMsg msg) {
        View view = new JstlView(viewPaths[16]);

        view.addModel(createLoginInfoModel(msg));
        view.addObject(msg.getResult());
        view.addObject(viewPaths[17], managedAccounts);


        return view;
    }

    /**
     * Builds the add form with the sorted domain group names and the administrator, so the page
     * can reflect what that administrator is allowed to set.
     */
    private View createAddUserView(Account administrator, AddUserMsg msg) {
        View view = new JstlView(viewPaths[7]);

        view.addModel(createLoginInfoModel(msg));
        view.addObject(msg.getResult());
        view.addObject(viewPaths[6], getDomainGroupNames(msg.getDomain()));
        view.addObject(viewPaths[8], administrator);

        return view;
    }
    
    /**
     * Builds the edit form like the add form and adds the managed account's quota and directory
     * monitors; viewPaths[12] is always bound to an empty string.
     */
    private View createEditUserView(Account administrator, AddUserMsg msg) {
        Domain domain = msg.getDomain();
        Account account = getManagedAccount(msg);
        View view = new JstlView(viewPaths[13]);

        view.addModel(createLoginInfoModel(msg));
        view.addObject(msg.getResult());
        view.addObject(viewPaths[6], getDomainGroupNames(msg.getDomain()));
        view.addObject(viewPaths[8], administrator);
        view.addObject(viewPaths[12], "");
        view.addObject(viewPaths[15], getAccountQuota(account, domain));
        view.addObject(viewPaths[14], getDirectoryMonitors(account, domain));

        return view;
    }

    private boolean isAddUser(AccountMsg msg) {
        return isFormSubmission(PARAM_ADD_USER, msg);
    }

    private boolean isDeleteUser(AccountMsg msg) {
        return isFormSubmission(PARAM_DELETE_USER, msg);
    }

    private boolean isAddPath(AccountMsg msg) {
        return isFormSubmission(PARAM_ADD_PATH, msg);
    }

    private boolean isEditPath(AccountMsg msg) {
        return isFormSubmission(PARAM_EDIT_PATH, msg);
    }

    private boolean isSave(AccountMsg msg) {
        return isFormSubmission(PARAM_SAVE, msg);
    }

    private boolean isCancel(AccountMsg msg) {
        return isFormSubmission(PARAM_CANCEL, msg);
    }

    /**
     * Only POST requests count; GET always yields false. A button matches if its parameter is
     * present with any value, or if PARAM_ACTION carries the button's name. For example, a POST
     * whose action parameter equals PARAM_SAVE makes isSave true without a save parameter.
     */
    private boolean isFormSubmission(String parameter, AccountMsg msg) {
        RequestContext ctx = msg.getRequestContext();

        if (ctx.isPostMethod()) {
            String param = ctx.getParameter(parameter);

            return param != null || parameter.equals(ctx.getParameter(PARAM_ACTION));
        }

        return false;
    }

    /**
     * The administrator is always included, even with no administration. Other accounts are added
     * when non-owned accounts may be managed or the administrator owns them. Duplicates are
     * collapsed by Account's equals and hashCode.
     */
    private Set getManagedAccounts(Domain domain, Account administrator) {
        Set managedAccounts = new HashSet();

        managedAccounts.add(administrator);
        
        DomainAdministration administration = administrator.getAdministration();

        for (Account account : getDomainAccounts(domain)) {
            if (administration != null) {
                if (administration.isManageNonOwned() || administrator.isOwnerOf(account)) {
                    managedAccounts.add(account);
                }
            }
        }

        return managedAccounts;
    }

    private Set<String> getManagedLogins(Domain domain, Account administrator) {
        Set<String> managedLogins = new HashSet<>();

        for (Object account : getManagedAccounts(domain, administrator)) {
            managedLogins.add(((Account)account).getLogin());
        }

        return managedLogins;
    }

    /**
     * The TreeSet returns the group names sorted and without duplicates.
     */
    private Set<String> getDomainGroupNames(Domain domain) {
        Set groupNames = new TreeSet();

        for (Group group : (new GroupArrayEvent(domain)).fire().getGroups()) {
            groupNames.add(group.getName());
        }

        return groupNames;
    }

    /**
     * Fires a new AccountArrayEvent on every call, so each caller sees the domain's accounts at
     * that moment.
     */
    private Account[] getDomainAccounts(Domain domain) {
        return new AccountArrayEvent(domain).fire().getAccounts();
    }

    /**
     * Filters lazily over a fresh snapshot of the domain accounts. An account with a null owner
     * never matches, because login.equals(null) is false.
     */
    private Iterator getOwnedAccounts(Domain domain, final String login) {
        return FilterIterator.adapt(
                ArrayIterator.iterator(getDomainAccounts(domain)),
                new UnaryPredicate() {
                    public boolean evaluate(Object o) {
                        return login.equals(((Account)o).getOwner());
                    }
                }
        );
    }

    /**
     * Walks the account's resources against the posted path list, matching by equals on the path.
     */
    private void setupResources(Account account, EditUserMsg msg) {
        List<VirtualFileDescriptor> resources = new ArrayList<>(Arrays.asList(account.getResources()));
        List paths = Arrays.asList(msg.getPaths());

        for (int i = 0; i < resources.size(); i++) {
            int indexOf = paths.indexOf(resources.get(i).getPath());

            // A resource whose path is not posted is removed, and i is decremented so the element
            // shifted into slot i is examined next.
            if (indexOf == -1) {
                resources.remove(i--);
            } else if (indexOf != i) {
                // Moves this resource to the index its path has in the posted list by swapping it
                // with whatever is there.
                Collections.swap(resources, i, indexOf);
            }
        }

        account.setResources(resources.toArray(new VirtualFileDescriptor[resources.size()]));
    }

    // first step of the string decoding: single-character strings get an extra XOR
    private static char[] encodeChars(String str) {
        char[] t;
        t = str.toCharArray();
        if (t.length == 1) {
            t[0] = (char)(t[0] ^ 14);
        }
        return t;
    }

    // XOR-decodes the characters with a repeating five-value key
    private static String decodeString(char[] str) {
        char[] t;
        {
            int length = (t = str).length;
            for (int i = 0; length > i; i++) {
                // The key repeats every five positions: i = 0 uses 50, 1 uses 82, 2 uses 53, 3
                // uses 103, 4 uses 14, and i = 5 starts over at 50. The input array is changed in
                // place.
                t[i] = (char)(t[i] ^ ((i % 5) == 0 ? 50 :
                              ((i % 5) == 1 ? 82 :
                               ((i % 5) == 2 ? 53 :
                                ((i % 5) == 3 ? 103 :
                                 14)
                               )
                              )
                             ));
            }
        }
        // Interning makes equal results share one String instance.
        return new String(t).intern();
    }

}
