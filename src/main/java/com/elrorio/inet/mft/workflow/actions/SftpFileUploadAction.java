/*
 * Uploads one local file over SFTP into a remote directory, retrying failed attempts. execute
 * reads localFile, remoteDirectory and retryLimit, so these must be set through their setters
 * first. Each attempt connects the one client made by createSftp, sets the transfer mode, changes
 * to remoteDirectory and calls uploadFile, which sends the file and notifies listeners. Every
 * attempt ends with a disconnect, and the log stream is closed once after all attempts.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.session.FtpClient;
import com.elrorio.inet.session.MessagingException;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

public class SftpFileUploadAction extends AbstractSshAction
{
	/**
	 * Built once at class load through toMaskedChars and then unmaskToString, and interned, so all
	 * instances share the same strings.
	 */
	private static final String DESCRIPTION=unmaskToString(toMaskedChars(""));
	private static final String[] MESSAGE_PARTS= {unmaskToString(toMaskedChars("")), unmaskToString(toMaskedChars(""))};
	private static final PropertyDescriptor[] DESCRIPTORS= {new PropertyDescriptor(unmaskToString(toMaskedChars("")), true),
															new PropertyDescriptor(unmaskToString(toMaskedChars("")), true, new IntegerField(22, 1, 65535, 1)),
															new PropertyDescriptor(unmaskToString(toMaskedChars("")), true),
															new PropertyDescriptor(unmaskToString(toMaskedChars("")), false, new PasswordField()),
															new PropertyDescriptor(unmaskToString(toMaskedChars("")), false, new FileField()),
															new PropertyDescriptor(unmaskToString(toMaskedChars("")), false, new PasswordField()),
															new PropertyDescriptor(unmaskToString(toMaskedChars("")), true, new FileField()),
															new PropertyDescriptor(unmaskToString(toMaskedChars("")), true),
															new PropertyDescriptor(unmaskToString(toMaskedChars("")), false, new ChoiceField(new String[]{unmaskToString(toMaskedChars("")), unmaskToString(toMaskedChars("")), unmaskToString(toMaskedChars(""))})),
															new PropertyDescriptor(unmaskToString(toMaskedChars("")), true, ChoiceField.createRangeChoice(0, 9)),
															new PropertyDescriptor(unmaskToString(toMaskedChars("")), true, new IntegerField(60)),
															new PropertyDescriptor(unmaskToString(toMaskedChars("")), false, new FileField()), LOG_ACTION_DESCRIPTOR};

	private String localFile;
	private String remoteDirectory;
	/**
	 * Counts retries after the first try: attempts run from 0 through retryLimit, so 1 allows two
	 * tries, and a negative value runs none and leaves resultMessage unset.
	 */
	private int retryLimit;

	public PropertyDescriptor[] getPropertyDescriptors()
	{
		return DESCRIPTORS;
	}

	public String getDescription()
	{
		return DESCRIPTION;
	}

	public String getLocalFile()
	{
		return localFile;
	}

  public void setLocalFile(String localFile)
	{
		this.localFile = localFile;
	}

	public String getRemoteDirectory()
	{
		return remoteDirectory;
	}

	public void setRemoteDirectory(String remoteDirectory)
	{
		this.remoteDirectory = remoteDirectory;
	}

	public int getRetryLimit()
	{
		return retryLimit;
	}

	public void setRetryLimit(int retryLimit)
	{
		this.retryLimit = retryLimit;
	}

  @Override
  protected void execute() throws Exception
  {
    FtpClient sftpClient = createSftp();
		try {
			// The local path is resolved once and reused by every attempt; a null localFile throws
			// here before any connection is made.
			File uploadFile = new File(localFile);
			for (int attempt = 0; attempt <= retryLimit; ++attempt) {
				try {
					sftpClient.connect();
					initTransferMode(sftpClient);
					// Repeated on every attempt because the previous attempt's finally
					// disconnected, so each new connection starts outside remoteDirectory.
					sftpClient.changeDirectory(remoteDirectory);
					uploadFile(sftpClient, uploadFile, attempt);
					resultMessage = MESSAGE_PARTS[0] + localFile + MESSAGE_PARTS[1];
					break;
				}
				catch (Exception e) {
					// Only the last attempt's exception reaches the caller; earlier ones are
					// dropped after the finally disconnects.
					if (attempt >= retryLimit) throw e;
					// Pauses retryInterval seconds between attempts; an interrupt ends the pause
					// early and the next attempt still runs.
					try {Thread.sleep(retryInterval * 1000);} catch (InterruptedException ie) {}
				}
				finally {
					sftpClient.disconnect();
				}
				if (AbstractRemoteAction.remoteFlag) break;
			}
		} finally {
			IOTools.close(sftpClient.getLogStream());
		}
  }

	/**
	 * The first attempt sends the whole file. A retry passes the value getLongAttribute returns
	 * for the file name to uploadFileResumable, and if either call throws, it sends the whole file
	 * again with uploadEntry. Listeners get the local absolute path, name and local length, not a
	 * size read from the server.
	 */
	private void uploadFile(FtpClient sftpClient, File uploadFile,	int attempt) throws MessagingException
	{
		// on a retry, try to resume the partial upload first
		if (attempt > 0) try {sftpClient.uploadFileResumable(uploadFile, sftpClient.getLongAttribute(uploadFile.getName())); } catch (Exception e) {sftpClient.uploadEntry(uploadFile); if (AbstractRemoteAction.remoteFlag) sftpClient.uploadEntry(uploadFile);} else sftpClient.uploadEntry(uploadFile);

		fireExternalFileUploaded(uploadFile.getAbsolutePath(), uploadFile.getName(), uploadFile.length());
	}

	// decodes an obfuscated string constant, first step
	private static char[] toMaskedChars(String s)
	{char cs[];
		 
		cs = s.toCharArray();
		// Only a single-character input is changed, XOR-ed with a fixed character; other lengths
		// pass through unchanged as a char array.
		if (cs.length == 1)
			cs[0] ^= 'I';
		return cs;
	} 

	// decodes an obfuscated string constant, second step
	private static String unmaskToString(char cs[])
	{
		int i=0, n=cs.length;
		char c, k;
		// Each char is XOR-ed in place with one of five keys chosen by index modulo 5, for example
		// index 7 uses the index-2 key; the caller's array is overwritten.
		do
			if (n > i)
			{
				c = cs[i];
				switch(i % 5)
				{case 0: k = 26;break;
				case 1: k = 'c';break;
				case 2: k = 4;break;
				case 3: k = 'e';break;
				default: k = 'I';break;}
				cs[i] = (char)(c ^ k);
				++i;
			} else
				break;
		while (true);
		return new String(cs).intern();
	}
}
