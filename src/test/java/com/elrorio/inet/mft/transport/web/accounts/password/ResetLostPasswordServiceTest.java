package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.inet.BinaryDataEvent;
import com.elrorio.inet.ErrorCarryingEvent;
import com.elrorio.inet.ErrorEventHandler;
import com.elrorio.inet.PasswordChangeError;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFile;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The link of a lost-password mail names a stored challenge: it resets the password of its
 * account through the domain once, and is forgotten when it expires.
 */
public class ResetLostPasswordServiceTest {

    private static final long DAY = 24L * 3600 * 1000;

    private final EventContext server = new CommonEventContext("server");
    private final Domain domain = new Domain(server, "sales", "Sales");
    private final StoredList file = new StoredList();
    private final List<String> changes = new ArrayList<String>();

    @Test
    public void aChallengeResetsThePasswordOfItsAccountAndIsMarkedUsed() throws Exception {
        file.data = Arrays.asList(challenge("abc", "user", DAY), challenge("old", "user", -DAY));
        new ResetLostPasswordService(server, file);
        domain.bind(ErrorCarryingEvent.class, new PasswordStore(false));

        Challenge challenge = new GetChallengeRequest(server, "abc").fire().getChallenge();
        new ResetPasswordRequest(server, challenge, "n3w-Secret").fire();

        assertEquals("[user: n3w-Secret]", changes.toString());
        assertTrue(challenge.isUsed());
        assertTrue(challenge.getExpirationDate().getTime() <= System.currentTimeMillis() + 3600 * 1000);
        assertEquals(1, file.data.size());
        assertTrue(((Challenge) file.data.get(0)).isUsed());
        assertNull(new GetChallengeRequest(server, "old").fire().getChallenge());
    }

    @Test
    public void aRefusedPasswordLeavesTheChallengeUnused() throws Exception {
        file.data = Arrays.asList(challenge("abc", "user", DAY));
        new ResetLostPasswordService(server, file);
        domain.bind(ErrorCarryingEvent.class, new PasswordStore(true));
        Challenge challenge = new GetChallengeRequest(server, "abc").fire().getChallenge();

        try {
            new ResetPasswordRequest(server, challenge, "x").fire();
            fail();
        } catch (PasswordChangeError expected) {
        }
        assertFalse(challenge.isUsed());
    }

    private static Challenge challenge(String id, String login, long validFor) {
        Challenge challenge = new Challenge(id);
        challenge.setDomain("sales");
        challenge.setLogin(login);
        challenge.setExpirationDate(new Date(System.currentTimeMillis() + validFor));
        return challenge;
    }

    private class PasswordStore implements ErrorEventHandler {
        private final boolean refuse;

        PasswordStore(boolean refuse) {
            this.refuse = refuse;
        }

        public void onError(ErrorCarryingEvent event) {
            if (refuse) {
                event.setError(new PasswordChangeError());
            } else {
                changes.add(event.getName() + ": " + event.getDescription());
                event.setHandled();
            }
        }

        public void onErrorEvent(BinaryDataEvent e) {
        }
    }

    private static class StoredList implements DataFile<List> {
        List data;

        public boolean writeAllowed() {
            return true;
        }

        public boolean readAllowed() {
            return data != null;
        }

        public void write(List data) {
            this.data = data;
        }

        public List read() {
            return data;
        }
    }
}
