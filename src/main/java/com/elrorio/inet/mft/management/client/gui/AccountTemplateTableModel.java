/*
 * Swing table model that shows account templates as rows of a single column, each holding a
 * template's name. The templates live in an ArrayList the model owns. Every mutator changes that
 * list and then fires a full data-changed notification, so an attached JTable reloads all rows.
 * Header text is resolved on each request through a StringResource bound to the event context.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class AccountTemplateTableModel extends AbstractTableModel {
    /**
     * The array has one entry, so getColumnCount returns 1 and getValueAt accepts only column 0.
     */
    private static final String[] columnNames = {decodeString(stringToChars(""))};
    private final EventContext context;
    private final List templates;

    public AccountTemplateTableModel(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        templates = new ArrayList();
    }

    public AccountTemplate[] getTemplates() {
        // Returns a new array on each call, so callers can't change the model's list through it.
        return (AccountTemplate[]) templates.toArray(new AccountTemplate[templates.size()]);
    }

    public void setTemplates(AccountTemplate[] templates) {
        this.templates.clear();
        // Replaces the whole contents; duplicates in the input stay as separate rows.
        this.templates.addAll(Arrays.asList(templates));
        fireTableDataChanged();
    }

    public AccountTemplate getTemplate(int idx) {
        return (AccountTemplate) templates.get(idx);
    }

    public void addTemplate(AccountTemplate template) {
        templates.add(template);
        fireTableDataChanged();
    }

    public void setTemplate(int idx, AccountTemplate template) {
        templates.set(idx, template);
        fireTableDataChanged();
    }

    public void removeTemplate(int idx) {
        templates.remove(idx);
        fireTableDataChanged();
    }

    public boolean containsTemplate(AccountTemplate template) {
        return templates.contains(template);
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public int getRowCount() {
        return templates.size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        AccountTemplate template = getTemplate(rowIndex);
        switch (columnIndex) {
            case 0:
                return template.getName();
            default:
                // Any column other than 0 is rejected, which matches the single header.
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public String getColumnName(int column) {
        return new StringResource(context, columnNames[column]).toString();
    }

    /**
     * Copies the characters; only a one-character input is changed, by XOR of that character with
     * 0x11.
     */
    private static char[] stringToChars(String data) {
        char[] test = data.toCharArray();
        if (test.length == 1) {
            test[0] ^= 0x11;
        }
        return test;
    }

    // Reverses the build-time string obfuscation.
    private static String decodeString(char[] data) {
        // XORs each character in place with one of five keys, chosen by position modulo 5, then
        // interns the result so equal strings share one instance.
        int i = 0;
        int length = data.length;
        while (i < length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 37;
                    break;
                case 3:
                    key = 58;
                    break;
                default:
                    key = 17;
                    break;
            }
            data[i] = (char) (data[i] ^ key);
            i++;
        }
        return new String(data).intern();
    }
}
