package com.elrorio.inet;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.FileSystem;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.security.PublicKey;

/**
 * Request for the {@link Account}, {@link Group} and {@link FileSystem}
 * of a user identified by a name and a public key.
 */
public class AccountRequest2 implements Request<ContextRequestHandler> {
	private final String name;
	private final PublicKey publicKey;
	private Account account;
	private Group group;
	private FileSystem fileSystem;

	private static final String[] strings = new String[]{
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars(""))
	};

	/**
	 * Constructs an <code>AccountRequest2</code> instance with the given
	 * credentials.
	 *
	 * @param name the user identifying name
	 * @param publicKey the public key of the user
	 */
	public AccountRequest2(String name, PublicKey publicKey) {
		Assert.notNull(name);
		this.name = name;
		Assert.notNull(publicKey);
		this.publicKey = publicKey;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean accept(ContextRequestHandler handler, EventContext context)
			throws Request.RequestException {
		return handler.handleRequest(this, context);
	}

	public void onNotHandled() throws Request.RequestException {
		throw new Request.RequestNotHandledException(this);
	}

	/**
	 * Returns the user indentifying name of this instance.
	 *
	 * @return the value
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the public key of the user.
	 *
	 * @return the value
	 */
	public PublicKey getPublicKey() {
		return publicKey;
	}

	/**
	 * Returns the Account object of the user.
	 *
	 * @return the value
	 */
	public Account getAccount() {
		return account;
	}

	/**
	 * Returns the group object of the user.
	 *
	 * @return the value
	 */
	public Group getGroup() {
		return group;
	}

	/**
	 * Returns the <code>FileSystem</code> of the user.
	 *
	 * @return the value
	 */
	public FileSystem getFileSystem() {
		return fileSystem;
	}

	/**
	 * Sets the components of this instance.
	 *
	 * @param account the account object
	 * @param group the group objec
	 * @param fileSystem the file system for the user
	 */
	public void setContext(Account account,
			Group group, FileSystem fileSystem) {
		Assert.notNull(account);
		this.account = account;
		this.group = group;
		Assert.notNull(fileSystem);
		this.fileSystem = fileSystem;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return strings[2] + name + '\'' + strings[1] + publicKey + strings[0] + account + strings[3] + group + strings[4] + fileSystem + '}';
	}

	private static char[] decodeChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {

			int i = 0;
			chars[i] = (char) (chars[i] ^ 80);
		}
		return chars;
	}

	private static String decodeString(char[] chars) {
		int l = chars.length;
		char[] out = chars;
		for (int i = 0; i < l; i++) {
			out[i] = (char) (chars[i] ^ (char) (i % 5 == 0 ? 68 : i % 5 == 1 ? 53 : i % 5 == 2 ? 7 : i % 5 == 3 ? 17
					: 80));
		}
		return new String(out).intern();
	}
}
