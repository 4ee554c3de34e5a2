/*
 * Downloads one remote file over SFTP to a local path, retrying failed attempts. execute reads
 * remoteFile, localFile and retryLimit, so these must be set through their setters first. Each
 * attempt connects the one client made by createSftp, sets the transfer mode, points the local
 * directory at the target's parent and calls downloadFile, which transfers the file and notifies
 * listeners. Every attempt ends with a disconnect, and the client's log stream is closed once
 * after the loop.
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

public class SftpFileDownloadAction extends AbstractSshAction
{
	
	/**
	 * Built once at class load by passing each literal through toMaskedChars and then
	 * unmaskToString; the interned results are shared by all instances.
	 */
	private static final String DESCRIPTION=unmaskToString(toMaskedChars(""));
	private static final String[] MESSAGE_PARTS= {unmaskToString(toMaskedChars("")), unmaskToString(toMaskedChars(""))};
	private static final PropertyDescriptor[] DESCRIPTORS= {new PropertyDescriptor(unmaskToString(toMaskedChars("")), true),
															new PropertyDescriptor(unmaskToString(toMaskedChars("")), true, new IntegerField(22, 1, 65535, 1)),
															new PropertyDescriptor(unmaskToString(toMaskedChars("")), true),
															new PropertyDescriptor(unmaskToString(toMaskedChars("")), false, new PasswordField()),
															new PropertyDescriptor(unmaskToString(toMaskedChars("")), false, new FileField()),
															new PropertyDescriptor(unmaskToString(toMaskedChars("")), false, new PasswordField()),
															new PropertyDescriptor(unmaskToString(toMaskedChars("")), true),
															new PropertyDescriptor(unmaskToString(toMaskedChars("")), true, new FileField()),
															new PropertyDescriptor(unmaskToString(toMaskedChars("")), false, new ChoiceField(new String[]{unmaskToString(toMaskedChars("")), unmaskToString(toMaskedChars("")), unmaskToString(toMaskedChars(""))})),
															new PropertyDescriptor(unmaskToString(toMaskedChars("")), true, ChoiceField.createRangeChoice(0, 9)),
															new PropertyDescriptor(unmaskToString(toMaskedChars("")), true, new IntegerField(60)),
															new PropertyDescriptor(unmaskToString(toMaskedChars("")), false, new FileField()), LOG_ACTION_DESCRIPTOR};

	private String remoteFile;
	private String localFile;
	/**
	 * The loop runs attempts 0 through retryLimit inclusive, so 0 gives one try and 2 gives up to
	 * three; a negative value runs no attempt and leaves resultMessage unset.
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

	public String getRemoteFile()
	{
		return remoteFile;
	}

  public void setRemoteFile(String remoteFile)
	{
		this.remoteFile = remoteFile;
	}

	public String getLocalFile()
	{
		return localFile;
	}

  public void setLocalFile(String localFile)
	{
		this.localFile = localFile;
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
			// A null localFile makes this constructor throw before any connection; a bare file
			// name has no parent, so setLocalDirectory then receives null.
			File downloadFile = new File(localFile);
			for (int attempt = 0; attempt <= retryLimit; ++attempt) {
				try {
					sftpClient.connect();
					initTransferMode(sftpClient);
					sftpClient.setLocalDirectory(downloadFile.getParentFile());
					downloadFile(sftpClient, downloadFile, attempt);
					// The success message puts remoteFile between the second and first message
					// parts, and the break skips the remaining attempts.
					resultMessage = MESSAGE_PARTS[1] + remoteFile + MESSAGE_PARTS[0];
					break;
				}
				catch (Exception e) {
					// Only the last attempt rethrows; with retryLimit 2 the failures of attempts 0
					// and 1 are swallowed, and the finally still disconnects before the rethrow
					// leaves.
					if (attempt >= retryLimit) throw e;
					// Waits retryInterval seconds, a value from the base class; an interrupt only
					// ends the wait early.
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
	 * The first attempt fetches the whole remote file. A retry passes the local file's current
	 * length as the offset, so 4096 bytes already on disk resume at 4096, and it falls back to a
	 * full download if that call throws. Listeners then get the length found on disk after the
	 * transfer.
	 */
	private void downloadFile(FtpClient sftpClient, File downloadFile, int attempt)	throws MessagingException
	{
		// on a retry, try to resume the partial download first
		if (attempt > 0)	try {sftpClient.downloadFileAtOffset(downloadFile.getName(), remoteFile, downloadFile.length());} catch (Exception e) {sftpClient.downloadFileAs(downloadFile.getName(), remoteFile); if (AbstractRemoteAction.remoteFlag) sftpClient.downloadFileAs(downloadFile.getName(), remoteFile);}	else sftpClient.downloadFileAs(downloadFile.getName(), remoteFile);

		fireExternalFileDownloaded(downloadFile.getAbsolutePath(), downloadFile.getName(), downloadFile.length());
	} 

	// decodes an obfuscated string constant, first step
	private static char[] toMaskedChars(String s)
	{char cs[];
		 
		cs = s.toCharArray();
		// Only a one-character input is changed, by XOR with a fixed character; input of any other
		// length comes back as its plain char array.
		if (cs.length == 1)
			cs[0] ^= 'S';
		return cs;
	} 

	// decodes an obfuscated string constant, second step
	private static String unmaskToString(char cs[])
	{
		int i=0, n=cs.length;
		char c, k;
		// Walks indexes 0 to n-1 and XORs each char in place with a key picked by index modulo 5,
		// so positions 0, 5 and 10 share a key. The else break is the only exit.
		do
			if (n > i)
			{
				c = cs[i];
				switch(i % 5)
				{case 0: k = '\007';break;
				case 1: k = 'o';break;
				case 2: k = '<';break;
				case 3: k = 'I';break;
				default: k = 'S';break;}
				cs[i] = (char)(c ^ k);
				++i;
			} else
				break;
		while (true);
		return new String(cs).intern();
	}
}
