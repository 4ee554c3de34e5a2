package com.elrorio.inet.mft.subsystems.reporting.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elrorio.inet.mft.audit.reporting.metricses.NamedEntry;
import com.elrorio.inet.mft.audit.reporting.metricses.TopUsers;
import com.elrorio.inet.mft.subsystems.reporting.FormatterEnvironment;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** HTML reports: a metrics is drawn as a chart image in the report's folder and listed as a table. */
public class HtmlReportTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void topUsersBecomeBarChartImageAndTable() throws Exception {
        TopUsers metrics = new TopUsers();
        metrics.setEntries(new NamedEntry[] {new NamedEntry("alice", 7), new NamedEntry("bob", 3)});
        File dir = folder.newFolder("report");

        String html = new TopUsersFormatter(new BarChartFormatter(AbstractChartFormatter.ImageType.PNG),
            new TableFormatter(null, "even")).format(metrics, new FormatterEnvironment(dir));

        File[] images = dir.listFiles();
        assertEquals(1, images.length);
        assertTrue(images[0].getName().endsWith(".png"));
        byte[] signature = new byte[4];
        FileInputStream in = new FileInputStream(images[0]);
        try {
            in.read(signature);
        } finally {
            in.close();
        }
        assertEquals("PNG", new String(signature, 1, 3, "US-ASCII"));
        assertTrue(html.contains(images[0].toURI().toURL().toString()));
        assertTrue(html.contains("alice") && html.contains("bob"));
    }

    @Test
    public void tableCellsAreEscaped() {
        String html = new TableFormatter(null, null).format(
            new Table("t", new String[] {"user"}, new Object[][] {{"<a href='x'>&"}}));

        assertTrue(html.contains("&lt;a href=&#39;x&#39;&gt;&amp;"));
        assertFalse(html.contains("<a href"));
    }
}
