package com.elrorio.util.gui.elements;

import static org.junit.Assert.assertEquals;

import com.elrorio.util.gui.tools.SelectableElement;
import java.util.Arrays;
import org.junit.Test;

/**
 * The admin window's ordered choice lists (ListPanel): the chosen values come first and selected, the
 * others after them; a click toggles a value; moving a row changes the order the choices come back in.
 */
public class SelectableListModelTest {

    @Test
    public void chosenValuesComeFirstAndKeepTheOrderTheUserGives() {
        SelectableListModel<String> model = new SelectableListModel<String>(new String[] {"name", "size", "date"}, false);
        model.setSelected(new String[] {"date", "name"});
        assertEquals("[date, name]", Arrays.toString(model.getSelected()));
        assertEquals("[size]", Arrays.toString(model.getUnselected()));

        ((SelectableElement) model.getElementAt(2)).onClick();
        assertEquals(1, model.moveUp(2));
        assertEquals("[date, size, name]", Arrays.toString(model.getSelected()));
        assertEquals(0, model.moveUp(0));
        assertEquals(2, model.moveDown(2));
        ((SelectableElement) model.getElementAt(0)).onClick();
        assertEquals("[size, name]", Arrays.toString(model.getSelected()));
        assertEquals("[date]", Arrays.toString(model.getUnselected()));
    }
}
