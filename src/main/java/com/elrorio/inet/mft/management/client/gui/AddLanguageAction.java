/*
 * Adds a language entry to a combo box whose model holds TaggedProperties. When the action fires,
 * it gets the supported locales by dispatching a ClientDataEvent and sorts them into a TreeSet
 * with LocaleLanguageComparator. It then drops every language already in the model and lets the
 * user pick one of the rest in a LocaleSelectionDialog. The chosen locale becomes a new
 * TaggedProperties based on the model's first entry, which is appended and selected. The model
 * must be a DefaultComboBoxModel, because both actionPerformed and buildProperties cast it to that
 * type.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientDataEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public final class AddLanguageAction
	extends ContextAction {

	public AddLanguageAction(EventContext context, JComboBox languageCombo) {
		super(context, i18n, i18n0);
		
		Assert.notNull(languageCombo);
		
		this.languageBox = languageCombo;
	}

	public void actionPerformed(ActionEvent e) {
		DefaultComboBoxModel model = (DefaultComboBoxModel) languageBox.getModel();
		// An empty model is left alone, because buildProperties copies from element 0, which would
		// not exist.
		if (model.getSize() == 0)
			return;

		Locale locales[] = getAvailableLocales();
		LocaleSelectionDialog dialog = new LocaleSelectionDialog(context, locales);
		// showDialog returns true on cancel, so a cancelled dialog adds nothing.
		if (showDialog(dialog))
			return;

		TaggedProperties properties = buildProperties(dialog.getSelectedLocale());
		model.addElement(properties);
		languageBox.setSelectedItem(properties);
	}

	private boolean showDialog(LocaleSelectionDialog dialog) {
		dialog.setVisible(true);
		dialog.dispose();
		return dialog.isCanceled();
	}

	private TaggedProperties buildProperties(Locale locale) {
		DefaultComboBoxModel model = (DefaultComboBoxModel) languageBox.getModel();
		// The first model entry is the base for the new TaggedProperties, together with the
		// locale's language code as the tag and its display name.
		TaggedProperties paragraph = (TaggedProperties) model.getElementAt(0);
		return new TaggedProperties(locale.getLanguage(), locale.getDisplayName(), paragraph);
	}

	private Locale[] getAvailableLocales() {
		// The TreeSet keeps one locale per ordering key of the comparator, so locales the
		// comparator treats as equal collapse before the filtering step.
		SortedSet languageSet = new TreeSet(new LocaleLanguageComparator(this));
		Locale allLocales[] = (new ClientDataEvent(context)).dispatch().getSupportedLocales();
		languageSet.addAll(Arrays.asList(allLocales));
		return removeExistingLocales(languageSet, languageBox.getModel());
	}

	// drops, for each language already in the model, the first locale with that language
	private Locale[] removeExistingLocales(Collection languages, ComboBoxModel model) {
		boolean shortCircuit = LocaleFlags.shortCircuit;
		for (int i = 0; i < model.getSize(); i++) {
			TaggedProperties properties = (TaggedProperties) model.getElementAt(i);
			Iterator iterator = languages.iterator();
			while (iterator.hasNext()) {
				Locale locale = (Locale) iterator.next();
				// A model entry matches a locale when its tag equals the locale's language code;
				// for example, tag "de" matches a Locale whose language is "de".
				if (locale.getLanguage().equals(properties.getTag())) {
					// Removal goes through the iterator, so the loop over the same collection
					// stays valid.
					iterator.remove();
					if (!shortCircuit)
						break;
				}
				if (shortCircuit)
					break;
			}
			if (shortCircuit)
				break;
		}

		// The array is sized to what is left after removal, so it has zero length when nothing
		// remains to offer.
		return (Locale[]) (Locale[]) languages.toArray(new Locale[languages.size()]);
	}

	private JComboBox languageBox;

	/**
	 * Label keys are built at class load by passing the literal through stringToChars and then
	 * decodeString.
	 */
	private static final String i18n = decodeString(stringToChars(""));

	private static final String i18n0 = decodeString(stringToChars(""));

	private static char[] stringToChars(String s) {
		char[] ac = s.toCharArray();

		if (ac.length == 1) {
			ac[0] ^= 8;
		}

		return ac;
	}

	/**
	 * Each char is XORed in place with one of five values chosen by its position modulo 5, and the
	 * resulting string is interned; stringToChars applies an extra mask only to one-char input.
	 */
	private static String decodeString(char[] ac) {
		int i = 0;
		for (int j = ac.length; j > i; i++) {
			ac[i] ^= (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 8 : 118 : 36 : 39 : 20);
		}
		return (new String(ac)).intern();
	}
}
