/*
 * Renders Class and Class[] values in Swing lists and tables as short names. Each class keeps only
 * the tail of its getName, array types get a suffix for each dimension, and configured prefix and
 * suffix patterns are replaced. For array values, the cleaned names are joined with a fixed
 * separator. Both renderer methods first let the default Swing renderer set colours, borders and
 * focus, then change only the icon and text for class values, and return that same shared
 * component.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

class ClassNameRenderer implements ListCellRenderer, TableCellRenderer {

    /**
     * Placed between element names when a Class[] value is shown.
     */
    private static final String separator = decrypt(prepare(""));

    private static final String[] texts = {
            decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare(""))
    };
    private final DefaultListCellRenderer listRenderer;
    private final DefaultTableCellRenderer tableRenderer;
    private final String prefix;
    private final String suffix;

    public ClassNameRenderer() {
        this("");
    }

    public ClassNameRenderer(String prefix) {
        super();
        Assert.notNull(prefix);
        // The stored prefix is later passed to replaceAll as a regular expression, so any regex
        // metacharacters in the caller's text keep their special meaning.
        this.prefix = texts[0] + prefix + texts[1];
        suffix = texts[2];
        listRenderer = new DefaultListCellRenderer();
        tableRenderer = new DefaultTableCellRenderer();
    }

    /**
     * Delegating first applies the selection colours and sets text from toString; the class
     * branches then replace the icon and text on the same reused component.
     */
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        Component component = listRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if(value instanceof Class[]) {
            Class[] classes = (Class[]) (Class[]) value;
            listRenderer.setIcon(null);
            listRenderer.setText(classListName(classes));
            if(ExecutionFlags.flag == 0) {
                return component;
            }
        }
        if(value instanceof Class) {
            Class clazz = (Class) value;
            listRenderer.setIcon(null);
            listRenderer.setText(cleanClassName(clazz));
        }
        return component;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Works the same way as the list path, but on the table's own default renderer instance.
        Component component = tableRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if(value instanceof Class) {
            Class clazz = (Class) value;
            tableRenderer.setIcon(null);
            tableRenderer.setText(cleanClassName(clazz));
        }
        if(value instanceof Class[]) {
            Class[] classes = (Class[]) (Class[]) value;
            tableRenderer.setIcon(null);
            tableRenderer.setText(classListName(classes));
            if(ExecutionFlags.flag == 0) {
                return component;
            }
        }
        if(value instanceof Class) {
            Class clazz = (Class) value;
            tableRenderer.setIcon(null);
            tableRenderer.setText(cleanClassName(clazz));
        }
        return component;
    }

    /**
     * Both replacements treat their pattern as a regular expression and run in this order, so text
     * produced by the prefix replacement can still match the suffix pattern.
     */
    private String cleanClassName(Class clazz) {
        String s = simpleName(clazz);
        s = s.replaceAll(prefix, texts[5]);
        s = s.replaceAll(suffix, texts[4]);
        return s;
    }

    /**
     * The separator is appended only when the current entry is not the last, so no trailing
     * separator is added after the final name.
     */
    private String classListName(Class[] arr) {
        int flag = ExecutionFlags.flag;
        StringBuffer buffer = new StringBuffer();
        int i = 0;
        while(i < arr.length) {
            buffer.append(cleanClassName(arr[i]));
            if(i < arr.length - 1) {
                buffer.append(separator);
            }
            ++i;
            if(flag != 0) {
                break;
            }
        }
        return buffer.toString();
    }

    /**
     * Array classes recurse on their component type and add one suffix per level, so a
     * two-dimensional array gets the suffix twice after its element name. Other classes keep the
     * part of getName after the position that lastIndexOf finds.
     */
    private String simpleName(Class clazz) {
        if(clazz.isArray()) {
            String s = simpleName(clazz.getComponentType());
            return s + texts[3];
        } else {
            String s = clazz.getName();
            return s.substring(s.lastIndexOf("") + 1);
        }
    }

    /**
     * Flips a single-character input with a fixed XOR before decrypt runs; longer inputs pass
     * through unchanged.
     */
    private static char[] prepare(String value) {
        char[] chars = value.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 85;
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decrypt(char[] chars) {
        // Each character is XORed with one of five keys, chosen by its position modulo five. The
        // result is interned, so equal constants share one String instance.
        for(int i = 0; i < chars.length; i++) {
            int key;
            switch(i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 124;
                    break;
                default:
                    key = 85;
                    break;
            }
            chars[i] ^= key;
        }
        return (new String(chars)).intern();
    }
}
