package com.elrorio.inet.mft.subsystems.reporting;

import static org.junit.Assert.assertEquals;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ExchangeEventHandler;
import com.elrorio.inet.NamedEvent;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.ServiceEvent;
import com.elrorio.inet.mft.DateRangeEvent;
import com.elrorio.inet.mft.RecordSource;
import com.elrorio.inet.mft.RemoteFileInfo;
import com.elrorio.inet.mft.TemplateListHandler;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.audit.reporting.metricses.TotalUploads;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.OkMsg;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ReportServiceDescriptor;
import com.elrorio.inet.mft.management.messages.DeleteReportMsg;
import com.elrorio.inet.mft.management.messages.GetReportsMsg;
import com.elrorio.inet.mft.management.messages.ReportsMsg;
import com.elrorio.inet.mft.management.messages.StoreReportMsg;
import com.elrorio.inet.mft.management.server.ActionEventHandler;
import com.elrorio.inet.mft.management.server.DomainFileEvent;
import com.elrorio.inet.mft.management.server.ServiceRequestEvent;
import com.elrorio.inet.mft.management.server.ServiceStateEvent;
import com.elrorio.inet.util.connection.ConsoleConnection;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reports: an administrator stores a report of a domain over a management session; the domain's reporting
 * service runs it over the domain's log records, and the report comes back complete with its figures.
 */
public class ReportingServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<NamedEvent> answers = new ArrayList<NamedEvent>();

    @Test
    public void aStoredReportIsRunOverTheLogAndListed() throws Exception {
        CommonEventContext server = new CommonEventContext("server");
        new ReportingServiceFactory(server, "reports", new DataFileFactory() {
            public DataFile create(Object key) {
                return new DataFile() {
                    public boolean writeAllowed() { return true; }
                    public boolean readAllowed() { return false; }
                    public void write(Object descriptor) { }
                    public Object read() { throw new UnsupportedOperationException(); }
                };
            }
        });
        server.bind(DomainFileEvent.class, new ActionEventHandler() {
            public void handle(DomainFileEvent event) {
                event.setFile(folder.getRoot());
            }
        });
        Domain domain = new Domain(server, "main", "");
        domain.bind(DateRangeEvent.class, new TemplateListHandler() {
            public void exportLogs(DateRangeEvent event) {
                final LinkedList<RemoteFileInfo> records = new LinkedList<RemoteFileInfo>();
                for (int i = 0; i < 3; i++) {
                    RemoteFileInfo upload = new RemoteFileInfo();
                    upload.setLabel("alice");
                    upload.setChecksum("");
                    records.add(upload);
                }
                event.setResponse(new RecordSource() {
                    public RemoteFileInfo getRecord() { return records.poll(); }
                    public void close() { }
                    public int count() { return 100 - 10 * records.size(); }
                });
            }
        });
        new ServiceStateEvent(server, domain).dispatch();
        new ServiceRequestEvent(server, domain, new ReportServiceDescriptor(new Report[0]), new Configuration[0], false)
            .complete();
        ClientSessionContext session = new ConnectionContext(server, new ConsoleConnection(), false);
        session.bind(ServiceEvent.class, new ExchangeEventHandler() {
            public void handle(ServiceEvent event) {
                answers.add(event.getTarget());
                event.setHandled();
            }
        });
        new PayloadEvent2(server, session).fire();

        Report report = new Report("uploads", new Date(), "", null, null, "", new Metrics[] {new TotalUploads()}, 0, "");
        new StoreReportMsg(session, 1, "main", report).dispatch();
        assertEquals(OkMsg.class, answers.get(0).getClass());
        for (int i = 0; i < 100 && report.getCompletenessPercents() < 100; i++) {
            Thread.sleep(20);
        }
        new GetReportsMsg(session, 2, "main").dispatch();
        Report[] reports = ((ReportsMsg) answers.get(1)).getReports();
        assertEquals(1, reports.length);
        assertEquals(100, reports[0].getCompletenessPercents());
        assertEquals(3, ((TotalUploads) reports[0].getMetricses()[0]).getValue());

        new DeleteReportMsg(session, 3, "main", "uploads").dispatch();
        new GetReportsMsg(session, 4, "main").dispatch();
        assertEquals(0, ((ReportsMsg) answers.get(3)).getReports().length);
    }
}
