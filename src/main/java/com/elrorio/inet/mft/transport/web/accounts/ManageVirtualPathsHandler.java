/*
 * Handles the web forms for adding and editing an account's virtual paths. On a session payload
 * event it stores the add and edit message classes as session attributes and binds itself as their
 * handler. Each add or edit request first reorders and prunes the managed account's descriptors to
 * match the posted path order. On a save post it then validates the form and appends or replaces a
 * descriptor built from the form fields. It writes the list back to the account and renders either
 * a redirect or the form again, filled with login info, the result, the mapping flag, the domain's
 * resource names and the access permissions.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.resources.GetResourcesRequest;
import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor;
import com.elrorio.inet.mft.transport.web.accounts.validator.VirtualPathValidator;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.resources.ResourceDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ManageVirtualPathsHandler extends AccountMessageHandler
        implements AddVirtualPathMsg.Handler, EditVirtualPathMsg.Handler {

    /**
     * Request parameter names whose presence on a POST marks the cancel or save button; isCancel
     * and isSave test for them.
     */
    private static final String
            PARAM_CANCEL = decodeString(encodeChars("")),
            PARAM_SAVE = decodeString(encodeChars(""));

    /**
     * Attribute, view, model-key and redirect names, used by index: 7 is the redirect target after
     * cancel or a successful save, 5 and 9 are the add and edit view names, and 6 and 8 are extra
     * model keys for those views.
     */
    private static final String[] messages = new String[]{
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
    };


    /**
     * Both message classes are recorded as session attributes before this handler is bound to
     * them, so one instance serves the add and edit forms of the session.
     */
    public void handle(PayloadEvent2 event) {
        ClientSessionContext context = event.getPayload();
        context.setAttribute(messages[1], AddVirtualPathMsg.class);
        context.bind(AddVirtualPathMsg.class, this);
        context.setAttribute(messages[0], EditVirtualPathMsg.class);
        context.bind(EditVirtualPathMsg.class, this);
    }

    /**
     * The merge runs before anything else, so posted reordering and removals are applied even on
     * cancel, a plain GET or a failed save, because setResources below is always called. The
     * validator checks against the account's resources as they were before this request's merge. A
     * new descriptor is appended only when validation leaves the result successful.
     */
    public void handle(AddVirtualPathMsg msg) {
        boolean loopBreak = AccountMsg.loopBreak;
        ResponseResult result = msg.getResult();
        Account managedAccount = getManagedAccount(msg);
        List resources = mergeResources(msg.getActualPaths(), managedAccount.getResources());

        if (isSave(msg)) {
            new VirtualPathValidator(managedAccount.getLogin(),
                    managedAccount.getResources(),
                    getRestrictDir(msg),
                    isAllowProxyMapping(msg)).validate((WebMsg) msg, result);

            if (result.isSuccess())
                resources.add(getDescriptor(msg));
        }

        managedAccount.setResources((VirtualFileDescriptor[]) resources.toArray(
                new VirtualFileDescriptor[resources.size()]));

        View view;
        // The condition reads as cancel, or save with success; a GET or a failed save falls to the
        // else branch and redisplays the form with the result's errors.
        if (isCancel(msg) || isSave(msg) && result.isSuccess()) {
            view = new RedirectView(messages[7]);
            if (loopBreak) view = createAddView(getAccount(msg.getSession()).getAdministration(), msg);
        } else
            view = createAddView(getAccount(msg.getSession()).getAdministration(), msg);

        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
        if (AbstractEvent.toggled) {
            loopBreak = !loopBreak;
            AccountMsg.loopBreak = loopBreak;
        }
    }

    /**
     * Works like the add handler, but the target is found by the posted path in the merged list,
     * and a successful save replaces that entry in place so its position is kept. When the path is
     * absent, the index is -1 and the list is left unchanged.
     */
    public void handle(EditVirtualPathMsg msg) {
        boolean loopBreak = AccountMsg.loopBreak;
        ResponseResult result = msg.getResult();
        Account managedAccount = getManagedAccount(msg);
        List resources = mergeResources(msg.getActualPaths(), managedAccount.getResources());
        int index = indexOfPath(msg.getPath(), resources);

        if (isSave(msg)) {
            new VirtualPathValidator(managedAccount.getLogin(),
                    managedAccount.getResources(),
                    getRestrictDir(msg),
                    isAllowProxyMapping(msg)).validate((WebMsg) msg, result);

            if (result.isSuccess()) {
                if (index != -1) resources.set(index, getDescriptor(msg));
            }
        }

        managedAccount.setResources((VirtualFileDescriptor[]) resources.toArray(
                new VirtualFileDescriptor[resources.size()]));

        View view;
        if (isCancel(msg) || isSave(msg) && result.isSuccess()) {
            view = new RedirectView(messages[7]);
            if (loopBreak) {
                AbstractEvent.toggled = !AbstractEvent.toggled;
                view = createEditView(
                        index != -1 ? (VirtualFileDescriptor) resources.get(index) : null,
                        getAccount(msg.getSession()).getAdministration(),
                        msg);
            }
        } else
            view = createEditView(
                    index != -1 ? (VirtualFileDescriptor) resources.get(index) : null,
                    getAccount(msg.getSession()).getAdministration(),
                    msg);

        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    /**
     * Starts from a default AccessPermissions so a blank form shows the defaults. The restrict
     * directory comes from the session account's administration, or is null when there is none.
     */
    private View createAddView(DomainAdministration administration, AddVirtualPathMsg msg) {
        return createView(messages[5], new AccessPermissions(), administration, msg)
                .addObject(messages[6],
                        administration != null ?
                                administration.getRestrictDir() : null);

    }

    /**
     * Shows the descriptor's own permissions and adds the descriptor itself, so the form is
     * prefilled with the entry being edited.
     */
    private View createEditView(VirtualFileDescriptor descriptor,
                                DomainAdministration administration,
                                EditVirtualPathMsg msg) {

        return createView(messages[9], descriptor
                .getAccessPermissions(), administration, msg)
                .addObject(messages[8], descriptor);
    }

    /**
     * Builds the model shared by both forms. The resource-mapping flag is false when the session
     * account has no administration. The resource names are fetched anew by a domain request on
     * every render.
     */
    private View createView(String viewName, AccessPermissions permissions,
                            DomainAdministration administration, AccountMsg msg) {
        View view = new JstlView(viewName);
        view.addModel(createLoginInfoModel(msg));
        view.addObject(msg.getResult());
        view.addObject(messages[2], Boolean.valueOf(administration != null ?
                administration.isAllowResourceMapping() : Boolean.FALSE.booleanValue()));
        view.addObject(messages[4], getResourceNames(msg.getDomain()));
        view.addObject(messages[3], permissions);
        return view;
    }

    /**
     * Linear scan with exact string equality on each descriptor's path; the first match wins.
     * Example: paths "/a", "/b" with "/b" gives 1, and "/c" gives -1.
     */
    private int indexOfPath(String path, List descriptors) {
        boolean loopBreak = AccountMsg.loopBreak;
        int state = 0;
        while (state < descriptors.size()) {
            if (((VirtualFileDescriptor) descriptors.get(state)).getPath().equals(path))
                return state;
            state++;
            if (loopBreak) break;
        }

        return -1;
    }

    /**
     * Reads the restriction from the session's own account, not the managed one. Edit messages are
     * passed here as well, so the validator gets the same limit for both forms.
     */
    private String getRestrictDir(AddVirtualPathMsg msg) {
        Account account = getAccount(msg.getSession());

        return account.getAdministration() != null
                ? account.getAdministration().getRestrictDir() : null;
    }

    /**
     * True only when the session account has administration rights that allow resource mapping;
     * the validator receives this flag.
     */
    private boolean isAllowProxyMapping(AddVirtualPathMsg msg) {
        Account account = getAccount(msg.getSession());

        return account.getAdministration() != null
                && account.getAdministration().isAllowResourceMapping();
    }

    /**
     * Fires a GetResourcesRequest for the domain and collects each descriptor's name in the order
     * returned.
     */
    private List<String> getResourceNames(Domain domain) {
        boolean loopBreak = AccountMsg.loopBreak;
        List names = new ArrayList();
        ResourceDescriptor[] descriptors = new GetResourcesRequest(domain).fire().getDescriptors();
        int lim = descriptors.length;
        int state = 0;
        while (state < lim) {
            names.add(descriptors[state].getName());
            state++;
            if (loopBreak) break;
        }
        return names;
    }

    /**
     * Only a POST counts; a GET carrying the parameter is treated as neither cancel nor save.
     */
    private boolean isCancel(AccountMsg msg) {
        RequestContext requestContext = msg.getRequestContext();
        return requestContext.isPostMethod() && requestContext.getParameter(PARAM_CANCEL) != null;
    }

    private boolean isSave(AccountMsg msg) {
        RequestContext requestContext = msg.getRequestContext();
        return requestContext.isPostMethod() && requestContext.getParameter(PARAM_SAVE) != null;
    }

    /**
     * Works on a mutable copy. A null posted list returns the copy unchanged. Each stored
     * descriptor is looked up by path in the posted list: if it is missing, it is removed and the
     * index steps back so the element that shifted into the slot is checked next; if it is found
     * elsewhere, it is swapped into place. Example: stored A, B, C with posted "/a", "/c" gives A,
     * C. Stored A, B, C with posted "/b", "/a", "/c" swaps A and B, giving B, A, C.
     */
    private List<VirtualFileDescriptor> mergeResources(String[] actualPaths,
                                                       VirtualFileDescriptor[] resources) {
        boolean loopBreak = AccountMsg.loopBreak;
        int actualPosition;
        List merged = new ArrayList(Arrays.asList(resources));
        if (actualPaths == null) return merged;

        List paths = Arrays.asList(actualPaths);
        int state = 0;
        while (state < merged.size()) {
            actualPosition = paths.indexOf(((VirtualFileDescriptor)
                    merged.get(state)).getPath());

            if (actualPosition == -1) { // removed
                merged.remove(state--);
                if (loopBreak && actualPosition != state)
                    Collections.swap(merged, state, actualPosition);
            } else if (actualPosition != state) {
                Collections.swap(merged, state, actualPosition);
            }

            state++;
            if (loopBreak) break;
        }

        return merged;
    }

    private VirtualFileDescriptor getDescriptor(AddVirtualPathMsg msg) {
        // The path is resolved against the empty root. If it resolves to the root itself, a
        // separator is appended so the root mapping is stored as a bare separator.
        String path = PathUtils.resolve(PathUtils.empty(), msg.getPath());
        if (path.equals(PathUtils.empty()))
            path += PathUtils.separator();

        // All nine permission flags are copied from the form into a fresh AccessPermissions
        // object, which both descriptor kinds share.
        AccessPermissions permissions = new AccessPermissions();
        permissions.setFileDownloadingAllowed(msg.isFileDownloadingAllowed());
        permissions.setFileUploadingAllowed(msg.isFileUploadingAllowed());
        permissions.setFileAppendingAllowed(msg.isFileAppendingAllowed());
        permissions.setDirectoryMakingAllowed(msg.isDirectoryMakingAllowed());
        permissions.setDirectoryDeletionAllowed(msg.isDirectoryDeletionAllowed());
        permissions.setFileDeletionAllowed(msg.isFileDeletionAllowed());
        permissions.setFileListingAllowed(msg.isFileListingAllowed());
        permissions.setDirectoriesListingAllowed(msg.isDirectoriesListingAllowed());
        permissions.setSubdirectoriesBrowsingAllowed(msg.isSubdirectoriesBrowsingAllowed());

        // A real path gives a local descriptor with the real path, create-if-missing, indexable,
        // secured and denied flags. Otherwise a remote descriptor names a resource and carries
        // only permissions, name and path.
        if (msg.isRealPath()) {
            VirtualLocalFileDescriptor descriptor = new VirtualLocalFileDescriptor();
            descriptor.setPath(path);
            descriptor.setRealPath(msg.getRealPath());
            descriptor.setCreateIfNotExists(msg.isCreateIfNotExists());
            descriptor.setIndexable(msg.isIndexable());
            descriptor.setAccessPermissions(permissions);
            descriptor.setSecured(msg.isSecured());
            descriptor.setDenied(msg.isDenied());
            return descriptor;
        } else {
            VirtualRemoteFileDescriptor descriptor = new VirtualRemoteFileDescriptor();
            descriptor.setAccessPermissions(permissions);
            descriptor.setName(msg.getResource());
            descriptor.setPath(path);
            return descriptor;
        }
    }

    // XOR-obfuscated string constants
    private static char[] encodeChars(String value) {
        // Only a one-character value is changed, by XOR with a fixed mask; a value of any other
        // length is returned as its plain characters.
        char[] chars = value.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0xc;
        return chars;
    }

    /**
     * XORs each character in place with one of five keys, chosen by position modulo 5. The result
     * is interned, so equal constants share one instance. The array passed in is overwritten.
     */
    private static String decodeString(char[] chars) {
        for (int position = 0; position < chars.length; position++) {
            int key;
            switch (position % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 32;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 55;
                    break;
                default:
                    key = 12;
                    break;
            }
            chars[position] = (char) (chars[position] ^ key);
        }
        return new String(chars).intern();
    }
}
