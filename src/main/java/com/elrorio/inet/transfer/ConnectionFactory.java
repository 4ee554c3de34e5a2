package com.elrorio.inet.transfer;

import com.elrorio.inet.AuthTask;
import com.elrorio.inet.ChainedIOException;
import com.elrorio.inet.Connector3;
import com.elrorio.inet.LoggerConfig;
import com.elrorio.inet.LoggerConfig2;
import com.elrorio.inet.EncryptedConnection;
import com.elrorio.inet.TaskWrapper;
import com.elrorio.inet.TransferTask;
import com.elrorio.inet.config.Connection2;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;
import com.elrorio.util.Logger;

import java.io.IOException;
import java.io.PrintStream;

public class ConnectionFactory {
	private volatile Logger.Level logLevel;
	private volatile PrintStream logStream;
	private volatile LoggerConfig2 options;
	private volatile LoggerConfig settings;
	private TransferTask connectTask;

	public ConnectionFactory() {
		super();
		logLevel = Logger.Level.OFF;
		logStream = System.out;
		options = new LoggerConfig2();
		settings = new LoggerConfig();
		connectTask = new TaskWrapper();
	}


	public Logger.Level getLogLevel() {
		return this.logLevel;
	}


	public void setLogLevel(Logger.Level level) {
		this.logLevel = level;
		options.setLevel(level);
		settings.setLevel(level);
	}


	public PrintStream getLogStream() {
		return this.logStream;
	}


	public void setLogStream(PrintStream stream) {
		this.logStream = stream;
		options.setOut(stream);
		settings.setStream(stream);
	}


	public Logger getLogger() {
		return new Logger(logLevel, logStream);
	}


	public LoggerConfig2 getOptions() {
		return this.options;
	}


	public void setOptions(LoggerConfig2 config) {
		Assert.notNull(config);
		this.options = config;
	}


	public LoggerConfig getSettings() {
		return this.settings;
	}


	public void setSettings(LoggerConfig config) {
		this.settings = config;
	}


	public TransferTask getConnectTask() {
		return connectTask;
	}


	public void setConnectTask(TransferTask task) {
		Assert.notNull(task);
		connectTask = task;
	}


	public Connector3 connect(ConnectionParameters params, Connection2 clientParams) throws IOException {
		EncryptedConnection listener = new EncryptedConnection(params, options);

		AuthTask auth = new AuthTask();
		auth.setIdentity(strings[1]);
		auth.setConnection(listener);
		auth.run();

		if (auth.getError() != null) {
			throw new IOException(auth.getError().getMessage());
		}

		TransferTask task = (TransferTask) connectTask.clone();
		task.setRequest(clientParams);
		task.setLabel(strings[0]);
		task.setListener2(listener);

		task.run();

		Throwable error = task.getError();

		if (error instanceof ChainedIOException) {
			throw (ChainedIOException) error;
		} else if (error != null) {
			throw new IOException(error.getMessage());
		}

		return new Connector3(listener, settings);
	}



	private static char[] toXorChars(String s0) {
		char s[] = s0.toCharArray();
		if (s.length == 1) {
			s[0]^= 0x3b;
		}
		return s;
	}

	private static String fromXorChars(char s[]) {
		for (int i = 0, n = s.length; i < n; ++i) {
		char ch = s[i];
			switch (i % 5) {
			case 0: ch ^= 26; break;
			case 1: ch ^= 20; break;
			case 2: ch ^= 120; break;
			case 3: ch ^= 99; break;
			default:ch ^= 59;
		}
		s[i] = ch;
	}
		return new String(s).intern();
	}
	private static final String strings[] = new String[] {"","",};
	static {
		for (int i = 0, n = strings.length; i < n; ++i) {
			strings[i] = ConnectionFactory.fromXorChars(ConnectionFactory.toXorChars(strings[i]));
       }
    }


}
