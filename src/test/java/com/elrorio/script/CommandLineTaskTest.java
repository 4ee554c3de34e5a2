package com.elrorio.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Ant task that runs a transfer script: it refuses a missing or absent script file and hands an existing
 * one to the script runner (which, its option names being hidden constants, then finds no file option).
 */
public class CommandLineTaskTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void refusesAMissingScriptAndRunsAnExistingOne() throws Exception {
        CommandLineTask task = new CommandLineTask();
        try {
            task.execute();
            fail("no script file given");
        } catch (RuntimeException expected) {
        }
        task.setFile(folder.getRoot() + "/none.txt");
        try {
            task.execute();
            fail("the script file does not exist");
        } catch (RuntimeException expected) {
        }
        task.setFile(folder.newFile("run.txt").getPath());
        task.setHost("localhost");
        task.setRecursive(true);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            task.execute();
        } finally {
            System.setOut(out);
        }
        // one line: the runner's "no script file option" message, an empty hidden constant
        assertEquals(System.lineSeparator(), printed.toString());
    }
}
