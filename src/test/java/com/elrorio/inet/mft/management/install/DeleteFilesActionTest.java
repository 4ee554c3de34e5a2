package com.elrorio.inet.mft.management.install;

import com.install4j.api.StandInHost;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The uninstaller's action removes the installation folder with all it holds.
 */
public class DeleteFilesActionTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void uninstallDeletesTheInstallationFolder() throws Exception {
        File home = folder.newFolder("mft");
        new File(home, "data").mkdir();
        new FileOutputStream(new File(home, "data/domains.xml")).close();

        assertTrue(new DeleteFilesAction().uninstall(new StandInHost(home)));
        assertFalse(home.exists());
    }
}
