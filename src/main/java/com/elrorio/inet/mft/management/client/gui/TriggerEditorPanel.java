/*
 * Builds the form for creating or editing a workflow trigger: a required name, an event class
 * picked from a sorted combo box, a description, and enabled and allow-error check boxes. The
 * constructor sets label texts from string resources and then lays the fields into the
 * StandardPanel body. populate copies an existing trigger into the fields, and the getters read
 * the edited values back. isCorrect checks only that the name is not empty, reporting a failure
 * through a notification.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientDataEvent;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

final class TriggerEditorPanel extends ContextPanel2 {
    public static final String titleKey = decodeString(xorChars(""));
    public static final String helpTextKey = decodeString(xorChars(""));

    private static final String nameLabelKey = decodeString(xorChars(""));
    private static final String eventClassLabelKey = decodeString(xorChars(""));
    private static final String descriptionLabelKey = decodeString(xorChars(""));
    private static final String allowErrorLabelKey = decodeString(xorChars(""));

    private static final String errorTitleKey = decodeString(xorChars(""));
    private static final String nameRequiredKey = decodeString(xorChars(""));

    /**
     * Shared width, in columns, of the name field and the description area.
     */
    private static final int columns = 30;
    private static final int descriptionRows = 5;

    private final JLabel nameLabel = new MarkedLabel();
    private final JTextField nameField = new JTextField(columns);

    private final JLabel eventClassLabel = new JLabel();
    /**
     * Field initializers run after the super constructor, so context is already set when
     * createEventClassCombo builds its event.
     */
    private final JComboBox eventClassCombo = createEventClassCombo();

    private final JLabel descriptionLabel = new JLabel();
    private final JTextArea descriptionArea = new JTextArea(descriptionRows, columns);
    private final JCheckBox allowErrorCheckBox = new JCheckBox();
    private final JCheckBox enabledCheckBox = new JCheckBox();

    public TriggerEditorPanel(EventContext context) {
        // The body must be a StandardPanel, because layoutFields casts body back to that type.
        super(context, new StandardPanel());
        setLabels();
        layoutFields();
    }

    public void populate(Trigger trigger) {
        nameField.setText(trigger.getName());
        // The event class is set before the allow-error flag, so whatever the combo's item
        // listener does to the check box, the trigger's stored flag is what remains. A class not
        // in the list leaves the combo's selection unchanged.
        eventClassCombo.setSelectedItem(trigger.getEventClass());
        descriptionArea.setText(trigger.getDescription());
        allowErrorCheckBox.setSelected(trigger.getAllowErrorEvent());
        enabledCheckBox.setSelected(trigger.isEnabled());
    }

    public String getTriggerName() {
        return nameField.getText();
    }

    public Class getEventClass() {
        // Returns null when the combo holds no classes, since nothing can then be selected.
        return (Class)eventClassCombo.getSelectedItem();
    }

    public String getDescription() {
        return descriptionArea.getText();
    }

    public boolean isAllowErrorEvent() {
        return allowErrorCheckBox.isSelected();
    }

    public boolean isTriggerEnabled() {
        return enabledCheckBox.isSelected();
    }

    public String getHelpText() {
        return new StringResource(context, helpTextKey).toString();
    }

    @Override
    public boolean allowsPrevious() {
        return false;
    }

    public boolean isCorrect() {
        // Becomes true only when notEmpty returns without throwing.
        boolean clearToProceed = false;
        try {
            ComponentVerifier.notEmpty(nameField, nameRequiredKey);
            clearToProceed = true;
        } catch (VerificationException ve) {
            new Notification(context, errorTitleKey, ve.getMessage()).show();
            // Moves focus to the component the exception names, so the user lands on the field
            // that failed.
            ve.getComponent().requestFocus();
        }
        return clearToProceed;
    }

    @Override
    public String toString() {
        return new StringResource(context, titleKey).toString();
    }

    private JComboBox createEventClassCombo() {
        ClientDataEvent event = new ClientDataEvent(context);
        // Lists the handler classes reported by dispatching a ClientDataEvent; Arrays.sort orders
        // that returned array in place.
        Class[] classes = event.dispatch().getHandlerClasses();
        Arrays.sort(classes, new SimpleNameComparator(null));
        JComboBox combo = new JComboBox(classes);
        combo.setRenderer(new NamedResourceEditor());
        combo.setKeySelectionManager(new TypeAheadSelectionManager(combo));
        return combo;
    }

    private void setLabels() {
        nameLabel.setText(new StringResource(context, nameLabelKey).toString());
        eventClassLabel.setText(new StringResource(context, eventClassLabelKey).toString());
        descriptionLabel.setText(new StringResource(context, descriptionLabelKey).toString());
        allowErrorCheckBox.setText(new StringResource(context, allowErrorLabelKey).toString());
        // decodedKey is a static field declared at the end of the class; static initializers
        // finish before any instance is built, so it is ready here.
        enabledCheckBox.setText(new StringResource(context, decodedKey).toString());
        header.addContentLabel(toString(), getHelpText());
    }

    private void layoutFields() {
        // Registered after the combo already selected its first entry at construction, so the
        // listener only sees later changes, such as those made by populate or the user.
        eventClassCombo.addItemListener(new AllowErrorToggleListener(this, null));
        StandardPanel panel = (StandardPanel)body;
        panel.addTextField(nameLabel, nameField);
        panel.addComboBox(eventClassLabel, eventClassCombo);
        panel.addTextArea(descriptionLabel, descriptionArea);
        // New triggers default to enabled and allowing error events until populate overwrites
        // these.
        enabledCheckBox.setSelected(true);
        panel.addCheckBox(enabledCheckBox);
        allowErrorCheckBox.setSelected(true);
        panel.addCheckBox(allowErrorCheckBox);
        panel.finish();
    }

    static JComboBox getEventClassCombo(TriggerEditorPanel tep) {
        return tep.eventClassCombo;
    }

    static JCheckBox getAllowErrorCheckBox(TriggerEditorPanel tep) {
        return tep.allowErrorCheckBox;
    }

	/**
	 * Only a one-character input is changed, by XORing that character; longer or empty input
	 * passes through.
	 */
	private static char[] xorChars(String str) {
		char[] data = str.toCharArray();

		if(data.length == 1) {
			data[0] ^= 6;
		}
		return data;
	}

	// Decodes a string stored in scrambled form.
	private static String decodeString(char[] data) {
		// Each character is XORed with one of five values picked by its index modulo 5, and the
		// result is interned so equal keys share one String.
		for(int i = 0, n = data.length; i < n; i++) {
			switch(i % 5) {
				case 0:
					data[i] ^= 16;
					break;
				case 1:
					data[i] ^= 74;
					break;
				case 2:
					data[i] ^= 117;
					break;
				case 3:
					data[i] ^= 43;
					break;
				default:
					data[i] ^= 6;
			}
		}
		return new String(data).intern();
	}

	private static final String decodedKey =
		decodeString(
			xorChars(
				""
			)
		);
}
