/*
 * Checks web requests that add or edit user accounts, recording each problem it finds as an
 * indexed error key on the response. An add request goes through these checks in order: the login,
 * a license connection limit, a duplicate login in the domain, and the owner's cap on owned
 * accounts; any failure here ends validation. If all pass, the password, root path, expiration
 * date and quota checks follow. An edit request gets only the date and quota checks. Domain
 * accounts are fetched by firing events, and root paths are handed to a VirtualPathValidator built
 * from the owner's domain administration settings.
 */
package com.elrorio.inet.mft.transport.web.accounts.validator;

import com.elrorio.inet.mft.AccountArrayEvent;
import com.elrorio.inet.mft.IndexEvent;
import com.elrorio.inet.mft.management.server.ConnectionLimitRequest;
import com.elrorio.inet.mft.management.server.LicenseEvent;
import com.elrorio.inet.mft.transport.web.accounts.AddUserMsg;
import com.elrorio.inet.mft.transport.web.accounts.EditUserMsg;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.Validator;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.PermissionException;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class UserValidator implements Validator {

     /**
      * Account making the change; it supplies the administration limits and the ownership test
      * used in counting.
      */
     private Account owner;
    /**
     * Parses expiration dates, and its pattern is shown in the date error.
     */
    private SimpleDateFormat format;
    /**
     * Error keys looked up by index, each built once at class load through xorChars and
     * decodeString.
     */
    private static final String[] messages = new String[]
            {
        /* 0 */ decodeString(xorChars("")),
        /* 1 */ decodeString(xorChars("")),
        /* 2 */ decodeString(xorChars("")),
        /* 3 */ decodeString(xorChars("")),
        /* 4 */ decodeString(xorChars("")),
        /* 5 */ decodeString(xorChars("")),
        /* 6 */ decodeString(xorChars("")),
        /* 7 */ decodeString(xorChars("")),
    };

    //
    // Validator implementation
    //

    public UserValidator(Account owner, SimpleDateFormat format) {
        // Null owner or format is rejected here, so later methods dereference both without checks.
        Assert.notNull(owner);
        this.owner = owner;
        Assert.notNull(format);
        this.format = format;
    }

    /**
     * EditUserMsg is tested first because edits are passed to AddUserMsg-typed helpers, so an edit
     * is also an AddUserMsg; testing AddUserMsg first would send edits through every add check.
     * Any other message type throws IllegalArgumentException.
     */
    public void validate(WebMsg msg, ResponseResult response) {
        if (msg instanceof EditUserMsg) {
                        validate((EditUserMsg) msg, response);
            return;
        }

        if (msg instanceof AddUserMsg) {
                        validate((AddUserMsg) msg, response);
            return;
        }

        throw new IllegalArgumentException(messages[1] + msg);
    }

    //
    // Helpers
    //

    private void validate(AddUserMsg msg, ResponseResult response) {
        String login = msg.getLogin();


        if (!(StringTools.isValidString(login))) {
                        response.setErrorKey(messages[7]);
            return;
        }

        // The error carries the license type name, which is read through a separate LicenseEvent.
        if (isUserCountExceed(msg)) {
            response.setErrorKey(messages[6], getLicenseType(msg));
            return;
        }
        // Exact, case-sensitive comparison against every login in the domain.
        if (isExistsLogin(login, msg)) {
                        response.setErrorKey(messages[5], login);
            return;
        }

        DomainAdministration administration = owner.getAdministration();
        // The cap applies only when administration exists and a maximum is set. Example: maximum 3
        // and the owner already owns 3 accounts, so 3 >= 3 rejects the add.
        if (!(administration == null || administration.getMaxOwnedCount() == null)) {
            int intValue = administration.getMaxOwnedCount();
            if (getOwnedUsersCount(msg) >= intValue) {
                            response.setErrorKey(messages[4], String.valueOf(intValue));
                return;
            }
        }

        // These four checks have no early return between them, so each may set an error key on the
        // same response.
        validatePassword(msg, response);
        validateRootPath(msg, response);
        validateExpirationDate(msg, response);
        validateQuotas(msg, response);
    }

    private void validate(EditUserMsg msg, ResponseResult response) {
        validateExpirationDate(msg, response);
        validateQuotas(msg, response);
    }

    private void validatePassword(AddUserMsg msg, ResponseResult response) {
        new PasswordValidator().validate(msg, response);
    }

    private void validateRootPath(AddUserMsg msg, ResponseResult response) {
        String rootPath = msg.getRootPath();

        // Without administration there is no restriction directory and resource mapping is
        // refused.
        String restrictDir = owner.getAdministration() != null ? owner.getAdministration().getRestrictDir() : null;
        boolean allowResourceMapping = owner.getAdministration() != null && owner.getAdministration().isAllowResourceMapping();
        new VirtualPathValidator(msg.getLogin(), restrictDir, allowResourceMapping).validateRealPath(rootPath, msg, response);
    }

    private void validateExpirationDate(AddUserMsg msg, ResponseResult response) {
        // The parsed date is discarded; only a ParseException matters here.
        if (msg.isExpiresOnDate()) {
            try {
                msg.getExpirationDate(format);
            } catch (ParseException e) {
                response.setErrorKey(messages[0], format.toPattern());
            }
        }
    }

    private void validateQuotas(AddUserMsg msg, ResponseResult response) {
        // Byte limits are checked before reset periods, so at most one quota error is set.
        // Example: downloads quota on with max bytes 0 and period 0 gives messages[2] only.
        if ((msg.isDownloadsQuotaEnabled() && msg.getMaxDownloadsBytes() <= 0)
                || (msg.isUploadsQuotaEnabled() && msg.getMaxUploadsBytes() <= 0)
                || (msg.isTransfersQuotaEnabled() && msg.getMaxTransfersBytes() <= 0)) {
                    response.setErrorKey(messages[2]);
        } else if ((msg.isDownloadsQuotaEnabled() && msg.getDownloadsResetPeriod() <= 0)
                || (msg.isUploadsQuotaEnabled() && msg.getUploadsResetPeriod() <= 0)
                || (msg.isTransfersQuotaEnabled() && msg.getTransfersResetPeriod() <= 0)) {
                    response.setErrorKey(messages[3]);
        }
    }

    //
    // Access methods
    //

    private boolean isExistsLogin(String login, AddUserMsg msg) {
        Account[] accounts = getDomainAccounts(msg);

        for (int i = 0; i < accounts.length; i++)
            if (accounts[i].getLogin().equals(login))
                return true;

        return false;
    }

    private int getOwnedUsersCount(AddUserMsg msg) {
        int count = 0;
        Account[] accounts = getDomainAccounts(msg);

        for (int i = 0; i < accounts.length; i++)
            if (owner.isOwnerOf(accounts[i]))
                count++;

        return count;
    }

    /**
     * Each call fires a new AccountArrayEvent, so an add that passes the duplicate check fetches
     * the account list a second time for counting.
     */
    private Account[] getDomainAccounts(AddUserMsg msg) {
        AccountArrayEvent event = new AccountArrayEvent(msg.getDomain());

        return event.fire().getAccounts();
    }

    /**
     * A PermissionException from the index lookup or from submitting the limit request counts as
     * the limit being exceeded; a normal return means it is within the limit.
     */
    private boolean isUserCountExceed(AddUserMsg msg) {
        try {
            IndexEvent indexRequest = new IndexEvent(msg.getDomain());
            int index = indexRequest.fire().getIndex();
            ConnectionLimitRequest limitRequest = new ConnectionLimitRequest(msg.getDomain().getEnclosedContext(),
                    index);
            limitRequest.submit();
            return false;
        } catch (PermissionException e) {
            return true;
        }
    }

    private String getLicenseType(AddUserMsg msg) {
        return new LicenseEvent(msg.getDomain().getEnclosedContext()).fire().getLicense().getName();
    }

    /**
     * Only one-character strings get this extra XOR with 13; other lengths pass through unchanged.
     */
    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 13;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            // Each char is XORed with one of five keys chosen by position mod 5; for example,
            // index 6 (6 % 5 == 1) uses 71.
            chars[i] ^= i % 5 == 0 ? 50 : (i % 5 == 1 ? 71 : (i % 5 == 2 ? 104 : (i % 5 == 3 ? 38 : 13)));
        }
        return new String(chars).intern();
    }

}
