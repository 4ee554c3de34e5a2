package com.elrorio.inet.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.elrorio.util.LicenseValidator;

import org.junit.Test;

public class BaseClientTest {

    /** The program connects and disconnects only with a valid licence: without one it stops before connecting. */
    @Test
    public void mainStopsAtTheLicenceCheck() throws Exception {
        LicenseValidator licence = new LicenseValidator();
        assertFalse(licence.isValid());
        try {
            BaseClient.main(new String[0]);
            fail("no licence, no connection");
        } catch (RuntimeException e) {
            assertEquals(licence.getMessage(), e.getMessage());
        }
    }
}
