/*
 * Handles upload messages for web storage: it performs multipart uploads into the session's
 * virtual file system, cancels them, and reports their progress. handle(PayloadEvent2) binds this
 * object on the session as the handler for all three message classes. For an UploadMsg, each
 * request file goes through upload. upload streams the data into a VirtualFile, while an
 * UploadProgressToken reached through the RequestContext records the file, its source stream and
 * its copying, cancelled and complete states. A cancel marks that token, which stops the file loop
 * before the next file and makes setUploadComplete delete the file just written.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.StreamTransfer;
import com.elrorio.inet.DeflatingTransfer;
import com.elrorio.inet.ftp.TransferMode;
import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.web.FileUploadData;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.web.FormData;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.multipart.MultipartFile;
import com.elrorio.inet.mft.transport.web.multipart.MultipartHttpServletRequest;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.UploadErrorView;
import com.elrorio.inet.mft.transport.web.servlet.view.UploadProgressView;
import com.elrorio.inet.mft.transport.web.storage.http.messages.UploadCancelMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.UploadMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.UploadProgressMsg;
import com.elrorio.inet.mft.transport.web.tokens.UploadProgressToken;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.LengthEvent;
import com.elrorio.inet.vfs.RenameEvent;
import com.elrorio.inet.vfs.LengthEvent2;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.PermissionException;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class UploadMessageHandler extends AbstractMessageHandler implements UploadMsg.Handler, UploadCancelMsg.Handler, UploadProgressMsg.Handler {

    /**
     * Sets one session attribute per message class and then binds this object as that class's
     * handler, so one instance serves upload, cancel and progress messages.
     */
    public void handle(PayloadEvent2 event) {
        ClientSessionContext payload = event.getPayload();
        payload.setAttribute(strings[2], UploadMsg.class);
        payload.bind(UploadMsg.class, this);

        payload.setAttribute(strings[0], UploadCancelMsg.class);
        payload.bind(UploadCancelMsg.class, this);

        payload.setAttribute(strings[1], UploadProgressMsg.class);
        payload.bind(UploadProgressMsg.class, this);
    }

    /**
     * Only a MultipartHttpServletRequest is searched for files; any other request goes straight to
     * clearing form data and rendering a view.
     */
    public void handle(UploadMsg uploadMsg) {
        int flag = skipFlag;
        ClientSessionContext sessionContext = uploadMsg.getSession();
        HttpServletRequest request = uploadMsg.getRequest();
        ResponseResult result = uploadMsg.getResult();
        RequestContext requestContext = uploadMsg.getRequestContext();
        ResponseContext responseContext = uploadMsg.getResponseContext();
        // A break from this labeled block skips all file iteration and continues at clearFormData.
        checkFiles: {
            if(request instanceof MultipartHttpServletRequest) {
                Map fileMap = ((MultipartHttpServletRequest)request).getFileMap();
                // An empty map sets the no-files error key; when flag is nonzero it falls through
                // instead, and the loop below then has nothing to visit.
                if(fileMap.isEmpty()) {
                    result.setErrorKey(strings[12]);
                    if(flag == 0) {
                        break checkFiles;
                    }
                }

                Iterator iterator = fileMap.values().iterator();

                while(iterator.hasNext()) {
                    // Each map value is an array, because one form field can carry several files.
                    MultipartFile[] multipartFileArray = (MultipartFile[])iterator.next();

                    int i = 0;

                    // Cancellation is checked before each file, not during one, so a cancel leaves
                    // the remaining files of the batch unread.
                    while(i < multipartFileArray.length && !isUploadCancelled(requestContext)) {
                        upload(sessionContext, multipartFileArray[i], requestContext, responseContext);
                        ++i;
                        if(flag != 0) {
                            break;
                        }
                    }

                    if(flag != 0) {
                        break;
                    }
                }
            }
        }

        // Runs after every upload, because upload reads per-file FormData from the HTTP session
        // through getFileUploadData.
        clearFormData(requestContext);
        // The view name depends on whether the message's result carries an error key.
        View view = new JstlView(result.isError()?strings[11]:strings[10]);
        view.addObject(result);
        view.render(uploadMsg.getRequest(), uploadMsg.getResponse());
        uploadMsg.setHandled();
    }

    /**
     * Marks the current token cancelled, or does nothing if no token exists. It then drops form
     * data and renders the list view from createListView.
     */
    public void handle(UploadCancelMsg uploadCancelMsg) {
        setUploadCanceled(uploadCancelMsg.getRequestContext());
        clearFormData(uploadCancelMsg.getRequestContext());
        createListView(uploadCancelMsg).render(uploadCancelMsg.getRequest(), uploadCancelMsg.getResponse());
        uploadCancelMsg.setHandled();
    }

    public void handle(UploadProgressMsg uploadProgressMsg) {
        // A request with null authentication gets UploadErrorView instead of progress output.
        View view = uploadProgressMsg.getRequestContext().getAuthentication() == null?new UploadErrorView():new UploadProgressView();
        view.render(uploadProgressMsg.getRequest(), uploadProgressMsg.getResponse());
        uploadProgressMsg.setHandled();
    }

    /**
     * Checks come in a fixed order: an invalid file sets strings[4], and a token that is still
     * copying sets strings[3]. In both cases no file is resolved or opened. Errors are written to
     * the ResponseContext's result.
     */
    private void upload(ClientSessionContext sessionContext, MultipartFile file, RequestContext context, ResponseContext responseContext) {
        ResponseResult result = responseContext.getResult();
        if (! isValid(file)) {
            result.setErrorKey(strings[4]);
        } else if (isUploadInProgress(context)) {
            result.setErrorKey(strings[3]);
        } else {
            // The declared size is captured before the transfer, and the written event later
            // reports it whatever number of bytes was actually copied.
            long size = file.getSize();
            VirtualFile created = null;
            InputStream source = null;

            try {
                // created stays null if resolve throws, and that null is what the finally block
                // passes on.
                created = getVFS(sessionContext).resolve(file.getName());
                // The permission event and the security check both run before any stream is
                // opened. A denial therefore ends in the catch blocks with nothing to transfer.
                checkOperationPermission(sessionContext, created);
                HttpServletRequest request = context.getRequest();
                checkSecurity(created, request);
                // A case-insensitive match of the mode parameter selects DeflatingTransfer;
                // otherwise StreamTransfer is used. Both are driven through transferDecompressed.
                TransferMode tran = isAsciiMode(context) ? new DeflatingTransfer() : new StreamTransfer();
                source = file.getInputStream();
                OutputStream target = created.getOutputStream(0L);
                // Creates the token if absent, then records the target path, the declared length
                // and the source stream for the progress handler.
                UploadProgressToken token = getUploadProgressToken(context, true);
                String path = created.getPath();
                long length = file.getSize();
                token.setFile(path, length);
                token.setSource(source);
                UploadListener listener = new UploadListener(sessionContext, getAccount(sessionContext), created, token);
                // The RenameEvent is fired after the output stream is opened but before any bytes
                // are copied.
                new RenameEvent(sessionContext, getAccount(sessionContext), created).fire();
                tran.transferDecompressed(source, target, listener);
                FileUploadData fileData = getFileUploadData(file.getName(), context);
                // The written event fires with the listener's success flag before a failure is
                // rethrown, so event listeners also see failed uploads.
                fireFileWrittenEvent(sessionContext, created, size, listener.isSuccess(), fileData);
                if (! listener.isSuccess()) {
                    // The rethrown error falls into one of the catches below, usually Throwable,
                    // which maps it to the generic strings[6] key.
                    throw listener.getError();
                }
            } catch (SecurityException e) {
                result.setErrorKey(strings[5]);
            } catch (PermissionException e) {
                result.setErrorKey(strings[5]);
            } catch (Throwable e) {
                result.setErrorKey(strings[6]);
            } finally {
                IOTools.close(source);
                setUploadComplete(context, created);
            }

        }
    }

    /**
     * Returns null when no FormData is stored in the HTTP session.
     */
    private FileUploadData getFileUploadData(String fileName, RequestContext context) {
        FormData formData = (FormData)context.getHttpSessionAttribute(FormData.SESSION_ATTRIBUTE);
        return formData != null?formData.getFileData(fileName):null;
    }

    private void clearFormData(RequestContext context) {
        context.removeHttpSessionAttribute(FormData.SESSION_ATTRIBUTE);
    }

    /**
     * Builds the written event with size and success. When form data exists, it adds the form
     * under strings[8], plus one attribute per field whose key is String.format(strings[7], form,
     * name).
     */
    private void fireFileWrittenEvent(ClientSessionContext sessionContext, VirtualFile file, long size, boolean success, FileUploadData data) {
        int flag = skipFlag;
        LengthEvent2 event = new LengthEvent2(sessionContext, getAccount(sessionContext), file, size, success);
        if(data != null) {
            event.setAttribute(strings[8], data.getForm());
            Iterator iterator = data.getNames().iterator();

            while(iterator.hasNext()) {
                String name = (String)iterator.next();
                Object[] formatArgs = new Object[]{data.getForm(), name};
                String keyFormat = strings[7];
                event.setAttribute(String.format(keyFormat, formatArgs), data.getValue(name));
                if(flag != 0) {
                    break;
                }
            }
        }

        event.fire();
    }

    /**
     * Permission is checked by firing a LengthEvent; nothing is returned. The method declares
     * PermissionException, which upload maps to strings[5].
     */
    private void checkOperationPermission(ClientSessionContext sessionContext, VirtualFile file) throws PermissionException {
        LengthEvent event = new LengthEvent(sessionContext, getAccount(sessionContext), file);
        event.fire();
    }

    /**
     * A null file or a name that StringTools rejects counts as invalid.
     */
    private boolean isValid(MultipartFile file) {
        return file != null && StringTools.isValidString(file.getName());
    }

    private boolean isAsciiMode(RequestContext context) {
        // A missing parameter gives false, since equalsIgnoreCase(null) returns false.
        return ASCII_MODE_VALUE.equalsIgnoreCase(context.getParameter(MODE_PARAM));
    }

    /**
     * Only upload passes create=true. The cancel, progress and completion helpers pass false, so
     * they never create a token.
     */
    private UploadProgressToken getUploadProgressToken(RequestContext context, boolean create) {
        UploadProgressToken token = UploadProgressToken.getToken(context);
        if(token == null && create) {
            token = UploadProgressToken.newInstance(context);
        }

        return token;
    }

    private boolean isUploadInProgress(RequestContext context) {
        UploadProgressToken token = this.getUploadProgressToken(context, false);
        // Only a token that exists and is still copying blocks a new upload.
        return token != null && token.isCopying();
    }

    private boolean isUploadCancelled(RequestContext context) {
        UploadProgressToken token = this.getUploadProgressToken(context, false);
        return token != null && token.isCancelled();
    }

    private void setUploadCanceled(RequestContext context) {
        UploadProgressToken token = this.getUploadProgressToken(context, false);
        if(token != null) {
            token.setCanceled();
        }

    }

    /**
     * For a cancelled token, calls delete(true) on the file just written. If delete throws, the
     * warning is logged and, with skipFlag zero, the method returns before setComplete.
     */
    private void setUploadComplete(RequestContext context, VirtualFile file) {
        UploadProgressToken token = this.getUploadProgressToken(context, false);
        if(token != null) {
            if(token.isCancelled()) {
                try {
                    file.delete(true);
                } catch (Exception e) {
                    Logger.getAnonymousLogger().warning(strings[9] + e.getMessage());
                    if(skipFlag == 0) {
                        return;
                    }
                }
            }

            token.setComplete();
        }

    }
    /**
     * Computed once at class initialisation by the two helpers below.
     */
    private static final String MODE_PARAM = decodeString(prepareKey(""));
    private static final String ASCII_MODE_VALUE = decodeString(prepareKey(""));
    private static final String[] strings = new String[]{decodeString(prepareKey("")), decodeString(prepareKey("")), decodeString(prepareKey("")), decodeString(prepareKey("")), decodeString(prepareKey("")), decodeString(prepareKey("")), decodeString(prepareKey("")), decodeString(prepareKey("")), decodeString(prepareKey("")), decodeString(prepareKey("")), decodeString(prepareKey("")), decodeString(prepareKey("")), decodeString(prepareKey(""))};
    
    /**
     * Copies the characters. Only a one-character string has its character XORed with 56 first;
     * any other length passes through unchanged.
     */
    private static char[] prepareKey(String key) {
    	char[] val = key.toCharArray();
    	if (val.length == 1) val[0] = (char)(val[0] ^ 56);
    	return val;
    }
    
    /**
     * XORs each character in place with a key chosen by index modulo 5 from 99, 126, 63, 88 and
     * 56, then interns the result.
     */
    private static String decodeString(char[] arr) {
    	int j, l;
    	char[] res = arr;

    	for(j = 0, l = res.length; l > j; j++) {
    		// calculate key for xor
    		int k;
    		switch (j % 5) {
    		case 0:  k = 99; break;
    		case 1:  k = 126; break;
    		case 2:  k = 63; break;
    		case 3:  k = 88; break;
    		default: k = 56; break;
    		}
    		// decode
    		res[j] = (char)(res[j] ^ k);
    	}
    	return new String(res).intern();
    }
}
