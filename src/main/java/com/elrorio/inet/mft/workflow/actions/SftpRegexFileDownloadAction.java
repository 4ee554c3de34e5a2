/*
 * Downloads every remote file whose name matches a regular expression from a remote directory into
 * a local directory, retrying failed attempts. execute lists the matches once through initFileList
 * and keeps that list across attempts, so a retry continues with the files still pending instead
 * of starting over. Each entry first passes isInsideDirectory, so names that resolve outside the
 * local directory are dropped. downloadFile transfers one entry, resuming on retries, and notifies
 * listeners. Each attempt ends with a disconnect, and the log stream is closed once at the end.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.session.FtpClient;
import com.elrorio.inet.session.MessagingException;
import com.elrorio.inet.session.RemoteFile2;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class SftpRegexFileDownloadAction extends AbstractSshAction
{
	
	private static final String DESCRIPTION=unmaskToString(toMaskedChars(""));
	private static final String[] MESSAGE_PARTS= {unmaskToString(toMaskedChars("")), unmaskToString(toMaskedChars(""))};
	private static final PropertyDescriptor[] DESCRIPTORS= {new PropertyDescriptor(unmaskToString(toMaskedChars("")), true),
															new PropertyDescriptor(unmaskToString(toMaskedChars("")), true, new IntegerField(22, 1, 65535, 1)),
															new PropertyDescriptor(unmaskToString(toMaskedChars("")), true),
															new PropertyDescriptor(unmaskToString(toMaskedChars("")), false, new PasswordField()),
															new PropertyDescriptor(unmaskToString(toMaskedChars("")), false, new FileField()),
															new PropertyDescriptor(unmaskToString(toMaskedChars("")), false, new PasswordField()),
															new PropertyDescriptor(unmaskToString(toMaskedChars("")), true),
															new PropertyDescriptor(unmaskToString(toMaskedChars("")), true),
															new PropertyDescriptor(unmaskToString(toMaskedChars("")), true, new DirectoryField()),
															new PropertyDescriptor(unmaskToString(toMaskedChars("")), false, new ChoiceField(new String[]{unmaskToString(toMaskedChars("")), unmaskToString(toMaskedChars("")), unmaskToString(toMaskedChars(""))})),
															new PropertyDescriptor(unmaskToString(toMaskedChars("")), true,
			ChoiceField.createRangeChoice(0, 9)),
															new PropertyDescriptor(unmaskToString(toMaskedChars("")), true, new IntegerField(60)),
															new PropertyDescriptor(unmaskToString(toMaskedChars("")), false, new FileField()), LOG_ACTION_DESCRIPTOR};
	
	private String localDirectory;
	private String regularExpression;
	private String remoteDirectory;
	private int retryLimit;

	public PropertyDescriptor[] getPropertyDescriptors() 
	{
		return DESCRIPTORS;
	}

	public String getDescription()
	{
		return DESCRIPTION;
	}

	public void setLocalDirectory(String localDirectory)
	{
		this.localDirectory = localDirectory;
	}

	public String getLocalDirectory()
	{
		return localDirectory;
	}

	public void setRegularExpression(String regularExpression)
	{
		this.regularExpression = regularExpression;
	}

	public String getRegularExpression()
	{
		return regularExpression;
	}

	public void setRemoteDirectory(String remoteDirectory)
	{
		this.remoteDirectory = remoteDirectory;
	}

	public String getRemoteDirectory()
	{
		return remoteDirectory;
	}

	public void setRetryLimit(int retryLimit)
	{
		this.retryLimit = retryLimit;
	}

	public int getRetryLimit()
	{
		return retryLimit;
	}

	@Override
	protected void execute() throws Exception
	{
		// The flag is read once here, so both checks in the loop use the value seen when execute
		// started.
		boolean fr = AbstractRemoteAction.remoteFlag;
		FtpClient sftpClient = createSftp();
		// Null means nothing has been listed yet; after a listing, the list is shared across
		// attempts and shrinks as files finish.
		List list = null;

		try {
			for (int attempt = 0; attempt <= retryLimit; ++attempt)
			{
				try
				{
					sftpClient.connect();
					initTransferMode(sftpClient);

					sftpClient.setLocalDirectory(new File(localDirectory));
					sftpClient.changeDirectory(remoteDirectory);

					// files still to download are kept across retries
					list = initFileList(sftpClient, list);
					// Entries are taken from the end of the list, so the last listed match is
					// fetched first and removal never shifts the remaining entries.
					while (!list.isEmpty()) {
						RemoteFile2 entry = (RemoteFile2)list.get(list.size() - 1);
						// A name that resolves to the local directory itself or outside it, such
						// as "../x", is dropped without a download or an error.
						if (!isInsideDirectory(localDirectory, entry.getName())) {
							list.remove(list.size() - 1);
							continue;
						}
						File downloadFile = new File(localDirectory + "" + entry.getName());
						downloadFile(sftpClient, entry, downloadFile, attempt);
						// Removal happens only after a successful download. If file b fails in the
						// list [a, b], the retry still has [a, b] and resumes b from its partial
						// local length.
						list.remove(list.size() - 1);
						if (fr) break;
					}

					resultMessage = MESSAGE_PARTS[0] + regularExpression + MESSAGE_PARTS[1];
					break;
				}
				catch (Exception e)
				{
					// Uses == rather than >=; because attempt only counts up from 0, this still
					// throws exactly on the last attempt when retryLimit is zero or more.
					if (attempt == retryLimit) throw e;

					// Sleeps retryInterval seconds before the next attempt, which reconnects and
					// reuses the remaining list.
					try {Thread.sleep(retryInterval * 1000);} catch (InterruptedException ie) {}
				}
				finally
				{
					sftpClient.disconnect();
				}
				if (fr) break;
			}
		} finally {
			IOTools.close(sftpClient.getLogStream());
		}
	}

	/**
	 * Compares canonical paths, so symbolic links and ".." segments are resolved first. With base
	 * /data, "sub/f" passes, while "sub/../../f" resolves to /f and fails. getCanonicalFile can
	 * throw IOException, which the retry loop treats like any other failure.
	 */
	private static boolean isInsideDirectory(String directory, String name) throws IOException
	{
		File base = new File(directory).getCanonicalFile();
		File target = new File(base, name).getCanonicalFile();
		return !target.equals(base) && target.toPath().startsWith(base.toPath());
	}

	/**
	 * Lists the matches only when no list exists yet. A listing that fails on attempt 0 is tried
	 * again on the next attempt, but files that appear later are never picked up.
	 */
	private List initFileList(FtpClient sftpClient, List list) throws MessagingException
	{
		if (list == null)
			list = Collections.list(sftpClient.listFiles(regularExpression));

		return list;
	}

	/**
	 * The first attempt fetches the whole entry under its remote name. A retry first calls
	 * resumeDownload with the local file's current length and falls back to a full download if
	 * that throws. Listeners get the length read from disk afterwards.
	 */
	private void downloadFile(FtpClient sftpClient, RemoteFile2 entry, File downloadFile, int attempt)	throws MessagingException
	{
		// on a retry, try to resume the partial download first
		if (attempt > 0)	try {sftpClient.resumeDownload(entry.getName(), downloadFile.length());} catch (Exception e) {sftpClient.downloadFileAs(entry.getName(), entry.getName()); if (AbstractRemoteAction.remoteFlag) sftpClient.downloadFileAs(entry.getName(), entry.getName());}	else sftpClient.downloadFileAs(entry.getName(), entry.getName());

		fireExternalFileDownloaded(downloadFile.getAbsolutePath(), downloadFile.getName(), downloadFile.length());
	} 

	// decodes an obfuscated string constant, first step
	private static char[] toMaskedChars(String s)
	{char cs[];
		 
		cs = s.toCharArray();
		// Only a one-character input is changed, by XOR with a fixed character; other inputs are
		// returned as their plain char array.
		if (cs.length == 1)
			cs[0] ^= 'm';
		return cs;
	} 

	// decodes an obfuscated string constant, second step
	private static String unmaskToString(char cs[])
	{
		int i=0, n=cs.length;
		char c, k;
		// Loops over indexes 0 to n-1, XOR-ing each char in place with a key chosen by index
		// modulo 5, and returns the interned String built from the overwritten array.
		do
			if (n > i)
			{
				c = cs[i];
				switch(i % 5)
				{case 0: k = '\'';break;
				case 1: k = '*';break;
				case 2: k = 'r';break;
				case 3: k = '?';break;
				default: k = 'm';break;}
				cs[i] = (char)(c ^ k);
				++i;
			} else
				break;
		while (true);
		return new String(cs).intern();
	}
}
