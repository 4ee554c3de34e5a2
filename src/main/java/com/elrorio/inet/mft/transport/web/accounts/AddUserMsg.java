/*
 * Web message carrying an add-user form, turning its request parameters into typed values. Flags
 * are true whenever the parameter is present, sizes are entered in megabytes and returned in
 * bytes, periods are entered in days and returned in milliseconds, and unparseable numbers become
 * -1 before scaling. accept dispatches the message to an AddUserMsg.Handler, which is how handlers
 * receive it.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

public class AddUserMsg extends AccountMsg {	

    /**
     * 1048576 is 1024 * 1024.
     */
    private static final int BYTES_PER_MB = 1048576;
    public static final String PARAM_PASSWORD_CONFIRM = decodeString(encodeChars(""));
    public static final String PARAM_ASSIGN_TO_GROUP = decodeString(encodeChars(""));
    public static final String PARAM_GROUP = decodeString(encodeChars(""));
    public static final String PARAM_EXPIRES_ON_DATE = decodeString(encodeChars(""));
    public static final String PARAM_EXPIRATION_DATE = decodeString(encodeChars(""));
    public static final String PARAM_ENABLED = decodeString(encodeChars(""));
    public static final String PARAM_SECURED = decodeString(encodeChars(""));
    public static final String PARAM_ALLOW_PASSWORD_CHANGE = decodeString(encodeChars(""));
    public static final String PARAM_ENABLED_EMAIL_FILE_TRANSFER = decodeString(encodeChars(""));
    public static final String PARAM_USE_PHONE_AUTH = decodeString(encodeChars(""));
    public static final String PARAM_PATH = decodeString(encodeChars(""));
    public static final String PARAM_UPLOADS_QUOTA = decodeString(encodeChars(""));
    public static final String PARAM_UPLOADS_QUOTA_PERIOD = decodeString(encodeChars(""));
    public static final String PARAM_UPLOADS_QUOTA_ENABLED = decodeString(encodeChars(""));
    public static final String PARAM_DOWNLOADS_QUOTA = decodeString(encodeChars(""));
    public static final String PARAM_DOWNLOADS_QUOTA_PERIOD = decodeString(encodeChars(""));
    public static final String PARAM_DOWNLOADS_QUOTA_ENABLED = decodeString(encodeChars(""));
    public static final String PARAM_TRANSFERS_QUOTA = decodeString(encodeChars(""));
    public static final String PARAM_TRANSFERS_QUOTA_PERIOD = decodeString(encodeChars(""));
    public static final String PARAM_TRANSFERS_QUOTA_ENABLED = decodeString(encodeChars(""));
    /**
     * Message name returned by getName.
     */
    private static final String name = decodeString(encodeChars(""));

    public AddUserMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return name;
    }

    public boolean isAssignToGroup() {
        return getBooleanParameter(PARAM_ASSIGN_TO_GROUP);
    }

    public String getGroupName() {
        return requestContext.getParameter(PARAM_GROUP);
    }

    public boolean isExpiresOnDate() {
        return getBooleanParameter(PARAM_EXPIRES_ON_DATE);
    }

    /**
     * Throws ParseException when the parameter does not match the given format.
     */
    public Date getExpirationDate(DateFormat dateFormat) throws ParseException {
        return dateFormat.parse(requestContext.getParameter(PARAM_EXPIRATION_DATE));
    }

    public boolean isEnabled() {
        return getBooleanParameter(PARAM_ENABLED);
    }

    public boolean isSecured() {
        return getBooleanParameter(PARAM_SECURED);
    }

    public boolean isAllowedPasswordChange() {
        return getBooleanParameter(PARAM_ALLOW_PASSWORD_CHANGE);
    }

    public boolean isEnabledEmailFileTransfer() {
        return getBooleanParameter(PARAM_ENABLED_EMAIL_FILE_TRANSFER);
    }

    public boolean isUsePhoneAuthentication() {
        return getBooleanParameter(PARAM_USE_PHONE_AUTH);
    }

    public String getRootPath() {
        return requestContext.getParameter(PARAM_PATH);
    }

    public boolean isUploadsQuotaEnabled() {
        return getBooleanParameter(PARAM_UPLOADS_QUOTA_ENABLED);
    }

    public long getMaxUploadsBytes() {
        return getBytesParameter(PARAM_UPLOADS_QUOTA);
    }

    public long getUploadsResetPeriod() {
        return getPeriodParameter(PARAM_UPLOADS_QUOTA_PERIOD);
    }

    public boolean isDownloadsQuotaEnabled() {
        return getBooleanParameter(PARAM_DOWNLOADS_QUOTA_ENABLED);
    }

    public long getMaxDownloadsBytes() {
        return getBytesParameter(PARAM_DOWNLOADS_QUOTA);
    }

    public long getDownloadsResetPeriod() {
        return getPeriodParameter(PARAM_DOWNLOADS_QUOTA_PERIOD);
    }

    public boolean isTransfersQuotaEnabled() {
        return getBooleanParameter(PARAM_TRANSFERS_QUOTA_ENABLED);
    }

    public long getMaxTransfersBytes() {
        return getBytesParameter(PARAM_TRANSFERS_QUOTA);
    }

    public long getTransfersResetPeriod() {
        return getPeriodParameter(PARAM_TRANSFERS_QUOTA_PERIOD);
    }
    
    private long getBytesParameter(String param) {
        // Example: "5" becomes 5 * 1048576 = 5242880 bytes, while a missing or non-numeric value
        // becomes -1 * 1048576 = -1048576, so callers must test for a negative result rather than
        // for -1.
        return getLongParameter(param) * BYTES_PER_MB;
    }

    // value is given in days
    private long getPeriodParameter(String param) {
        // 86400000 is 24 * 60 * 60 * 1000 milliseconds per day; "7" becomes 604800000, and a
        // missing or bad value becomes -86400000.
        return getLongParameter(param) * 86400000L;
    }

    private boolean getBooleanParameter(String parameter) {
        // Presence alone counts as true, so any value, even "false", gives true, and only an
        // absent parameter gives false.
        return requestContext.getParameter(parameter) != null;
    }

    private long getLongParameter(String param) {
        try {
            // Long.parseLong throws NumberFormatException for null as well as for text such as "
            // 5" or "5.0", so a missing parameter also yields -1; an entered "-1" cannot be told
            // apart from these failures.
            return Long.parseLong(requestContext.getParameter(param));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Double dispatch: a handler that does not implement AddUserMsg.Handler causes a
     * ClassCastException here.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

	/**
	 * Only a one-character string is altered, by XOR with a fixed character.
	 */
	private static char[] encodeChars(String s) {
		char[] c = s.toCharArray();
		if (c.length == 1) {
			c[0] = (char) (c[0] ^ (char) 'P');
		}
		return c;
	}
	
	/**
	 * Each character is XORed in place with a key selected by index modulo 5 through caze, then
	 * the string is interned.
	 */
	private static String decodeString(char[] ac) {
		int i = 0, j = ac.length;
		char[] c = ac;
		for (;j > i; i++) {
			c[i] = (char) (c[i] ^ caze(i, 30, 121, 126, 78, 80));
		}
		return new String(c).intern();
	}
	
	/**
	 * Remainders 0 to 3 select the first four keys; remainder 4 selects defaultCase.
	 */
	private static int caze(int caseBase, int case0, int case1, int case2, int case3, int defaultCase) {
		int ret;
		switch (caseBase % 5) {
			case 0:
				ret = case0;
				break;
			case 1:
				ret = case1;
				break;
			case 2:
				ret = case2;
				break;
			case 3:
				ret = case3;
				break;
			default:
				ret = defaultCase;
		}
		return ret;
	}

    /**
     * Callback type that accept casts to, so any handler given an AddUserMsg must implement it.
     */
    public static interface Handler extends EventHandler {
        void handle(AddUserMsg msg);
    }
}
