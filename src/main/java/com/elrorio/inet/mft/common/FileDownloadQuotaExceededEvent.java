package com.elrorio.inet.mft.common;

import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.Request;

public class FileDownloadQuotaExceededEvent extends AbstractDomainEvent {

    private final long quota;
    private final String source;
    private final Account account;

    public FileDownloadQuotaExceededEvent(EventContext context, long quota, String source, String username) {
        super(context);
        this.quota = quota;
        Assert.notNull(source);
        this.source = source;
        this.account = getAccount(context, username);
    }

    public long getQuota() {
        return quota;
    }

    public String getSource() {
        return source;
    }

    /**
     * Informs login associated with user that exceeded download quota
     *
     * @return login of user exceeding quota or empty string if information about user cannot be retrieved
     */
    public String getUsername() {
        return account != null ? account.getLogin() : "";
    }

    /**
     * Informs email address of user that exceeded download quota
     *
     * @return email address of user exceeding quota or empty string if information about user cannot be retrieved
     */
    public String getUsernameEmail() {
        return account != null ? account.getEmailAddress() : "";
    }

    /**
     * Informs username associated with user that exceeded download quota
     *
     * @return username of user exceeding quota or empty string if information about user cannot be retrieved
     */
    public String getUsernameName() {
        return account != null ? account.getUsername() : "";
    }

    @Override
    protected void accept(EventHandler handler) {
        ((FileDownloadQuotaExceededHandler) handler).handle(this);
    }

    private Account getAccount(EventContext context, String username) {
        try {
            return context.post(new AccountRequest(username)).getAccount();
        } catch (Request.RequestException e) {
            // ignore
        }

        return null;
    }
}
