package com.elrorio.inet.mft.subsystems.audit.syslog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Test;

/** Syslog auditing sends each record as a UDP datagram (RFC 3164) to the configured server. */
public class SyslogTest {

    private static String receive(DatagramSocket server) throws Exception {
        DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
        server.receive(packet);
        return new String(packet.getData(), 0, packet.getLength(), "UTF-8");
    }

    @Test
    public void recordCarriesPriorityProcessAndMessage() throws Exception {
        DatagramSocket server = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        server.setSoTimeout(5000);
        Syslog syslog = new Syslog("localhost", server.getLocalPort(), "UTF-8");
        try {
            syslog.log(Syslog$Facility.Local3, Syslog$Severity.Info, "file uploaded", "mft");
            String record = receive(server);
            assertTrue(record, record.startsWith("<" + (19 * 8 + 6) + ">"));
            assertTrue(record, record.endsWith(" mft: file uploaded"));
        } finally {
            syslog.destroy();
            server.close();
        }
    }

    @Test
    public void longRecordIsSplitIntoPacketsThatEachKeepTheHeader() throws Exception {
        DatagramSocket server = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        server.setSoTimeout(5000);
        Syslog syslog = new Syslog("localhost", server.getLocalPort(), "UTF-8");
        StringBuilder message = new StringBuilder();
        for (int i = 0; i < 150; i++) {
            message.append("0123456789");
        }
        try {
            syslog.log(Syslog$Facility.User, Syslog$Severity.Debug, message.toString(), "mft");
            String first = receive(server);
            String second = receive(server);
            String header = first.substring(0, first.indexOf("mft: ") + 5);
            assertTrue(first.length() <= Syslog.MAX_PACKET_LENGTH && second.length() <= Syslog.MAX_PACKET_LENGTH);
            assertTrue(header.startsWith("<15>"));
            assertTrue(second.startsWith(header));
            assertEquals(message.toString(),
                first.substring(header.length()) + second.substring(header.length()));
        } finally {
            syslog.destroy();
            server.close();
        }
    }
}
