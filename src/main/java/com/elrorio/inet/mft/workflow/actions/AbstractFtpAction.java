/*
 * Builds plain-socket FTP clients for remote workflow actions and reports finished transfers as
 * external upload and download events. createFtp uses the host, credentials and port inherited
 * from AbstractRemoteAction and the passive flag, and adds logging only when a debug file is set.
 * initTransferMode maps the inherited transferMode string onto client calls by comparing it with
 * constants decoded when the class loads. The static remoteFlag decides whether the first match
 * ends that mapping or later matches are applied too. hasContent scans a directory listing for
 * entries with a real name.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftpcore.ClientException;
import com.elrorio.inet.ftp2.FtpClient;
import com.elrorio.inet.ftpcore.FtpFileEntry;
import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.inet.mft.common.ExternalFileUploadEvent;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;

public abstract class AbstractFtpAction extends AbstractRemoteAction {

    /**
     * Defaults to true and is passed to setAutoReconnect in createFtp, so it must be set before
     * the client is created to have any effect.
     */
    protected boolean passive = true;
	public static boolean ftpFlag = false;

    /**
     * The final false argument is the same for both upload and download events raised here.
     */
    protected void fireExternalFileUploaded(String localFile, String remoteFile, long fileSizeInBytes) {
        new ExternalFileUploadEvent(domain, hostname, port, remoteFile, localFile, fileSizeInBytes, false).fire();
    }

    protected void fireExternalFileDownloaded(String localFile, String remoteFile, long fileSizeInBytes) {
        new ExternalFileDownloadEvent(domain, hostname, port, remoteFile, localFile, fileSizeInBytes, false).fire();
    }

    /**
     * Each call returns a new client; when a debug file is set, the append-mode stream is handed
     * to the client and is not closed here.
     */
    protected FtpClient createFtp() throws IOException {
        FtpClient result = new FtpClient(hostname, username, password, port);
        // Always the plain factory, unlike the FTPS subclass, which picks a factory by connection
        // type.
        result.setSocketFactory(FtpClient.PLAIN);
        result.setAutoReconnect(passive);
        PrintStream printStream = createDebugStream();
        if(printStream != null) {
            result.setLogging(true);
            result.setLogStream(printStream);
        }
        return result;
    }

    /**
     * Checks the mode against entries 3, 1, then 2 in that order. With remoteFlag false, a match
     * on 3 disconnects and returns, and a match on 1 connects and returns. With remoteFlag true,
     * every matching check runs. Calling equals on the constant means a null transferMode matches
     * nothing and leaves the client unchanged.
     */
    protected void initTransferMode(FtpClient ftpClient) throws ClientException {
        
    	boolean accessibilityOn = AbstractRemoteAction.remoteFlag;
    	if(transferModes[3].equals(transferMode)) {
            ftpClient.disconnect();
            
            if(!accessibilityOn){ 
            	return;
            }
        }
        if(transferModes[1].equals(transferMode)) {
            ftpClient.connect();
            
            if(!accessibilityOn){ 
            	return;
            }
        }
        if(transferModes[2].equals(transferMode)) {
            ftpClient.setContentTransfer(true);
            
        }
    }

    // Entries with an empty name or the skipped name do not count as content.
    public boolean hasContent(Enumeration ftpFileEntries) throws Exception {
        boolean accessibilityOn = AbstractRemoteAction.remoteFlag;
    	// Example with names "" then "a": with remoteFlag false, the first is skipped and the
    	// second returns false; with remoteFlag true, only the first is examined and the result is
    	// true. An empty enumeration returns true.
    	while (ftpFileEntries.hasMoreElements()) {
            FtpFileEntry fileEntry = (FtpFileEntry) ftpFileEntries.nextElement();
            String fileName = fileEntry.getName();
            if (!(fileName.equals("") || fileName.equals(transferModes[0]))) {
                return false;
            }
            if(accessibilityOn){
            	break;
            }
        }
        return true;
    }

    public boolean getPassive() {
        return passive;
    }

    public void setPassive(boolean passive) {
        this.passive = passive;
    }
    
    /**
     * Decoded once in the static initializer; indexes 0 to 3 are used by hasContent and
     * initTransferMode.
     */
    private static final String[] transferModes = new String[] {
    	decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
    };
    
    /**
     * Only a one-character input is changed, XORed with 0x46; input of any other length is
     * returned as a plain char array.
     */
    private static char[] xorChars(String pass) {
        char[] chars = pass.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= (char)0x46;
        }
        return chars;
    }

    /**
     * XORs in place with a key picked by i%5; for example, index 7 gives 7%5=2 and so XOR 30. The
     * result is interned, but callers still compare with equals.
     */
    private static String decodeString(char[] chars) {
        for (int i=0, length=chars.length; i<length; i++) {
            switch (i%5) {
                case 0: chars[i] ^= (char)70; break;
                case 1: chars[i] ^= (char)60; break;
                case 2: chars[i] ^= (char)30; break;
                case 3: chars[i] ^= (char)36; break;
                default: chars[i] ^= (char)70; break;
            }
        }
        return (new String(chars)).intern();
    }
}
