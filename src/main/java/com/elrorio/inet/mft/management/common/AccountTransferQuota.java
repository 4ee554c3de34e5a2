/*
 * Keeps one login's upload, download and combined transfer quotas, each of which may be null and
 * is then never checked. Constructors copy the kinds an Account defines, optionally built together
 * with an earlier AccountTransferQuota's values. dataUploaded and dataDownloaded add bytes to the
 * quota for that direction and to the shared transfers quota, firing an exceeded event after each
 * update that leaves a quota over its limit. The two isXQuotaExceeded methods check the quota for
 * that direction first, then the transfers quota.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.mft.common.FileDownloadQuotaExceededEvent;
import com.elrorio.inet.mft.common.FileTransferQuotaExceededEvent;
import com.elrorio.inet.mft.common.FileUploadQuotaExceededEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.security.TransferQuota;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;

public class AccountTransferQuota {

    private String login;
    private TransferQuota uploadsQuota;
    private TransferQuota downloadsQuota;
    /**
     * Counts bytes in both directions, so it can be exceeded while the upload and download quotas
     * are not.
     */
    private TransferQuota transfersQuota;

    /**
     * Passed unchanged to every exceeded event this class fires.
     */
    private static final String eventTag;

    static {
        eventTag = decodeString(toCharBuffer(""));
    }

    /**
     * Leaves login and all three quotas null, so no transfer is counted until setters are called.
     */
    public AccountTransferQuota() {
    }

    /**
     * A quota kind the account does not define stays null and is never checked or counted.
     */
    public AccountTransferQuota(Account account) {
        this.login = account.getLogin();
        if (account.getUploadsQuota() != null) {
            this.uploadsQuota = new TransferQuota(account.getUploadsQuota());
        }
        if (account.getDownloadsQuota() != null) {
            this.downloadsQuota = new TransferQuota(account.getDownloadsQuota());
        }
        if (account.getTransfersQuota() != null) {
            this.transfersQuota = new TransferQuota(account.getTransfersQuota());
        }
    }

    /**
     * Builds the quotas of the account, based on the existing quota's
     * values where it has them.
     */
    public AccountTransferQuota(AccountTransferQuota initialValues, Account account) {
        // initialValues must not be null. The account decides which kinds exist: a kind set on
        // initialValues but missing on the account is dropped, and a kind on both is built from
        // both through the two-argument TransferQuota constructor.
        this.login = account.getLogin();
        if (account.getUploadsQuota() != null) {
            if (initialValues.getUploadsQuota() != null) {
                this.uploadsQuota = new TransferQuota(initialValues.getUploadsQuota(), account.getUploadsQuota());
            } else {
                this.uploadsQuota = new TransferQuota(account.getUploadsQuota());
            }
        }
        if (account.getDownloadsQuota() != null) {
            if (initialValues.getDownloadsQuota() != null) {
                this.downloadsQuota = new TransferQuota(initialValues.getDownloadsQuota(), account.getDownloadsQuota());
            } else {
                this.downloadsQuota = new TransferQuota(account.getDownloadsQuota());
            }
        }
        if (account.getTransfersQuota() != null) {
            if (initialValues.getTransfersQuota() != null) {
                this.transfersQuota = new TransferQuota(initialValues.getTransfersQuota(), account.getTransfersQuota());
            } else {
                this.transfersQuota = new TransferQuota(account.getTransfersQuota());
            }
        }
    }


    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        // Rejects null, although the constructors copy account.getLogin() without this check.
        Assert.notNull(login);
        this.login = login;
    }

    public TransferQuota getUploadsQuota() {
        return uploadsQuota;
    }

    /**
     * A null argument turns off upload tracking and checks.
     */
    public void setUploadsQuota(TransferQuota uploadsQuota) {
        this.uploadsQuota = uploadsQuota;
    }

    public TransferQuota getDownloadsQuota() {
        return downloadsQuota;
    }

    public void setDownloadsQuota(TransferQuota downloadsQuota) {
        this.downloadsQuota = downloadsQuota;
    }

    public TransferQuota getTransfersQuota() {
        return transfersQuota;
    }

    public void setTransfersQuota(TransferQuota transfersQuota) {
        this.transfersQuota = transfersQuota;
    }

    /**
     * Either limit blocks uploads; for example, an upload quota under its limit with an exceeded
     * transfers quota still returns true.
     */
    public boolean isUploadQuotaExceeded() {
        if (uploadsQuota != null && uploadsQuota.isExceeded()) {
            return true;
        }
        if (transfersQuota != null && transfersQuota.isExceeded()) {
            return true;
        }
        return false;
    }

    public boolean isDownloadQuotaExceeded() {
        if (downloadsQuota != null && downloadsQuota.isExceeded()) {
            return true;
        }
        if (transfersQuota != null && transfersQuota.isExceeded()) {
            return true;
        }
        return false;
    }

    public void dataUploaded(long size, Domain domain) {
        if (uploadsQuota != null) {
            // Locks on the quota object so that concurrent transfers on this account do not
            // interleave the timer update, the byte count and the check.
            synchronized (uploadsQuota) {
                uploadsQuota.onTimer();
                uploadsQuota.onBytesTransferred(size);
                if (uploadsQuota.isExceeded()) {
                    // Fires on every call that leaves the quota exceeded, not only when it first
                    // goes over.
                    new FileUploadQuotaExceededEvent(domain, uploadsQuota.getValue(), eventTag, login).fire();
                }
            }
        }
        // The same size counts against both quotas; 100 uploaded bytes add 100 to the upload quota
        // and 100 to the transfers quota.
        if (transfersQuota != null) {
            synchronized (transfersQuota) {
                transfersQuota.onTimer();
                transfersQuota.onBytesTransferred(size);
                if (transfersQuota.isExceeded()) {
                    new FileTransferQuotaExceededEvent(domain, transfersQuota.getValue(), eventTag, login).fire();
                }
            }
        }
    }

    /**
     * Same as dataUploaded, with the download quota and FileDownloadQuotaExceededEvent in place of
     * the upload ones.
     */
    public void dataDownloaded(long size, Domain domain) {
        if (downloadsQuota != null) {
            synchronized (downloadsQuota) {
                downloadsQuota.onTimer();
                downloadsQuota.onBytesTransferred(size);
                if (downloadsQuota.isExceeded()) {
                    new FileDownloadQuotaExceededEvent(domain, downloadsQuota.getValue(), eventTag, login).fire();
                }
            }
        }
        if (transfersQuota != null) {
            synchronized (transfersQuota) {
                transfersQuota.onTimer();
                transfersQuota.onBytesTransferred(size);
                if (transfersQuota.isExceeded()) {
                    new FileTransferQuotaExceededEvent(domain, transfersQuota.getValue(), eventTag, login).fire();
                }
            }
        }
    }

    /**
     * A one-character input is XORed with 0x2c here and then with 0x50 in decodeString; other
     * lengths pass through unchanged.
     */
    private static char[] toCharBuffer(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2c;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by index mod 5 (0x50, 0x1a, 0x19, 0x7d, 0x2c),
     * then interns the result.
     */
    private static String decodeString(char[] x) {
        int size = x.length;
        for (int i = 0; size > i; ++i) {
            switch (i % 5) {
                case 0: {
                    x[i] = (char) (x[i] ^ 0x50);
                    break;
                }
                case 1: {
                    x[i] = (char) (x[i] ^ 0x1a);
                    break;
                }
                case 2: {
                    x[i] = (char) (x[i] ^ 0x19);
                    break;
                }
                case 3: {
                    x[i] = (char) (x[i] ^ 0x7d);
                    break;
                }
                default: {
                    x[i] = (char) (x[i] ^ 0x2c);
                }
            }
        }
        return new String(x).intern();
    }
}
