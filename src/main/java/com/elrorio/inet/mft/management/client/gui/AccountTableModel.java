/*
 * Backs a four-column Swing table of accounts by keeping a list of AccountItem rows plus a map
 * from login to AccountTransferQuota. Methods that add, replace or remove rows fire a
 * table-data-changed event so views refresh. getValueAt and getColumnName resolve their display
 * strings through StringResource with the shared EventContext. setQuotas must be called before
 * getQuotaAt or replaceAccountAt, because both dereference the quota map. The static labels are
 * built at class load by XOR-decoding character arrays.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

final class AccountTableModel extends AbstractTableModel {

    /**
     * For rows whose item is marked selected, column 3 shows this string after resolving it
     * through StringResource; other rows use unselectedText.
     */
    private static final String selectedText = xorDecode(toXorChars(""));

    private static final String unselectedText = xorDecode(toXorChars(""));

    /**
     * These hold the titles for columns 0 to 3. Their count is what getColumnCount returns, so it
     * has to match the cases handled in getValueAt.
     */
    private static final String[] columnTitles = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    private final EventContext context;
    /**
     * Holds the AccountItem wrappers for the rows in insertion order; row numbers from the table
     * index into it directly.
     */
    private final List rows;
    /**
     * This map is null until setQuotas is called. getQuotas returns the same map object and
     * replaceAccountAt edits it, so the caller's map sees those edits.
     */
    private Map quotas;

    public AccountTableModel(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        this.rows = new ArrayList();
    }

    public Account[] getAccounts() {
        int b = AccountUtil.loopBreak;
        Account[] accounts = new Account[this.rows.size()];
        int i = 0;
        while (i < accounts.length) {
            accounts[i] = this.getAccountAt(i++);
            if (b != 0) break;
        }
        return accounts;
    }

    /**
     * The rows are cleared before the array is read, so a null array throws at accounts.length
     * after the old rows are gone.
     */
    public void setAccounts(Account[] accounts) {
        int b = AccountUtil.loopBreak;
        this.rows.clear();
        int i = 0;
        while (i < accounts.length) {
            this.rows.add(new AccountItem(accounts[i++]));
            if (b != 0) break;
        }
        this.fireTableDataChanged();
    }

    public Account getAccountAt(int row) {
        AccountItem item = (AccountItem) this.rows.get(row);
        return item.getAccount();
    }

    public void addAccount(Account account) {
        this.rows.add(new AccountItem(account));
        this.fireTableDataChanged();
    }

    /**
     * The old quota is read before the row is overwritten, because getQuotaAt looks it up by the
     * login currently at that row. The old login's entry is then removed, and a quota built from
     * the old quota and the new account is stored under the new login, so a changed login carries
     * its quota along.
     */
    public void replaceAccountAt(int row, Account account) {
        AccountTransferQuota oldQuota = this.getQuotaAt(row);
        this.quotas.remove(this.getAccountAt(row).getLogin());
        this.rows.set(row, new AccountItem(account));
        AccountTransferQuota newQuota = new AccountTransferQuota(oldQuota, account);
        this.quotas.put(account.getLogin(), newQuota);
        this.fireTableDataChanged();
    }

    public void removeRowAt(int row) {
        this.rows.remove(row);
        this.fireTableDataChanged();
    }

    /**
     * This wraps the account in a new AccountItem and relies on AccountItem's equals, so the match
     * depends on how AccountItem compares.
     */
    public boolean containsAccount(Account account) {
        return this.rows.contains(new AccountItem(account));
    }

    /**
     * Following List.indexOf, this returns -1 when no row's AccountItem equals the wrapper.
     */
    public int indexOfAccount(Account account) {
        return this.rows.indexOf(new AccountItem(account));
    }

    public Map getQuotas() {
        return this.quotas;
    }

    public void setQuotas(Map quotas) {
        Assert.notNull(quotas);
        this.quotas = quotas;
    }

    /**
     * When the map has no entry for the row's login, a fresh quota built from the account is
     * returned but not stored in the map.
     */
    public AccountTransferQuota getQuotaAt(int row) {
        Account account = this.getAccountAt(row);
        AccountTransferQuota quota = (AccountTransferQuota) this.quotas.get(account.getLogin());
        return (quota != null ? quota : new AccountTransferQuota(account));
    }

    /**
     * A row's selected flag becomes true when its login is in lockedLogins and false otherwise. No
     * table event is fired here, unlike the row-changing methods.
     */
    public void markSelectedLogins(String[] lockedLogins) {
        int b = AccountUtil.loopBreak;

        List loginList = Arrays.asList(lockedLogins);

        int i = 0;
        int count = this.rows.size();
        while (i < count) {
            AccountItem ai = (AccountItem) this.rows.get(i++);
            String login = ai.getLogin();
            boolean selected = loginList.contains(login);
            ai.setSelected(selected);
            if (b != 0) break;
        }
    }

    public int getColumnCount() {
        return columnTitles.length;
    }

    public int getRowCount() {
        return this.rows.size();
    }

    /**
     * Columns 0 to 2 come straight from the item. Column 3 picks one of two strings by the
     * selected flag and resolves it through StringResource on every call.
     */
    public Object getValueAt(int row, int column) {
        AccountItem ai = (AccountItem) this.rows.get(row);
        switch (column) {
            case 0:
                return ai.getUsername();
            case 1:
                return ai.getLogin();
            case 2:
                return ai.getOwner();
            case 3:
                String text = (ai.isSelected() ? selectedText : unselectedText);
                return new StringResource(this.context, text).toString();
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public String getColumnName(int column) {
        String title = columnTitles[column];
        return new StringResource(this.context, title).toString();
    }

    /**
     * Each char is XORed with one of five keys chosen by its position mod 5; for example, index 7
     * gives 7 % 5 = 2 and uses '\013'. The array is changed in place and the result is interned.
     */
    private static String xorDecode(char[] chars) {
        length_char:
        for (int i = 0,
             length = chars.length;
             i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ ')');
                    continue length_char;

                case 1:
                    chars[i] = (char) (chars[i] ^ '+');
                    continue length_char;

                case 2:
                    chars[i] = (char) (chars[i] ^ '\013');
                    continue length_char;

                case 3:
                    chars[i] = (char) (chars[i] ^ 'u');
                    continue length_char;

                default:
                    chars[i] = (char) (chars[i] ^ '\005');
                    break;
            }
        }

        return (new String(chars)).intern();
    }

    /**
     * A one-character input is first XORed with '\005', so after xorDecode applies ')' at index 0
     * that char has been XORed with both keys. Longer inputs pass through unchanged.
     */
    private static char[] toXorChars(String string) {
        char[] ret = string.toCharArray();
        if (ret.length == 1) {
            ret[0] ^= '\005';
        }
        return ret;
    }

}
