/*
 * Authenticates accounts for one domain in two ways: authenticate checks bare credentials, while
 * handle serves AccountRequest events posted on the domain. Both look the account up by posting an
 * account request to the domain. handle then checks the password and the account state, posts an
 * AccountPasswordRequest, fetches the account's group and builds a file system through
 * fileSystemFactory. Finally it hands account, group and file system to the request. Every failure
 * in handle becomes a RequestException. The constructor binds the service to AccountRequest
 * events, and unbindEvents detaches it in reverse order.
 */
package com.elrorio.inet.mft.subsystems.authentication.account;

import com.elrorio.inet.AccountRequest;
import com.elrorio.inet.RequestHandler;
import com.elrorio.inet.mft.AccessDeniedException;
import com.elrorio.inet.mft.AccountPasswordRequest;
import com.elrorio.inet.mft.GroupRequest;
import com.elrorio.inet.mft.UnhandledRequestException;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainService;
import com.elrorio.inet.mft.subsystems.CommonFileSystemFactory;
import com.elrorio.inet.mft.subsystems.FileSystemFactory;
import com.elrorio.inet.mft.subsystems.FileSystemFactory$CreationException;
import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.inet.mft.subsystems.authentication.AuthenticationException;
import com.elrorio.inet.mft.subsystems.authentication.AuthenticationService;
import com.elrorio.inet.mft.subsystems.authentication.Credentials;
import com.elrorio.inet.mft.subsystems.authentication.InvalidCredentialsException;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request.RequestException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AccountAuthenticationService extends DomainService implements AuthenticationService, RequestHandler	{

	/**
	 * Created in the constructor for this domain; handle uses it to build each login's file
	 * system.
	 */
	private final FileSystemFactory fileSystemFactory;

	private final Domain domain;

	/**
	 * Messages built once at class load: 0 and 1 are the validation errors, 2 the creation log
	 * format, 3 and 4 toString fragments, 5 to 7 handle's error messages, 8 the logger name.
	 */
	private static final String[] encodedStrings = new String[]{
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars(""))
	};


	public AccountAuthenticationService(Domain domain)
	{
		super(domain);
		this.domain = domain;
		fileSystemFactory = new CommonFileSystemFactory(domain);
		// The logger has to be set before logServiceCreated, which writes to it.
		logger = Logger.getLogger(encodedStrings[8]);
		logServiceCreated();
		// Binding comes last, so events reach the service only after its fields are set.
		bindEvents();
	}

	/**
	 * Looks the account up by login and compares its stored password with the supplied one; an
	 * unknown login and a mismatch both throw InvalidCredentialsException.
	 */
	public void authenticate(Credentials credentials) throws AuthenticationException	{
		try {
			final com.elrorio.inet.mft.AccountRequest accountRequest = new com.elrorio.inet.mft.AccountRequest(credentials.getLogin());
			final Account account = (domain.post(accountRequest)).getAccount();
			if (account == null || !account.password().equals(credentials.getPassword().toCharArray())) {
				throw new InvalidCredentialsException();
			}
		} catch (AuthenticationException ae) {
			throw ae;
		} catch (Exception e) {
			throw new AuthenticationException(e);
		}
	}

	// Validates the login and assigns the account, its group and a file system to the request
	public boolean handle(AccountRequest loginRequest, EventContext eventContext) throws RequestException	{
		try {
			final String username = loginRequest.getUsername();
			final String password = loginRequest.getPassword();
			final com.elrorio.inet.mft.AccountRequest accountRequest = new com.elrorio.inet.mft.AccountRequest(username);
			final Account account = (domain.post(accountRequest)).getAccount();
			// The credential and state checks run before the password request and group lookup, so
			// a rejected login reaches neither.
			assertAccountValid(account, password);
            // Its outcome shows up only as an exception; nothing it returns is used.
            assertLoginAllowed(account,password);
			final Group group = getGroup(account);
			// Variables.templateFilter receives the domain name and the username.
			final var fileSystem = fileSystemFactory.create(account, password, group, Variables.templateFilter(domain.getName(), username));
			loginRequest.assignAccess(account, group, fileSystem);
		} catch (AccessDeniedException ade) {
			throw new RequestException(loginRequest, encodedStrings[7]);
		} catch (UnhandledRequestException ure) {
			throw new RequestException(loginRequest, encodedStrings[6]);
		} catch (FileSystemFactory$CreationException cfe) {
			throw new RequestException(loginRequest, encodedStrings[5]);
		} catch (Exception e) {
			throw new RequestException(loginRequest, e.getMessage());
		}
		// True is returned only after access has been assigned; every failure throws instead.
		return true;
	}
	
	@Override
	public String toString()	{
		return new StringBuilder().append(encodedStrings[3]).append(fileSystemFactory).append(encodedStrings[4]).append(super.toString()).toString();
	}
	
	@Override
	protected synchronized void bindEvents()	{
		// The superclass bindings are made first; unbindEvents removes them last.
		super.bindEvents();
		domain.attach(this, AccountRequest.class);
	}

	@Override
	protected synchronized void unbindEvents()	{
		domain.detach(this, AccountRequest.class);
		super.unbindEvents();
	}
	
	private void assertAccountValid(Account account, String password) throws Exception	{
		// An unknown account and a wrong password share message 0; a disabled or expired account
		// gets message 1.
		if (account == null || !account.password().equals(password.toCharArray())) {
			throw new Exception(encodedStrings[0x00]);
		} else if (!account.isEnabled() || account.isExpired()) {
			throw new Exception(encodedStrings[0x01]);	
		}
	}

    private void assertLoginAllowed(Account account, String password) throws RequestException {
		final AccountPasswordRequest accountPasswordRequest = new AccountPasswordRequest(account, password);
		// The response is ignored; only an exception from post stops the login.
		domain.post(accountPasswordRequest);
    }

	private Group getGroup(Account account) throws RequestException	{
		final String groupName = account.getGroupName();
		// The group is found by the account's group name.
		final GroupRequest groupRequest = new GroupRequest(groupName);
		return domain.post(groupRequest).getGroup();
	}
	
	private void logServiceCreated()	{
		// The message is formatted only when INFO logging is enabled.
		if (logger.isLoggable(Level.INFO)) {
			logger.log(Level.INFO, String.format(encodedStrings[0x02], domain.getName()));
        }
    }

	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		// Only a one-character input is changed here, by XOR with 30; longer inputs pass to
		// xorDecode unchanged.
		if (chars.length == 1) {
			chars[0] ^= 30;
		}
		return chars;
	}

	// XORs each character with a repeating five-value key
	private static String xorDecode(char[] byteArray) {
		int byteArrayLength;
		for (int characterPosition = 0; (byteArrayLength = byteArray.length) > characterPosition; characterPosition++) {
			// Example: position 6 gives 6 % 5 = 1, so that character is XORed with 74.
			byteArray[characterPosition] ^= switch (characterPosition % 5) {
				case 0 -> 103;
				case 1 -> 74;
				case 2 -> 94;
				case 3 -> 76;
				default -> 30;
			};
		}
		// intern returns the pooled instance of the resulting text.
		return new String(byteArray).intern();
	}
}
