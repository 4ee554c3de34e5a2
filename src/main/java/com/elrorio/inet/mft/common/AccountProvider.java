package com.elrorio.inet.mft.common;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.StringFilter;
import com.elrorio.util.event.EventContext;

/**
 * Makes the account that a filtered account lookup finds missing.
 */
public interface AccountProvider {
    Account createAccount(EventContext context, String name, String path, StringFilter filter) throws Exception;
}
