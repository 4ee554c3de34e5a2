package com.elrorio.inet.mft.management.client.gui;

import static org.junit.Assert.assertEquals;

import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;

import org.junit.Test;

/**
 * A choice editor whose field has no variants yet resets to an empty value.
 */
public class ChoiceFieldEditorTest {

    @Test
    public void resetsAnEditorWithNoVariants() {
        ChoiceFieldEditor editor = new ChoiceFieldEditor(new CommonEventContext(),
                new PropertyDescriptor("Folder", false, new ChoiceField(true)));
        editor.reset();
        assertEquals("", editor.getValue());
    }
}
