package com.elrorio.inet.command2;

import com.elrorio.inet.session.FtpClient;
import com.elrorio.util.Assert;

import java.util.Enumeration;

/**
 * Command carrying an enumeration of items.
 */
public class ListCommand extends Request2 {

    private final Enumeration items;

    /**
     * Builds request2 with appropriate client context.
     *
     * @param context client context
     * @param items   items of this command, not null
     */
    public ListCommand(FtpClient context, Enumeration items) {
        super(context);
        Assert.notNull(items);
        this.items = items;
    }

    /**
     * Returns items of this command
     *
     * @return items of this command
     */
    public Enumeration getItems() {
        return items;
    }

    @Override
    public void accept(Visitor x) {
        x.visit(this);
    }

}
