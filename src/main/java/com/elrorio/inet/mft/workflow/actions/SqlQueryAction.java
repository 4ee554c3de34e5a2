/*
 * Runs one SQL statement through JDBC as a single transaction and reports the affected row count.
 * execute opens a DriverManager connection with the configured URL, user name and password,
 * disables auto-commit, runs the statement with executeUpdate and commits. An SQLException
 * triggers a rollback before it is rethrown, and the connection is closed once the try block is
 * entered.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.MemoField;
import com.elrorio.util.reflection.types.PasswordField;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class SqlQueryAction extends AbstractAction {

	private static final String DESCRIPTION = decodeString(xorChars(""));
	private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
			new PropertyDescriptor(decodeString(xorChars("")), true),
			new PropertyDescriptor(decodeString(xorChars("")), true),
			new PropertyDescriptor(decodeString(xorChars("")), true, new PasswordField()),
			new PropertyDescriptor(decodeString(xorChars("")), true, new MemoField()),
			LOG_ACTION_DESCRIPTOR,
	};

	private String jdbcUrl;
	private String userName;
	private String password;
	private String query;

	private static final String[] strings = new String[] {
			decodeString(xorChars("")),
			decodeString(xorChars("")),
			decodeString(xorChars("")) };
	
	public PropertyDescriptor[] getPropertyDescriptors() {
		return DESCRIPTORS;
	}

	public String getDescription() {
		return DESCRIPTION;
	}

	public String getJdbcUrl() {
		return jdbcUrl;
	}

	public void setJdbcUrl(String jdbcUrl) {
		Assert.isValidString(jdbcUrl);
		this.jdbcUrl = jdbcUrl;
	}
	
	/**
	 * The accessors use the name Username, while the field is userName.
	 */
	public String getUsername() {
		return userName;
	}

	public void setUsername(String userName) {
		Assert.isValidString(userName);
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		Assert.isValidString(password);
		this.password = password;
	}
	
	public String getQuery() {
		return query;
	}
	
	public void setQuery(String query) {
		Assert.isValidString(query);
		this.query = query;
	}
	
	@Override
	protected void execute() throws Exception {
		// Opened outside the try, so a failed connection throws before any rollback or close.
		Connection connection = DriverManager.getConnection(jdbcUrl, userName, password);
		connection.setAutoCommit(false);
		try {
			// executeUpdate returns the affected row count, or 0 for statements that return
			// nothing. A statement that produces a result set makes JDBC throw SQLException.
			int result =  connection.createStatement().executeUpdate(query);
			connection.commit();
			// The wording is chosen only above one row: 0 and 1 both use strings[1], while 5 uses
			// strings[2].
			this.resultMessage = result + (result > 1 ? strings[2] : strings[1]) + strings[0];
		} catch (SQLException e) {
			// Only SQLException triggers a rollback; other exceptions skip it but still reach the
			// close below.
			connection.rollback();
			throw e;
		} finally {
			connection.close();
		}
	}

	/**
	 * Alters only a one-character input, XORing it with 15; other inputs come back unchanged.
	 */
	private static char[] xorChars(String chars) {
		char[] charArray = chars.toCharArray();
		if (charArray.length == 1) {
			charArray[0] = (char)(charArray[0] ^ 15);
		}
		return charArray;
	}

	private static String decodeString(char[] decodedChars) {
		int length = decodedChars.length;
		for (int i = 0; length > i; ++i) {
			// XOR each character with a key cycling over five values
			int key;
			switch (i % 5) {
				case 0:
					key = 6;
					break;
				case 1:
					key = 113;
					break;
				case 2:
					key = 96;
					break;
				case 3:
					key = 116;
					break;
				default:
					key = 15;
					break;
			}
			// Index 9, for example, uses key 15 because 9 % 5 is 4.
			decodedChars[i] = (char)(decodedChars[i] ^ key);
		}
		return new String(decodedChars).intern();
	}
}
