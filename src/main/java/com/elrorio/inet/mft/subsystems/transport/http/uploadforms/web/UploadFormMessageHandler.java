/*
 * Serves upload form pages and collects the field values posted for each uploaded file. When a
 * client session starts, it registers itself for both message types. A form request renders the
 * form page along with the next filename still awaiting data, and a form-data post stores the
 * fields in a FormData object kept in the HTTP session. It then removes that file from the
 * remaining-files list and picks the next view. State shared between requests is the
 * remaining-files list and the FormData in the HTTP session, plus the list of forms read from the
 * client session.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.web;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.ConnectionEventHandler3;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.InternalResourceView;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.util.WebTools;

import java.util.LinkedList;
import java.util.List;

public class UploadFormMessageHandler implements ConnectionEventHandler3, FormDataMessage.Handler, GetUploadFormMessage.Handler {

    public static final String REMAINING_FILES_SESSION_ATTRIBUTE;
    /**
     * Slot 0 is the client-session key for the form list, 1 the view for an unknown form, 2 the
     * model key for the filename, 3 the form view, 4 the internal resource for the next file, 5
     * the final view, and 6 and 7 the attribute keys set at registration.
     */
    private static final String[] strings;

    static {
        String[] values = new String[8];
        REMAINING_FILES_SESSION_ATTRIBUTE = decode(toChars(""));
        values[0] = decode(toChars(""));
        values[1] = decode(toChars(""));
        values[2] = decode(toChars(""));
        values[3] = decode(toChars(""));
        values[4] = decode(toChars(""));
        values[5] = decode(toChars(""));
        values[6] = decode(toChars(""));
        values[7] = decode(toChars(""));
        strings = values;
    }

    public void handle(PayloadEvent2 event) {
        // Each message class is recorded under its own attribute and bound to this handler, so
        // both message types reach the handle methods below.
        ClientSessionContext sessionContext = event.getPayload();
        sessionContext.setAttribute(strings[6], GetUploadFormMessage.class);
        sessionContext.bind(GetUploadFormMessage.class, this);
        sessionContext.setAttribute(strings[7], FormDataMessage.class);
        sessionContext.bind(FormDataMessage.class, this);
    }

    public void handle(GetUploadFormMessage message) {
        RequestContext requestContext = message.getRequestContext();
        Form form = getForm(message.getForm(), message.getSession());
        if (form == null) {
            new JstlView(strings[1]).render(message.getRequest(), message.getResponse());
            message.setHandled();
            return;
        }
        // For a non-batch form, a direct request replaces the remaining list with the filenames it
        // carries, while an included or forwarded request keeps the stored list.
        if (!form.isBatch() && !isInternalResourceRequest(requestContext)) {
            setRemainigFiles(message.getFilenames(), requestContext);
        }
        LinkedList<String> filenames = getRemainingFiles(requestContext);
        // With no remaining files the page gets a null filename.
        String filename = !filenames.isEmpty() ? filenames.getFirst() : null;

        View view = new JstlView(strings[3]);
        view.addObject(form);
        view.addObject(strings[2], filename);
        view.render(message.getRequest(), message.getResponse());
        message.setHandled();
    }

    public void handle(FormDataMessage message) {
        RequestContext requestContext = message.getRequestContext();
        Form form = getForm(message.getForm(), message.getSession());
        if (form == null) {
            new JstlView(strings[1]).render(message.getRequest(), message.getResponse());
            message.setHandled();
            return;
        }
        // Assumes the HTTP session holds FormData from earlier posts, created on first use.
        FormData formData = getFormData(form, requestContext);
        FileUploadData fileUploadData = newFileUploadData(message);
        formData.setFileData(message.getFilename(), fileUploadData);
        // When the session holds a list, this is that same live list, so the removal below updates
        // session state; otherwise the list is a fresh one and is discarded.
        List<String> filenames = getRemainingFiles(requestContext);
        // LinkedList.remove removes only the first matching entry, so a name listed twice needs
        // two posts.
        filenames.remove(message.getFilename());
        // A batch form always gets the final view; a non-batch form does too once its list is
        // empty. For example, remaining [a, b] after posting a leaves [b] and forwards to the
        // internal resource, and posting b then leaves [] and shows the final view.
        View view = form.isBatch() || (!form.isBatch() && filenames.isEmpty()) ?
                new JstlView(strings[5]) : new InternalResourceView(strings[4]);
        view.render(message.getRequest(), message.getResponse());
        message.setHandled();
    }

    private FileUploadData newFileUploadData(FormDataMessage message) {
        FileUploadData fileUploadData = new FileUploadData(message.getForm());
        // Control parameters are already excluded, so only the form's field values are copied.
        for (String name : message.getParameterNames()) {
            fileUploadData.setValue(name, message.getParameterValues(name));
        }
        return fileUploadData;
    }

    private FormData getFormData(Form form, RequestContext requestContext) {
        // Created once per HTTP session; an existing FormData is returned as is, whatever form it
        // was created for.
        FormData formData = (FormData) requestContext.getHttpSessionAttribute(FormData.SESSION_ATTRIBUTE);
        if (formData == null) {
            formData = new FormData(form.getName(), form.isBatch());
            requestContext.setHttpSessionAttribute(FormData.SESSION_ATTRIBUTE, formData);
        }
        return formData;
    }

    private Form getForm(String formName, ClientSessionContext sessionContext) {
        // Linear search by exact, case-sensitive name; a null formName matches nothing, so null is
        // returned.
        for (Form form0 : getUploadForms(sessionContext)) {
            if (form0.getName().equals(formName)) {
                return form0;
            }
        }
        return null;
    }

    private LinkedList<String> getRemainingFiles(RequestContext requestContext) {
        // Returns the list stored in the session so callers can modify it in place, or a new empty
        // list when none is stored.
        LinkedList<String> list =
                (LinkedList<String>) requestContext.getHttpSessionAttribute(REMAINING_FILES_SESSION_ATTRIBUTE);
        return list != null ? list : new LinkedList<String>();
    }

    private void setRemainigFiles(List<String> remainigFiles, RequestContext requestContext) {
        // Copied into a LinkedList so later removals work even on the fixed-size list returned by
        // getFilenames.
        requestContext.setHttpSessionAttribute(REMAINING_FILES_SESSION_ATTRIBUTE, new LinkedList<String>(remainigFiles));
    }

    private List<Form> getUploadForms(ClientSessionContext sessionContext) {
        return (List<Form>) sessionContext.getAttribute(strings[0]);
    }

    private boolean isInternalResourceRequest(RequestContext requestContext) {
        // A servlet include or forward counts as internal, which stops
        // handle(GetUploadFormMessage) from resetting the remaining files.
        return WebTools.isIncludeRequest(requestContext.getRequest()) || WebTools.isForwardRequest(requestContext.getRequest());
    }

    private static char[] toChars(String s) {
        // Only a one-character literal gets this extra XOR before decode.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x71;
        }
        return chars;
    }

    // Decodes the encoded string constants.
    private static String decode(char[] chars) {
        // The key cycles with the index modulo five; index 4 uses the default branch, key 113.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 29;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 113;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
