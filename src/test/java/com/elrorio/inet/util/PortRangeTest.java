package com.elrorio.inet.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class PortRangeTest {

    @Test
    public void passivePortsRunOutAndComeBack() throws Exception {
        PortRange range = new PortRange(50000, 50001);
        assertEquals(50000, range.allocatePort());
        assertEquals(50001, range.allocatePort());
        try {
            range.allocatePort();
            fail("the range has two ports");
        } catch (PortRange.AllocationException e) {
            // expected
        }
        range.releasePort(50000);
        assertEquals(50000, range.allocatePort());
    }

    @Test
    public void rangeIsStoredByItsBounds() {
        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        XMLEncoder encoder = new XMLEncoder(xml);
        encoder.setPersistenceDelegate(PortRange.class, new PortRange.Delegate());
        encoder.writeObject(new PortRange(40000, 40100));
        encoder.close();

        PortRange read = (PortRange) new XMLDecoder(new ByteArrayInputStream(xml.toByteArray())).readObject();
        assertEquals(40000, read.getLowerBound());
        assertEquals(40100, read.getUpperBound());
    }
}
