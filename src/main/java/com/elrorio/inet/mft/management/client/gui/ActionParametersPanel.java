package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public abstract class ActionParametersPanel extends AbstractActionPanel {

    private static final String errorTitle;

    private final Class actionClass;
    private final JPanel fieldsPanel;

    private AbstractPropertyPanel[] editors;

    public static boolean loopBreak = false;
    private static final String[] strings = new String[13];

    protected ActionParametersPanel(EventContext context, Class actionClass, boolean isReadOnly) {
        super(context, isReadOnly);

        boolean loopBreak = ActionParametersPanel.loopBreak;

        Assert.notNull(actionClass);
        this.actionClass = actionClass;

        setLayout(new BorderLayout());
        fieldsPanel = createContentPanel();
        add(new JScrollPane(fieldsPanel), strings[4]);
        if (loopBreak) {
            AbstractEvent.toggled = (!AbstractEvent.toggled);
        }
    }

    @Override
    public void loadData() {
        if (editors != null) {
            return;
        }
        editors = createEditors();
        fieldsPanel.add(UITools.createVerticalPanel(editors), strings[2]);
        invalidate();
    }

    @Override
    public void saveData() {
        boolean loopBreak = ActionParametersPanel.loopBreak;

        loadData();
        for (int i = 0; i < editors.length; ) {
            editors[i].reset();
            if (loopBreak) {
                break;
            }
            i++;
        }
    }

    @Override
    public ActionContext getActionContext() {
        boolean loopBreak = ActionParametersPanel.loopBreak;

        loadData();

        ActionContext actionContext = new ActionContext();
        actionContext.setActionClass(actionClass);
        for (int i = 0; i < editors.length; ) {
            AbstractPropertyPanel editor = editors[i];
            actionContext.setParameter(editor.getName(), editor.getValue());
            if (loopBreak) {
                break;
            }
            i++;
        }
        if (AbstractEvent.toggled) {
            loopBreak = (!loopBreak);
            ActionParametersPanel.loopBreak = loopBreak;
        }
        return actionContext;
    }

    @Override
    public void setActionContext(ActionContext actionContext) {
        boolean loopBreak = ActionParametersPanel.loopBreak;

        Assert.areEqual(actionContext.getActionClass(), actionClass, strings[3]);

        loadData();

        for (int i = 0; i < editors.length; ) {
            AbstractPropertyPanel editor = editors[i];
            editor.setValue(actionContext.getParameter(editor.getName()));
            if (loopBreak) {
                break;
            }
            i++;
        }
    }

    public boolean isCorrect() {
        boolean loopBreak = ActionParametersPanel.loopBreak;

        loadData();
        try {
            for (int i = 0; i < editors.length; i++) {
                AbstractPropertyPanel editor = editors[i];
                editor.validateInput();
                if (loopBreak) {
                    break;
                }
            }
        }
        catch (VerificationException e) {
            new Notification(context, errorTitle, e.getMessage()).show();
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        String actionClassName = actionClass.getName();

        int packageNameIndex = actionClassName.lastIndexOf("") + 1;
        String classNameWithoutPackage = actionClassName.substring(packageNameIndex);

        return classNameWithoutPackage.replaceAll(strings[6], strings[8]).replaceAll(strings[7], strings[5]);
    }

    protected JPanel createContentPanel() {
        JPanel contentPanel = new JPanel(new BorderLayout());
        contentPanel.setBorder(UITools.createRecommendedBorder());
        return contentPanel;
    }

    protected AbstractPropertyPanel[] createEditors() {
        boolean loopBreak = ActionParametersPanel.loopBreak;

        try {
            PropertyDescriptor[] descriptors = describeProperties(actionClass);
            AbstractPropertyPanel[] editors = new AbstractPropertyPanel[descriptors.length];
            PgpKeystore keystore = KeystoreContext.getInstance(context).getPgpKeystore();
            String[] secretAliases = keystore.getSecretAliases();
            String[] pgpAliasVariants;

            pgpAliasVariants = buildAliasChoices(keystore);

            for (int i = 0; i < descriptors.length; i++) {
                PropertyDescriptor descriptor = descriptors[i];
                String propertyName = descriptor.getPropertyName();
                variants:
                {
                    if (propertyName.equals(strings[10]) || propertyName.equals(strings[12])) {
                        ((ChoiceField) descriptor.getFieldType()).setVariants(secretAliases);
                        if (!loopBreak) {
                            break variants;
                        }
                    }
                    if (propertyName.equals(strings[11])) {
                        ((ChoiceField) descriptor.getFieldType()).setVariants(pgpAliasVariants);
                        if (!loopBreak) {
                            break variants;
                        }
                    }
                    if (propertyName.equals(strings[9])) {
                        ((ChoiceField) descriptor.getFieldType()).setVariants(pgpAliasVariants);
                    }
                }
                editors[i] = new PropertyEvent(context, descriptor).fire().getResult();
                configureProperty(descriptor, editors[i]);
                if (loopBreak) {
                    break;
                }
            }
            return editors;
        }
        catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
        return new AbstractPropertyPanel[0];
    }

    private String[] buildAliasChoices(PgpKeystore keystore) {
        boolean loopBreak = ActionParametersPanel.loopBreak;

        List aliases = new ArrayList();
        String[] publicAliases = keystore.getPublicAliases();
        for (int i = 0; i < publicAliases.length; i++) {
            aliases.add(strings[1] + publicAliases[i]);
            if (loopBreak) {
                break;
            }
        }
        String[] secretAliases = keystore.getSecretAliases();
        for (int i = 0; i < secretAliases.length; i++) {
            aliases.add(strings[0] + secretAliases[i]);
            if (loopBreak) {
                break;
            }
        }
        return (String[]) aliases.toArray(new String[aliases.size()]);
    }

    protected PropertyDescriptor[] describeProperties(Class actionClass) {
        try {
            AbstractAction action = (AbstractAction) actionClass.newInstance();
            PropertyDescriptor[] descriptors = action.getPropertyDescriptors();
            return (descriptors != null) ? descriptors : new PropertyDescriptor[0];
        }
        catch (Exception e) {
            return new PropertyDescriptor[0];
        }
    }

    protected PropertyDescriptor findDescriptor(String name, PropertyDescriptor[] descriptors) {
        boolean loopBreak = ActionParametersPanel.loopBreak;

        for (int i = 0; i < descriptors.length; i++) {
            PropertyDescriptor descriptor = descriptors[i];
            if (name.equals(descriptor.getPropertyName())) {
                return descriptor;
            }
            if (loopBreak) {
                break;
            }
        }
        return null;
    }

    static
    {
        errorTitle = decodeString(decodeChars(""));

        strings[0] = decodeString(decodeChars(""));

        strings[1] = decodeString(decodeChars(""));

        strings[2] = decodeString(decodeChars(""));

        strings[3] = decodeString(decodeChars(""));

        strings[4] = decodeString(decodeChars(""));

        strings[5] = decodeString(decodeChars(""));

        strings[6] = decodeString(decodeChars(""));

        strings[7] = decodeString(decodeChars(""));

        strings[8] = decodeString(decodeChars(""));

        strings[9] = decodeString(decodeChars(""));

        strings[10] = decodeString(decodeChars(""));

        strings[11] = decodeString(decodeChars(""));

        strings[12] = decodeString(decodeChars(""));
    }

    private static char[] decodeChars(String src)
    {
        char[] arrayOfChar = src.toCharArray();

        // single-character literals carry an extra XOR
        if(arrayOfChar.length == 1)
        {
            arrayOfChar[0] = ((char)(arrayOfChar[0] ^ 0x5B));
        }

        return arrayOfChar;
    }

    private static String decodeString(char[] paramArrayOfChar)
    {
        // reverses the rotating XOR applied to string literals
        int i = paramArrayOfChar.length;
        for(int j = 0; j < i; j++)
        {
            paramArrayOfChar[j] = ((char)(paramArrayOfChar[j] ^ "v\u0002&\"[".charAt(j % 5)));
        }
        return new String(paramArrayOfChar).intern();
    }
}
