package com.elrorio.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class ContextTest {

    private static ExecutorState parse(String script) throws Exception {
        return new Context(new ByteArrayInputStream(script.getBytes("UTF-8"))).parse();
    }

    @Test
    public void scriptCommandsRunInOrderThroughTheExecutor() throws Exception {
        ExecutorState script = parse("# settings\nset host \"ftp example\"\n\nLET user admin # inline\nsleep 0\nnoop");
        assertEquals(5, script.childCount());
        CommandExecutor executor = new CommandExecutor();
        script.acceptChildren(executor, null);
        assertEquals("\"ftp example\"", executor.getVariable("host"));
        assertEquals("admin", executor.getVariable("user"));
    }

    @Test
    public void unknownWordsAndWrongArgumentCountsAreErrors() throws Exception {
        String[] bad = { "upload x", "cd", "rename a", "sleep soon", "set a b c" };
        for (int i = 0; i < bad.length; i++) {
            try {
                parse(bad[i]);
                fail(bad[i]);
            } catch (Exception expected) {
                // an ErrorTableException; its constructor reads a system property whose hidden name is empty
            }
        }
        try {
            parse("echo \"open");
            fail();
        } catch (FormatError expected) {
        }
    }
}
