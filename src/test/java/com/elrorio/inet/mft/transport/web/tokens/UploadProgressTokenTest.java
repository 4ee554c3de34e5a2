package com.elrorio.inet.mft.transport.web.tokens;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * An upload's progress, as the progress page shows it: first the request body received, then
 * each file copied into the user's folder.
 */
public class UploadProgressTokenTest {

    @Test
    public void progressFollowsTheBodyThenTheCopyOfEachFile() {
        UploadProgressToken token = new UploadProgressToken(-1);
        assertTrue(token.isPending() && token.isIndeterminate());
        token.setBytesUploaded(100);
        assertEquals(-1, token.getProgressPercent());
        assertEquals(-1, token.getRemainingTime());

        token.setContentLength(400);
        token.setBytesUploaded(100);
        assertTrue(token.isUploading());
        assertEquals(25, token.getProgressPercent());

        token.setFile("/in/a.txt", 200);
        token.setBytesCopied(150);
        assertTrue(token.isCopying());
        assertEquals(150, token.getBytesRead());
        assertEquals(200, token.getBytesTotal());
        assertEquals(75, token.getProgressPercent());
        try {
            token.setBytesCopied(201);
            fail();
        } catch (IllegalArgumentException expected) {
        }

        token.setCanceled();
        assertTrue(token.isCancelled());
        token.setComplete();
        assertTrue(token.isComplete());
    }

    @Test(expected = IllegalArgumentException.class)
    public void anEmptyBodyHasNoProgress() {
        new UploadProgressToken(0);
    }
}
