/*
 * Fetches the accounts of one domain together with a quota map. Execute registers assemblers for
 * the request and the reply, sends the request, and waits for an AccountsMsg. Its accounts and
 * quotas are copied into fields that the getters expose.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.AccountsMsg;
import com.elrorio.inet.mft.management.messages.AccountsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetAccountsMsg;
import com.elrorio.inet.mft.management.messages.GetAccountsMsg$Assembler;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.util.Map;

public final class GetAccountsTask extends ManagerTask
{
    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] { new GetAccountsMsg$Assembler(),
            new AccountsMsg$Assembler() };

    private final String domainName;
    private Account[] accounts;
    /**
     * Untyped map taken as-is from the reply; its key and value types are whatever AccountsMsg
     * returns.
     */
    private Map quotas;

    public GetAccountsTask(EventContext context, String domainName)
    {
        super(context);
        Assert.notNull(domainName);

        this.domainName = domainName;
    }

    public Account[] getAccounts()
    {
        return accounts;
    }

    public Map getQuotas()
    {
        return quotas;
    }

    @Override
    protected void execute() throws Exception
    {
        // Both results are cleared before connecting, so if any later step throws, the getters
        // return null rather than the previous run's data.
        accounts = null;
        quotas = null;
        ClientSessionContext session = openConnection();
        registerAssemblers(session, assemblers);

        AccountsMsg msg = (AccountsMsg) sendAndAwait(GetAccountsMsg.createOutgoing(session, domainName),
                AccountsMsg.class);

        accounts = msg.getAccounts();
        quotas = msg.getQuotas();
    }
}
