/*
 * Serves password recovery on top of a ChallengeRepository backed by a DataFile. The constructor
 * binds this service on the event context for service-state, get-challenge and reset requests.
 * Each ServiceStateEvent then binds lost-password requests, and a PasswordChangeHandler for
 * ErrorCarryingEvent, on the domain it carries. A lost-password request creates a challenge with a
 * random hashed id, stores it and dispatches an email built around a link holding that id. A reset
 * request changes the password through ErrorCarryingEvent, then marks the challenge used and cuts
 * its life to one hour. Both writing handlers hold the repository's lock while they change and
 * persist it.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.inet.ErrorCarryingEvent;
import com.elrorio.DigestEngine;
import com.elrorio.inet.mft.ErrorEvent2;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainLookupEvent;
import com.elrorio.inet.mft.common.UriBuilder;
import com.elrorio.inet.mft.management.server.DomainEventHandler;
import com.elrorio.inet.mft.management.server.ManagerService;
import com.elrorio.inet.mft.management.server.ServiceStateEvent;
import com.elrorio.inet.mft.security.PasswordChangeHandler;
import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.HexFormat;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.net.URI;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;

public class ResetLostPasswordService extends ManagerService implements DomainEventHandler, LostPasswordRequest.Handler, ResetPasswordRequest.Handler, GetChallengeRequest.Handler {

    private static final String RESET_PASSWORD_PATH;
    public static final String PARAM_CHALLENGE = "";
    private static final String DEFAULT_SUBJECT;
    private static final String DEFAULT_BODY;

    /**
     * Shared by every createId call to draw 16 random bytes per challenge.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Holds challenges keyed by id; handle(LostPasswordRequest) and handle(ResetPasswordRequest)
     * synchronize on this object while writing and storing.
     */
    private final ChallengeRepository repository;

    private static final String[] strings;

    static {
        String[] table = new String[4];
        RESET_PASSWORD_PATH = xorDecode(toXorChars(""));
        DEFAULT_SUBJECT = xorDecode(toXorChars(""));
        DEFAULT_BODY = xorDecode(toXorChars(""));
        table[0] = xorDecode(toXorChars(""));
        table[1] = xorDecode(toXorChars(""));
        table[2] = xorDecode(toXorChars(""));
        table[3] = xorDecode(toXorChars(""));
        strings = table;
    }

    public ResetLostPasswordService(EventContext eventContext, DataFile dataFile) throws IOException {
        super(eventContext);

        repository = new ChallengeRepository(dataFile);
        bindEvents();
    }

    public void handle(ServiceStateEvent event) {
        Domain domain = event.getPayload();

        // Lost-password requests are bound per domain, unlike the context-wide bindings made in
        // bindEvents.
        domain.bind(LostPasswordRequest.class, this);
        domain.bind(ErrorCarryingEvent.class, new PasswordChangeHandler(domain));
    }

    public void handle(LostPasswordRequest request) {
        Domain domain = request.getDomain();
        Account account = request.getAccount();
        String scheme = request.getScheme();
        String host = request.getHost();
        int port = request.getPort();
        Date expirationDate = request.getExpirationDate();

        synchronized (repository) {
            Challenge challenge = createChallenge(domain, account, expirationDate);

            // The challenge is put first and persisted only after the email dispatch returns; any
            // Throwable from either step removes it again and is reported through setError,
            // wrapped in an Exception so fire can rethrow it.
            try {
                repository.put(challenge);
                sendLostPasswordEmail(domain, account.getEmailAddress(), scheme, host, port, challenge);
                repository.store();
                request.setHandled();
            } catch (Throwable e) {
                repository.remove(challenge.getId());
                request.setError(new Exception(e));
            }
        }
    }

    public void handle(ResetPasswordRequest request) {
        Challenge challenge = request.getChallenge();
        String password = request.getNewPassword();
        // The domain is found by the name stored in the challenge, not taken from the request.
        Domain domain = new DomainLookupEvent(context, challenge.getDomain()).dispatch().getDomain();

        synchronized (repository) {
            try {
                // The new password goes through the domain's ErrorCarryingEvent handling; if
                // throwIfError throws, the challenge is left unchanged and unstored and the
                // exception reaches the caller through setError.
                new ErrorCarryingEvent(domain, challenge.getLogin(), password).throwIfError();

                Calendar calendar = Calendar.getInstance();
                // After a successful reset the challenge is flagged used and lives one more hour,
                // so a reset at 14:20 leaves it expiring at 15:20, whatever its earlier date.
                calendar.add(Calendar.HOUR_OF_DAY, 1);

                challenge.setExpirationDate(calendar.getTime());
                challenge.setUsed(true);
                repository.put(challenge);
                repository.store();

                request.setHandled();
            } catch (Exception e) {
                request.setError(e);
            }
        }
    }

    public void handle(GetChallengeRequest request) {
        // Looks the challenge up by the value the request carries and stores the result back on
        // the request, without taking the repository lock.
        request.setChallenge(repository.get(request.getChallengeValue()));
    }

    private void bindEvents() {
        context.bind(ServiceStateEvent.class, this);
        context.bind(GetChallengeRequest.class, this);
        context.bind(ResetPasswordRequest.class, this);
    }

    private Challenge createChallenge(Domain domain, Account account, Date expirationDate) {
        String id = createId(domain, account);
        Challenge challenge = new Challenge(id);

        challenge.setDomain(domain.getName());
        challenge.setLogin(account.getLogin());
        challenge.setExpirationDate(expirationDate);

        return challenge;
    }

    // Hex digest of the domain, login, time and random bytes; used as the reset token.
    private String createId(Domain domain, Account account) {
        DigestEngine digestEngine = new DigestEngine();
        byte[] salt = new byte[16];
        RANDOM.nextBytes(salt);
        // Concatenates the domain name, login, current milliseconds and the hex of the salt, so
        // two requests for the same account in the same millisecond still hash different input.
        String stringBuilder = domain.getName() + account.getLogin() + System.currentTimeMillis() + HexFormat.formatData(salt, "");
        // The string is turned into bytes by StringTools.encode with strings[3]; the hex of the
        // digest of those bytes becomes the id.
        byte[] encodedData = StringTools.encode(stringBuilder, strings[3]);

        return HexFormat.formatData(digestEngine.transform(encodedData), "");
    }

    private void sendLostPasswordEmail(Domain domain, String emailAddress, String scheme, String host, int port, Challenge challenge) throws Throwable {
        UriBuilder builder = new UriBuilder(domain);
        // The challenge id is appended after strings[2] as the last buildUri argument; the link is
        // built before the builder is reused for the message.
        URI uri = builder.buildUri(scheme, host, port, RESET_PASSWORD_PATH, strings[2] + challenge.getId());

        builder.setUserInfo(strings[1], DEFAULT_SUBJECT);

        // Variables.resetPasswordEmailFilter receives the finished link and returns the function
        // passed along with DEFAULT_BODY.
        UnaryFunction<String, String> filteredUri = Variables.resetPasswordEmailFilter(uri.toString());
        builder.setFragment(strings[0], DEFAULT_BODY, filteredUri);
        // Path and host are overwritten only after the link was built, so the builder now carries
        // the recipient address instead of the web server.
        builder.setPath("");
        builder.setHost(emailAddress);

        // Exceptions from dispatch propagate to handle(LostPasswordRequest), which removes the
        // challenge.
        new ErrorEvent2(builder).dispatch();
    }

    // First stage of decoding an obfuscated string constant.
    private static char[] toXorChars(final String string){
        char[] chars = string.toCharArray();
        // Only a one-character input gets this extra XOR; other lengths reach xorDecode unchanged.
        if (chars.length == 1) {
            chars[0] ^= 76;
        }
        return chars;
    }

    // Second stage of decoding: XOR with a repeating five-value key.
    private static String xorDecode(final char[] chars) {
        // The key is picked by position modulo 5: index 3 gives key 109, and index 5 wraps to case
        // 0 and key 59.
        for(int length = chars.length,i=0;length>i;i++) {
            chars[i] ^= (char) switch (i % 5) {
                case 1: {
                    yield 38;
                }
                case 2: {
                    yield 63;
                }
                case 3: {
                    yield 109;
                }
                case 0: {
                    yield 59;
                }
                default: {
                    yield 76;
                }
            };
        }
        return new String(chars).intern();
    }
}
