/*
 * Wraps an account web request that adds a virtual path and exposes its request parameters through
 * typed getters. Each getter reads requestContext afresh on every call, so nothing is cached on
 * the message. Path and resource values come back as the raw parameter strings. Every permission
 * or option flag is true as soon as its parameter is present. accept casts the given EventHandler
 * to the nested Handler and passes this message to it, so the handler must implement that
 * interface or a ClassCastException follows.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class AddVirtualPathMsg extends AccountMsg {

    /**
     * The parameter keys are public so other code, including the EditVirtualPathMsg subclass,
     * reads the same keys; each one is computed once, when the class initializes.
     */
    public static final String PARAM_PATH = decodeString(encodeChars(""));
    public static final String PARAM_REAL_PATH = decodeString(encodeChars(""));
    public static final String PARAM_RESOURCE = decodeString(encodeChars(""));
    public static final String PARAM_PATH_TYPE = decodeString(encodeChars(""));
    public static final String PATH_TYPE_REAL = decodeString(encodeChars(""));
    public static final String PARAM_FILE_DOWNLOADING_ALLOWED = decodeString(encodeChars(""));
    public static final String PARAM_FILE_UPLOADING_ALLOWED = decodeString(encodeChars(""));
    public static final String PARAM_DIR_MAKING_ALLOWED = decodeString(encodeChars(""));
    public static final String PARAM_DIR_DELETION_ALLOWED = decodeString(encodeChars(""));
    public static final String PARAM_FILE_DELETION_ALLOWED = decodeString(encodeChars(""));
    public static final String PARAM_SUBDIR_BROWSING_ALLOWED = decodeString(encodeChars(""));
    public static final String PARAM_FILE_LISTING_ALLOWED = decodeString(encodeChars(""));
    public static final String PARAM_DIR_LISTING_ALLOWED = decodeString(encodeChars(""));
    public static final String PARAM_FILE_APPENDING_ALLOWED = decodeString(encodeChars(""));
    public static final String PARAM_SECURED = decodeString(encodeChars(""));
    public static final String PARAM_DENIED = decodeString(encodeChars(""));
    public static final String PARAM_CREATE_IF_NOT_EXISTS = decodeString(encodeChars(""));
    public static final String PARAM_INDEXABLE = decodeString(encodeChars(""));

    /**
     * strings[0] is the message name returned by getName, and strings[1] is the parameter key that
     * getActualPaths splits.
     */
    private static final String[] strings = {decodeString(encodeChars("")), decodeString(encodeChars(""))};

    public AddVirtualPathMsg(RequestContext context, ResponseContext response) {
        super(context, response);
    }

    @Override
    public String getName() {
        return strings[0];
    }

    /**
     * Splits on the delimiter pattern shared with EditUserMsg; unlike EditUserMsg.getPaths it
     * returns null, not an empty array, when the parameter is absent, and Pattern.split drops
     * trailing empty pieces.
     */
    public String[] getActualPaths() {
        String value = requestContext.getParameter(strings[1]);
        return value != null ? EditUserMsg.DELIM_PATTERN.split(value) : null;
    }

    public String getPath() {
        return requestContext.getParameter(PARAM_PATH);
    }

    public String getRealPath() {
        return requestContext.getParameter(PARAM_REAL_PATH);
    }

    public String getResource() {
        return requestContext.getParameter(PARAM_RESOURCE);
    }

    /**
     * A missing path-type parameter gives false, because equals on a non-null constant with a null
     * argument is false.
     */
    public boolean isRealPath() {
        return PATH_TYPE_REAL.equals(requestContext.getParameter(PARAM_PATH_TYPE));
    }

    /**
     * Flags test presence only, so a parameter sent with the value "false" still reads as true
     * here.
     */
    public boolean isCreateIfNotExists() {
        return getBooleanParameter(PARAM_CREATE_IF_NOT_EXISTS);
    }

    public boolean isIndexable() {
        return getBooleanParameter(PARAM_INDEXABLE);
    }

    public boolean isFileDownloadingAllowed() {
        return getBooleanParameter(PARAM_FILE_DOWNLOADING_ALLOWED);
    }

    public boolean isFileUploadingAllowed() {
        return getBooleanParameter(PARAM_FILE_UPLOADING_ALLOWED);
    }

    public boolean isFileDeletionAllowed() {
        return getBooleanParameter(PARAM_FILE_DELETION_ALLOWED);
    }

    public boolean isFileAppendingAllowed() {
        return getBooleanParameter(PARAM_FILE_APPENDING_ALLOWED);
    }

    public boolean isFileListingAllowed() {
        return getBooleanParameter(PARAM_FILE_LISTING_ALLOWED);
    }

    public boolean isDirectoriesListingAllowed() {
        return getBooleanParameter(PARAM_DIR_LISTING_ALLOWED);
    }

    public boolean isDirectoryMakingAllowed() {
        return getBooleanParameter(PARAM_DIR_MAKING_ALLOWED);
    }

    public boolean isDirectoryDeletionAllowed() {
        return getBooleanParameter(PARAM_DIR_DELETION_ALLOWED);
    }

    public boolean isSubdirectoriesBrowsingAllowed() {
        return getBooleanParameter(PARAM_SUBDIR_BROWSING_ALLOWED);
    }

    public boolean isSecured() {
        return getBooleanParameter(PARAM_SECURED);
    }

    public boolean isDenied() {
        return getBooleanParameter(PARAM_DENIED);
    }

    /**
     * The cast means only handlers that implement AddVirtualPathMsg.Handler can receive this
     * message.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    // a flag parameter counts as set when it is present at all
    private boolean getBooleanParameter(String paramKey) {
        return requestContext.getParameter(paramKey) != null;
    }

    /**
     * Returns the argument's characters; only a one-character input has that character XORed with
     * 0x78 (120), and any other length passes through unchanged.
     */
    private static char[] encodeChars(String clues) {
        char[] clueChars = clues.toCharArray();
        if (clueChars.length == 1) {
            clueChars[0] ^= 0x78;
        }

        return clueChars;
    }

    // XOR-decodes an obfuscated string constant with a repeating five-value key
    private static String decodeString(char[] mask) {
        // Works in place on the array it receives and wraps the same array in the new String, so
        // callers must pass a fresh array such as the one encodeChars returns. The key cycles by
        // index: for index 7, 7 % 5 = 2 picks key 15; for index 4 the default branch picks 120.
        int l = mask.length;

        for (int i = 0; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 70;
                    break;
                default:
                    key = 120;
                    break;
            }
            mask[i] = (char) (mask[i] ^ key);
        }

        // intern makes equal results share one canonical instance, so identity comparison between
        // them also holds.
        return new String(mask).intern();
    }

    /**
     * Implemented by whatever processes an add-virtual-path request; accept depends on this type.
     */
    public static interface Handler extends EventHandler {
        void handle(AddVirtualPathMsg msg);
    }
}
