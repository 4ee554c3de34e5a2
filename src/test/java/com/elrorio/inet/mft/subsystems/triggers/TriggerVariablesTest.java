package com.elrorio.inet.mft.subsystems.triggers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elrorio.util.workflow.ExpressionContext;

import java.util.Arrays;
import java.util.Iterator;

import org.junit.Test;

/** A trigger's expression sees the dynamic attributes of the event (e.g. the fields of an upload form). */
public class TriggerVariablesTest {

    public static class FormEvent {
        public Iterator names() {
            return Arrays.asList("form", "Comment").iterator();
        }

        public Object value(String name) {
            return "form".equals(name) ? "Invoice" : "paid";
        }
    }

    @Test
    public void attributesBecomeVariablesAndOtherObjectsGiveNone() throws Exception {
        ExpressionContextFactory factory = new ExpressionContextFactory$CompoundFactory(
            new DynamicAttributeContextFactory("names", "value"));

        ExpressionContext context = factory.create(new FormEvent());
        assertEquals("Invoice", context.getValue("form"));
        assertEquals("paid", context.getValue("Comment"));

        assertTrue(factory.create("no attributes").asMap().isEmpty());
    }
}
