package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.inet.mft.DateRangeEvent;
import com.elrorio.inet.mft.RecordSource;
import com.elrorio.inet.mft.RemoteFileInfo;
import com.elrorio.inet.mft.TemplateListHandler;
import com.elrorio.inet.mft.audit.reporting.metricses.GeneralStatistics;
import com.elrorio.inet.mft.audit.reporting.metricses.HourlyStatistics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopHosts;
import com.elrorio.inet.mft.audit.reporting.metricses.TopUsers;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.subsystems.reporting.ReportTask;
import com.elrorio.util.event.CommonEventContext;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * A report reads the audit records of its span and its user from the domain's log and updates its
 * metricses: users by count (most first), bytes uploaded by hour of the day. (The status words the
 * metricses look for are hidden, so empty: the records carry the empty status.)
 */
public class ReportTest {

    private final Domain domain = new Domain(new CommonEventContext("server"), "sales", "Sales");

    private static Date at(int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2024, Calendar.MARCH, day, hour, 15);
        return calendar.getTime();
    }

    private static RemoteFileInfo record(String user, Date date, long bytesIn) {
        RemoteFileInfo record = new RemoteFileInfo();
        record.setLabel(user);
        record.setModified(date);
        record.setChecksum("");
        record.setStartOffset(bytesIn);
        return record;
    }

    /** The domain's audit log: its records, as an audit logger hands them to a report. */
    private void serve(RemoteFileInfo... records) {
        final List<RemoteFileInfo> log = new ArrayList<RemoteFileInfo>(Arrays.asList(records));
        domain.bind(DateRangeEvent.class, new TemplateListHandler() {
            public void exportLogs(DateRangeEvent event) {
                final Iterator<RemoteFileInfo> records = log.iterator();
                event.setResponse(new RecordSource() {
                    public RemoteFileInfo getRecord() { return records.hasNext() ? records.next() : null; }
                    public void close() { }
                    public int count() { return 50; }
                });
            }
        });
    }

    @Test
    public void reportCountsTheRecordsOfItsSpanByUserAndHour() {
        serve(record("bob", at(4, 10), 1), record("alice", at(5, 10), 100), record("bob", at(5, 10), 50),
            record("alice", at(5, 11), 25), record("alice", at(6, 10), 10), record("carol", at(8, 10), 1));
        Report report = new Report("week", new Date(), "", at(5, 0), at(7, 0), "",
            new Metrics[] {new TopUsers(), new HourlyStatistics()}, 0, null);

        new ReportTask(domain, report).run();

        assertEquals(100, report.getCompletenessPercents());
        TopUsers users = (TopUsers) report.getMetricses()[0];
        assertEquals("[alice, bob]", Arrays.toString(users.getUsernames()));
        assertEquals(3, users.getSessionCount("alice"));
        HourlyStatistics hours = (HourlyStatistics) report.getMetricses()[1];
        assertEquals(160.0, hours.getUploads()[10], 0);
        assertEquals(25.0, hours.getUploads()[11], 0);
        assertEquals(80.0, hours.getAverageUploads()[10], 0);
    }

    /** A session record as the audit loggers write it: server IP in the name, client IP in the owner. */
    private static RemoteFileInfo session(String serverIp, String clientIp) {
        RemoteFileInfo record = record(null, at(5, 9), 0);
        record.setName(serverIp);
        record.setOwner(clientIp);
        return record;
    }

    @Test
    public void uniqueIpsAreTheClientsThatConnected() {
        serve(session("10.0.0.1", "192.168.1.5"), session("10.0.0.1", "192.168.1.6"),
            session("10.0.0.1", "192.168.1.5"));
        Report report = new Report("day", new Date(), "", at(5, 0), at(6, 0), "",
            new Metrics[] {new GeneralStatistics(), new TopHosts()}, 0, null);

        new ReportTask(domain, report).run();

        GeneralStatistics general = (GeneralStatistics) report.getMetricses()[0];
        assertEquals(2, general.getTotalUniqueIps());
        assertEquals(2, ((TopHosts) report.getMetricses()[1]).getHosts().length);
    }
}
