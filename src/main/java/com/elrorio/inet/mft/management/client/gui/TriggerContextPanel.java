/*
 * Panel that lists action contexts in a table, with buttons to create, edit, delete and reorder
 * them, laid out in the ContextPanel2 body under a header caption. ActionContextTableModel holds
 * the ActionContext array that setContexts loads and getContexts returns. updateProperties merges
 * properties supplied by the caller with the readable properties of a class, sorts them, and hands
 * the same array to both the create and edit actions. Edit and delete start disabled; static
 * accessors expose them, and a TableSelectionListener is built with this panel and the table.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

final class TriggerContextPanel
    extends ContextPanel2
{

    // Constants ///////////////////////////////////////////////////////////

    private static final String[] texts =
        new String[]{decodeString(stringToChars("")),
                     decodeString(stringToChars(""))};
    /**
     * Property types are scanned in this order; only readable properties of these types are
     * offered.
     */
    private static final Class[] propertyTypes = new Class[]{boolean.class,
                                                             byte.class,
                                                             short.class,
                                                             int.class,
                                                             long.class,
                                                             String.class};

    public static final String titleKey =
        decodeString(
            stringToChars(""));
    public static final String descriptionKey =
        decodeString(
            stringToChars(""));

    /**
     * The table's preferred viewport height is 180 pixels; the width is Integer.MAX_VALUE.
     */
    private static final Dimension viewportSize =
        new Dimension(Integer.MAX_VALUE, 180);


    // Instance Data ///////////////////////////////////////////////////////

    private final ActionContextTableModel tableModel =
        new ActionContextTableModel(context);

    private final MoveUpAction moveUpAction;
    private final MoveDownAction moveDownAction;
    private final CreateAction createAction;
    private final EditPropertiesAction editAction;
    private final DeleteAction deleteAction;
    private final String title;
    private final String description;


    // Constructors ////////////////////////////////////////////////////////

    public TriggerContextPanel(EventContext context)
    {
        super(context, new JPanel(new BorderLayout(0, 12)));

        // Create graphical components
        JTable table = new JTable(tableModel);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setDefaultRenderer(Class.class, new ClassNameRenderer());
        table.getTableHeader().setReorderingAllowed(false);
        table.setPreferredScrollableViewportSize(viewportSize);

        // Create actions
        moveUpAction = new MoveUpAction(this.context, table, true);
        moveDownAction = new MoveDownAction(this.context, table, true);
        createAction = new CreateAction(this.context, table);
        editAction = new EditPropertiesAction(this.context, table);
        // Edit and delete start disabled because nothing is selected when the table is first
        // shown.
        editAction.setEnabled(false);
        deleteAction = new DeleteAction(this.context, table);
        deleteAction.setEnabled(false);
        table.getSelectionModel()
            .addListSelectionListener(new TableSelectionListener(this, table));

        // Make layout
        body.add(new JScrollPane(table), texts[1]);
        body.add(createButtonsPanel(), texts[0]);

        // Extract caption details
        title = new StringResource(this.context, titleKey).toString();
        description = new StringResource(this.context, descriptionKey).toString();
        header.addContentLabel(title, description);
    }


    // Operations //////////////////////////////////////////////////////////

    private JPanel createButtonsPanel()
    {
        // Create, edit and delete form one button group and the move buttons another;
        // createHorizontalPanel places the move group first.
        JPanel right = UITools.createButtonsPanel(new JButton[]{new JButton(createAction),
                                                                new JButton(editAction),
                                                                new JButton(deleteAction)},
                                                  2);
        JPanel left = UITools.createButtonsPanel(new JButton[]{new JButton(moveUpAction),
                                                               new JButton(moveDownAction)},
                                                 0);

        return UITools.createHorizontalPanel(new JComponent[]{left, right},
                                             17,
                                             false);
    }

    public ActionContext[] getContexts()
    {
        return tableModel.getActionContexts();
    }


    public void setContexts(ActionContext[] contexts)
    {
        // A null array is rejected before it reaches the table model.
        Assert.notNull(contexts);
        tableModel.setActionContexts(contexts);
    }


    public String getDescription()
    {
        return description;
    }

    public void updateProperties(Class clazz, Collection<ObjectProperty> properties)
    {
        // The create and edit actions receive the same merged array, so both see identical
        // properties for the class.
        ObjectProperty[] mergedProperties = collectProperties(clazz, properties);
        createAction.setTarget(clazz, mergedProperties);
        editAction.setTarget(clazz, mergedProperties);
    }

    public ObjectProperty[] collectProperties(Class clazz,
                                              Collection<ObjectProperty> additional)
    {
        boolean optOutMode = ExecutionFlags.mode != 0;
        // The caller's collection is copied, so adding class properties leaves it unchanged;
        // duplicate entries are kept because a List is used.
        List<ObjectProperty> properties = new LinkedList<ObjectProperty>(additional);
        for (Class cls : propertyTypes)
        {
            ObjectProperty[] readable = ObjectProperty.getReadableProperties(clazz, cls);
            properties.addAll(Arrays.asList(readable));
            // With a nonzero mode only the first type, boolean, is scanned.
            if (optOutMode) break;
        }
        // Sorting uses ObjectProperty's natural order, so the additional properties end up mixed
        // with the class properties rather than kept in front.
        Collections.sort(properties);
        return properties.toArray(new ObjectProperty[properties.size()]);
    }

    public boolean isCorrect()
    {
        // This panel reports itself valid in every state.
        return true;
    }

    @Override
    public String toString()
    {
        return title;
    }

    static EditPropertiesAction getEditAction(TriggerContextPanel instance)
    {
        return instance.editAction;
    }

    static DeleteAction getDeleteAction(TriggerContextPanel instance)
    {
        return instance.deleteAction;
    }

    /**
     * A one-character string has that character XORed with 36 before decodeString applies its key.
     */
    private static char[] stringToChars(String s)
    {
        final char[] chars = s.toCharArray();
        if (s.length() == 1) chars[0] ^= 36;
        return chars;
    }

    /**
     * XORs each character in place with a key picked by its index modulo 5, with index 4 using the
     * default key, and interns the resulting string.
     */
    private static String decodeString(char[] data)
    {
        int length = data.length;
        for (int i = 0; i < length; i++)
        {
            final int chunk = i % 5;
            int key = -1;
            switch (chunk)
            {
                case 0:
                    key = 0x0000001f;
                    break;

                case 1:
                    key = 0x00000074;
                    break;

                case 2:
                    key = 0x00000018;
                    break;

                case 3:
                    key = 0x00000009;
                    break;

                default:
                    key = 0x00000024;
                    break;
            }
            data[i] ^= key;
        }
        return new String(data).intern();
    }

}
